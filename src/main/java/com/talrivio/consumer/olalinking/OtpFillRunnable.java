/*
 * When run, writes one digit into the OTPView's focused box.
 */
package com.talrivio.consumer.olalinking;

class OtpFillRunnable implements Runnable {
	final OTPView otpView;
	final String digit;
	
	OtpFillRunnable(OTPView otpView, String digit) {
		this.otpView = otpView;
		this.digit = digit;
	}

	@Override
	public void run() {
	    OtpEditText currentOtpDigit = (OtpEditText) otpView.getFocusedChild();
	    currentOtpDigit.setText(digit);
	    // Puts the cursor after the digit.
	    currentOtpDigit.setSelection(currentOtpDigit.length());
	}
}
