/*
 * Full-screen splash that asks the server "api/user/check" on start and then leaves for the main
 * screen. A successful reply fills userData.myProfile from "user_profile" and marks syncManager as
 * logged in. A failed status still navigates, but without logging in. The progress bar follows the
 * request, and unlike SignupActivity the start and finish callbacks here do not call the base
 * class.
 */
package com.draroro.millioncoupons;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.draroro.millioncoupons.userdata.MyProfile;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	private SmoothProgressBar progressbar2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		progressbar2 = (SmoothProgressBar) findViewById(R.id.progressbar2);
		progressbar2.setVisibility(View.VISIBLE);
		progressbar2.setSmoothProgressDrawableBackgroundDrawable(SmoothProgressBarUtils
				.generateDrawableWithColors(
						getResources().getIntArray(
								R.array.pocket_background_colors),
						((SmoothProgressDrawable) progressbar2
								.getIndeterminateDrawable()).getStrokeWidth()));
		
		checkNetwork();
		// The check request is sent right after checkNetwork, whatever that call finds.
		getCheckStatus();

	}

	private void getCheckStatus() {
		String checkURL = "api/user/check";
		syncManager.getFromServer(checkURL, null, this);
	}

	@Override
	public void onSyncStart() {
		progressbar2.setVisibility(View.VISIBLE);
		progressbar2.progressiveStart();
	}

	@Override
	public void onSyncFinish() {
		progressbar2.setVisibility(View.GONE);
		progressbar2.progressiveStop();
	}

	@Override
	public void onSyncSuccess(String controller, String Action, boolean status,
			JSONObject jsonObject) {
		// The base handler runs before this method decides where to go.
		super.onSyncSuccess(controller, Action, status, jsonObject);
		try {
			// Any reply whose action is "check" or whose controller is "user" navigates, not only
			// the check reply itself.
			if (Action.equals("check")
					|| controller.equals("user")) {

				if (status) {
					// If "user_profile" is missing, getJSONObject throws, and the catch below
					// still navigates for a check reply.
					userData.myProfile = parseUserProfile(jsonObject
							.getJSONObject("user_profile"));
					syncManager.bLoggedin = true;
				}
				jumpToMainActivity();
			}
		} catch (Exception e) {
			// A check reply without a readable profile still leaves the splash, logged out.
			if (Action.equals("check")) {
				jumpToMainActivity();
			}
		}
	}

	private MyProfile parseUserProfile(JSONObject jsonObject) {

		MyProfile profile = new MyProfile();
		// A single outer try wraps the parsing, so the first missing or mistyped key stops it. The
		// profile is returned partly filled, with no error. Example: a missing "country" leaves
		// country, city, id and every later field at their defaults.
		try {
			profile.thumb_file = jsonObject.getString("thumb_file");
			profile.email_verified = jsonObject.getInt("email_verified");
			profile.category_id = jsonObject.getInt("category_id");
			profile.address1 = jsonObject.getString("address1");
			profile.address2 = jsonObject.getString("address2");
			profile.country = jsonObject.getString("country");
			profile.city = jsonObject.getString("city");
			profile.id = jsonObject.getInt("id");
			profile.is_notification = jsonObject.getInt("is_notification");
			profile.logo_file = jsonObject.getString("logo_file");
			profile.email = jsonObject.getString("email");
			profile.phone_no = jsonObject.getString("phone_no");
			profile.create_time = jsonObject.getString("create_time");
			profile.coupon_credit = jsonObject.getInt("coupon_credit");
			profile.gender = jsonObject.getString("gender");
			// Missing coordinates skip only these two fields, and parsing goes on to full_name. A
			// missing longitude also skips latitude.
			try {
				profile.longitude = jsonObject.getDouble("longitude");
				profile.latitude = jsonObject.getDouble("latitude");
			} catch (Exception e) {
				e.printStackTrace();
			}

			profile.full_name = jsonObject.getString("full_name");
		} catch (Exception e) {
		}
		return profile;
	}

	@Override
	public void loginDone(boolean status, JSONObject jsonObject) {
		super.loginDone(status, jsonObject);
		// Only a successful login moves on. On failure the splash stays after the base handling.
		if (status) {
			jumpToMainActivity();
		}
	}

}
