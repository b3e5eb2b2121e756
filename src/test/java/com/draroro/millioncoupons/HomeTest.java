/*
 * Checks the home screen's coupon list against the server's index, the distance labels, opening a
 * coupon from a row and the search dialog. list waits until the list has an adapter, since rows
 * arrive only after the server replies. search opens the search dialog from the menu, types into
 * its field and confirms.
 */
package com.draroro.millioncoupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTestBase {

	/**
	 * Blocks until the adapter is set, which happens once the coupons have loaded.
	 */
	private ListView list(MainActivity main) throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.couponLV);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void search(MainActivity main, String text) {
		shadowOf(main).clickMenuItem(R.id.searchBT);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Job 2, Home. */
	@Test
	public void listsTheServersCouponsAndARowOpensItsDetails() throws Exception {
		// The user is placed at a known point before the list loads, so distances are computed
		// from that point.
		placeUser(app, 52.5444, 13.413215);
		MainActivity main = start(MainActivity.class);
		ListView list = list(main);
		JSONArray coupons = post("api/coupon/index").getJSONArray("list");
		JSONObject first = coupons.getJSONObject(0);
		assertEquals(coupons.length(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(first.getString("title"), text(row, R.id.titleTV));
		assertEquals(first.getJSONObject("business").getString("business_name"), text(row, R.id.bussinessTV));
		assertEquals(first.getJSONObject("business").getString("city"), text(row, R.id.addressTV));
		assertEquals("2.5 km", text(row, R.id.distanceTV));
		assertEquals(first.getString("like_count"), text(row, R.id.likeTV));
		assertEquals("Apr 01, 2024", text(row, R.id.dateTV));

		// Tapping a row's image stores that coupon as the selected one and starts the details
		// screen.
		row.findViewById(R.id.couponImageLL).performClick();
		assertEquals(CouponDetailsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals(first.getInt("id"), main.userData.selectdCoupon.id);
	}

	/** Job 2, Home. */
	@Test
	public void searchListsOnlyTheCouponsWhoseTitleHoldsTheText() throws Exception {
		MainActivity main = start(MainActivity.class);
		final ListView list = list(main);
		final int all = list.getAdapter().getCount();
		// Before any location is set, the distance reads Here.
		assertEquals("Here", text(list.getAdapter().getView(0, null, list), R.id.distanceTV));
		placeUser(app, 52.5444, 13.413215);
		search(main, "cake");
		// Waits for the count to change, which marks the search results replacing the full list.
		waitFor(() -> list.getAdapter().getCount() != all);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			String title = text(list.getAdapter().getView(i, null, list), R.id.titleTV);
			// Matching ignores case, so each result's title holds cake once lower-cased.
			assertTrue(title, title.toLowerCase().contains("cake"));
		}
		// The first is 2.5 km from the point; the second's business has no coordinates.
		assertEquals("2.5 km", text(list.getAdapter().getView(0, null, list), R.id.distanceTV));
		assertEquals("Here", text(list.getAdapter().getView(1, null, list), R.id.distanceTV));
		search(main, "submarine");
		// A search with no match leaves a no-result toast.
		assertEquals(main.getString(R.string.no_result_found), waitForToast());
	}
}
