/*
 * Callback that receives one string key and its string value on each call.
 */
package com.talrivio.callbacks;

public interface KeyValueCallback {
	void accept(String key, String value);
}
