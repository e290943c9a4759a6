package com.talrivio.consumer.wallet;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the error shown on the OTP input as soon as its text changes.
 */
class ClearErrorWatcher implements TextWatcher {

	/**
	 * Kept so each text change can reach the fragment's OTP input.
	 */
	final WalletFragment owner;

	ClearErrorWatcher(WalletFragment owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every change, including text set from code, so any shown error clears as soon as
		// the content differs.
		owner.otpInput.setError(null);
	}

}
