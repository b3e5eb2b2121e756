/*
 * Checks the navigation drawer of the main screen: which items it lists with and without a login,
 * which fragment and title each choice shows, the back and exit flow, and logging out. titles
 * reads each NavDrawerItem's title from the drawer's adapter. exitDialog asserts that the newest
 * alert dialog is the exit question before a test presses one of its buttons. The positions passed
 * to choose index these titles, so the same number picks different items depending on the login
 * state.
 */
package com.draroro.millioncoupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draroro.http.SyncManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DrawerTest extends AppTestBase {

	/**
	 * Collects the titles in adapter order, which is the order in which positions are counted.
	 */
	private static List<String> titles(MainActivity main) {
		ListAdapter adapter = ((ListView) main.findViewById(R.id.list_slidermenu)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((NavDrawerItem) adapter.getItem(i)).title);
		}
		return titles;
	}

	/**
	 * Fails unless the latest alert dialog is showing the exit question.
	 */
	private static AlertDialog exitDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Job 3, Drawer. */
	@Test
	public void loggedOutItemsAndAboutShowsItsScreenAndTitle() throws Exception {
		MainActivity main = start(MainActivity.class);
		assertEquals(Arrays.asList("Home", "Log in", "Register", "About", "Exit"), titles(main));
		assertEquals("Home", main.getSupportActionBar().getTitle());
		// Logged out, position 3 is About.
		choose(main, 3);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
				instanceof AboutAppSettingsFragment);
		assertEquals("About", main.getSupportActionBar().getTitle());
	}

	/** Job 3, Drawer. */
	@Test
	public void loggedInItemsAndSettingsShowsItsScreenAndTitle() throws Exception {
		logIn("drawer@example.com");
		MainActivity main = start(MainActivity.class);
		assertEquals(Arrays.asList("Home", "Profile", "Categories", "Settings", "About", "Log out", "Exit"),
				titles(main));
		// Logged in, position 3 is Settings, because Profile and Categories come before it.
		choose(main, 3);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
				instanceof SettingsFragment);
		assertEquals("Settings", main.getSupportActionBar().getTitle());
	}

	/** Job 15, Exit. */
	@Test
	public void backGoesToHomeAndOnHomeAsksToExit() throws Exception {
		MainActivity main = start(MainActivity.class);
		choose(main, 3);
		// Back from another screen returns to Home without asking.
		main.onBackPressed();
		shadowOf(main.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
		main.onBackPressed();
		// No keeps the activity running and starts nothing.
		exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Opened with a coupon id, the main screen holds no fragment yet.
		start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("id", 5)).onBackPressed();
		exitDialog();
	}

	/** Job 15, Exit. */
	@Test
	public void exitAsksAndYesLeavesToTheHomeScreen() throws Exception {
		MainActivity main = start(MainActivity.class);
		// Position 4 is Exit in the logged-out list.
		choose(main, 4);
		// Yes starts the launcher's home screen and finishes the main screen.
		exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent home = nextStarted(main);
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(main.isFinishing());
	}

	/** Job 14, Log out. */
	@Test
	public void logoutEndsTheLoginAndOpensLogIn() throws Exception {
		logIn("logout@example.com");
		// The auth code is read before logging out so the server can be asked about it afterwards.
		String code = PreferenceManager.getDefaultSharedPreferences(app).getString("auth_code", null);
		MainActivity main = start(MainActivity.class);
		// Position 5 is Log out in the logged-in list.
		choose(main, 5);
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertFalse(SyncManager.getInstance(app).bLoggedin);
		assertTrue(main.isFinishing());
		HttpURLConnection check = (HttpURLConnection) new URL(server.baseUrl() + "api/user/profile").openConnection();
		check.setRequestMethod("POST");
		check.setRequestProperty("auth_code", code);
		// The server refuses the old code with 403, so logging out ended the session there as well
		// as on the device.
		assertEquals(403, check.getResponseCode());
		// A fresh main screen lists the logged-out items again.
		assertEquals(Arrays.asList("Home", "Log in", "Register", "About", "Exit"),
				titles(start(MainActivity.class)));
	}
}
