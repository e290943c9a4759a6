/*
 * Change-password screen. The user types the current, new and confirm passwords, and
 * change_password checks them on the UI thread. If they pass, it starts ChangePasswordTask on a
 * thread pool. The task shows a progress dialog, posts the three values through
 * ApiClient.postAnonymous, and parses the JSON reply: success closes the screen with RESULT_OK,
 * and anything else shows an error dialog. The task reads the password fields that change_password
 * fills, so they must be set before the task starts. Messages come from the TFSCustomerApp shared
 * preferences, with built-in defaults.
 */
package com.talrivio.consumer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.ProgressHud;
import com.talrivio.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity implements
		DialogInterface.OnCancelListener {

	EditText currentPasswordField, newPasswordField, confirmPasswordField;
	String currentPassword, newPassword, confirmPassword;
	String TAG = "ChangePasswordActivity";
	SharedPreferences prefs;
	/**
	 * userId is loaded in onCreate from "user_id", and is empty when nothing is stored.
	 */
	String PREFS_NAME = "TFSCustomerApp", userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		// Must run after setContentView, because it looks up the three fields by id.
		setupPasswordFields();
		prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		userId = prefs.getString("user_id", "");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.facebook.appevents.AppEventsLogger.activateApp(this,  getString(R.string.fb_app_id));
		com.evtelin.inapp.InAppTracker.trackInAppViewName(this, getLocalClassName(), null, null, null);
	}

	public void setupPasswordFields() {

		currentPasswordField = (EditText) findViewById(R.id.userCurrentPassword);
		newPasswordField = (EditText) findViewById(R.id.userNewPassword);
		confirmPasswordField = (EditText) findViewById(R.id.userConfirmPassword);

		// Each field keeps the default typeface and shows masked characters.
		currentPasswordField.setTypeface(Typeface.DEFAULT);
		currentPasswordField.setTransformationMethod(new PasswordTransformationMethod());
		newPasswordField.setTypeface(Typeface.DEFAULT);
		newPasswordField.setTransformationMethod(new PasswordTransformationMethod());
		confirmPasswordField.setTypeface(Typeface.DEFAULT);
		confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());

	}

	public void finishActivity(View v) {
		finish();
	}

	public void change_password(View v) {

		currentPassword = currentPasswordField.getText().toString();
		newPassword = newPasswordField.getText().toString();
		confirmPassword = confirmPasswordField.getText().toString();

		// Checks run in order: any empty field gives a toast; a new or confirm value shorter than
		// 5 clears all fields and shows a dialog; a mismatch shows a dialog. For example, "abcd"
		// and "abcd" fail on length, while "abcde" and "abcdf" pass length but fail the match.
		if(currentPassword.length() > 0 && newPassword.length() > 0 && confirmPassword.length() > 0) {

			if(newPassword.length() >= 5 && confirmPassword.length() >= 5)
			{
				if (newPassword.equals(confirmPassword)) {
					// Casting null to Void[] passes a null varargs array, so doInBackground gets
					// null params. sendRequest does not use them.
					TaskExecutor.executeOnThreadPool(new ChangePasswordTask(),
							(Void[]) null);
				} else {
					showErrorDialog("Please enter the same password.");
				}
			}else {
				// All three fields are cleared, the current password included, so the user retypes
				// everything.
				currentPasswordField.setText("");
				newPasswordField.setText("");
				confirmPasswordField.setText("");

				showErrorDialog(prefs.getString("INVALID_PASSWORD_MSG","Please enter a valid password. Passwords need to be 5 or more characters long and cannot contain spaces."));
			}
		}else {
			AppUtils.showToast(ChangePasswordActivity.this, prefs.getString("CHANGE_PASSWORD_EMPTY","All Fields are mandatory"), "");
		}

	}

	private void showErrorDialog(String error) {
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this);
		builder.setTitleText("Change password?");
		builder.setMessageText(error)
				.setCancelable(false)
				.setPositiveButton("OK", new ChangePasswordDismissListener(this));
		
		// Below API 11 the title is yellow; from API 11 on it is dark grey. The divider is yellow
		// in both cases.
		if (Build.VERSION.SDK_INT < 11){
			builder.setTitleColor("#EFC807");
			builder.setDividerColor("#EFC807");
		}
		else{
			builder.setTitleColor("#494848");
			builder.setDividerColor("#EFC807");
		}
		builder.show();
	}

	class ChangePasswordTask extends AsyncTask<Void, Void, String> {

		/**
		 * Created in onPreExecute on the UI thread and dismissed in handleResponse's finally
		 * block.
		 */
		Dialog progressDialog;

		@Override
		protected String doInBackground(Void... params) {
			// Send request
			return sendRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			// Handle response
			handleResponse(result);
		}

		@Override
		protected void onPreExecute() {
			// Before request
			super.onPreExecute();
			progressDialog = ProgressHud.createProgressDialog(ChangePasswordActivity.this, "Please Wait...",
					true, false,
					ChangePasswordActivity.this);
			ProgressHud.setMessage(prefs.getString("LOADER_MSG_CHANGE_PASSWORD", "Changing password..."));
		}

		protected String sendRequest(Void... uri) {

			// Stays null if the request throws. postAnonymous itself also returns null on a
			// non-200 status or a forced logout.
			String result = null;
			try {
				ApiClient client = new ApiClient(ChangePasswordActivity.this);

				String url = AppConfig.primaryUrl + "/api/consumer-app/user/change-password/";

				if (AppConfig.debugLogging) {
					AppLogger.logVerbose("consumerApp", "" + "url: " + url);
					AppLogger.logVerbose("consumerApp", "Inside try block in doInBackGround");
				}

	 			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("old_password",
						currentPassword));
				nameValuePairs.add(new BasicNameValuePair("new_password1",
						newPassword));
				nameValuePairs.add(new BasicNameValuePair("new_password2",
						confirmPassword));

				// postAnonymous also appends the app version, stored user_hash and API version to
				// these pairs. No extra header is sent.
				result = client.postAnonymous(url, nameValuePairs, false, "", "");

			} catch (Exception e) {
				// On failure the result stays null
			}

			return result;
		}

		protected void handleResponse(String response) {

			// Runs on the UI thread, because handleResponse is called from onPostExecute.
			super.onPostExecute(response);

			try {
				// A null response from a failed request makes the JSONObject constructor throw,
				// which leads to the "Connection Error" dialog.
				JSONObject Obj = new JSONObject(response);

				if (Obj.getString("status").equals("success")) {
					setResult(RESULT_OK);
					finish();
				} else 
				{
					// Any non-success reply must carry error_desc.old_password as an array; the
					// first entry is shown. Any other shape, such as an error only on
					// new_password1, throws and shows "Connection Error".
					JSONObject respObj = Obj.getJSONObject("error_desc");
					JSONArray arr = respObj.getJSONArray("old_password");
					String text = arr.getString(0);
					showErrorDialog(text);
				}

			} catch (Exception e) {
				showErrorDialog("Connection Error");
				// The finally block still runs after this return, so the progress dialog is
				// dismissed on every path.
				return;
			} finally {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	
}
