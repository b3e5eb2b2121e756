// Stand-in for Google Analytics' GoogleAnalytics entry point: it hands out trackers that only log
// their hits (see Tracker); nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	/** The configuration resource is not read; the tracker is the same as any other. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	/** No automatic activity tracking: screens are reported through Tracker.send only. */
	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}
}
