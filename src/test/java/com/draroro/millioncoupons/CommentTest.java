/*
 * Drives the coupon comment screen through its add-review dialog and checks the list, the toasts
 * and the totals shown back on the coupon page. Each test logs in, opens coupon 2, taps the
 * comments row and starts the comment screen from the intent that tap produced. The review helper
 * then fills and sends the dialog, and the text helper reads one field from an adapter row.
 */
package com.draroro.millioncoupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CommentTest extends AppTestBase {

	/**
	 * Taps the add button, takes the newest dialog, types the text and rating into it and taps
	 * send. The dialog is returned so a caller can check whether a refused review left it open.
	 */
	private Dialog review(CouponCommentActivity comments, String text, float rate) {
		comments.findViewById(R.id.addcommentBT).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.commentTV)).setText(text);
		((RatingBar) dialog.findViewById(R.id.rateRB)).setRating(rate);
		dialog.findViewById(R.id.sendBT).performClick();
		return dialog;
	}

	/**
	 * Reads the text of one TextView inside a row built by the list's adapter.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Job 11, Comments. */
	@Test
	public void aReviewIsAddedAndListedNewestFirst() throws Exception {
		logIn("writer@example.com");
		CouponDetailsActivity details = openCoupon(2);
		details.findViewById(R.id.comentLL).performClick();
		Intent next = nextStarted(details);
		assertEquals(CouponCommentActivity.class.getName(), next.getComponent().getClassName());
		CouponCommentActivity comments = start(CouponCommentActivity.class, next);
		ListView list = (ListView) comments.findViewById(R.id.commentLV);
		// The adapter is only set once the server's comment list has loaded, and for this coupon
		// it starts with zero rows.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		review(comments, "Lovely brunch", 5);
		assertEquals("Your review was added.", waitForToast());
		review(comments, "Too busy", 2);
		assertEquals("Your review was added.", waitForToast());
		// Both reviews are sent before counting, so the wait covers the list reloading after the
		// second one.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 holds the review sent last, so the list is ordered newest first.
		assertEquals("Too busy", text(row, R.id.commentTV));
		assertEquals("2", text(row, R.id.starRate));
		// The date row is checked against the server's own create_time, reformatted from the
		// 24-hour form to a weekday, the date and a 12-hour clock, so 14:05:09 shows as 02:05:09
		// PM.
		String time = post("api/coupon/comment/id/2").getJSONArray("list").getJSONObject(0).getString("create_time");
		assertEquals(new SimpleDateFormat("E yyyy-MM-dd 'at' hh:mm:ss a")
				.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)), text(row, R.id.dateTV));
		assertEquals("Lovely brunch", text(list.getAdapter().getView(1, null, list), R.id.commentTV));
		CouponDetailsActivity again = openCoupon(2);
		assertEquals("2", ((TextView) again.findViewById(R.id.comentTV)).getText().toString());
		// Reopening the coupon shows the review count and the mean rating: (5 + 2) / 2 = 3.5.
		assertEquals(3.5f, ((RatingBar) again.findViewById(R.id.rateRB)).getRating(), 0);
	}

	/** Job 11, Comments. */
	@Test
	public void anEmptyCommentIsRefusedAndABlankOneFailsOnTheServer() throws Exception {
		logIn("blank@example.com");
		CouponDetailsActivity details = openCoupon(2);
		details.findViewById(R.id.comentLL).performClick();
		CouponCommentActivity comments = start(CouponCommentActivity.class, nextStarted(details));
		// An empty comment is stopped on the device: a toast appears and the dialog stays open.
		Dialog dialog = review(comments, "", 3);
		assertEquals("Please enter a comment.", waitForToast());
		assertTrue(dialog.isShowing());
		// Two spaces pass the device's check, but the server rejects them, so this failure toast
		// comes from the reply.
		review(comments, "  ", 3);
		assertEquals("Error while submitting the review.", waitForToast());
	}
}
