/*
 * Plain holder for wallet form input (OTP, coupon, card number, expiry, CVV), the texts of a
 * prompt (title, message, hint, button text) and a list of validators. Fields are read and written
 * only through the accessors, and nothing here checks their values.
 */
package com.talrivio.consumer.wallet;

import java.util.List;

public class WalletFormData {

	private String otp;
	private String couponCode;
	 private String cardNumber;
	  private String expiry;
	  private String cvv;

	/**
	 * Set through setValidators, which stores the list it is given as it is.
	 */
	List<InputValidator> validators;

	public String getOtp() {
		return otp;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getExpiry() {
		return expiry;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public void setValidators(List<InputValidator> validators) {
		this.validators = validators;
	}


	/**
	 * Prompt texts declared together; each has its own getter and setter below.
	 */
	private String title, message, hint, buttonText;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}
}
