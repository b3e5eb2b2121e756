package com.draroro.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Sends the app's requests to the server and hands each answer to a SyncEventListner on the main
 * thread. The system property "millioncoupons.baseUrl", when set, replaces the base URL that
 * callers give.
 */
public class SyncManager {

	private static SyncManager instance;
	public boolean bLoggedin = false;
	private final Context context;
	private final AsyncHttpClient client = new AsyncHttpClient();
	private String baseUrl = "";

	private SyncManager(Context context) {
		this.context = context;
		String code = prefs().getString("auth_code", null);
		if (code != null) {
			client.addHeader("auth_code", code);
		}
	}

	public static synchronized SyncManager getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SyncManager(context.getApplicationContext());
		}
		return instance;
	}

	public void setBaseUrl(String url) {
		baseUrl = System.getProperty("millioncoupons.baseUrl", url);
	}

	/**
	 * Keeps the auth code, or forgets it when null, so that it outlives a restart.
	 */
	public void setLoginStatus(String code) {
		if (code == null) {
			prefs().edit().remove("auth_code").apply();
			client.removeHeader("auth_code");
		} else {
			prefs().edit().putString("auth_code", code).apply();
			client.addHeader("auth_code", code);
		}
		bLoggedin = code != null;
	}

	public boolean sendToServer(String path, RequestParams params, SyncEventListner listener) {
		client.post(baseUrl + path, params, new Handler(path, listener));
		return true;
	}

	public boolean getFromServer(String path, RequestParams params, SyncEventListner listener) {
		client.get(baseUrl + path, params, new Handler(path, listener));
		return true;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Passes one answer on; controller and action are the two parts of the path after "api".
	 */
	private static class Handler extends JsonHttpResponseHandler {
		private final String[] parts;
		private final SyncEventListner listener;

		Handler(String path, SyncEventListner listener) {
			this.parts = path.split("\\?")[0].split("/");
			this.listener = listener;
		}

		@Override
		public void onStart() {
			listener.onSyncStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			listener.onSyncSuccess(parts[1], parts[2], "OK".equals(response.optString("status")),
					response);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			listener.onSyncFailure(statusCode);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			listener.onSyncFailure(statusCode);
		}

		@Override
		public void onFinish() {
			listener.onSyncFinish();
		}
	}
}
