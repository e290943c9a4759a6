/*
 * Handles failed wallet requests. On an HTTP 401 it parses the response body as JSON, and when the
 * body's "logout" flag is true and the fragment is attached, it logs the user out with the body's
 * message. Any other error is only written to the log.
 */
package com.talrivio.consumer.wallet;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

/**
 * Error listener that logs the user out when a 401 response asks for it
 * and logs any other error.
 */
class AuthErrorListener implements com.android.volley.Response.ErrorListener {

	final WalletFragment owner;

	AuthErrorListener(WalletFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		if (null != arg0) {
			NetworkResponse nR = arg0.networkResponse;
			// A 401 whose flag is false, or whose body lacks the flag, causes no logout and no log
			// entry.
			if (null != nR && nR.statusCode == 401) {
				try {
					JSONObject obj = new JSONObject(new String(nR.data));
					if (obj.getBoolean("logout")) {
						if (owner.isAttached()) {
							AppUtils.logout(owner.getActivity(), obj.getString("message"));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AppLogger.log("Error = " + arg0);
			}
		}
	}
}
