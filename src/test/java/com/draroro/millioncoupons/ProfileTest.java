/*
 * Checks the profile screens reached from the drawer: the shown profile, the edit form's checks
 * and saving, email verification and uploading a picked picture. showProfile starts the main
 * screen, picks Profile and waits for the display fragment to show a given name. edit also logs in
 * and opens the edit form, waiting until it is filled in. main is shared by these helpers and by
 * text and set, which read and write labels on it. The temporary folder holds the picture file for
 * one test.
 */
package com.draroro.millioncoupons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.draroro.imageview.SmartImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Scanner;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowActivity;

public class ProfileTest extends AppTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * showProfile sets this, and text and set read views from it.
	 */
	private MainActivity main;

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void set(int id, String text) {
		((TextView) main.findViewById(id)).setText(text);
	}

	/** Opens the drawer's "Profile" and waits until it shows the user named so. */
	private void showProfile(final String name) throws Exception {
		main = start(MainActivity.class);
		choose(main, 1);
		// The name view may not exist yet, so it is checked for null before its text is read.
		waitFor(() -> main.findViewById(R.id.nameTV) != null && text(R.id.nameTV).equals(name));
		assertEquals(DisplayFragment.class,
				main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
	}

	private void edit() throws Exception {
		logIn("eva@example.com");
		showProfile("Eva Test");
		main.findViewById(R.id.editIV).performClick();
		// The edit form is ready once the name field shows the current name.
		waitFor(() -> main.findViewById(R.id.userNameET) != null && text(R.id.userNameET).equals("Eva Test"));
	}

	/** Job 7, Profile. */
	@Test
	public void profileIsShownAndAnEditIsCheckedAndKept() throws Exception {
		edit();
		set(R.id.useEmailET, "eve@example");
		main.findViewById(R.id.updateBT).performClick();
		// A bad email is refused before the number is checked.
		assertEquals(main.getString(R.string.not_valid_email), waitForToast());
		set(R.id.useEmailET, "eve@example.com");
		set(R.id.userNumberET, "031111111");
		main.findViewById(R.id.updateBT).performClick();
		// Nine digits are refused, while the ten-digit number below is accepted.
		assertEquals(main.getString(R.string.contact_number_less_then_ten), waitForToast());
		set(R.id.userNumberET, "0311111111");
		set(R.id.userNameET, "Eve New");
		main.findViewById(R.id.maleRB).performClick();
		main.findViewById(R.id.updateBT).performClick();
		assertEquals(main.getString(R.string.update_successfull), waitForToast());
		// A saved edit restarts the main screen.
		assertEquals(MainActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		showProfile("Eve New");
		assertEquals("eve@example.com", text(R.id.emailTV));
		assertEquals("0311111111", text(R.id.contactNumberTV));
		assertEquals("male", text(R.id.userGenderTV));
	}

	/** Job 7, Profile. */
	@Test
	public void verifyMarksTheEmailVerified() throws Exception {
		edit();
		assertEquals(main.getString(R.string.verify), text(R.id.verifiyBT));
		main.findViewById(R.id.verifiyBT).performClick();
		// Once the email is verified, the button's label changes from verify to update.
		waitFor(() -> text(R.id.verifiyBT).equals(main.getString(R.string.update)));
	}

	/** Job 7, Profile. */
	@Test
	public void aPickedPictureIsUploadedAndShown() throws Exception {
		edit();
		main.findViewById(R.id.userIV).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MultiImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
		File picture = folder.newFile("me.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// The picture is 7 by 5, so the width seen on the image view tells it apart from any
		// placeholder.
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(picture.getPath());
		// Delivers the picker's result as the selector activity would, with the chosen paths under
		// select_result.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", paths));
		final SmartImageView image = (SmartImageView) main.findViewById(R.id.userIV);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 7);
		// Reads the uploaded file back from the server. ISO-8859-1 maps each byte to one character
		// and back, and the \A delimiter takes the whole stream as one token.
		byte[] served = new Scanner(new URL(UserProfileFragment.logo_file).openStream(), "ISO-8859-1")
				.useDelimiter("\\A").next().getBytes("ISO-8859-1");
		assertArrayEquals(Files.readAllBytes(picture.toPath()), served);
		// Pointed at this URL, the image view ends up showing the fallback resource it was given.
		image.setImageUrl(server.baseUrl() + "files/9.jpg", R.drawable.ic_launcher);
		waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ic_launcher);
	}
}
