/*
 * Drives SignupActivity through its register form. One test clicks sign-up on an empty form again
 * and again, each time expecting the next validation toast and then filling the field it named.
 * The other supplies an address with coordinates, fills the form and picks the offered address. It
 * then checks that MainActivity starts, the session is logged in, and api/user/profile returns the
 * entered details.
 */
package com.draroro.millioncoupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draroro.http.SyncManager;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

public class SignupTest extends AppTestBase {

	private SignupActivity signup;

	private void set(int id, String text) {
		((TextView) signup.findViewById(id)).setText(text);
	}

	/** Job 6, Register. */
	@Test
	public void eachEmptyOrShortFieldIsRefusedInOrder() throws Exception {
		signup = start(SignupActivity.class);
		// The phone field appears twice. "030123456" has nine digits, so the click after it gives
		// the too-short toast, and then the ten-digit number is set.
		int[] fields = {R.id.fullNameET, R.id.emailET, R.id.passwordET, R.id.phoneNumberET, R.id.phoneNumberET,
				R.id.addressET};
		String[] values = {"Eva", "eva@example.com", PASSWORD, "030123456", "0301234567", "Nowhere Street"};
		int[] toasts = {R.string.name_can_t_be_blank, R.string.email_can_t_be_blank, R.string.password_can_t_be_blank,
				R.string.contact_no_can_t_be_blank, R.string.contact_number_less_then_ten,
				R.string.address_can_t_be_blank, R.string.no_result_found};
		// toasts has seven entries and fields six, so the last click (i = 6), with every field
		// filled, expects no_result_found and fills nothing.
		for (int i = 0; i < toasts.length; i++) {
			signup.findViewById(R.id.signupBT).performClick();
			assertEquals(signup.getString(toasts[i]), waitForToast());
			if (i < fields.length) {
				set(fields[i], values[i]);
			}
		}
	}

	/** Job 6, Register. */
	@Test
	public void aFullFormIsGeocodedSignedUpAndLoggedIn() throws Exception {
		Address place = new Address(Locale.US);
		place.setAddressLine(0, "12 Mall Road, Lahore");
		place.setLatitude(31.5);
		place.setLongitude(74.25);
		Places.found.add(place);
		signup = fromDrawer(SignupActivity.class, 2);
		set(R.id.fullNameET, "Eva Test");
		set(R.id.emailET, "eva@example.com");
		set(R.id.passwordET, PASSWORD);
		set(R.id.phoneNumberET, "0301234567");
		set(R.id.addressET, "mall road");
		final ListAdapter offered = signup.addressET.getAdapter();
		// The address text is only "mall road", so the address line and coordinates checked at the
		// end (31.5, 74.25) match only this offered Address.
		waitFor(() -> offered.getCount() == 1);
		assertEquals("12 Mall Road, Lahore", offered.getItem(0));
		signup.femaleRB.performClick();
		signup.findViewById(R.id.signupBT).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(signup).getComponent().getClassName());
		assertTrue(SyncManager.getInstance(app).bLoggedin);
		JSONObject profile = get("api/user/profile").getJSONArray("list").getJSONObject(0);
		assertEquals("12 Mall Road, Lahore", profile.getString("address1"));
		// A delta of 0 requires the stored coordinates to equal the Address values exactly.
		assertEquals(31.5, profile.getDouble("latitude"), 0);
		assertEquals(74.25, profile.getDouble("longitude"), 0);
		assertEquals("0301234567", profile.getString("phone_no"));
		assertEquals("Female", profile.getString("gender"));
	}
}
