/*
 * Accepts any OTP that is non-empty, so null and "" fail; the checked value is kept in a field
 * either way.
 */
package com.talrivio.consumer.wallet;

import android.text.TextUtils;

import com.talrivio.consumer.R;
import com.talrivio.consumer.ConsumerApp;

public class OtpValidator implements InputValidator {

	String value;

	@Override
	public boolean validate(String val) {
		this.value = val;
		return !TextUtils.isEmpty(val);
	}

	@Override
	public String getErrorMessage() {
		return ConsumerApp.getInstance().getString(R.string.er_otp_empty);
	}

}
