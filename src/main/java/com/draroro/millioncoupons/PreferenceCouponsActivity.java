/*
 * Shows the user's coupon categories as a checkbox list with a select-all box, and saves the
 * chosen categories. Each resume requests "api/user/preferences"; the reply refills
 * userData.couponTypeItems, and the list redraws. The reply also sets the select-all box. The save
 * button sends the category ids of items whose state_id is 1 back to the same path. The count
 * field is shared by the touch listener, the checked-change listener and the reply handler, so the
 * order in which they run decides how an uncheck of the select-all box behaves.
 */
package com.draroro.millioncoupons;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.draroro.http.RequestParams;
import com.draroro.millioncoupons.adapter.CouponPreferenceAdapter;
import com.draroro.millioncoupons.entity.CouponTypeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceCouponsActivity extends BaseActivity {

	private CouponPreferenceAdapter couponPreferenceAdapter;
	private Button savebuttonBT;
	private CheckBox selectallcheckboxcouponCB;
	public int position = 0;
	ListView couponlistLV;
	String id = "";
	/**
	 * Raised by selected items in the reply handler and by the programmatic-uncheck branch, and
	 * set to 0 only by a touch on the select-all box.
	 */
	public int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_preference);
		selectallcheckboxcouponCB = (CheckBox) findViewById(R.id.selectallcheckboxcouponCB);
		couponlistLV = (ListView) findViewById(R.id.couponlistLV);
		couponPreferenceAdapter = new CouponPreferenceAdapter(this,
				userData.couponTypeItems, selectallcheckboxcouponCB);
		couponlistLV.setAdapter(couponPreferenceAdapter);
		savebuttonBT = (Button) findViewById(R.id.savebuttonBT);
		couponlistLV.setVisibility(View.VISIBLE);
		savebuttonBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset on every click so a second save does not append to the ids from the first.
				// Example: checked items with category ids "3" and "7" build "3,7,", which is
				// trimmed to "3,7". With nothing checked, "" is sent.
				id = "";
				for (int i = 0; i < couponPreferenceAdapter.getCount(); i++) {
					CouponTypeItem couponTypeItem = couponPreferenceAdapter
							.getItem(i);
					if (couponTypeItem.state_id == 1) {
						id += couponTypeItem.category_id + ",";
					}
				}
				
				if (id.endsWith(",")) {
					id = id.substring(0, id.length() - 1);
				}
				saveData(id);
			}
		});

		// A touch on the select-all box resets the counter, so the following
		// uncheck clears every item.
		selectallcheckboxcouponCB.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch go on to the checkbox, so it still toggles and
				// fires the checked-change listener below.
				count = 0;

				return false;
			}
		});

		selectallcheckboxcouponCB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {

							// if select all list true the other check state
							// change to true
							
							for (int i = 0; i < couponPreferenceAdapter
									.getCount(); i++) {
								CouponTypeItem couponTypeItem = couponPreferenceAdapter
										.getItem(i);
								// Only the state_id values change here. The notifyDataSetChanged
								// call at the end of this listener makes the rows show them.
								couponTypeItem.state_id = 1;
							}

						} else {
							// unchecked by the user: clear every item
							
							if (count == 0) {
								for (int a = 0; a < couponPreferenceAdapter
										.getCount(); a++) {
									CouponTypeItem couponTypeItem = couponPreferenceAdapter
											.getItem(a);
									couponTypeItem.state_id = 0;
								}
							} else {
								// unchecked programmatically: count the selected
								// items and clear all once the count reaches the
								// number of items
								
								for (int i = 0; i < couponPreferenceAdapter
										.getCount(); i++) {
									CouponTypeItem couponTypeItem = couponPreferenceAdapter
											.getItem(i);
									if (couponTypeItem.state_id == 1) {
										count++;
									}

									// The test runs inside the counting loop, after each item, so
									// the clear-all can fire partway through the scan. count also
									// keeps whatever value it had before this loop.
									if (count == couponPreferenceAdapter
											.getCount()) {
										for (int a = 0; a < couponPreferenceAdapter
												.getCount(); a++) {
											CouponTypeItem couponTypeItem1 = couponPreferenceAdapter
													.getItem(a);
											couponTypeItem1.state_id = 0;
										}
									}
								}
							}
						}

						couponPreferenceAdapter.notifyDataSetChanged();
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	private void saveData(String id) {
		// The success toast appears before the request is sent, whatever the server later answers.
		myColoredToast(getString(R.string.sucessfully_saved));
		String couponpref = "api/user/preferences";
		RequestParams params = new RequestParams();
		params.put("Preference[category_id]", id);
		syncManager.sendToServer(couponpref, params, this);
	}

	private void getData() {
		String couponpref = "api/user/preferences";
		// Runs from onResume, so the list reloads each time the screen comes back, not only on
		// first open.
		syncManager.getFromServer(couponpref, null, this);
	}

	@Override
	public void onSyncSuccess(String controller, String Action, boolean status,
			JSONObject jsonObject) {
		// Rises for each selected item and falls for each unselected one, never below 0, and is
		// compared with the list size at the end. Example: states 1,0,1 give 1,0,1, and 1 is not
		// 3, so the box is unchecked. States 1,1 give 2, which equals 2, so it is checked.
		int counter = 0;
		// Only a successful user/preferences reply rebuilds the list. Every reply still reaches
		// the base handler at the end.
		if (controller.contentEquals("user")
				&& Action.contentEquals("preferences") && status) {
			try {
				JSONArray couponArray = jsonObject.getJSONArray("list");

				// The old items are dropped before parsing. A JSONException partway through leaves
				// the list holding only the items parsed so far.
				userData.couponTypeItems.clear();
				for (int j = 0; j < couponArray.length(); j++) {
					JSONObject couponjsonobject = couponArray.getJSONObject(j);
					CouponTypeItem couponTypeItem = new CouponTypeItem();
					couponTypeItem.coupon_file = couponjsonobject
							.getString("coupon_file");
					couponTypeItem.title = couponjsonobject
							.getString("category_title");
					couponTypeItem.category_id = couponjsonobject
							.getString("category_id");
					couponTypeItem.id = couponjsonobject.getString("id");
					couponTypeItem.state_id = couponjsonobject
							.getInt("state_id");

					// A state_id other than 0 or 1 changes neither counter and does not call
					// setSelected.
					if (couponTypeItem.state_id == 1) {
						// This method adds to count without resetting it, so its value carries
						// over from earlier replies and touches.
						count += 1;
						couponTypeItem.setSelected(true);
						counter++;
					} else if (couponTypeItem.state_id == 0) {
						if (counter > 0) {
							counter--;
						}

						// keep the counter from going negative
						if (count > 0) {
							count--;
						}
						couponTypeItem.setSelected(false);
					}

					userData.couponTypeItems.add(couponTypeItem);
				}

				// An empty reply gives 0 == 0 and checks the box. setChecked fires the
				// checked-change listener only when the state changes. Checking marks every item
				// 1. Unchecking runs whichever branch the current count selects.
				if (counter == userData.couponTypeItems.size()) {
					selectallcheckboxcouponCB.setChecked(true);
				} else {
					selectallcheckboxcouponCB.setChecked(false);
				}

				couponPreferenceAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onSyncSuccess(controller, Action, status, jsonObject);
	}

}
