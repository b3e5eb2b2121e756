/*
 * Lists the user's coupon categories, loaded from the preferences endpoint when the view is
 * created. The sync success handler rebuilds the application-wide userData.couponTypeItems list
 * and attaches a new adapter to the list view. Tapping a row passes that category's name to
 * CategoryListItemActivity and closes the host activity. While a request runs, a smooth progress
 * bar replaces the base class's dialog.
 */
package com.draroro.millioncoupons;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draroro.millioncoupons.adapter.CategoryAdapter;
import com.draroro.millioncoupons.entity.CouponTypeItem;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment {
	private CategoryAdapter categoryAdapter;
	/**
	 * Running count of selected categories; it is not reset between responses, so it carries over
	 * from one load to the next.
	 */
	public int count;
	public int position = 0;
	String itemName;

	ListView couponlistLV;
	String id = "";

	private SmoothProgressBar progressbar2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_categoryfragment,
				container, false);
		couponlistLV = (ListView) rootView.findViewById(R.id.couponlistLV);
		// On the first view creation categoryAdapter is still null, so the list stays empty until
		// onSyncSuccess installs an adapter.
		couponlistLV.setAdapter(categoryAdapter);

		progressbar2 = (SmoothProgressBar) rootView
				.findViewById(R.id.progressbar2);

		// Builds the bar's background from the pocket colors at the same stroke width as its
		// moving drawable, so the two line up.
		progressbar2.setSmoothProgressDrawableBackgroundDrawable(SmoothProgressBarUtils
				.generateDrawableWithColors(getResources().getIntArray(
						R.array.pocket_background_colors),
						((SmoothProgressDrawable) progressbar2
								.getIndeterminateDrawable()).getStrokeWidth()));

		couponlistLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Here position is the clicked row, which shadows the field of the same name.
				itemName = categoryAdapter.getName(position);
				Log.e("ftitle", itemName);
				Intent i = new Intent(getActivity(),
						CategoryListItemActivity.class);
				i.putExtra("itemName", itemName);
				startActivity(i);
				// Finishing the host means Back from the category list does not return here.
				getActivity().finish();

			}
		});

		getData();
		return rootView;

	}

	private void getData() {
		String couponpref = "api/user/preferences";
		// The success handler below acts only on controller "user" with action "preferences", so
		// responses to other requests are ignored.
		syncManager.getFromServer(couponpref, null, this);

	}

	/**
	 * The override does not call super, so no base dialog is created and only the progress bar
	 * shows.
	 */
	@Override
	public void onSyncStart() {

		progressbar2.setVisibility(View.VISIBLE);
		progressbar2.progressiveStart();

		
	}

	@Override
	public void onSyncFinish() {
		progressbar2.progressiveStop();
		progressbar2.setVisibility(View.GONE);

		// The base dismissal acts only if a dialog exists.
		super.onSyncFinish();
	}

	@Override
	public void onSyncSuccess(String controller, String action,
			boolean status, JSONObject response) {

		int counter = 0;
		if (controller.contentEquals("user")) {
			if (action.contentEquals("preferences")) {

				if (status) {

					try {

						JSONArray couponArray = response
								.getJSONArray("list");
						// The list lives in the application's UserData, so clearing and refilling
						// it changes what other screens holding it see.
						if (!userData.couponTypeItems.isEmpty()) {

							userData.couponTypeItems.clear();
						}

						for (int j = 0; j < couponArray.length(); j++) {
							JSONObject couponjsonobject = couponArray
									.getJSONObject(j);

							CouponTypeItem couponTypeItem = new CouponTypeItem();

							couponTypeItem.coupon_file = couponjsonobject
									.getString("coupon_file");
							couponTypeItem.title = couponjsonobject
									.getString("category_title");
							couponTypeItem.category_id = couponjsonobject
									.getString("category_id");
							couponTypeItem.id = couponjsonobject
									.getString("id");
							couponTypeItem.state_id = couponjsonobject
									.getInt("state_id");
							couponTypeItem.total_coupon_count = couponjsonobject
									.getInt("total_coupon_count");

							// A state_id of 1 marks a selected category and 0 an unselected one,
							// and count never drops below zero. For example, states 1, 1, 0 from
							// zero give count 2, then 1.
							if (couponTypeItem.state_id == 1) {
								count++;

								couponTypeItem.setSelected(true);
								counter++;

							
							}

							else if (couponTypeItem.state_id == 0) {
								if (counter > 0) {

									counter--;
								}

								if (count > 0) {

									count--;
								}

								couponTypeItem.setSelected(false);

							}

							userData.couponTypeItems.add(couponTypeItem);

						}

						// If a JSONException stops the loop early, the items added so far stay in
						// the shared list, but no new adapter is attached.
						categoryAdapter = new CategoryAdapter(
								getActivity(), userData.couponTypeItems);

						couponlistLV.setAdapter(categoryAdapter);

						couponlistLV.setVisibility(View.VISIBLE);

						categoryAdapter.notifyDataSetChanged();

						

					} catch (JSONException e) {

						e.printStackTrace();
					}

				}

			}
		}
		// The base implementation does nothing, so this call has no effect.
		super.onSyncSuccess(controller, action, status, response);
	}

}
