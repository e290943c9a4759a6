package com.talrivio.consumer.wallet;

import org.json.JSONObject;

import com.talrivio.consumer.driverscore.AppLogger;

/**
 * The response body is only logged; the fragment kept here is never used.
 */
class LoggingSuccessListener implements com.b.a.r.b_2<JSONObject> {

	final WalletFragment owner;

	LoggingSuccessListener(WalletFragment owner) {
		this.owner = owner;
	}

	@Override
	public void a(JSONObject arg0) {
		AppLogger.log(arg0.toString());
	}

}
