/*
 * Takes one snapshot of the device's last known location when constructed and serves its latitude
 * and longitude, plus a dialog that sends the person to the location settings. Nothing refreshes
 * the snapshot afterwards, so a fresh reading needs a new instance.
 */
package com.draroro.millioncoupons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the last known location once, from GPS, else from the network provider.
 */
public class GPSTraker {

	private Context context;
	private Location location;
	/**
	 * Whether GPS or the network provider is on.
	 */
	public boolean canGetLocation;

	public GPSTraker(Context context) {
		this.context = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// This only says a provider is switched on; it can be true while location stays null, so
		// callers also test the coordinates.
		canGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Without the location permission getLastKnownLocation throws SecurityException; it is
		// caught here, leaving location null and both getters at 0.
		try {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// GPS wins; the network provider is asked only when GPS has no last fix.
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0 when no location is known.
	 */
	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/**
	 * Asks the person to turn location on; OK opens the location settings.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(R.string.gps_settings_title);
		alertDialog.setMessage(R.string.gps_settings_message);
		alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The settings screen is a separate activity, so a provider switched on there is
				// seen only by a GPSTraker created later.
				context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
