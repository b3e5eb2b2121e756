/*
 * Checks what the splash screen does at launch: it ends by starting the main screen, and it comes
 * back logged in when an auth code is already kept in the default shared preferences.
 */
package com.draroro.millioncoupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.draroro.http.SyncManager;

import org.json.JSONObject;
import org.junit.Test;

public class LaunchTest extends AppTestBase {

	/** Job 1, Launch. */
	@Test
	public void splashAsksTheServerAndOpensTheMainScreenLoggedOut() throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(SyncManager.getInstance(app).bLoggedin);
	}

	/** Job 1, Launch. */
	@Test
	public void aKeptLoginComesBackLoggedIn() throws Exception {
		// The auth code a login kept before the app was started again.
		JSONObject login = signUp("kept@example.com");
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("auth_code", login.getString("auth_code")).commit();
		// Keeping the code alone does not log in; the splash screen has to use it.
		assertFalse(SyncManager.getInstance(app).bLoggedin);
		SplashActivity splash = start(SplashActivity.class);
		nextStarted(splash);
		assertTrue(SyncManager.getInstance(app).bLoggedin);
		// The splash screen also loads the profile that belongs to that code.
		assertEquals(login.getInt("id"), splash.userData.myProfile.id);
		assertEquals("kept@example.com", splash.userData.myProfile.email);
	}
}
