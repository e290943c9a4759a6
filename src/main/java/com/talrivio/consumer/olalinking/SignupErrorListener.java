/*
 * Handles Volley errors for an OtpVerificationFragment. It first closes the fragment's progress
 * dialog. On a 401 whose JSON body has logout set to true, it logs the user out with the server's
 * message; any other error is logged and the user sees a retry toast.
 */
package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SignupErrorListener implements com.android.volley.Response.ErrorListener {
	final OtpVerificationFragment fragment;
	
	SignupErrorListener(OtpVerificationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		fragment.progressDialog.dismiss();
		if (error != null) {
			com.android.volley.NetworkResponse response = error.networkResponse;
			// A 401 whose logout is false shows nothing; a missing field or an unreadable body
			// only prints the JSONException.
			if (response != null && response.statusCode == 401) {
				JSONObject json = null;
				try {
					json = new JSONObject(new String(response.data));
					boolean logoutFlag = json.getBoolean("logout");
					if (logoutFlag) {
					    AppUtils.logout(fragment.getActivity(), json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AppLogger.log("Error = " + error);
				Toast.makeText(fragment.getActivity(), "Something went wrong...Please try again!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
