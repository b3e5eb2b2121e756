/*
 * Fills two text views once, in onCreate, from the shared userData.selectdCoupon, and closes
 * itself when Up is pressed.
 */
package com.draroro.millioncoupons;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the title and the code of the coupon opened in CouponDetailsActivity.
 */
public class GetCodeActivity extends BaseActivity {

	private TextView titleTV, codeTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_code);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		titleTV = (TextView) findViewById(R.id.titleTV);
		codeTV = (TextView) findViewById(R.id.codeTV);
		// selectdCoupon must be set before this screen starts; it is read only here, so later
		// changes to it do not show.
		titleTV.setText(userData.selectdCoupon.title);
		codeTV.setText(userData.selectdCoupon.coupon_code);
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
