/*
 * Checks the settings and about screens opened from the drawer: turning notifications off, the
 * distance range, the saved coupon categories and the about links. open picks a drawer item and
 * waits until its preference list has rows. waitForRows waits until the category screen lists its
 * four rows, box builds a row and returns its checkbox, and chosen asks the server for the user's
 * saved categories. Preference rows are clicked by position, so their order on screen matters.
 */
package com.draroro.millioncoupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.preference.PreferenceFragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.draroro.millioncoupons.userdata.PrefStore;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class SettingsTest extends AppTestBase {

	/** Job 12, Settings. */
	@Test
	public void notificationsSwitchedOffStopPushRegistration() throws Exception {
		logIn("push@example.com");
		MainActivity main = start(MainActivity.class);
		// Push registration writes logs under this tag when it runs.
		assertFalse(ShadowLog.getLogsForTag("GCMRegistrar").isEmpty());
		SettingsFragment settings = (SettingsFragment) open(main, 3);
		assertNotNull(settings.findPreference("sync_distance"));
		assertNotNull(settings.findPreference("coupon_preferences"));
		// Row 0 is the notifications switch, and one click turns it off.
		settings.getListView().performItemClick(null, 0, 0);
		assertFalse(new PrefStore(app).getNotificationValue("NotificationValue"));
		ShadowLog.clear();
		// With notifications off, a fresh main screen no longer registers for push.
		start(MainActivity.class);
		assertTrue(ShadowLog.getLogsForTag("GCMRegistrar").isEmpty());
	}

	/** Job 12, Settings. */
	@Test
	public void theChosenRangeLimitsTheNextCategoryList() throws Exception {
		logIn("range@example.com");
		SettingsFragment settings = (SettingsFragment) open(start(MainActivity.class), 3);
		// Row 1 opens the list of distance ranges, and the third option is stored as 25.
		settings.getListView().performItemClick(null, 1, 1);
		AlertDialog ranges = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(ranges).clickOnItem(2);
		// The list dismisses itself through a decor-view post that Robolectric never runs.
		ranges.dismiss();
		// The range is saved as a string preference.
		waitFor(() -> "25".equals(new PrefStore(app).getString("sync_distance")));
		CategoryTest.placeUser(app, 52.5444, 13.413215);
		CategoryListItemActivity list = start(CategoryListItemActivity.class,
				new Intent(app, CategoryListItemActivity.class).putExtra("itemName", "Food and Drink"));
		final TextView footer = (TextView) list.findViewById(R.id.footerTV);
		waitFor(() -> footer.getText().length() > 0);
		// The category list uses the 25 range, which leaves three Food and Drink coupons near the
		// user's point.
		assertEquals("3 Coupons", footer.getText().toString());
	}

	/** Job 12, Settings. */
	@Test
	public void couponCategoriesAreSavedAndShownAsTheServerKeepsThem() throws Exception {
		logIn("choose@example.com");
		MainActivity main = start(MainActivity.class);
		// Row 2 opens the coupon category screen.
		open(main, 3).getListView().performItemClick(null, 2, 2);
		PreferenceCouponsActivity first = start(PreferenceCouponsActivity.class, nextStarted(main));
		final ListView rows = waitForRows(first);
		assertFalse(box(rows, 1).isChecked());
		box(rows, 1).performClick();
		first.findViewById(R.id.savebuttonBT).performClick();
		assertEquals("Saved.", waitForToast());
		// Only the checked row changes on the server: row 1 gets state 1 and row 0 stays at 0.
		waitFor(() -> chosen().getJSONObject(1).getInt("state_id") == 1);
		assertEquals(0, chosen().getJSONObject(0).getInt("state_id"));
		// Select all checks every row on screen but is not saved.
		first.findViewById(R.id.selectallcheckboxcouponCB).performClick();
		for (int i = 0; i < 4; i++) {
			assertTrue(box(rows, i).isChecked());
		}
		final ListView again = waitForRows(start(PreferenceCouponsActivity.class));
		// A new screen shows the server's saved choices once they load, so the unsaved select-all
		// is gone and only row 1 is checked.
		waitFor(() -> !box(again, 0).isChecked());
		assertTrue(box(again, 1).isChecked());
		assertFalse(box(again, 3).isChecked());
	}

	/** Job 13, About. */
	@Test
	public void aboutShowsTheVersionAndLinksToTheStore() throws Exception {
		MainActivity main = start(MainActivity.class);
		AboutAppSettingsFragment about = (AboutAppSettingsFragment) open(main, 3);
		// The version preference shows the app version as its summary.
		assertEquals("1.0", about.findPreference("app_version").getSummary());
		ListView items = about.getListView();
		// Row 1 searches the store, row 2 shares the app's store page, and row 3 opens that page
		// so the user can rate the app.
		items.performItemClick(null, 1, 1);
		Intent more = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertTrue(more.getDataString().startsWith("market://search?q="));
		items.performItemClick(null, 2, 2);
		Intent share = nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.draroro.millioncoupons"));
		items.performItemClick(null, 3, 3);
		Intent rate = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.draroro.millioncoupons", rate.getDataString());
	}

	/** Picks a drawer item and waits for its preference screen. */
	private PreferenceFragment open(final MainActivity main, int position) throws Exception {
		choose(main, position);
		// More than two rows means the preferences have been added to the list.
		waitFor(() -> {
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
			return shown instanceof PreferenceFragment
					&& ((PreferenceFragment) shown).getListView().getCount() > 2;
		});
		return (PreferenceFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	private ListView waitForRows(PreferenceCouponsActivity activity) throws Exception {
		final ListView rows = (ListView) activity.findViewById(R.id.couponlistLV);
		waitFor(() -> rows.getCount() == 4);
		return rows;
	}

	private static CheckBox box(ListView rows, int position) {
		// Builds a new row view so the checkbox reflects the adapter's current data.
		return (CheckBox) rows.getAdapter().getView(position, null, rows).findViewById(R.id.couponcheckboxLL);
	}

	/** The user's category rows as the server keeps them. */
	private JSONArray chosen() throws Exception {
		return get("api/user/preferences").getJSONArray("list");
	}
}
