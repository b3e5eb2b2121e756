// Stand-in for the GCM client's GCMRegistrar. No push server exists, so it registers nothing,
// reports no registration id ("") and never "registered on server"; register only logs.
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class GCMRegistrar {
	private GCMRegistrar() {
	}

	/** Nothing to check: there is no push service to depend on. */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}

	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String... senderIds) {
		Log.i("GCMRegistrar", "no push service; not registering for " + Arrays.toString(senderIds));
	}
}
