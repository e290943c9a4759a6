/*
 * Volley success listener that writes each JSON response to the app log and does nothing else.
 */
package com.talrivio.consumer.wallet;

import org.json.JSONObject;

import com.talrivio.consumer.driverscore.AppLogger;

class LoggingSuccessListener implements com.android.volley.Response.Listener<JSONObject> {

	final WalletFragment owner;

	LoggingSuccessListener(WalletFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(JSONObject arg0) {
		AppLogger.log(arg0.toString());
	}

}
