/*
 * Checks the coupon details screen: the fields it shows, the like and follow actions, the intents
 * for sharing and for each contact button, the code screen and the redirects for a guest. Each
 * test reaches the screen through openCoupon or by starting the main screen with an id extra. The
 * click helper taps a view and returns the intent started next, and text reads a label. Some tests
 * then ask the server for the coupon to confirm what the taps changed.
 */
package com.draroro.millioncoupons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

public class CouponDetailsTest extends AppTestBase {

	/** Opens the coupon as a notification does: MainActivity with an "id" extra. */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the view and returns the activity start that tap queued, which the callers then
	 * inspect.
	 */
	private Intent click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		return nextStarted(activity);
	}

	/** Job 10, Coupon details. */
	@Test
	public void theNotificationWayInShowsTheCoupon() throws Exception {
		// No login is needed to view a coupon. Coupon 5 has no comments yet, so the count is 0 and
		// the rating bar is empty.
		CouponDetailsActivity details = openCoupon(5);
		assertEquals("15% off all jackets", text(details, R.id.titleTV));
		assertEquals("15% off every jacket in the store.", text(details, R.id.descriptionTV));
		assertEquals("Kiez Mode", text(details, R.id.bussinessTV));
		assertEquals("Berlin", text(details, R.id.cityTV));
		assertEquals("Tel: +49 30 6900200", text(details, R.id.contactTV));
		// The available count is shown with a leading space.
		assertEquals(" 25", text(details, R.id.availableTV));
		assertEquals("0", text(details, R.id.comentTV));
		assertEquals(0f, ((RatingBar) details.findViewById(R.id.rateRB)).getRating(), 0);
	}

	/** Job 10, Coupon details. */
	@Test
	public void likeAndFollowOnceEach() throws Exception {
		logIn("liker@example.com");
		CouponDetailsActivity details = openCoupon(5);
		details.findViewById(R.id.likeLL).performClick();
		assertEquals("Liked", waitForToast());
		assertEquals("Liked", text(details, R.id.likeTV));
		// A second like is refused with a toast instead of counting again, and follow behaves the
		// same way below.
		details.findViewById(R.id.likeLL).performClick();
		assertEquals("You already liked this coupon", waitForToast());
		details.findViewById(R.id.followBT).performClick();
		assertEquals("Following", waitForToast());
		assertEquals("Following", text(details, R.id.followBT));
		details.findViewById(R.id.followBT).performClick();
		assertEquals("You already follow this user", waitForToast());
		// The server's counts are 1 each, so the repeated taps added nothing.
		JSONObject coupon = post("api/coupon/view/id/5").getJSONObject("list");
		assertEquals(1, coupon.getInt("like_count"));
		assertEquals(1, coupon.getInt("follow_count"));
	}

	/** Job 10, Coupon details. */
	@Test
	public void shareCallRouteEmailAndWebsiteStartTheirIntents() throws Exception {
		CouponDetailsActivity details = openCoupon(1);
		// Sharing wraps an ACTION_SEND in a chooser, so the text is read from the inner intent.
		shadowOf(details).clickMenuItem(R.id.shareBT);
		Intent share = nextStarted(details);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://cafe-am-alex.example/coffee"));
		// Call uses ACTION_DIAL, which opens the dialer with the number filled in without placing
		// the call.
		Intent call = click(details, R.id.callIB);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+49 30 2400100", call.getDataString());
		// Route asks for navigation to the business's latitude and longitude.
		Intent route = click(details, R.id.routeIB);
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("google.navigation:q=52.521918,13.413215", route.getDataString());
		// Email also goes through a chooser, and the address sits in EXTRA_EMAIL of the wrapped
		// intent.
		Intent mail = ((Intent) click(details, R.id.emailIB).getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"hallo@cafe-am-alex.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent web = click(details, R.id.websiteIB);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://cafe-am-alex.example", web.getDataString());
	}

	/** Job 10, Coupon details. */
	@Test
	public void aBusinessWithoutContactsRefusesEachWithAToast() throws Exception {
		// Coupon 3's business has no phone, location, email or website, so each button gives its
		// own toast.
		CouponDetailsActivity details = openCoupon(3);
		details.findViewById(R.id.callIB).performClick();
		assertEquals("No phone number is available.", waitForToast());
		details.findViewById(R.id.routeIB).performClick();
		assertEquals("No route is available.", waitForToast());
		details.findViewById(R.id.emailIB).performClick();
		assertEquals("No email address is available.", waitForToast());
		details.findViewById(R.id.websiteIB).performClick();
		assertEquals("No website is available.", waitForToast());
		// None of the four taps started an activity.
		assertEquals(null, shadowOf(details).getNextStartedActivity());
	}

	/** Job 10, Coupon details. */
	@Test
	public void getCodeShowsTheCodeAndIsOffWithoutOne() throws Exception {
		CouponDetailsActivity details = openCoupon(1);
		Intent next = click(details, R.id.getCodeBT);
		assertEquals(GetCodeActivity.class.getName(), next.getComponent().getClassName());
		GetCodeActivity code = start(GetCodeActivity.class, next);
		assertEquals("Free coffee with any cake", text(code, R.id.titleTV));
		assertEquals("ALEX-COFFEE", text(code, R.id.codeTV));
		// Coupon 6 has no code, so its get-code button is disabled.
		assertFalse(openCoupon(6).findViewById(R.id.getCodeBT).isEnabled());
	}

	/** Job 10, Coupon details. */
	@Test
	public void followAndShareWaitForTheCoupon() throws Exception {
		logIn("early@example.com");
		// Starting the main screen with an id extra makes it start the details screen for that
		// coupon, as a notification would.
		MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("id", 99));
		CouponDetailsActivity details = start(CouponDetailsActivity.class, nextStarted(main));
		details.findViewById(R.id.followBT).performClick();
		shadowOf(details).clickMenuItem(R.id.shareBT);
		// Running the main looper's pending tasks gives any posted work a chance to start an
		// activity, yet follow and share still start nothing for coupon 99.
		shadowOf(details.getMainLooper()).idle();
		assertEquals(null, shadowOf(details).getNextStartedActivity());
	}

	/** Job 10, Coupon details. */
	@Test
	public void aGuestIsSentToLogInToLikeFollowOrComment() throws Exception {
		CouponDetailsActivity details = openCoupon(1);
		// Without a login, each of these taps starts the log-in screen instead of its own action.
		for (int id : new int[] {R.id.comentLL, R.id.likeLL, R.id.followBT}) {
			assertEquals(LoginActivity.class.getName(), click(details, id).getComponent().getClassName());
		}
	}
}
