/*
 * Builds the About settings screen. On create it loads the pref_about_app preferences, shows the
 * installed version name, and wires three entries to AppRater actions: open the market's more-apps
 * page, share the app, and rate it. On resume it casts the host to MainActivity to update the
 * title, so the fragment must be hosted by a MainActivity.
 */
package com.draroro.millioncoupons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;

import com.draroro.millioncoupons.userdata.PrefStore;

import org.codechimp.apprater.AppRater;

public class AboutAppSettingsFragment extends PreferenceFragment {
	PrefStore store;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		store = new PrefStore(getActivity());

		setupSimplePreferencesScreen();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setTitleAsPerFragment();

	}

	private void setupSimplePreferencesScreen() {
		// Returns early on Honeycomb-or-later xlarge tablets, so those get no preferences. Every
		// other device gets the full screen.
		if (!isSimplePreferences(getActivity())) {
			return;
		}

		addPreferencesFromResource(R.xml.pref_about_app);

		// Show the installed version name
		try {
			String version = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;

			// Runs only when the package lookup succeeds. A NameNotFoundException leaves the
			// summary as the XML defines it.
			findPreference("app_version").setSummary(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// / Preference for more apps
		Preference app_more = findPreference("app_more");
		app_more.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(AppRater.getMarket().getMarketMoreAppURI(
						getActivity()));
				try {
					// Catches any exception, such as no activity able to handle the market URI, so
					// a tap cannot crash the screen.
					startActivity(intent);
				} catch (Exception e) {

					e.printStackTrace();
				}
				return true;
			}
		});

		// / Preference for share

		Preference app_share = findPreference("app_share");
		app_share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				shareMyApp(getResources().getString(R.string.app_name));
				return true;
			}
		});

		// / Preference for rate us

		Preference app_rate_us = findPreference("app_rate_us");
		app_rate_us.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				AppRater.rateNow(getActivity());
				return true;
			}
		});

	}

	private static boolean isSimplePreferences(Context context) {
		// Example: an API 10 device is always simple. An API 11 or later device is simple unless
		// its screen size bucket is xlarge.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				|| !isXLargeTablet(context);
	}

	private static boolean isXLargeTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	private void shareMyApp(String app_name) {
		AppRater.shareNow(getActivity());
	}

}
