/*
 * Registration form that validates the fields, geocodes the address and posts a signup request. On
 * a successful signup it logs in with the same email and password, then opens the main screen. The
 * email field is prefilled from the profile in memory, the stored email or user name, or a device
 * account name. The signup result and the login result both arrive in onSyncSuccess and are told
 * apart by action name. The progress bar is shown while any request runs.
 */
package com.draroro.millioncoupons;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.draroro.http.RequestParams;
import com.draroro.millioncoupons.adapter.PlacesAutoCompleteAdapter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SignupActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private String city;
	private double searchedLat;
	private double searchedLong;
	private Button signUpBT;
	private EditText fullNameET, emailET, passwordET, phoneNumberET;
	private PlacesAutoCompleteAdapter placesAutoCompleteAdapter;
	AutoCompleteTextView addressET;
	private SmoothProgressBar progressbar2;
	private String gender;
	private RadioGroup genderRG;
	public RadioButton maleRB, femaleRB;
	String userName, password, email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		ActionBar actionBar = getSupportActionBar();
		progressbar2 = (SmoothProgressBar) findViewById(R.id.progressbar2);
		progressbar2.setSmoothProgressDrawableBackgroundDrawable(SmoothProgressBarUtils
				.generateDrawableWithColors(
						getResources().getIntArray(
								R.array.pocket_background_colors),
						((SmoothProgressDrawable) progressbar2
								.getIndeterminateDrawable()).getStrokeWidth()));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE);
		InitUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// InitUI runs in both onCreate and onResume, so it runs twice on first start. On every
		// resume it finds the views again, builds a new address adapter and refills the email
		// field, replacing whatever text is there.
		InitUI();
	}

	private void InitUI() {
		getSupportActionBar().setTitle(
				getResources().getString(R.string.register));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		fullNameET = (EditText) findViewById(R.id.fullNameET);
		emailET = (EditText) findViewById(R.id.emailET);
		addressET = (AutoCompleteTextView) findViewById(R.id.addressET);
		placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(
				getApplicationContext(), R.layout.autocomplete_result);
		addressET.setAdapter(placesAutoCompleteAdapter);
		phoneNumberET = (EditText) findViewById(R.id.phoneNumberET);
		passwordET = (EditText) findViewById(R.id.passwordET);
		signUpBT = (Button) findViewById(R.id.signupBT);
		genderRG = (RadioGroup) findViewById(R.id.genderRG);
		maleRB = (RadioButton) findViewById(R.id.maleRB);
		femaleRB = (RadioButton) findViewById(R.id.femaleRB);

		signUpBT.setOnClickListener(this);

		// Sources are tried in order: the email in memory, the stored "email", the stored
		// "userName", then the device accounts.
		if (userData.myemail.length() <= 0) {
			if (store.getString("email") != null
					&& !store.getString("email").isEmpty()) {
				emailET.setText(store.getString("email"));
			} else if (store.getString("userName") != null
					&& !store.getString("userName").isEmpty()) {
				emailET.setText(store.getString("userName"));
			} else {
				Pattern emailPattern = Patterns.EMAIL_ADDRESS;
				Account[] accounts = AccountManager.get(SignupActivity.this)
						.getAccounts();
				// The loop does not stop at the first match, so the last account name that looks
				// like an email ends up in the field.
				for (Account account : accounts) {
					if (emailPattern.matcher(account.name).matches()) {
						String possibleEmail = account.name;
						emailET.setText(possibleEmail);
					}
				}
			}
		} else {
			emailET.setText(userData.myemail);
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		return super.onSupportNavigateUp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.settingsBT) {
			intent = new Intent(SignupActivity.this, SettingsFragment.class);
			startActivity(intent);
			transitionSlideInHorizontal();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signupBT:
			// The checks run top to bottom, and only the first one that fails shows its toast.
			if (fullNameET.getText().toString().trim().equalsIgnoreCase("")) {
				myColoredToast(getString(R.string.name_can_t_be_blank));
			} else if (emailET.getText().toString().trim()
					.equalsIgnoreCase("")) {
				myColoredToast(getString(R.string.email_can_t_be_blank));
			} else if (passwordET.getText().toString().trim()
					.equalsIgnoreCase("")) {
				myColoredToast(getString(R.string.password_can_t_be_blank));
			} else if (phoneNumberET.getText().toString().trim()
					.equalsIgnoreCase("")) {
				myColoredToast(getString(R.string.contact_no_can_t_be_blank));
			} else if (phoneNumberET.getText().toString().trim().length() < 10) {
				myColoredToast(getString(R.string.contact_number_less_then_ten));
			} else if (addressET.getText().toString().trim().equals("")) {
				myColoredToast(getString(R.string.address_can_t_be_blank));
			} else {
				// With no button checked, gender keeps its earlier value, which is null on the
				// first attempt, and is sent as it is.
				if (genderRG.getCheckedRadioButtonId() != View.NO_ID) {

					int id = genderRG.getCheckedRadioButtonId();
					View radioButton = genderRG.findViewById(id);
					// Depends on the checked button being a direct child of the group, because the
					// index is looked up and read back on the group itself.
					int radioId = genderRG.indexOfChild(radioButton);
					RadioButton button = (RadioButton) genderRG
							.getChildAt(radioId);
					gender = (String) button.getText();
				}
				// Blocks until the geocoder answers. An address it can't find is refused with a toast.
				boolean check = getSearchedAddress(addressET.getText().toString().trim())
						&& isValidMail(emailET.getText().toString().trim());
				// The && stops at the first false, so the email pattern is tested only after the
				// geocoder found the address. Only one toast shows per attempt.
				if (check) {
					// These fields are kept so login() can reuse the same credentials once the
					// signup reply arrives.
					password = passwordET.getText().toString().trim();
					email = emailET.getText().toString().trim();
					userName = fullNameET.getText().toString().trim();
					signUpAccount(fullNameET.getText().toString().trim(),
							passwordET.getText().toString().trim(), phoneNumberET
									.getText().toString().trim(), emailET
									.getText().toString().trim(), gender,
									city,
							searchedLat, searchedLong);
					// Saved as soon as the request is sent, before the server answers, so the
					// values stay stored even if the signup is refused.
					store.saveString("searchedLat", "" + searchedLat);
					store.saveString("searchedLong", "" + searchedLong);
					store.saveString("city", city);
					store.saveString("email", email);
				}
			}
			break;
		}
	}

	/**
	 * Takes the first of up to three matches and tells whether there was one. No match (an empty
	 * or null result) or an IOException shows "No results found." and leaves city and
	 * coordinates unchanged.
	 */
	private boolean getSearchedAddress(String searchNewLocation) {
		Geocoder geocoder = new Geocoder(this.getApplicationContext());
		try {
			Address add = geocoder
					.getFromLocationName(searchNewLocation, 3).get(0);
			// The first address line of the match becomes city and replaces the text the user
			// typed.
			city = add.getAddressLine(0);
			searchedLat = add.getLatitude();
			searchedLong = add.getLongitude();
			addressET.setText(city);
			addressET.clearFocus();
			return true;
		} catch (IndexOutOfBoundsException | NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		myColoredToast(getString(R.string.no_result_found));
		return false;
	}

	private boolean isValidMail(String email) {

		String EMAIL_STRING = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern p = Pattern.compile(EMAIL_STRING);
		Matcher m = p.matcher(email);
		boolean check = m.matches();
		if (!check) {
			myColoredToast(getString(R.string.not_valid_email));
		}
		return check;
	}

	public void signUpAccount(String userName, String password,
			String phoneNumber, String email, String gender, String city,
			double latitude, double longitude) {

		// The email is stored as the user name before the request goes out.
		store.saveString("user_name", email);
		syncManager.setLoginStatus(null);
		String controller = "api/user/signup";
		RequestParams params = new RequestParams();
		params.put("User[email]", email);
		params.put("User[password]", password);
		// The confirmation field gets the same password, because the form has only one password
		// box.
		params.put("User[password_2]", password);
		params.put("User[full_name]", userName);
		params.put("User[address_1]", city);
		// Coordinates are sent as decimal strings built by concatenation, such as "12.5".
		params.put("User[latitude]", "" + latitude);
		params.put("User[longitude]", "" + longitude);
		params.put("User[gender]", gender);
		params.put("User[phone_no]", phoneNumber);
		syncManager.sendToServer(controller, params, this);
	}

	@Override
	public void onSyncSuccess(String controller, String Action, boolean status,
			JSONObject jsonObject) {
		// Any exception, such as a reply without a "success" or "error" key, is caught here, and
		// no message is shown.
		try {
			if (Action.equals("signup")) {
				if (status) {
					myColoredToast(jsonObject.getString("success"));
					// A successful signup leads straight into a login request, whose reply comes
					// back through this method under the "login" action.
					login();
				} else {
					myColoredToast(jsonObject.getString("error"));
				}
			}

			if (Action.equals("login")) {
				loginDone(status, jsonObject);
				if (status) {
					jumpToMainActivity();
				} else {
					myColoredToast(jsonObject.getString("error"));
					// A failed login after signup closes this screen.
					finish();
				}
			}
		} catch (Exception e) {

		}
	}

	private void login() {
		String controller = "api/user/login";
		RequestParams params = new RequestParams();
		params.put("LoginForm[password]", password);
		params.put("LoginForm[email]", email);
		// The email is sent both as email and as username.
		params.put("LoginForm[username]", email);
		params.put("LoginForm[device_type]", "1");
		params.put("LoginForm[device_token]", store.getString("gcmRegId"));
		syncManager.setLoginStatus(null);
		syncManager.sendToServer(controller, params, this);
	}

	@Override
	public void onSyncStart() {
		progressbar2.setVisibility(View.VISIBLE);
		progressbar2.progressiveStart();
		// The progress bar is shown first, then the base class's own start handling runs.
		super.onSyncStart();
	}

	@Override
	public void onSyncFinish() {
		progressbar2.setVisibility(View.GONE);
		progressbar2.progressiveStop();
		super.onSyncFinish();
	}
}
