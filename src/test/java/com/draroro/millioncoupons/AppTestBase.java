package com.draroro.millioncoupons;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.draroro.http.SyncManager;

import couponserver.CouponServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in server for each test and points the app at it, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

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
		HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		return new JSONObject(body.toString("UTF-8"));
	}
}
