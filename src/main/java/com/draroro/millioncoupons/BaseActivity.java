/*
 * Provides the shared base for the app's screens: each subclass gets network checking, a progress
 * dialog, custom toasts, analytics and push registration set up in onCreate, plus parsers that
 * turn server JSON into CommentItem and CouponItem lists. Server calls go through the SyncManager
 * singleton with this activity as listener, so onSyncStart and onSyncFinish drive the progress
 * dialog while onSyncSuccess and onSyncFailure route results. Device sign-in is keyed on the
 * ANDROID_ID: autoLogin logs in with the password stored under "secureCode", or else autoSignup
 * creates one, and a 403 failure restarts that cycle. The static mSelectPath list carries gallery
 * picks from getNewGalleryImage to onActivityResult.
 */
package com.draroro.millioncoupons;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draroro.http.RequestParams;
import com.draroro.http.SyncEventListner;
import com.draroro.http.SyncManager;
import com.draroro.millioncoupons.entity.CommentItem;
import com.draroro.millioncoupons.entity.CouponItem;
import com.draroro.millioncoupons.userdata.PrefStore;
import com.draroro.millioncoupons.userdata.UserData;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends ActionBarActivity implements LocationListener, SyncEventListner
{
	/**
	 * Static, so every activity instance overwrites it with its own support action bar in onCreate
	 * and the last created one wins.
	 */
	static ActionBar abr;
	public static boolean showCategory=false;
	
	protected Dialog dialogPD = null;
	protected AlertDialog networkAlertDlg = null;	
	protected AlertDialog connectionDlg = null;	
	public SyncManager syncManager;
	public PrefStore store;
	/** The password of this activity's device signup, kept once the server accepts it. */
	private String signupPassword;
	/**
	 * Static and shared by all subclasses; onActivityResult replaces it with the picker's result
	 * list, so it holds the most recent selection.
	 */
	public static ArrayList<String> mSelectPath =new ArrayList<String>();
	/**
	 * Request code that onActivityResult matches to tell a picker result apart from other activity
	 * results.
	 */
	final int REQUEST_IMAGE = 5;
	public UserData userData;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Overrides the pending transition so the new screen slides in from the right while the
		// old one slides out left.
		transitionSlideInHorizontal();
		// Runs before anything else is set up, so the no-network dialog can appear even though
		// later steps still continue.
		checkNetwork();
		userData = (UserData) getApplication();
		abr = getSupportActionBar();
		store=new PrefStore(BaseActivity.this);
		// SyncManager is a shared instance; each activity re-points its base URL when created.
		syncManager=SyncManager.getInstance(this);
		syncManager.setBaseUrl("https://api.example/");
		
		 // Every subclass reports a "Home" screen view on creation, because the name is fixed here
		 // rather than per screen.
		 Tracker t = userData.getTracker(UserData.TrackerName.APP_TRACKER);
		   t.setScreenName("Home");
		   t.send(new HitBuilders.AppViewBuilder().build());
		   // Push registration happens only when the user's stored notification preference is on;
		   // any exception from it is printed and does not stop the activity.
		   if(store.getNotificationValue("NotificationValue"))
		   {
		    //initialize my google push
		    try {
		     initGCM(BaseActivity.this);
		    } catch (Exception e) {
		     
		     e.printStackTrace();
		    }}
	}
	
	@Override
    public void onStart() {
       super.onStart();
       // Paired with reportActivityStop in onStop so analytics sees each visible period of the
       // activity.
       GoogleAnalytics.getInstance(this).reportActivityStart(this);
   }

   @Override
   public void onStop() {
       super.onStop();
       GoogleAnalytics.getInstance(this).reportActivityStop(this);
   }
	
	public void getNewGalleryImage(){
		// Clearing first means the picker opens with no preselected images, and a cancelled pick
		// leaves the list empty.
		mSelectPath.clear();
		Intent intent = new Intent(BaseActivity.this, MultiImageSelectorActivity.class);
		// whether show camrea
		intent.putExtra("show_camera", true);
		// max select image amount
		intent.putExtra("max_select_count", 1);
		// select mode
		intent.putExtra("select_count_mode", 1);
		// default select images (support array list)
		if(mSelectPath != null && mSelectPath.size()>0){
			intent.putExtra("default_list", mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for REQUEST_IMAGE are handled; a cancelled pick (result not OK) changes
		// nothing.
		if (requestCode == REQUEST_IMAGE ) {
			if (resultCode == RESULT_OK) {

				// Get the result list of select image paths                    
				mSelectPath = data.getStringArrayListExtra("select_result");              
				// An OK result with no paths shows a toast; otherwise the selection is passed to
				// setProfileImage.
				if(mSelectPath.size()==0){
					Toast.makeText(BaseActivity.this, "No  image selected", Toast.LENGTH_SHORT).show();
				}
				else{
					setProfileImage();
				}
			}
		}
	}

	/**
	 * Empty here, so a picked image has no effect unless a subclass overrides this method.
	 */
	public void setProfileImage()
	{

	}
	
	public static void setAlarm(Context context)
	{
		cancelAlarm(context);
	}

	public static void cancelAlarm(Context context)
	{
		log("Cancel Alarm....");
	}

	// stop progress bar when its running
	public void progressFinish() {
		// Checking isShowing avoids dismissing a dialog that was never shown, for example when
		// progressStart skipped show because the activity was finishing.
		if (dialogPD != null && dialogPD.isShowing()) {
			dialogPD.dismiss();
		}
	}

	/**
	 * Empty body, so every log call in this class has no output.
	 */
	public static void log(String string) {
	}
	
	public void myColoredToast(String msg) {
		LayoutInflater inflater = getLayoutInflater();
		// Inflates the custom toast layout so the message uses the app's own styling instead of
		// the default toast look.
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);

		Toast toast = new Toast(getApplicationContext());
		// Centres the toast and shifts it 20 pixels down from the centre.
		toast.setGravity(Gravity.CENTER, 0, 20);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
		

	}

	protected void jumpToMainActivity() 
	{
		Intent 
		intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		// Finishing removes this screen so Back does not return to it from MainActivity.
		finish();
	}
	
	public String getUniqueDeviceId(){
		// The ANDROID_ID serves as the username, email, full name and device token for automatic
		// sign-in.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceId;
	}
	
	public void signup(String username , String password){
		String controller="api/user/signup";
		// Clearing the login status first means no old auth code accompanies the signup request.
		syncManager.setLoginStatus(null);
		RequestParams params = new RequestParams();		
		params.put("User[email]" , username);
		params.put("User[password]", password);
		// The same password is sent twice to fill the server's confirmation field.
		params.put("User[password_2]", password);		
		// The username doubles as the full name, so an auto-created account is named after the
		// device id.
		params.put("User[full_name]", username);		
		syncManager.sendToServer(controller,params,this);
	}

	public String genPassword(){
		Random ran = new SecureRandom();
		String data="";
		int top=8;
		// The loop runs for i from 0 to 8, giving nine characters, each prepended to the string
		// built so far.
		for(int i=0;i<=top;i++){
			// nextInt(25) yields 0 to 24, so adding 97 gives character codes 97 to 121, the
			// letters a to y.
			char dat=(char)(ran.nextInt(25)+97);
			data=dat+data;
		}
		return data;
	}
	
	public void autoLogin()
	{
		String username = getUniqueDeviceId();
		// A null result means no signup has succeeded on this device yet, so a new account is
		// created instead of logging in.
		String password = store.getString("secureCode");
		log("password password    "+password);
		if(password!=null){
			login(username , password);
		}
		else{
			autoSignup();
		}
	}
	
	public void autoSignup(){
		String password=genPassword();
		String username = getUniqueDeviceId();
		// The password is stored under "secureCode" once signup succeeds (onSyncSuccess), so a later
		// autoLogin logs in with the same device id and password, and a failed signup is tried again.
		signupPassword = password;
		signup(username , password);
	}

	
	public boolean login(String username, String password) {
		log("UniqueDeviceId "+getUniqueDeviceId()); 
		String controller="api/user/login";
		RequestParams params = new RequestParams();
		
		params.put("LoginForm[username]", username);
		params.put("LoginForm[password]", password);
		// The device id is also sent as the device token, with device type fixed to "1".
		params.put("LoginForm[device_token]", username);
		params.put("LoginForm[device_type]", "1");
		syncManager.setLoginStatus(null);
		// Returns whatever sendToServer reports; the actual login outcome arrives later in
		// onSyncSuccess.
		return syncManager.sendToServer(controller,params,this);
	}

	public void progressStart() {
		// Any earlier dialog is released first so only one progress dialog exists per activity at
		// a time.
		onProgressFinish();

		if (dialogPD != null && dialogPD.isShowing()) {
			dialogPD.dismiss();
		}

		dialogPD = new Dialog(BaseActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialogPD.setContentView(R.layout.progress);
		// Showing a dialog on a finishing activity is skipped, since its window is about to be
		// removed.
		if (!BaseActivity.this.isFinishing())
			dialogPD.show();
	}


	protected void exitFromApp() 
	{		
		Intent 
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Launches the home screen and finishes only this activity; other activities in the task
		// stay in the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void transitionSlideInHorizontal()
	{
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public boolean isNetworkAvailable()
	{
		 ConnectivityManager 
		 connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		 NetworkInfo 
		 activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		 // A network that is still connecting counts as available.
		 return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	protected void checkNetwork() 
	{
		if(!isNetworkAvailable())
		{
			
			AlertDialog.Builder 
			myDialog= new AlertDialog.Builder(this);
			myDialog.setTitle(R.string.network_connection);
			myDialog.setMessage(R.string.you_are_not_connected_to_any_network_press_ok_to_change_settings);
			// OK opens Wi-Fi settings in a new task so the user can connect and then come back.
			myDialog.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					Intent 
					intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					dialog.dismiss();
				}
			});

			myDialog.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					exitFromApp();
					dialog.dismiss();
				}
			});

			// The dialog cannot be dismissed with Back, so the user must pick OK or Exit.
			myDialog.setCancelable(false);
			AlertDialog 
			alertd=myDialog.create();
			alertd.show();

		}    	
	}
	
	public void loginDone(boolean status, JSONObject jsonObject) {

		log(" loginDone => "+status);
		try {
			// On success the server's id becomes the profile id and its auth_code becomes the
			// login status used for later requests; on failure the status is cleared and the
			// server's error text is toasted.
			if (status) {
				// store user related info 
				userData.myProfile.id = jsonObject.getInt("id");
				String auth_code = jsonObject.getString("auth_code");
				syncManager.setLoginStatus(auth_code);
			}
			else { 
				syncManager.setLoginStatus(null);
				myColoredToast(jsonObject.getString("error"));
			}
		} catch (JSONException e) {
			// A missing field stops processing at that point, so a successful response without
			// auth_code leaves the login status as null.
			e.printStackTrace();
		}

	}
	@Override
	public void onSyncStart() 
	{	
		progressStart();
	}
	@Override
	public void onSyncProgress(int percentage, int delta)
	{

	}
	@Override
	public void onSyncFinish() 
	{
		progressFinish();
	}
	
	public void onProgressFinish() {

		// When the activity is finishing the reference is just dropped; otherwise dismissal is
		// posted to the UI thread so it also works from a background callback.
		if (BaseActivity.this.isFinishing())
			dialogPD = null;
		else if (dialogPD != null && dialogPD.isShowing()) {
			runOnUiThread(new Runnable() {
				public void run() {
					dialogPD.dismiss();
					dialogPD = null;
				}
			});
		}
	}

	@Override
	public void onSyncSuccess(String controller, String Action, boolean status,
			JSONObject jsonObject) {
		// Login responses always go to loginDone, whatever their status; a signup response saves
		// the pending password only when it succeeded.
		if (Action.equals("login")) {
			loginDone(status, jsonObject);
		} else if (Action.equals("signup") && status && signupPassword != null) {
			store.saveString("secureCode", signupPassword);
		}
	}
	
	public void setView(JSONObject obj , Context context){
		try{
			UserData.name = obj.getString("full_name");
		}catch(Exception e){
			
		}
	}
	
	public static  void initGCM(Context context) {
		   log("initGCM");
		   GCMRegistrar.checkDevice(context);
		   GCMRegistrar.checkManifest(context);
		   if (GCMRegistrar.isRegisteredOnServer(context)) {

		    // An empty registration id means the device has no usable id, so it registers again
		    // even though the server side is marked registered.
		    if (GCMRegistrar.getRegistrationId(context).equals("")) {
		     GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		 
		    } else {

		     log("Already registered");
		    }
		   } else {
		    GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		   
		   }
		  }
	
	@Override
	public void onSyncFailure(int code) {
		log("Error code: "+code);
		// Only 500, 1300 and 403 are handled; any other code is logged and otherwise ignored.
		if (code == 500) {
			
			myColoredToast(getString(R.string.services_down_please_try_later));
		}
		else if (code == 1300) {
			// code 1300 is ignored
		}
		else if(code == 403){
			// A 403 triggers a fresh sign-in, either a login with the stored password or a new
			// signup if none is stored.
			autoLogin();
		}
	}
	
	@Override
	public void onSyncForbidden(int statusCode, String errorMsg) {

	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	
	protected ArrayList<CommentItem> parseComments(JSONArray jsonArray){
		
		ArrayList<CommentItem> arrayListComments=new ArrayList<CommentItem>();
		try {
			JSONObject jsonObject;
			// One malformed entry ends the loop through the catch block, so comments parsed before
			// it are returned and the rest are dropped.
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject=jsonArray.getJSONObject(i);
				CommentItem commentItem=new CommentItem();
				commentItem.create_time=jsonObject.getString("create_time");
				commentItem.id=jsonObject.getInt("id");
				commentItem.state_id=jsonObject.getInt("state_id");
				commentItem.rate=jsonObject.getInt("rate");
				commentItem.create_user_id=jsonObject.getInt("create_user_id");
				commentItem.comment=jsonObject.getString("comment");
				commentItem.image_file=jsonObject.getString("image_file");
				commentItem.coupon_id=jsonObject.getInt("coupon_id");
				arrayListComments.add(commentItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayListComments;
		
	}
	
	protected ArrayList<CouponItem> parseCouponData(JSONObject jsonObject)
	{
		ArrayList<CouponItem> arrayList = new ArrayList<CouponItem>();
		JSONArray couponJsonArray;
		try 
		{
			// A missing "list" key or a coupon that fails parseCoupon stops the loop, and the list
			// returns with only the coupons parsed so far.
			couponJsonArray = jsonObject.getJSONArray("list");
			for (int j = 0; j < couponJsonArray.length(); j++)
			{
				JSONObject couponJsonObj = couponJsonArray.getJSONObject(j);
				
				CouponItem couponItem = parseCoupon(couponJsonObj);	
				arrayList.add(couponItem);
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return arrayList;
	}

	/**
	 * Every field except phone_no is required; a missing key or nested object throws JSONException
	 * to the caller.
	 */
	protected CouponItem parseCoupon(JSONObject couponJsonObj) throws JSONException {
		JSONObject objJsonUser;
		JSONObject objJsonBusiness;
		CouponItem couponItem = new CouponItem();

		couponItem.title= couponJsonObj.getString("title");
		
		couponItem.id= couponJsonObj.getInt("id");
		couponItem.create_user_id=couponJsonObj.getInt("create_user_id");
		couponItem.url=couponJsonObj.getString("url");
		couponItem.content = couponJsonObj.getString("content");
		
		// The coupon's rating is read from the server's "average_rate" field as a double.
		couponItem.rating = couponJsonObj.getDouble("average_rate");
		couponItem.state_id=couponJsonObj.getString("state_id");
		couponItem.islike=couponJsonObj.getString("islike");
		couponItem.like_count=couponJsonObj.getString("like_count");
		couponItem.distance=couponJsonObj.getInt("distance");
		couponItem.comment_count=couponJsonObj.getInt("comment_count");
		couponItem.quantity=couponJsonObj.getString("quantity");
		couponItem.coupon_code=couponJsonObj.getString("coupon_code");
		couponItem.create_time=couponJsonObj.getString("create_time");
		couponItem.coupon_file=couponJsonObj.getString("coupon_file");
		couponItem.isfollow=couponJsonObj.getString("isfollow");
		couponItem.follow_count=couponJsonObj.getString("follow_count");
		couponItem.thumb_file=couponJsonObj.getString("thumb_file");
		
		objJsonBusiness = couponJsonObj.getJSONObject("business");
		
		couponItem.businessUserData.id =objJsonBusiness.getString("id");
		couponItem.businessUserData.business_name=objJsonBusiness.getString("business_name");
		couponItem.businessUserData.business_type=objJsonBusiness.getString("business_type");
		couponItem.businessUserData.latitude = objJsonBusiness.getString("latitude");
		couponItem.businessUserData.longitude=objJsonBusiness.getString("longitude");
		couponItem.businessUserData.contact_no=objJsonBusiness.getString("contact_no");
		couponItem.businessUserData.qr_code=objJsonBusiness.getString("qr_code");
		couponItem.businessUserData.web_site=objJsonBusiness.getString("web_site");
		couponItem.businessUserData.email=objJsonBusiness.getString("email");
		couponItem.businessUserData.address=objJsonBusiness.getString("address");
		couponItem.businessUserData.city=objJsonBusiness.getString("city");
		couponItem.businessUserData.create_user_id=objJsonBusiness.getString("create_user_id");
		couponItem.businessUserData.create_time=objJsonBusiness.getString("create_time");
		couponItem.businessUserData.logo_file=objJsonBusiness.getString("logo_file");
		couponItem.businessUserData.thumb_file=objJsonBusiness.getString("thumb_file");
		objJsonUser = couponJsonObj.getJSONObject("create_user");
		couponItem.createdUser.id = objJsonUser.getString("id");
		couponItem.createdUser.full_name = objJsonUser.getString("full_name");
		couponItem.createdUser.email = objJsonUser.getString("email");
		couponItem.createdUser.role_id=objJsonUser.getString("role_id");
		couponItem.createdUser.gender = objJsonUser.getString("gender");
		couponItem.createdUser.latitude = objJsonUser.getString("latitude");
		couponItem.createdUser.email_verified=objJsonUser.getString("email_verified");
		couponItem.createdUser.longitude = objJsonUser.getString("longitude");
		couponItem.createdUser.city = objJsonUser.getString("city");
		couponItem.createdUser.country = objJsonUser.getString("country");
		couponItem.createdUser.address1 = objJsonUser.getString("address1");
		couponItem.createdUser.address2 = objJsonUser.getString("address2");
		couponItem.createdUser.category_id = objJsonUser.getString("category_id");
		couponItem.createdUser.is_notification = objJsonUser.getString("is_notification");
		couponItem.createdUser.create_time = objJsonUser.getString("create_time");
		couponItem.createdUser.coupon_credit = objJsonUser.getString("coupon_credit");
		couponItem.createdUser.logo_file = objJsonUser.getString("logo_file");
		couponItem.createdUser.thumb_file = objJsonUser.getString("thumb_file");
		// phone_no may be absent from the creating user; its failure is caught here so the coupon
		// is still returned.
		try
		{
		couponItem.createdUser.phone_no=objJsonUser.getString("phone_no");
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return couponItem;
	}

	
}
