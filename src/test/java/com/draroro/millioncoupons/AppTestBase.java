package com.draroro.millioncoupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draroro.http.SyncManager;

import couponserver.CouponServer;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in server for each test and points the app at it, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.Places.class)
public abstract class AppTestBase {

	/**
	 * A device geocoder (Robolectric's answers per instance and lets names time out): all give found,
	 * and null when found is null, as a device without a geocoding service does.
	 */
	@Implements(Geocoder.class)
	public static class Places {
		static List<Address> found = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return found == null ? null : new ArrayList<Address>(found);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			return found == null ? null : new ArrayList<Address>(found);
		}
	}

	protected static final String PASSWORD = "secret12";
	protected CouponServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new CouponServer(0);
		server.start();
		System.setProperty("millioncoupons.baseUrl", server.baseUrl());
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		// The app's static state outlives one test's application.
		BaseActivity.showCategory = false;
		BaseActivity.mSelectPath.clear();
		Places.found = new ArrayList<Address>();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Puts the device at the point, as its GPS last knew it. */
	protected static void placeUser(Context context, double latitude, double longitude) {
		ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Waits for the next activity that the given one starts. */
	protected Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Picks the main screen's drawer item. */
	protected static void choose(MainActivity main, int position) {
		((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
		shadowOf(main.getMainLooper()).idle();
	}

	/** Picks the main screen's drawer item and starts the screen that it opens. */
	protected <T extends Activity> T fromDrawer(Class<T> type, int position) throws Exception {
		MainActivity main = start(MainActivity.class);
		choose(main, position);
		Intent next = nextStarted(main);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/** Opens a coupon's details the notification's way: MainActivity with its id. */
	protected CouponDetailsActivity openCoupon(int id) throws Exception {
		MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("id", id));
		Intent next = nextStarted(main);
		assertEquals(CouponDetailsActivity.class.getName(), next.getComponent().getClassName());
		final CouponDetailsActivity details = start(CouponDetailsActivity.class, next);
		waitFor(() -> ((TextView) details.findViewById(R.id.titleTV)).length() > 0);
		return details;
	}

	/** Waits for a toast of BaseActivity.myColoredToast and gives its text. */
	protected String waitForToast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		Toast toast = ShadowToast.getLatestToast();
		ShadowToast.reset();
		return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
	}

	/** Signs a user up and logs in on the server; gives the login's answer (id, auth_code). */
	protected JSONObject signUp(String email) throws Exception {
		post("api/user/signup", "User[email]", email, "User[password]", PASSWORD, "User[password_2]",
				PASSWORD, "User[full_name]", "Eva Test", "User[phone_no]", "0301234567", "User[gender]", "female");
		return post("api/user/login", "LoginForm[username]", email, "LoginForm[password]", PASSWORD);
	}

	/** Signs a user up and keeps its auth code as a login in the app does; gives the user's id. */
	protected int logIn(String email) throws Exception {
		JSONObject answer = signUp(email);
		SyncManager.getInstance(app).setLoginStatus(answer.getString("auth_code"));
		SyncManager.getInstance(app).bLoggedin = true;
		return answer.getInt("id");
	}

	/** Posts form fields to the server outside the app, as another device would. */
	protected JSONObject post(String path, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		URLConnection connection = new URL(server.baseUrl() + path).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return read(connection);
	}

	/** Asks the server with the auth code that the app keeps. */
	protected JSONObject get(String path) throws Exception {
		URLConnection connection = new URL(server.baseUrl() + path).openConnection();
		connection.setRequestProperty("auth_code",
				PreferenceManager.getDefaultSharedPreferences(app).getString("auth_code", ""));
		return read(connection);
	}

	private JSONObject read(URLConnection connection) throws Exception {
		return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
