/*
 * Loads, shows and edits the signed-in user's profile: name, email, phone, gender, email-verified
 * state and picture. onResume binds the views and asks the server for the profile. Every request
 * goes out through syncManager with this fragment as the callback, so onSyncStart and onSyncFinish
 * drive the progress bar and onSyncSuccess routes each reply by controller and action. Profile and
 * update replies fill the screen through setView. A verify-email or picture-upload reply instead
 * starts a fresh profile fetch. The view fields and the profile values are static, so they are
 * shared by every instance and are reassigned on each resume.
 */
package com.draroro.millioncoupons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.draroro.http.RequestParams;
import com.draroro.imageview.SmartImageView;
import com.draroro.millioncoupons.userdata.UserData;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends BaseFragment
{
	/**
	 * Gender chosen on screen, or null until a radio button is clicked; updateProfile sends it in
	 * place of the server's gender.
	 */
	public String updategender;
	private SmoothProgressBar progressbar2;
	static SmartImageView userIV;
	public String[] contactList;
	View rootView;
	private Button updateBT;
	static EditText useEmailET;
	static EditText userNameET;
	static EditText userNumberET;
	static RadioButton maleRB;
	static RadioButton femaleRB;
	static RadioButton othersRB;
	/**
	 * Last server values copied in by setView; the stored gender is the fallback updateProfile
	 * sends when the user picks nothing.
	 */
	static String logo_file;
	private static Button verifiyBT;
	static String email;
	static String phone_no;
	static String gender;
	static int email_verified;
	/**
	 * Image to upload: sendPicToServer sends this field, so it must be set before that call.
	 */
	public File file;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		getActivity().setTitle("Profile");
		rootView = inflater.inflate(R.layout.activity_userprofilefragment,	container, false);
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((MainActivity) getActivity()).setTitleAsPerFragment();
		// Runs on every resume, so views are looked up again and listeners re-registered before
		// the profile request, whose reply needs those views.
		contactList = new String[] { getString(R.string.camera),getString(R.string.gallery) };
		initUI();
		getUserDetails();
	}

	private void initUI()
	{
		progressbar2 = (SmoothProgressBar) rootView.findViewById(R.id.progressbar2); 
		progressbar2.setSmoothProgressDrawableBackgroundDrawable(SmoothProgressBarUtils.generateDrawableWithColors(getResources().getIntArray(R.array.pocket_background_colors),
						((SmoothProgressDrawable)progressbar2.getIndeterminateDrawable()).getStrokeWidth()));
		userIV = (SmartImageView) rootView.findViewById(R.id.userIV);
		useEmailET = (EditText) rootView.findViewById(R.id.useEmailET);
		userNameET = (EditText) rootView.findViewById(R.id.userNameET);
		userNumberET = (EditText) rootView.findViewById(R.id.userNumberET);
		maleRB = (RadioButton) rootView.findViewById(R.id.maleRB);
		femaleRB = (RadioButton) rootView.findViewById(R.id.femaleRB);
		othersRB = (RadioButton) rootView.findViewById(R.id.othersRB);
		
		// Each gender click unchecks the other two buttons and records its choice, so at most one
		// shows as checked.
		maleRB.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				femaleRB.setChecked(false);
				othersRB.setChecked(false);
				updategender="male";
			}
		});
		femaleRB.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				maleRB.setChecked(false);
				othersRB.setChecked(false);
				updategender="female";
			}
		});
		othersRB.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				femaleRB.setChecked(false);
				maleRB.setChecked(false);
				updategender="others";
			}
		});
		userIV.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((BaseActivity) getActivity()).getNewGalleryImage();
			}
		});
		verifiyBT = (Button) rootView.findViewById(R.id.verifiyBT);

		updateBT = (Button) rootView.findViewById(R.id.updateBT);
		
		updateBT.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateProfile();
			}
		});
		// The typed email must pass isValidMail, which shows its own toast on failure, but the
		// request itself carries no parameters.
		verifiyBT.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(isValidMail(useEmailET.getText().toString()))
				{
					final String url = "api/user/verifyEmail";
					syncManager.sendToServer(url, null,UserProfileFragment.this);
				}
			}
		});

	}
	private void getUserDetails()
	{
		final String url = "api/user/profile";
		syncManager.sendToServer(url, null,UserProfileFragment.this);
	}
	@Override
	public void onSyncStart()
	{
		progressbar2.setVisibility(View.VISIBLE);
		progressbar2.progressiveStart();
		super.onSyncStart();
	}

	@Override
	public void onSyncFinish()
	{
		progressbar2.setVisibility(View.GONE);
		progressbar2.progressiveStop();
		super.onSyncFinish();
	}

	@SuppressLint("NewApi")
	@Override  
	public void onSyncSuccess(final String controller, final String Action,final boolean status, final JSONObject jsonObject)
	{
		super.onSyncSuccess(controller, Action, status, jsonObject);
		if (controller.equals("user") && Action.equals("profile"))
		{
			if(status == true)
			{
				try {
					JSONArray array = jsonObject.getJSONArray("list");
					// Only the first element of "list" is used as the user's record.
					JSONObject obj = array.getJSONObject(0);
					setView(obj, context);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (controller.equals("user") && Action.equals("UpdateProfile"))
		{
			if(status == true)
			{
				context.myColoredToast(getString(R.string.update_successfull));
				try {
					JSONArray array = jsonObject.getJSONArray("list");
					JSONObject obj = array.getJSONObject(0);
					setView(obj, context);
					jumpToMainActivity();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		else if (controller.equals("user") && Action.equals("verifyEmail"))
		{
			if(status == true)
			{
				try {
					// Shows the server's "success" text, then fetches the profile again so the
					// verify button can change state.
					context.myColoredToast(jsonObject.getString("success"));
					getUserDetails();  
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else if (controller.equals("user") && Action.equals("logout"))
		{
			if(status == true)
			{
				syncManager.setLoginStatus(null);
				context.myColoredToast(getString(R.string.logout_successfull));
				jumpToMainActivity();
			}
		}
		else if (controller.equals("user") && Action.equals("updateProfilePic"))
		{
			if(status == true)
			{
				// After an upload the profile is fetched again, so the new logo_file reaches the
				// image view.
				getUserDetails();
			}
		}
	}	


	/**
	 * Sends the edited fields only when the email matches isValidMail and the phone has at least
	 * 10 characters after trimming. For example, "98765" has 5 and only raises a toast. Any
	 * exception is printed and the request is dropped.
	 */
	private void updateProfile()
	{
		try
		{
			final String newEmail = useEmailET.getText().toString().trim();
			String newUserName = userNameET.getText().toString().trim();
			final String newNumber = userNumberET.getText().toString().trim();
			
			if(isValidMail(newEmail) == true)
			{
				if(newNumber.length() < 10)
				{
					context.myColoredToast(getString(R.string.contact_number_less_then_ten));
				}
				else
				{
					RequestParams params = new RequestParams();
					params.put("User[full_name]", newUserName);
					params.put("User[phone_no]", newNumber);
					params.put("User[email]", newEmail);
					// With no gender click in this session, the value last loaded from the server
					// is sent back unchanged.
					if(updategender != null)
					{
						params.put("User[gender]", updategender);
					}else{
						params.put("User[gender]", gender);
					}
					
					final String url = "api/user/UpdateProfile";
					syncManager.sendToServer(url, params,UserProfileFragment.this);
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode)   
		{
			case 0:
				if (resultCode == context.RESULT_OK) {
					rotateImage(file.getAbsolutePath());
					sendPicToServer(null);
				} 
				break;

			case 1:
				if (resultCode == context.RESULT_OK) 
				{
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn,null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String imagePath = cursor.getString(columnIndex);
					file = rotateImage(imagePath);
					try
					{
						sendPicToServer(file.getAbsolutePath());
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
					cursor.close();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}
	private void sendPicToServer(String imagePath)
	{
		final String url = "api/user/updateProfilePic";
		RequestParams params = new RequestParams();
		try
		{
			params.put("User[image_file]", file);
		}catch(FileNotFoundException ex)
		{
			ex.printStackTrace();
		}
		
		syncManager.sendToServer(url, params, UserProfileFragment.this);
	}
	private boolean isValidMail(String mail)
	{
		boolean check;
		Pattern p;
		Matcher m;
		String EMAIL_STRING = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		p = Pattern.compile(EMAIL_STRING);

		m = p.matcher(mail);
		check = m.matches();

		if (!check)
		{
			context.myColoredToast(getString(R.string.not_valid_email));
		}
		return check;
	}

	@Override
	public void setView(JSONObject obj, Context context) {
		try {
			UserData.name = obj.getString("full_name");
			email = obj.getString("email");
			phone_no = obj.getString("phone_no");
			// optString gives "" when gender is absent, and "" matches no branch below, so the
			// radio buttons keep their state.
			gender = obj.optString("gender");
			email_verified = obj.getInt("email_verified");
			logo_file = obj.getString("logo_file");
			// Only 0 and 1 change the button. 0 shows the verify label; 1 shows the update label
			// on a green background.
			if (email_verified == 0) {
				verifiyBT.setText(R.string.verify);
			} else if (email_verified == 1) {
				verifiyBT.setText(R.string.update);
				verifiyBT.setBackground(context.getResources().getDrawable(R.drawable.btn_selector_green));
			}
			userIV.setImageUrl(logo_file,R.drawable.ic_edit);
			useEmailET.setText(email);
			userNumberET.setText(phone_no);
			userNameET.setText(UserData.name);
			// The literal text "(null)" from the server clears all three buttons.
			if (gender.equals("(null)")) {
				maleRB.setChecked(false);
				othersRB.setChecked(false);
				femaleRB.setChecked(false);
			} else {
				if (gender.equalsIgnoreCase("male")) {
					maleRB.setChecked(true);
					femaleRB.setChecked(false);
					othersRB.setChecked(false);
				} else if (gender.equalsIgnoreCase("female")) {
					maleRB.setChecked(false);
					femaleRB.setChecked(true);
					othersRB.setChecked(false);
				} else if (gender.equalsIgnoreCase("others")) {
					othersRB.setChecked(true);
					maleRB.setChecked(false);
					femaleRB.setChecked(false);
				}
			}
		} catch (Exception e) {

		}
	}
	/**
	 * Public way to upload an image by path. It uses the same endpoint as sendPicToServer, so its
	 * success also triggers a profile refresh.
	 */
	public void setImageToServer(String imagePath) 
	{
		final String url = "api/user/updateProfilePic";
		RequestParams params = new RequestParams();
		try 
		{
			params.put("User[image_file]", new File(imagePath));
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		syncManager.sendToServer(url, params, UserProfileFragment.this);
	}
}
