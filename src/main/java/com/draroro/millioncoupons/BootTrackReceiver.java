/*
 * Registers the device with GCM whenever this receiver gets a broadcast, unless it already has a
 * registration ID that the server knows about.
 */
package com.draroro.millioncoupons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;
import com.google.android.gcm.GCMRegistrar;

public class BootTrackReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		initGCM(context);
	}

	public void initGCM(Context context) {
		// GCMRegistrar throws here if the device or the manifest lacks GCM support, which stops
		// the registration.
		GCMRegistrar.checkDevice(context);

		GCMRegistrar.checkManifest(context);
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			Toast.makeText(context, R.string.already_registered_with_gcm,
					Toast.LENGTH_LONG).show();
			// The toast shows even when registration is requested again.
			if (GCMRegistrar.getRegistrationId(context).equals("")) {
				GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
			}
		} else {

			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		}
	}

}
