/*
 * Lists coupons near the user. Creating the view asks the server for the index with the user's
 * coordinates, and the search dialog asks for a search with the same coordinates. Both answers
 * arrive at onSyncSuccess, which replaces the list's adapter, or shows a toast when the status is
 * not OK.
 */
package com.draroro.millioncoupons;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.draroro.http.RequestParams;
import com.draroro.millioncoupons.adapter.CouponAdapter;

import org.json.JSONObject;

/**
 * The coupons of api/coupon/index; the Search action lists those of api/coupon/search instead.
 */
public class HomeFragment extends BaseFragment {

	ListView couponLV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		couponLV = (ListView) rootView.findViewById(R.id.couponLV);
		// The request is asynchronous and couponLV is filled later in onSyncSuccess, so couponLV
		// must be assigned before this call.
		syncManager.getFromServer("api/coupon/index", userPlace(), this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setTitleAsPerFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.searchBT) {
			showSearchDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showSearchDialog() {
		final EditText searchET = new EditText(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.search_coupon_title);
		builder.setView(searchET);
		builder.setPositiveButton(android.R.string.search_go, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The trimmed text is URL-encoded into the query. SyncManager's handler drops
				// everything after '?' and splits on '/', so "api/coupon/search?q=cafe" still
				// reports controller coupon and action search.
				String url = "api/coupon/search?q=" + Uri.encode(searchET.getText().toString().trim());
				syncManager.getFromServer(url, userPlace(), HomeFragment.this);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	/** The user's place as the category list sends it: from GPS, else the kept point; none when neither is known. */
	private RequestParams userPlace() {
		GPSTraker gpsTraker = new GPSTraker(context);
		double latitude = userData.toLatitude;
		double longitude = userData.toLongitude;
		// A GPS latitude of exactly 0 is taken as no fix, so the kept point toLatitude/toLongitude
		// is used instead.
		if (gpsTraker.canGetLocation && gpsTraker.getLatitude() != 0) {
			latitude = gpsTraker.getLatitude();
			longitude = gpsTraker.getLongitude();
		}
		RequestParams params = new RequestParams();
		// Coordinates are sent only when both are non-zero. For example, 52.5444 and 13.413215 go
		// out as the strings "52.5444" and "13.413215", while a point with either value at 0 sends
		// no place at all.
		if (latitude != 0 && longitude != 0) {
			params.put("Coupon[latitude]", latitude + "");
			params.put("Coupon[longitude]", longitude + "");
		}
		return params;
	}

	@Override
	public void onSyncSuccess(String controller, String action,
			boolean status, JSONObject response) {
		super.onSyncSuccess(controller, action, status, response);
		// Only coupon index and search answers touch the list; every answer is first passed to
		// BaseFragment's handler above.
		if (controller.equals("coupon")
				&& (action.equals("index") || action.equals("search"))) {
			if (status) {
				couponLV.setAdapter(new CouponAdapter(context, userData, parseCouponData(response)));
			} else {
				context.myColoredToast(getString(R.string.no_result_found));
			}
		}
	}
}
