/*
 * Application subclass used as app-wide shared state. Screens hand over the chosen coupon, loaded
 * coupon and type lists, notifications, profile and coordinates through its public fields. For
 * example, CouponAdapter sets selectdCoupon before opening the detail screen. It also creates one
 * Google Analytics Tracker per TrackerName on first request and caches it in mTrackers, so later
 * calls for the same name get the same instance.
 */
package com.draroro.millioncoupons.userdata;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.draroro.millioncoupons.NotificationData;
import com.draroro.millioncoupons.R;
import com.draroro.millioncoupons.entity.CouponItem;
import com.draroro.millioncoupons.entity.CouponTypeItem;

import java.util.ArrayList;
import java.util.HashMap;

public class UserData extends Application {

	public static int GENERAL_TRACKER = 0;
	public static String name;
	public String myemail="";
	//getting latitude from before page to next page
	public   double toLatitude,toLongitude;
	public ArrayList<CouponItem> couponItems=new ArrayList<CouponItem>();
	public ArrayList<CouponTypeItem> couponTypeItems=new ArrayList<CouponTypeItem>();
	public ArrayList<NotificationData> notificatioData = new ArrayList<NotificationData>();
	public MyProfile myProfile = new MyProfile();
	/**
	 * Starts as an empty item, so reads before any selection see blank fields instead of null.
	 */
	public CouponItem selectdCoupon=new CouponItem();
	public long LOCATION_UPDATE_TIME_INTERVAL = 1000; 
	public float LOCATION_UPDATE_DISTANCE = 10;
	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
		ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
	}

	public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so two first calls for the same name cannot each create a tracker. APP_TRACKER
	 * is built from a property ID string, GLOBAL_TRACKER from the global XML config, and any other
	 * name falls to the ecommerce XML config.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = null;
			if(trackerId==TrackerName.APP_TRACKER)
			{
				t = 
						analytics.newTracker("UA-00000000-0");
			}
			else if(trackerId==TrackerName.GLOBAL_TRACKER)
			{
				t=analytics.newTracker(R.xml.global_tracker);
			}
			else
			{
				t=analytics.newTracker(R.xml.ecommerce_tracker);	
			}

			// Caching here makes every later call for this name skip creation and return the
			// stored tracker.
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}
}
