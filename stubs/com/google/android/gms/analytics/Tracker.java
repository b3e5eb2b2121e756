// Stand-in for Google Analytics' Tracker: it keeps the screen name and writes each hit to the log
// (tag "GoogleAnalytics"); it sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Log.i("GoogleAnalytics", "hit screen=" + screenName + " " + params);
	}
}
