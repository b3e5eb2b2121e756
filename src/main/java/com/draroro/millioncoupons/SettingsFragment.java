package com.draroro.millioncoupons;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

/**
 * Push notifications, the search range and the coupon categories, all from pref_settings.
 */
public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_settings);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setTitleAsPerFragment();
	}
}
