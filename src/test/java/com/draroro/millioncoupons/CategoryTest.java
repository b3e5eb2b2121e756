/*
 * Drives the category screens end to end against the server's seeded coupons. It covers the
 * drawer's category list with counts, a category's coupons ordered for the user's position, paging
 * of a long category, the map with its markers and address search, and the prompts when location
 * is off. The user is placed with placeUser before the screen that reads location starts. Rows are
 * read through the adapter's getView rather than through laid-out views.
 */
package com.draroro.millioncoupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class CategoryTest extends AppTestBase {

	/** Job 8, Categories. */
	@Test
	public void categoriesListCountsAndOpenTheNearestCouponsOfOne() throws Exception {
		logIn("cat@example.com");
		MainActivity main = start(MainActivity.class);
		// Drawer position 2 shows the categories inside MainActivity; couponlistLV exists only
		// after that, hence the null check inside the wait.
		choose(main, 2);
		waitFor(() -> main.findViewById(R.id.couponlistLV) != null
				&& ((ListView) main.findViewById(R.id.couponlistLV)).getCount() == 4);
		ListView categories = (ListView) main.findViewById(R.id.couponlistLV);
		assertEquals("Food and Drink", text(categories, 0, R.id.couponnameTV));
		assertEquals("5", text(categories, 0, R.id.totalcouponTV));
		assertEquals("2", text(categories, 1, R.id.totalcouponTV));
		categories.performItemClick(null, 0, 0);
		Intent next = nextStarted(main);
		assertEquals(CategoryListItemActivity.class.getName(), next.getComponent().getClassName());
		// The position is set after the click but before the list activity is built, so it is
		// already in place when that screen is created.
		placeUser(app, 52.5444, 13.413215);
		CategoryListItemActivity list = start(CategoryListItemActivity.class, next);
		ListView rows = waitForRows(list);
		assertEquals("5 Coupons", ((TextView) list.findViewById(R.id.footerTV)).getText().toString());
		assertEquals(5, rows.getAdapter().getCount());
		assertEquals("Second pretzel free", text(rows, 0, R.id.titleTV));
		assertEquals("Free coffee with any cake", text(rows, 2, R.id.titleTV));
		assertEquals("2.5 km", text(rows, 2, R.id.distanceTV));
	}

	/** Job 8, Categories. */
	@Test
	public void aLongCategoryShowsPageOneWithTheTotalAndStartsOverOnReturn() throws Exception {
		placeUser(app, 52.5444, 13.413215);
		Intent intent = new Intent(app, CategoryListItemActivity.class).putExtra("itemName", "Travel and Leisure");
		ActivityController<CategoryListItemActivity> screen = Robolectric.buildActivity(
				CategoryListItemActivity.class, intent).setup();
		final ListView rows = waitForRows(screen.get());
		TextView footer = (TextView) screen.get().findViewById(R.id.footerTV);
		// Eleven coupons but ten rows: only the first page is listed, while the footer gives the
		// total.
		assertEquals(10, rows.getCount());
		assertEquals("11 Coupons", footer.getText().toString());
		// After pause and resume the list again holds ten rows rather than a second page appended,
		// the footer keeps the total, and no toast is raised.
		screen.pause().resume();
		waitFor(() -> rows.getAdapter().getCount() == 10);
		assertEquals("11 Coupons", footer.getText().toString());
		assertNull(ShadowToast.getLatestToast());
	}

	/** Job 9, Map. */
	@Test
	public void theMapShowsTheListedCouponsAndMovesToASearchedAddress() throws Exception {
		placeUser(app, 52.5444, 13.413215);
		// A null found makes the geocoder shadow return null, as a device without geocoding does;
		// the first address search must then leave the camera alone.
		Places.found = null;
		CategoryListItemActivity list = openCategory("Food and Drink");
		waitForRows(list);
		assertTrue(list.findViewById(R.id.mapBT).isShown());
		list.findViewById(R.id.mapBT).performClick();
		LocationActivity location = start(LocationActivity.class, nextStarted(list));
		SupportMapFragment map = (SupportMapFragment) location.getSupportFragmentManager()
				.findFragmentById(R.id.mapFL).getChildFragmentManager().findFragmentById(R.id.map_view);
		// In this test setup the map fragment's view is a ListView with one row per marker, which
		// lets the test click markers like rows.
		final ListView markers = (ListView) map.getView();
		waitFor(() -> markers.getAdapter().getCount() == 3);
		Marker first = (Marker) markers.getItemAtPosition(0);
		// The first click on a marker opens its info window; the second click on the same marker
		// starts the coupon details with that coupon's id and title.
		markers.performItemClick(null, 0, 0);
		assertTrue(first.isInfoWindowShown());
		markers.performItemClick(null, 0, 0);
		Intent details = nextStarted(location);
		assertEquals(CouponDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(list.userData.selectdCoupon.id, details.getIntExtra("id", 0));
		assertEquals(first.getTitle(), list.userData.selectdCoupon.title);

		final CameraPosition[] camera = new CameraPosition[1];
		// Records the last camera position; it stays null until a search moves the map.
		map.getMap().setOnCameraChangeListener(position -> camera[0] = position);
		((TextView) location.findViewById(R.id.locationTV)).setText("Potsdamer Platz");
		location.findViewById(R.id.searchIBT).performClick();
		assertNull(camera[0]);
		Places.found = new ArrayList<Address>();
		Address found = new Address(Locale.GERMANY);
		found.setAddressLine(0, "Potsdamer Platz, Berlin");
		found.setLatitude(52.5096);
		found.setLongitude(13.3759);
		Places.found.add(found);
		((TextView) location.findViewById(R.id.locationTV)).setText("Potsdamer Platz");
		location.findViewById(R.id.searchIBT).performClick();
		assertEquals(52.5096, camera[0].target.latitude, 1e-9);
		assertEquals(13.3759, camera[0].target.longitude, 1e-9);
		// A found address centres the camera on its exact coordinates at zoom 17.
		assertEquals(17, camera[0].zoom, 0);
		// A new LocationActivity shows the last found address line, so the search result outlives
		// the screen that made it.
		location = start(LocationActivity.class);
		assertEquals("Potsdamer Platz, Berlin", ((TextView) location.findViewById(R.id.locationTV)).getText().toString());
	}

	/** Job 8, Categories. */
	@Test
	public void withoutLocationTheListAsksForItAndAnEmptyCategoryShowsNoResults() throws Exception {
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Both providers are switched off before the screen starts, which the test expects to
		// bring up the "Location is off" alert.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		CategoryListItemActivity list = openCategory("Pets");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location is off", shadowOf(alert).getTitle());
		// OK must start the system location settings. The empty category Pets then ends in a "No
		// results found." toast with an empty footer.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(list).getAction());
		assertEquals("No results found.", waitForToast());
		assertEquals("", ((TextView) list.findViewById(R.id.footerTV)).getText().toString());
	}

	private CategoryListItemActivity openCategory(String name) {
		Intent intent = new Intent(app, CategoryListItemActivity.class).putExtra("itemName", name);
		return start(CategoryListItemActivity.class, intent);
	}

	/**
	 * Waits until the list has an adapter with at least one row; a category with no coupons would
	 * make this time out.
	 */
	private ListView waitForRows(CategoryListItemActivity list) throws Exception {
		final ListView rows = (ListView) list.findViewById(R.id.msgLV);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		return rows;
	}

	/**
	 * Builds the row afresh with no convertView, so the text comes straight from the adapter, even
	 * for rows that are not on screen.
	 */
	private static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
