/*
 * Tests start-up behaviour against the coupon server that AppTestBase starts: the boot receiver,
 * the analytics screen hit each activity logs when created, and the recovery when the server
 * answers 403 to a held auth code. The 403 tests rely on holdForgottenCode running first. They
 * also rely on the PrefStore key secureCode, whose presence decides between logging in again and
 * signing the device up.
 */
package com.draroro.millioncoupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.draroro.http.SyncManager;
import com.draroro.millioncoupons.userdata.PrefStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends AppTestBase {

	/**
	 * Written as the device id; the auto-login tests expect it to be the username on the server.
	 */
	private static final String DEVICE = "9774d56d682e549c";

	/** The device has its id (Robolectric leaves it unset); the app holds a code the server forgot. */
	private void holdForgottenCode() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		// The code is stored and sent as a header, but this test's server never issued it, so the
		// app's next request is refused.
		SyncManager.getInstance(app).setLoginStatus("forgotten");
		SyncManager.getInstance(app).bLoggedin = true;
	}

	/** Job 16, Boot. */
	@Test
	public void bootStartsPushRegistration() throws Exception {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Checks that the manifest routes BOOT_COMPLETED first to BootTrackReceiver. The
		// receiver's work shows only as one GCMRegistrar log once the looper idles.
		assertTrue(shadowOf(app).getReceiversForIntent(boot).get(0) instanceof BootTrackReceiver);
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("GCMRegistrar").size());
	}

	/** Job 18, Screen hits. */
	@Test
	public void everyActivityReportsAScreenHitWhenCreated() throws Exception {
		Class<?>[] screens = {SplashActivity.class, MainActivity.class, LoginActivity.class, SignupActivity.class,
				PreferenceCouponsActivity.class};
		for (int i = 0; i < screens.length; i++) {
			// Each start adds exactly one log and the log begins each test empty, so after screen
			// i the count must be i + 1.
			start((Class<? extends Activity>) screens[i]);
			assertEquals(screens[i].getName(), i + 1, ShadowLog.getLogsForTag("GoogleAnalytics").size());
		}
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.startsWith("hit screen="));
	}

	/** Job 17, Auto login: a signup that fails keeps no password, so the next 403 signs up again. */
	@Test
	public void aForbiddenAnswerWithoutAKeptPasswordSignsTheDeviceUp() throws Exception {
		holdForgottenCode();
		// Requests go under a down/ prefix, where the test expects the signup to fail.
		// onSyncFailure(403) is then called directly instead of waiting for a real refusal.
		System.setProperty("millioncoupons.baseUrl", server.baseUrl() + "down/");
		start(PreferenceCouponsActivity.class).onSyncFailure(403);
		// Waits until a second dialog has been shown and closed, the point at which the test
		// treats the failed signup as finished.
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		final PrefStore store = new PrefStore(app);
		assertNull(store.getString("secureCode"));
		System.setProperty("millioncoupons.baseUrl", server.baseUrl());
		start(PreferenceCouponsActivity.class);
		// With the base URL restored, the next start signs the device up and stores secureCode.
		// The direct login then proves the server accepts DEVICE with that password.
		waitFor(() -> store.getString("secureCode") != null);
		waitFor(() -> post("api/user/login", "LoginForm[username]", DEVICE, "LoginForm[password]",
				store.getString("secureCode")).getString("status").equals("OK"));
	}

	/** Job 17, Auto login. */
	@Test
	public void aForbiddenAnswerLogsInAgainWithTheKeptPassword() throws Exception {
		// The device account exists on the server with the password devicepw, and the same
		// password is kept under secureCode, so the 403 path can log in rather than sign up.
		post("api/user/signup", "User[email]", DEVICE, "User[password]", "devicepw", "User[password_2]", "devicepw");
		int id = post("api/user/login", "LoginForm[username]", DEVICE, "LoginForm[password]", "devicepw").getInt("id");
		new PrefStore(app).saveString("secureCode", "devicepw");
		holdForgottenCode();
		final PreferenceCouponsActivity screen = start(PreferenceCouponsActivity.class);
		// The screen's first request is refused. The test passes once the new login loads the
		// profile with the id that the direct login above returned.
		waitFor(() -> screen.userData.myProfile.id == id);
		assertTrue(SyncManager.getInstance(app).bLoggedin);
	}
}
