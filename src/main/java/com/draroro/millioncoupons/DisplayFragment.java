/*
 * Displays the profile returned by api/user/profile: name, email, phone, gender and logo.
 * onCreateView inflates the layout and sends the request, onResume binds the views, and
 * onSyncSuccess passes the first entry of the reply's "list" array to setUI. setUI writes to views
 * bound in onResume, so it relies on the reply arriving after the views are bound. The edit icon
 * swaps in UserProfileFragment on the back stack.
 */
package com.draroro.millioncoupons;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroro.imageview.SmartImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayFragment extends BaseFragment {

	TextView nameTV, emailTV,
			contactNumberTV, userGenderTV;
	ImageView editIV;
	View rootView;
	String name, email, mobile,gender;
	/**
	 * Static, so the last loaded logo URL is shared by every instance of this fragment.
	 */
	static String logo_file;
	SmartImageView profileIV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTitle("Profile");
		rootView = inflater.inflate(R.layout.displayfragment, container, false);
		// The request is sent before onResume binds the views that setUI will fill.
		getUserDetails();				
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds the views on every resume, including a return from the edit screen through the
		// back stack.
		initUI();
	}

	private void getUserDetails() {
		String url = "api/user/profile";
		syncManager.sendToServer(url, null, this);
	}

	private void initUI() {
		nameTV = (TextView) rootView.findViewById(R.id.nameTV);
		emailTV = (TextView) rootView.findViewById(R.id.emailTV);
		contactNumberTV = (TextView) rootView
				.findViewById(R.id.contactNumberTV);
		userGenderTV = (TextView) rootView.findViewById(R.id.userGenderTV);
		editIV = (ImageView) rootView.findViewById(R.id.editIV);
		profileIV = (SmartImageView) rootView.findViewById(R.id.profileIV);

		editIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment f = new UserProfileFragment();
				FragmentManager fragmentManager = getFragmentManager();
				// Adding to the back stack lets Back return from editing to this profile view.
				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, f)
						.addToBackStack("Profile").commit();
			}
		});
	}

	/*
	 * This method is used to set data to user profile UI elements.
	 */
	public void setUI(JSONObject obj, Context context) {
		// getString throws when full_name, email, phone_no or logo_file is missing, which skips
		// every setText below; gender is optional and becomes an empty string.
		try {
			name = obj.getString("full_name");
			email = obj.getString("email");
			mobile = obj.getString("phone_no");
			gender= obj.optString("gender");
			logo_file=obj.getString("logo_file");
			
			emailTV.setText(email);
			contactNumberTV.setText(mobile);
			nameTV.setText(name);
			userGenderTV.setText(gender);
			profileIV.setImageUrl(logo_file, R.drawable.ic_edit);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onSyncSuccess(String controller, String Action,
			boolean status, JSONObject jsonObject) {
		super.onSyncSuccess(controller, Action, status, jsonObject);
		if (controller.equals("user") && Action.equals("profile")) {
			if (status) {
				try {
					// Only the first element of the "list" array is used as the profile.
					JSONObject obj = jsonObject.getJSONArray("list")
							.getJSONObject(0);
					setUI(obj, context);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}
	}

}
