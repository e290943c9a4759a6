/*
 * Handles the app config reply on the splash screen. Every result passed to handleResult first
 * applies the analytics config. A success status then leads to the upgrade dialog, if the saved
 * flag asks for it, or straight to the next screen. A non-success status shows a generic dialog. A
 * null result, a JSON error or a request error shows the server error dialog.
 */
package com.talrivio.consumer;

import com.talrivio.consumer.model.common.VolleyTasksListener;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SplashConfigListener implements VolleyTasksListener {

	final SplashScreenActivity activity;
	
	SplashConfigListener(SplashScreenActivity splashScreenActivity) {
		this.activity = splashScreenActivity;
	}

	@Override
	public void handleResult(String requestCode, JSONObject result) {
		boolean forcedUpdate = false;
		activity.applyAnalyticsConfig();
		try {
			if (result != null) {
				String status = result.getString("status");
				if (status.equals("success")) {
					JSONObject responseData = result.getJSONObject("response_data");
					// FORCE_APP_VERSION_UPDATE stays false when absent and is passed to the
					// upgrade dialog as its forced flag.
					if (responseData.has("FORCE_APP_VERSION_UPDATE")) {
						forcedUpdate = responseData.getBoolean("FORCE_APP_VERSION_UPDATE");
					}
					
					// Whether the upgrade dialog appears depends on the stored preference, not on
					// this reply; the reply only supplies the forced flag.
					if(activity.appPreferences.getBoolean(AppConfig.SHOW_UPDATE_DIALOG_KEY, false)) {
						activity.showUpgradeDialog(forcedUpdate);
					} else {
						activity.proceedToNextScreen();
					}
				} else {
					AppUtils.showDialogWithTitle(activity, "Something went wrong...Please try again!", "QuickCab");
				}
			} else {
				activity.showServerErrorDialog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			activity.showServerErrorDialog();
		}
	}

	@Override
	public void handleError(String requestCode, Exception ex) {
		activity.showServerErrorDialog();
	}
}
