/*
 * Accepts a coupon code only when it has more than three characters: "abcd" passes, while "abc"
 * and null fail.
 */
package com.talrivio.consumer.wallet;

import com.talrivio.consumer.R;
import com.talrivio.consumer.ConsumerApp;

public class CouponValidator implements InputValidator {

	String code;

	@Override
	public boolean validate(String val) {
		this.code = val;
		return null != val && val.length() > 3;
	}

	@Override
	public String getErrorMessage() {
		return ConsumerApp.getInstance().getString(R.string.er_coupon_should_be_valid);
	}

}
