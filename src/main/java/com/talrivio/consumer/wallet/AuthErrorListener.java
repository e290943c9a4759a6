package com.talrivio.consumer.wallet;

import com.b.a.k;
import com.b.a.w;

import org.json.JSONException;
import org.json.JSONObject;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

/**
 * Error listener that logs the user out when a 401 response asks for it
 * and logs any other error.
 */
class AuthErrorListener implements com.b.a.r.a_2 {

	final WalletFragment owner;

	AuthErrorListener(WalletFragment owner) {
		this.owner = owner;
	}

	/**
	 * A null argument is ignored. Only when the nested value is non-null and its field equals 401
	 * is the body parsed. Every other case is logged.
	 */
	@Override
	public void a(w arg0) {
		if (null != arg0) {
			k nR = arg0.a;
			if (null != nR && nR.a == 401) {
				try {
					JSONObject obj = new JSONObject(new String(nR.b));
					// The body must be JSON with a boolean "logout" and, when that is true, a
					// string "message". A missing key or bad JSON is printed and ignored.
					if (obj.getBoolean("logout")) {
						// Skipped when the fragment is detached, so logout never runs without an
						// activity.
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
