/*
 * Sign-in screen: checks the typed email and password, optionally remembers them in store, and
 * posts them with the device token to api/user/login through syncManager. A forgot-password dialog
 * prefills an email and posts it to api/user/recover. Replies arrive in onSyncSuccess, which
 * branches on the action name, while onSyncStart and onSyncFinish show and hide the progress bar.
 * InitUI runs from both onCreate and onResume, so views are rebound and fields refilled from store
 * each time the screen returns.
 */
package com.draroro.millioncoupons;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.draroro.http.RequestParams;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private EditText userNameET, passwordET;
	private Button loginBT, signupBT;
	private CheckBox chkCB;
	Dialog dialog;
	String email;
	private SmoothProgressBar progressBar;
	TextView frogotPasswordTV;
	boolean isFromSplash;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_SHOW_TITLE);
		isFromSplash = getIntent().getBooleanExtra("isFromSplash", false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		InitUI();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Because InitUI runs again here, returning to the screen overwrites edited fields with
		// the stored user name and password or a device account email.
		InitUI();
	}
	private void InitUI() {
		

		progressBar = (SmoothProgressBar) findViewById(R.id.progressbar);
		progressBar.setSmoothProgressDrawableBackgroundDrawable(
				SmoothProgressBarUtils.generateDrawableWithColors(
						getResources().getIntArray(R.array.pocket_background_colors),
						((SmoothProgressDrawable)progressBar.getIndeterminateDrawable()).getStrokeWidth())
				);
		abr.setTitle(getResources().getString(R.string.login));
		abr.setDisplayShowHomeEnabled(true);
		abr.setDisplayHomeAsUpEnabled(true);
		userNameET = (EditText) findViewById(R.id.userNameET);
		passwordET = (EditText) findViewById(R.id.passwordET);
		loginBT = (Button) findViewById(R.id.loginBT);
		signupBT = (Button) findViewById(R.id.signupBT);
		frogotPasswordTV = (TextView) findViewById(R.id.frogotPasswordTV);
		frogotPasswordTV.setOnClickListener(this);
		
		chkCB = (CheckBox) findViewById(R.id.chkCB);
		signupBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
				
				// The typed text is handed to userData.myemail before SignupActivity opens, and
				// this screen finishes.
				userData.myemail = userNameET.getText().toString();
				LoginActivity.this.startActivity(intent);
				finish();
			}
		});
		if (store.getString("user_name") == null || store.getString("user_name").isEmpty()) {
		} else {
			userNameET.setText(store.getString("user_name"));
		}
		// Without a saved password, every device account whose name matches the email pattern is
		// written into the field, each replacing the previous, so the last match wins. With a
		// saved password, the box is checked and the password filled.
		if (store.getString("password") == null || store.getString("password").isEmpty()) {
			Pattern gmailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(this).getAccounts();
			for (Account account : accounts) {
				if (gmailPattern.matcher(account.name).matches()) {
					String possibleEmail = account.name;
					userNameET.setText("");
					userNameET.append(possibleEmail);
				}
			}
		} else {
			chkCB.setChecked(true);
			passwordET.setText(store.getString("password"));
		}
		loginBT.setOnClickListener(this);
		// The listener is attached last, so checking the box while filling fields in onCreate does
		// not write to store.
		chkCB.setOnCheckedChangeListener(this);
	}

	@Override
	public boolean onSupportNavigateUp() {
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		this.startActivity(intent);
		return super.onSupportNavigateUp();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frogotPasswordTV:
			forgotPassword();
			break;
		case R.id.loginBT:
			// Checks run in order: empty email, then empty password, then format through
			// isValidMail, which shows its own toast. Credentials are saved and sent only when all
			// three pass.
			if (userNameET.getText().toString().trim().equalsIgnoreCase("")) {
				myColoredToast(getString(R.string.enter_email));
				break;
			} 
			if (passwordET.getText().toString().trim().equalsIgnoreCase("")) {
				myColoredToast(getString(R.string.enter_password));
				break;
			} 
			if (isValidMail(userNameET.getText().toString().trim())) {
				if (chkCB.isChecked()) {
				store.setUserName("user_name",userNameET.getText().toString().trim());
				store.setPassword("password",passwordET.getText().toString().trim());
				}
				loginAcount(userNameET.getText().toString().trim(), passwordET.getText().toString().trim());
			
			}
			break;
		}

	}

	public void forgotPassword() {

		dialog = new Dialog(LoginActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.forgot_password);
		TextView sendBT = (TextView) dialog.findViewById(R.id.sendBT);
		EditText emailET = (EditText) dialog.findViewById(R.id.commentTV);
		// Prefill order: the "userName" saved by loginAcount, then a stored "email", then the last
		// device account that looks like an email address.
		if (store.getString("userName") == null || store.getString("userName").isEmpty()) {
			if (store.getString("email") == null || store.getString("email").isEmpty()) {
			Pattern gmailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(this).getAccounts();
				for (Account account : accounts) {
					if (gmailPattern.matcher(account.name).matches()) {
						String possibleEmail = account.name;
						emailET.setText(possibleEmail);
					}
				}
			} else {
				emailET.setText(store.getString("email"));
			}
		} else {
			emailET.setText(store.getString("userName"));
		}
		// The EditText travels in the button's tag, so the click handler reads the text as typed
		// at click time.
		sendBT.setTag(emailET);
		sendBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText emailET = (EditText) v.getTag();
				email = emailET.getText().toString().trim();
				if (email.equals("")) {
					myColoredToast(getString(R.string.not_valid_email));
				} else {
					if (isValidMail(email)) {
						sendToForgotEmail(email);
						dialog.dismiss();
					} else {
						myColoredToast(getString(R.string.not_valid_email));
					}
				}
			}
		});
		dialog.show();

	}

	private void sendToForgotEmail(String email) {
		String controller = "api/user/recover";
		// The login status is cleared before each request; the reply comes back to onSyncSuccess
		// with action "recover".
		syncManager.setLoginStatus(null);
		RequestParams params = new RequestParams();
		params.put("User[email]", email);
		syncManager.sendToServer(controller, params, LoginActivity.this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking stores the current untrimmed texts at once; unchecking writes empty strings,
		// which InitUI treats the same as nothing saved.
		if (isChecked) {

		store.setPassword("password",passwordET.getText().toString());
		store.setUserName("user_name",userNameET.getText().toString());
			
		} else {
			store.setPassword("password", "");
			store.setUserName("user_name", "");
		}
	}

	/**
	 * Shows the not-valid toast itself whenever it returns false.
	 */
	private boolean isValidMail(String mail) {
		final String EMAIL_STRING = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*" + "(\\.[A-Za-z]{2,})$";

		Pattern pattern = Pattern.compile(EMAIL_STRING);
		Matcher matcher = pattern.matcher(mail);
		boolean check = matcher.matches();
		if (!check) {
			myColoredToast(getString(R.string.not_valid_email));
		}
		return check;
	}

	/**
	 * Sends the same value as both email and username, with device_type "1" and the token stored
	 * under "gcmRegId", and returns whatever sendToServer returns. The user name is saved under
	 * "userName" here, but under "user_name" by InitUI and onCheckedChanged.
	 */
	public boolean loginAcount(String username, String password) {
		String controller = "api/user/login";
		RequestParams params = new RequestParams();
		chkCB = (CheckBox) findViewById(R.id.chkCB);
		params.put("LoginForm[password]", password);
		params.put("LoginForm[email]", username);
		params.put("LoginForm[username]", username);
		// Saved on every attempt, whether or not the box is checked; forgotPassword prefills from
		// this key.
		store.saveString("userName", username);
		if (chkCB.isChecked()) {
			store.saveString("password", password);
		}
		params.put("LoginForm[device_type]", "1");
		params.put("LoginForm[device_token]",store.getString("gcmRegId"));
		syncManager.setLoginStatus(null);
		return syncManager.sendToServer(controller, params, LoginActivity.this);
	}


	@Override
	public void onSyncStart()
	{
		progressBar.setVisibility(View.VISIBLE);
		progressBar.progressiveStart();		super.onSyncStart();
	}

	@Override
	public void onSyncFinish()
	{
		progressBar.setVisibility(View.GONE);
		progressBar.progressiveStop();
		super.onSyncFinish();
	}

	@Override
	public void onSyncSuccess(String controller, String action, boolean status,
			JSONObject jsonObject) {
		super.onSyncSuccess(controller, action, status, jsonObject);
		try {
			// Only a successful login or any recover reply acts here; a failed login takes no
			// action in this method. Any exception, such as one from a null action, is printed.
			if (action.equals("login")) {
				if (status) {

					jumpToMainActivity();
				}

			}
			 else if (action.equals("recover")) {
				if (status) {
					myColoredToast(getString(R.string.please_check_your_email_to_reset_your_password_));
				} else {
					myColoredToast(getString(R.string.sending_mail_fialed));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
@Override
public void onBackPressed() {
	// Back just closes the screen, unlike up navigation, which starts MainActivity first.
	finish();
}
}
