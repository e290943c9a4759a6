/*
 * Contract for a field check: a pass/fail test and the message shown when it fails.
 */
package com.talrivio.consumer.wallet;

public interface InputValidator {

	public abstract boolean validate(String val);

	public abstract String getErrorMessage();

}
