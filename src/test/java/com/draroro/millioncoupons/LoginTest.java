/*
 * Checks the log-in screen: the field checks, the remember-me box, a successful log-in and the
 * forgot-password dialog. The login field holds the screen under test and is shared by the
 * helpers. fill types the email and password, clickLogin also taps log in and returns the toast,
 * and forgot sends an address through the forgot-password dialog.
 */
package com.draroro.millioncoupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draroro.http.SyncManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

	/**
	 * Each test sets this before it calls any helper.
	 */
	private LoginActivity login;

	private void fill(String email, String password) {
		((TextView) login.findViewById(R.id.userNameET)).setText(email);
		((TextView) login.findViewById(R.id.passwordET)).setText(password);
	}

	private String clickLogin(String email, String password) throws Exception {
		fill(email, password);
		login.findViewById(R.id.loginBT).performClick();
		return waitForToast();
	}

	/** Job 4, Log in. */
	@Test
	public void emptyFieldsAndABadEmailAreRefused() throws Exception {
		login = start(LoginActivity.class);
		// A single space counts as an empty email. The checks run in this order: email, then
		// password, then email format.
		assertEquals(login.getString(R.string.enter_email), clickLogin(" ", PASSWORD));
		assertEquals(login.getString(R.string.enter_password), clickLogin("eva@example.com", ""));
		assertEquals(login.getString(R.string.not_valid_email), clickLogin("eva@example", PASSWORD));
		assertFalse(SyncManager.getInstance(app).bLoggedin);
	}

	/** Job 4, Log in. */
	@Test
	public void rememberMeKeepsEmailAndPassword() throws Exception {
		login = start(LoginActivity.class);
		fill("eva@example.com", PASSWORD);
		// Checking the box after filling the fields keeps both values for the next start.
		login.findViewById(R.id.chkCB).performClick();
		login = start(LoginActivity.class);
		assertEquals("eva@example.com", ((TextView) login.findViewById(R.id.userNameET)).getText().toString());
		assertEquals(PASSWORD, ((TextView) login.findViewById(R.id.passwordET)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.chkCB)).isChecked());
		// Unchecking clears the kept password, so the next start shows an empty password and an
		// unchecked box.
		login.findViewById(R.id.chkCB).performClick();
		login = start(LoginActivity.class);
		assertEquals("", ((TextView) login.findViewById(R.id.passwordET)).getText().toString());
		assertFalse(((CheckBox) login.findViewById(R.id.chkCB)).isChecked());
	}

	/** Job 4, Log in. */
	@Test
	public void aCorrectLoginOpensTheMainScreenLoggedIn() throws Exception {
		int id = signUp("eva@example.com").getInt("id");
		// Position 1 of the logged-out drawer is Log in.
		login = fromDrawer(LoginActivity.class, 1);
		fill("eva@example.com", PASSWORD);
		login.findViewById(R.id.loginBT).performClick();
		Intent next = nextStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(SyncManager.getInstance(app).bLoggedin);
		assertEquals(id, login.userData.myProfile.id);
		// Asked with the kept login, the server returns the same user id.
		assertEquals(id, get("api/user/profile").getJSONArray("list").getJSONObject(0).getInt("id"));
	}

	/** Job 5, Forgot password. */
	@Test
	public void forgotPasswordSendsRecoverForAValidEmail() throws Exception {
		signUp("eva@example.com");
		login = start(LoginActivity.class);
		assertEquals(login.getString(R.string.not_valid_email), forgot("eva@example"));
		// An address without a valid domain is refused and the dialog stays open.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(login.getString(R.string.please_check_your_email_to_reset_your_password_),
				forgot("eva@example.com"));
		// An address with no account gets the sending-failed toast.
		assertEquals(login.getString(R.string.sending_mail_fialed), forgot("nobody@example.com"));
	}

	/**
	 * The dialog's input field reuses the commentTV id.
	 */
	private String forgot(String email) throws Exception {
		login.findViewById(R.id.frogotPasswordTV).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.commentTV)).setText(email);
		dialog.findViewById(R.id.sendBT).performClick();
		return waitForToast();
	}
}
