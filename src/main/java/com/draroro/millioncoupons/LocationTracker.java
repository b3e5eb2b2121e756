/*
 * Wraps the system LocationManager for one activity. The constructor fetches the service and
 * registers this object for updates. getLocation returns the system's last known fix rather than
 * anything the callbacks store. The callbacks only log at error level, except that enabling or
 * disabling a provider re-runs registration. LocationActivity reaches the protected
 * locationManager field directly to remove these updates when it is destroyed.
 */
package com.draroro.millioncoupons;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationTracker implements LocationListener{
    protected LocationManager locationManager;
    private BaseActivity mContext;
    public LocationTracker(BaseActivity activity) {
        this.mContext = activity;
        this.locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        registerUpdates();
    }


    /**
     * An empty Criteria with enabledOnly true picks the best enabled provider. Any exception from
     * the lookup is printed and null is returned, which callers must handle.
     */
    public Location getLocation() {
        Criteria cri = new Criteria();
        Location currentLocation = null;
        try {
            String preferedProvider = locationManager.getBestProvider(cri, true);
            currentLocation = locationManager.getLastKnownLocation(preferedProvider);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentLocation;
    }
    /**
     * Registers with GPS when it is enabled, else with the network provider; with neither enabled
     * no request is made.
     */
    public void registerUpdates() {
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        /* Prefer GPS over network; updates at most every 30 minutes or 5 metres */
        if (gps_enabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1800000, 5, this);
        } else if (network_enabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1800000, 5, this);
        }
    }
    @Override
    public void onLocationChanged(Location location){
        // The fix is only logged, not kept, so getLocation depends on the system's own last known
        // location.
        log("onLocationChanged => longitude : " + location.getLongitude() + "latitude : " + location.getLatitude() + " Speed : " + location.getSpeed());
    }
    @Override
    public void onProviderDisabled(String provider) {
        log("onProviderDisabled" + provider);
        registerUpdates();
    }
    @Override
    public void onProviderEnabled(String provider) {
        log("onProviderEnabled" + provider);
        registerUpdates();
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        log(" onStatusChanged   provider" + provider);
    }
    private void log(String string) {
        Log.e("LocationTracker", string);
    }
}
