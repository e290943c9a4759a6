/*
 * Handles the outcome of the config request made from ProfileActivity. Both paths close the
 * progress dialog, and only a non-null response closes the activity with RESULT_OK.
 */
package com.talrivio.consumer;

import android.app.Activity;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.common.VolleyTasksListener;

import org.json.JSONObject;

class ConfigResultListener implements VolleyTasksListener {
	final ProfileActivity activity;
	
	ConfigResultListener(ProfileActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleResult(String tag, JSONObject jsonObject) {
		
		try {
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			
			if (jsonObject == null) {
				return;
			}
		}  catch (IllegalArgumentException e) {
			AppLogger.log("::Error::" +e.getLocalizedMessage());
		}
		finally {
			// A null response returns early and leaves the activity open.
			if (jsonObject != null) {
				AppLogger.log("::Returning from config call finishing activity::");
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		}
		
	}
	@Override
	public void handleError(String tag, Exception e) {
		try {
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
		} catch (IllegalArgumentException ex) {
			AppLogger.log("::Error::" + ex.getLocalizedMessage());
		}
		// A failure is only logged; the activity stays open.
		AppLogger.log("::Config call failed::" + (e != null ? e.getLocalizedMessage() : ""));
	}
}
