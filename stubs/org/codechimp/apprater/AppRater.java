// Stand-in for AppRater (org.codechimp.apprater): counts launches in the "apprater" preferences
// and after a few offers to rate the app; opens or shares the app's store page. The store URIs
// are built from the package name; no network.
package org.codechimp.apprater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class AppRater {
	private static final int LAUNCHES_UNTIL_PROMPT = 5;
	private static final Market MARKET = new Market();

	/** The store the app links to: Google Play, the only one here. */
	public static class Market {
		/** The store's search for the publisher, taken as the package name's second segment. */
		public Uri getMarketMoreAppURI(Context context) {
			String[] segments = context.getPackageName().split("\\.");
			String publisher = segments.length > 1 ? segments[1] : segments[0];
			return Uri.parse("market://search?q=pub:" + publisher);
		}
	}

	/** Only Google Play (0) is known, so the choice does not change the store. */
	public static void setMarket(int market) {
	}

	public static Market getMarket() {
		return MARKET;
	}

	public static void app_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;
		int launches = prefs.getInt("launch_count", 0) + 1;
		prefs.edit().putInt("launch_count", launches).apply();
		if (launches < LAUNCHES_UNTIL_PROMPT)
			return;

		new AlertDialog.Builder(context)
				.setTitle("Rate this app")
				.setMessage("If you enjoy using this app, please take a moment to rate it.")
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).apply();
						rateNow(context);
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putInt("launch_count", 0).apply();
					}
				})
				.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).apply();
					}
				})
				.show();
	}

	public static void rateNow(Context context) {
		Uri page = Uri.parse("market://details?id=" + context.getPackageName());
		start(context, new Intent(Intent.ACTION_VIEW, page));
	}

	public static void shareNow(Activity activity) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		start(activity, Intent.createChooser(send, "Share"));
	}

	private static void start(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("AppRater", "no activity for " + intent, e);
		}
	}
}
