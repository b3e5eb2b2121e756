/*
 * Callbacks for a sync run: start, progress counts, per-table success with bulk JSON data, failure
 * or forbidden status codes, and finish.
 */
package com.draroro.http;

import org.json.JSONObject;

public interface SyncEventListner {

	public void onSyncStart();

	public void onSyncProgress(int count, int total);

	public void onSyncSuccess(String tblName, String syncKey, boolean status,
			JSONObject bulkData);

	public void onSyncFailure(int statusCode);

	public void onSyncFinish();

	public void onSyncForbidden(int statusCode, String errorMsg);
}
