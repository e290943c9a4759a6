/*
 * When run, clears the digit box that currently has focus inside the given OTPView.
 */
package com.talrivio.consumer.olalinking;

class OtpClearRunnable implements Runnable {
	final OTPView otpView;
	
	OtpClearRunnable(OTPView otpView) {
		this.otpView = otpView;
	}

	@Override
	public void run() {
	    OtpEditText currentOtpDigit = (OtpEditText) otpView.getFocusedChild();
	    currentOtpDigit.setText("");
	}
}
