/*
 * Shows one coupon's details and lets the user act on the business behind it: dial, navigate,
 * email, open its website, get a code, like the coupon, follow its creator, comment or share.
 * onCreate shows the coupon cached in userData.selectdCoupon at once when there is one, otherwise
 * it takes the id from the intent extra and asks the server. onResume asks the server again each
 * time the screen returns. Replies arrive in onSyncSuccess, which dispatches on controller and
 * action, and a "view" reply re-renders through displayData. displayData also writes the item back
 * into userData.selectdCoupon, and the click handlers read business contact data from that shared
 * field, so they expect a coupon to have been displayed first.
 */
package com.draroro.millioncoupons;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draroro.http.RequestParams;
import com.draroro.imageview.SmartImageView;
import com.draroro.millioncoupons.entity.CouponItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailsActivity extends BaseActivity implements
		OnClickListener {
	private ImageButton callIB, routeIB, emailIB, websiteIB;
	private SmartImageView couponIV;
	private TextView businessTV, titleTV, descriptionTV, availableTV,
			contactTV, cityTV, addressTV,comentTV;
	private ScrollView parentScroll, childScroll;
	private RatingBar rateRB;
	private Button followBT,getCodeBT;
	/**
	 * Server id of the coupon; it stays 0 when there is neither a cached coupon nor an "id" extra.
	 */
	private int id;
	/**
	 * The coupon last displayed or parsed; null until the first one is available, which share and
	 * follow both check.
	 */
	private CouponItem couponItem;
	private ImageView likeIV, comentIV;
	private TextView likeTV;
	private RelativeLayout likeLL;
	private LinearLayout comentLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail1);
		initUI();

		// The cached coupon is drawn immediately, and its id is kept so that later refreshes ask
		// for the same coupon.
		if (userData.selectdCoupon != null) {
			couponItem = userData.selectdCoupon;
			id = couponItem.id;
			displayData(couponItem);
		} else {
			// A missing extra yields 0, and the request below is still sent with that id.
			id = getIntent().getIntExtra("id", 0);
			getCouponDataFromServer();
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up always starts MainActivity explicitly and finishes this screen, rather than relying
		// on whatever is in the back stack.
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
		return super.onNavigateUp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume refreshes counts and like or follow state after returning
		// from the comment, code or login screens; on a first launch without a cached coupon this
		// is the second request.
		getCouponDataFromServer();
	}

	/**
	 * Fills every view from item. Business fields are read through userData.selectdCoupon, which
	 * equals item after the assignment below, so both names refer to the same coupon.
	 */
	private void displayData(CouponItem item) {
		couponItem = item;
		userData.selectdCoupon = item;
		couponIV.setImageUrl(item.coupon_file);
		titleTV.setText(Html.fromHtml(item.title));
		// Lets a long title scroll inside its own TextView.
		titleTV.setMovementMethod(new ScrollingMovementMethod());
		descriptionTV.setText(Html.fromHtml(item.content));
		cityTV.setText(""+userData.selectdCoupon.businessUserData.city);
		businessTV.setText(""+userData.selectdCoupon.businessUserData.business_name);
		addressTV.setText(userData.selectdCoupon.businessUserData.address);
		contactTV.setText("Tel: "+userData.selectdCoupon.businessUserData.contact_no);
		availableTV.setText(" " + couponItem.quantity);
		rateRB.setRating((float) item.rating);

		// A positive comment count turns the comment bar orange with white text; zero keeps the
		// normal icon.
		if (item.comment_count > 0) {
			comentLL.setBackgroundResource(R.drawable.orange_bar);
			comentIV.setImageResource(R.drawable.comment_hover);
			comentTV.setTextColor(Color.WHITE);
			comentTV.setText(""+item.comment_count);
		} else {
			comentIV.setImageResource(R.drawable.comment_normal);
			comentTV.setText(""+item.comment_count);
		}

		// Each action button is green when its business field is non-empty and gray otherwise;
		// onClick tests the same fields to decide between acting and showing a toast. These checks
		// call methods on the fields, so the fields must be non-null.
		if (!(item.businessUserData.contact_no.equalsIgnoreCase(""))) {
			callIB.setBackgroundResource(R.drawable.btn_green);
		} else
			callIB.setBackgroundResource(R.drawable.btn_gray);

		if (!(item.businessUserData.email.equalsIgnoreCase(""))) {
			emailIB.setBackgroundResource(R.drawable.btn_green);
		} else
			emailIB.setBackgroundResource(R.drawable.btn_gray);

		// The route button needs both latitude and longitude to be non-empty.
		if (!(item.businessUserData.latitude.equalsIgnoreCase(""))
				&& !(item.businessUserData.longitude.equalsIgnoreCase(""))) {
			routeIB.setBackgroundResource(R.drawable.btn_green);
		} else
			routeIB.setBackgroundResource(R.drawable.btn_gray);
		if (!(item.businessUserData.web_site.equalsIgnoreCase(""))) {
			websiteIB.setBackgroundResource(R.drawable.btn_green);
		} else {
			websiteIB.setBackgroundResource(R.drawable.btn_gray);
		}

		// islike and isfollow are strings, and any value other than "0" counts as set.
		if (!item.islike.equalsIgnoreCase("0")) {
			likeLL.setBackgroundResource(R.drawable.orange_bar);
			likeTV.setText(R.string.liked);
		} else {
			likeIV.setBackgroundResource(R.drawable.like_normal);
			likeTV.setTextColor(getResources().getColor(R.color.white));
		}

		if (!item.isfollow.equalsIgnoreCase("0")) {
			followBT.setTextColor(getResources().getColor(R.color.white));
			followBT.setBackgroundResource(R.drawable.orange_bar);
			followBT.setText(R.string.follow_is_added_successfully);
		} else {
			followBT.setTextColor(getResources().getColor(R.color.white));
			followBT.setText(R.string.follow);
		}
		// The code button is enabled only when coupon_code is non-null and non-empty, so the
		// getCodeBT case in onClick only runs for a coupon that has a code.
		if (userData.selectdCoupon.coupon_code != null
				&& !userData.selectdCoupon.coupon_code.isEmpty()) {
			getCodeBT.setBackgroundResource(R.drawable.btn_green);
			getCodeBT.setEnabled(true);
		} else {
			getCodeBT.setBackgroundResource(R.drawable.btn_save_normal);
			getCodeBT.setEnabled(false);
		}

	}

	/**
	 * Binds every view and attaches the listeners; it must run before displayData, which writes to
	 * these fields.
	 */
	private void initUI() {
		callIB = (ImageButton) findViewById(R.id.callIB);
		routeIB = (ImageButton) findViewById(R.id.routeIB);
		emailIB = (ImageButton) findViewById(R.id.emailIB);
		websiteIB = (ImageButton) findViewById(R.id.websiteIB);
		getCodeBT = (Button) findViewById(R.id.getCodeBT);

		couponIV = (SmartImageView) findViewById(R.id.couponIV);
		// Placeholder image shown until displayData supplies the coupon's image URL.
		couponIV.setImageResource(R.drawable.ic_default);
		businessTV = (TextView) findViewById(R.id.bussinessTV);
		comentTV = (TextView) findViewById(R.id.comentTV);
		titleTV = (TextView) findViewById(R.id.titleTV);
		descriptionTV = (TextView) findViewById(R.id.descriptionTV);
		availableTV = (TextView) findViewById(R.id.availableTV);
		parentScroll = (ScrollView) findViewById(R.id.parentScroll);
		childScroll = (ScrollView) findViewById(R.id.childScroll);
		cityTV = (TextView) findViewById(R.id.cityTV);
		addressTV = (TextView) findViewById(R.id.addresTV);
		contactTV = (TextView) findViewById(R.id.contactTV);
		rateRB = (RatingBar) findViewById(R.id.rateRB);
		followBT = (Button) findViewById(R.id.followBT);
		likeIV = (ImageView) findViewById(R.id.likeIV);
		likeTV = (TextView) findViewById(R.id.likeTV);
		comentIV = (ImageView) findViewById(R.id.comentIV);

		// All five buttons share the activity's onClick, which switches on the view id.
		callIB.setOnClickListener(this);
		routeIB.setOnClickListener(this);
		emailIB.setOnClickListener(this);
		websiteIB.setOnClickListener(this);
		getCodeBT.setOnClickListener(this);
		
		
		likeLL = (RelativeLayout) findViewById(R.id.likeLL);
		comentLL = (LinearLayout) findViewById(R.id.comentLL);

		// Nested scroll views: the inner one keeps its touch events while touched
		parentScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the outer scroll view lets it intercept touches again after the inner
				// one has blocked that.
				childScroll.getParent().requestDisallowInterceptTouchEvent(
						false);
				return false;
			}
		});
		childScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false leaves each scroll view to handle the event itself; the
				// listeners only change who may intercept it.
				return false;
			}
		});

		comentLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The comment screen opens only when logged in; otherwise the login screen opens
				// and this screen stays in the back stack.
				if (syncManager.bLoggedin) {
					Intent intent = new Intent(CouponDetailsActivity.this,
							CouponCommentActivity.class);
					startActivity(intent);

				} else {
					Intent intent = new Intent(CouponDetailsActivity.this,
							LoginActivity.class);					
					startActivity(intent);
				}
			}
		});

		likeLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (syncManager.bLoggedin) {
					// The URL path carries the coupon id; the reply is handled in the like branch
					// of onSyncSuccess.
					String likeURL = "api/coupon/like/id/" + id;
					syncManager.getFromServer(likeURL, null, CouponDetailsActivity.this);
				} else {
					// Unlike the comment handler, this finishes the screen before opening login,
					// so finishing login does not return here.
					finish();
					startActivity(new Intent(CouponDetailsActivity.this,
							LoginActivity.class));
					transitionSlideInHorizontal();
				}

			}
		});
		followBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (syncManager.bLoggedin) {
					sendFollowDataServer();
				} else {
					finish();
					startActivity(new Intent(CouponDetailsActivity.this,
							LoginActivity.class));
					transitionSlideInHorizontal();
				}

			}

			private void sendFollowDataServer() {
				// Follows the user who created the coupon, not the coupon itself. Before the coupon
				// has arrived there is no one to follow yet.
				if (couponItem == null) {
					return;
				}
				String followURl = "api/user/follow/id/"
						+ couponItem.create_user_id;
				syncManager.getFromServer(followURl, null, CouponDetailsActivity.this);
			}
		});
	}

	/**
	 * The id is sent both in the URL path and as the coupon[id] parameter; the reply is handled in
	 * the view branch of onSyncSuccess.
	 */
	private void getCouponDataFromServer() {
		String url = "api/coupon/view/id/"
				+ id;
		RequestParams requestParams = new RequestParams();		
		requestParams.put("coupon[id]", ""+id);
		syncManager.sendToServer(url, requestParams, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.coupon_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Sharing needs a loaded coupon for its URL; before then the item falls through to the
		// default handling.
		if (item.getItemId() == R.id.shareBT && couponItem != null) {

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					getString(R.string.hi_i_have_found_interesting_coupon_for_you)
							+ "\n" + couponItem.url);
			startActivity(Intent.createChooser(intent,
					getString(R.string.share_with)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.callIB:
			// ACTION_DIAL opens the dialer with the number filled in, for example "tel:" plus the
			// contact number, and does not place the call.
			if (!userData.selectdCoupon.businessUserData.contact_no.isEmpty()) {
				try {
					String uri = "tel:" + userData.selectdCoupon.businessUserData.contact_no;
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(uri));

					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else if (userData.selectdCoupon.businessUserData.contact_no.equalsIgnoreCase("")) {
				myColoredToast(getString(R.string.number_is_unavailable));
			} else if (!isNetworkAvailable()) {
				myColoredToast(getString(R.string.network_is_not_available));
			}

			break;
		case R.id.routeIB:
			// Navigation starts only when both coordinates are present, the same test that made
			// the button green.
			if (!userData.selectdCoupon.businessUserData.latitude.isEmpty()
					&& !userData.selectdCoupon.businessUserData.longitude.isEmpty()) {
				showRoute(userData.selectdCoupon.businessUserData.latitude, userData.selectdCoupon.businessUserData.longitude,
						userData.selectdCoupon.businessUserData.business_type);
			} else if (userData.selectdCoupon.businessUserData.latitude.equalsIgnoreCase("")
					|| userData.selectdCoupon.businessUserData.longitude.equalsIgnoreCase("")) {
				myColoredToast(getString(R.string.no_route_is_available));
			}
			break;

		case R.id.websiteIB:
			if (!userData.selectdCoupon.businessUserData.web_site.isEmpty()) {
				System.out.println("   "
						+ userData.selectdCoupon.businessUserData.web_site);
				String url = userData.selectdCoupon.businessUserData.web_site;
				if (!url.startsWith("https://")
						&& !url.startsWith("http://")) {
					url = "http://" + url;
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			} else if (userData.selectdCoupon.businessUserData.web_site.equalsIgnoreCase("")) {
				myColoredToast(getString(R.string.no_web_site_is_available));
			}
			break;
		case R.id.emailIB:
			if (!userData.selectdCoupon.businessUserData.email.isEmpty()) {
				try {
					// The mail is a text/plain ACTION_SEND with the business address and a fixed
					// subject, offered through a chooser so the user picks the app.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { userData.selectdCoupon.businessUserData.email });
					emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
					startActivity(Intent
							.createChooser(emailIntent, "Send mail..."));
				} catch (ActivityNotFoundException exception) {
					exception.printStackTrace();
				}
			} else
				myColoredToast(getString(R.string.no_email_address_is_available));
			break;	
			
		case R.id.getCodeBT:
			// Reached only while the button is enabled, which displayData allows only when the
			// coupon has a code.
			Intent intent= new Intent(this, GetCodeActivity.class);			
			startActivity(intent);
			break;	
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Builds a Google navigation URI from the coordinates, for example
	 * "google.navigation:q=12.5,77.6".
	 */
	private void showRoute(String latitude, String longitude, String title) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:"
					+ "q=" + latitude + "," + longitude));
		startActivity(intent);
	}

	/**
	 * The four branches are independent ifs keyed on controller and action. A successful review
	 * refetches the coupon. For follow and like, success updates the buttons directly without a
	 * refetch, and failure shows the server's "error" string.
	 */
	@Override
	public void onSyncSuccess(String controller, String Action, boolean status,
			JSONObject jsonObject) {

		super.onSyncSuccess(controller, Action, status, jsonObject);
		if (Action.equals("review")&&controller.equals("coupon")) {
			if (status) {
				getCouponDataFromServer();
				myColoredToast(getString(R.string.review_is_added_successfully));
				}
			else {
				myColoredToast(getString(R.string.error_while_submitting_review));
			}
		} 
		if (Action.equals("follow")&&controller.equals("user")) {
			if (status)
		{	

				myColoredToast(getString(R.string.follow_is_added_successfully));
				followBT.setTextColor(getResources().getColor(R.color.white));
				followBT.setBackgroundResource(R.drawable.btn_save);
				followBT.setText(R.string.follow_is_added_successfully);
		}
			else {
				
						try {
							myColoredToast(jsonObject.getString("error"));
						} catch (JSONException e) {
							e.printStackTrace();
					}
			}
		}
		if (Action.equals("like")&&controller.equals("coupon")) {
			if (status)
				{

				myColoredToast(getString(R.string.liked));
				likeLL.setBackgroundResource(R.drawable.btn_save);
				likeTV.setBackgroundResource(R.drawable.btn_save);
				likeTV.setTextColor(getResources().getColor(R.color.white));
				likeIV.setBackgroundResource(R.drawable.like_hover);
				likeTV.setText("Liked");
				}
			else {
				try 
					{
						myColoredToast(jsonObject.getString("error"));
			} catch (JSONException e) {
				e.printStackTrace();
						}
			}
		}
		
		if (Action.equals("view")&&controller.equals("coupon")) {
			if(status)
			{
				try {
					// If parsing fails, couponItem keeps its previous value and that value is
					// displayed again, if there is one.
					couponItem= parseCoupon(jsonObject.getJSONObject("list"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Redraws when a coupon was parsed now or is left from before.
				if (couponItem != null)
					displayData(couponItem);

			}
		} 
	}
}
