/*
 * Prepares coupon data and photos for the fragments that extend this class, and handles their
 * server sync events. onCreate must run first: it stores the host BaseActivity, the application's
 * UserData, a PrefStore and the shared SyncManager that later calls rely on. Subclasses start
 * requests with this fragment as the listener, so the sync callbacks land here. By default a sync
 * start shows a full-screen progress dialog and a sync finish dismisses it. parseCoupon turns
 * server JSON into CouponItem objects, and rotateImage downsamples a photo, applies its EXIF
 * rotation and writes a recompressed JPEG copy.
 */
package com.draroro.millioncoupons;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.draroro.http.SyncEventListner;
import com.draroro.http.SyncManager;
import com.draroro.millioncoupons.entity.CouponItem;
import com.draroro.millioncoupons.userdata.PrefStore;
import com.draroro.millioncoupons.userdata.UserData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment implements SyncEventListner {

	/**
	 * Host activity, cast in onCreate; it stays null until then, so the dialog helpers and
	 * jumpToMainActivity need onCreate to have run.
	 */
	BaseActivity context;
	public SyncManager syncManager;
	public UserData userData;
	/**
	 * Holds the last image written by rotateImage; it is static, so every fragment instance sees
	 * the same value.
	 */
	public static File file;
	protected Dialog dialogPD = null;
	/**
	 * Static and rebuilt on every onCreate, so all instances share the PrefStore bound to the most
	 * recently created fragment's activity.
	 */
	protected static PrefStore store;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = (BaseActivity) getActivity();
		userData = (UserData) getActivity().getApplication();
		store = new PrefStore(context);
		syncManager = SyncManager.getInstance(context);
		syncManager.setBaseUrl("https://deals-api.example/");
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
	}

	/**
	 * Fields read with get* are required: a missing key throws JSONException to the caller. The
	 * opt* fields fall back to null.
	 */
	public static CouponItem parseCoupon(JSONObject couponJsonObj)
			throws JSONException {
		CouponItem couponItem = new CouponItem();

		couponItem.id = couponJsonObj.getInt("id");
		couponItem.title = couponJsonObj.getString("title");
		couponItem.url = couponJsonObj.getString("url");
		couponItem.content = couponJsonObj.getString("content");
		couponItem.quantity = couponJsonObj.getString("quantity");
		couponItem.rating = couponJsonObj.getDouble("average_rate");
		couponItem.state_id = couponJsonObj.getString("state_id");
		couponItem.like_count = couponJsonObj.getString("like_count");
		couponItem.distance = couponJsonObj.getInt("distance");
		couponItem.create_time = couponJsonObj.getString("create_time");
		couponItem.coupon_file = couponJsonObj.getString("coupon_file");

		try {
			couponItem.isfollow = couponJsonObj.optString("isfollow", null);
			couponItem.islike = couponJsonObj.optString("islike", null);
			couponItem.follow_count = couponJsonObj.optString("follow_count", null);
			couponItem.coupon_code = couponJsonObj.optString("coupon_code", null);
		} catch (Exception e) {
			e.printStackTrace();

		}
		// The create_user block is optional: if it is missing or incomplete, the error is only
		// logged and parsing goes on.
		try {
			JSONObject objJsonUser = couponJsonObj.getJSONObject("create_user");
			couponItem.businessUserData.email = objJsonUser.getString("email");
			couponItem.businessUserData.latitude = objJsonUser
					.getString("latitude");
			couponItem.businessUserData.longitude = objJsonUser
					.getString("longitude");
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The business object is required, and its email, latitude and longitude overwrite any
		// values taken from create_user above.
		JSONObject objJsonBusiness = couponJsonObj.getJSONObject("business");
		couponItem.businessUserData.id = objJsonBusiness.getString("id");
		couponItem.businessUserData.business_name = objJsonBusiness
				.getString("business_name");
		couponItem.businessUserData.business_type = objJsonBusiness
				.getString("business_type");
		couponItem.businessUserData.latitude = objJsonBusiness
				.getString("latitude");
		couponItem.businessUserData.longitude = objJsonBusiness
				.getString("longitude");
		couponItem.businessUserData.contact_no = objJsonBusiness
				.getString("contact_no");
		couponItem.businessUserData.web_site = objJsonBusiness
				.getString("web_site");
		couponItem.businessUserData.email = objJsonBusiness.getString("email");
		couponItem.businessUserData.address = objJsonBusiness
				.getString("address");
		couponItem.businessUserData.city = objJsonBusiness.getString("city");
		couponItem.businessUserData.create_time = objJsonBusiness
				.getString("create_time");
		couponItem.businessUserData.logo_file = objJsonBusiness
				.getString("logo_file");

		return couponItem;

	}

	/**
	 * Decodes the image at a reduced size, rotates it by its EXIF orientation, saves it and
	 * returns the new file. For example, a 4000x3000 photo gives scaleFactor 1 (2000x1500), so it
	 * is decoded at half size. On any exception the method returns null and the static file keeps
	 * its previous value.
	 */
	public File rotateImage(String path) {
		int targetW = 2048;
		int targetH = 2048;

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, bmOptions);
		// smallest power-of-two downsampling that keeps both sides within the limit
		int scaleFactor = 0;
		while (bmOptions.outHeight >> scaleFactor > targetW
				|| bmOptions.outWidth >> scaleFactor > targetH)
			scaleFactor++;

		// inSampleSize must be a power of two, so it is built by shifting rather than by dividing
		// the sizes.
		bmOptions.inSampleSize = 1 << scaleFactor;

		bmOptions.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
		// This local shadows the static field; BaseFragment.file below publishes the result to it.
		File file = null;
		try {
			ExifInterface ei = new ExifInterface(path);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Orientations other than 90, 180 and 270 (mirrored ones included) go through a
			// 0-degree rotation, which only copies the bitmap.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				bitmap = RotateBitmap(bitmap, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				bitmap = RotateBitmap(bitmap, 180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				bitmap = RotateBitmap(bitmap, 270);
				break;
			default:
				bitmap = RotateBitmap(bitmap, 0);
			}
			file = saveBitmap(path, bitmap);
			BaseFragment.file = file;
		} catch (Exception e) {

		}

		return file;
	}

	/**
	 * Writes the bitmap next to the source, for example a.jpg becomes a.jpg.cropped.jpg. If
	 * writing fails, the File is still returned, because it was created before the stream was
	 * opened.
	 */
	public File saveBitmap(String path, Bitmap bmp) {
		FileOutputStream fOut = null;

		File f = null;
		try {
			f = new File(path + ".cropped" + ".jpg");
			fOut = new FileOutputStream(f);
			// Quality 10 of 100 keeps the upload small at a heavy cost in image detail.
			bmp.compress(Bitmap.CompressFormat.JPEG, 10, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * Rotates the whole bitmap about its origin; createBitmap shifts the result into view. For 90
	 * and 270 the width and height swap. Passing true applies filtering when the bitmap is
	 * transformed.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	/**
	 * Finishing the host removes it from the back stack, so Back does not return to it.
	 */
	protected void jumpToMainActivity() {
		Intent intent = new Intent(context, MainActivity.class);
		startActivity(intent);
		context.finish();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Returning false lets other handlers process the selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return false;
	}

	/**
	 * Copies full_name into the static UserData.name; if the key is missing the old name stays.
	 */
	public void setView(JSONObject obj, Context context) {
		try {
			UserData.name = obj.getString("full_name");

		} catch (Exception e) {

		}
	}

	/**
	 * The catch sits outside the loop, so one bad item ends parsing and only the items before it
	 * are returned. For example, in a list of three where the second item lacks title, one item
	 * comes back.
	 */
	protected ArrayList<CouponItem> parseCouponData(JSONObject jsonObject) {
		ArrayList<CouponItem> arrayList = new ArrayList<CouponItem>();

		JSONArray couponJsonArray;
		try {
			couponJsonArray = jsonObject.getJSONArray("list");

			for (int j = 0; j < couponJsonArray.length(); j++) {
				JSONObject couponJsonObj = couponJsonArray.getJSONObject(j);
				CouponItem couponItem = parseCoupon(couponJsonObj);

				arrayList.add(couponItem);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return arrayList;
	}
	
	@Override
	public void onSyncStart() {
		progressStart();
	}
	
	@Override
	public void onSyncFinish() {
		progressFinish();
	}

	/**
	 * Posts the dismissal to the UI thread and skips it while the activity is finishing. Unlike
	 * onProgressFinish, it keeps the dialogPD reference.
	 */
	public void progressFinish() {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (context.isFinishing()) {
				} else {
					if (dialogPD != null && dialogPD.isShowing()) {
						dialogPD.dismiss();
					}
				}

			}
		});
	}

	/**
	 * These callbacks do nothing here; subclasses override the ones they need.
	 */
	@Override
	public void onSyncFailure(int statusCode) {

	}

	@Override
	public void onSyncForbidden(int statusCode, String message) {

	}

	@Override
	public void onSyncSuccess(String controller, String action,
			boolean status, JSONObject response) {

	}

	@Override
	public void onSyncProgress(int currentLength, int totalLength) {

	}

	/**
	 * If the activity is finishing, the reference is dropped without dismissing. Otherwise the
	 * dismissal and the clearing run later on the UI thread.
	 */
	public void onProgressFinish() {

		try {
			if (context != null) {
				if (context.isFinishing()) {
					dialogPD = null;
				} else {
					if (dialogPD != null && dialogPD.isShowing()) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialogPD.dismiss();

								dialogPD = null;
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes any earlier dialog before making a new one. Because onProgressFinish dismisses
	 * asynchronously, the direct dismiss below covers a dialog that is still showing.
	 */
	public void progressStart() {
		onProgressFinish();
		try {
			if (dialogPD != null && dialogPD.isShowing()) {
				dialogPD.dismiss();
			}

			dialogPD = new Dialog(context,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialogPD.setContentView(R.layout.progress);
			if (dialogPD != null) {

				dialogPD.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
