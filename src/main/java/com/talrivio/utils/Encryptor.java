/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding and returns the result Base64-encoded.
 */
package com.talrivio.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {
	public static String encrypt(String strToEncrypt) {
		// A pipe is appended before encryption; for input 1234 the 5 bytes pad to one 16-byte
		// block, giving 24 Base64 characters plus the line break that Base64.DEFAULT adds.
		String tmpString = strToEncrypt + "|";
		final String keyString = "REPLACE_WITH_KEY";
		final byte[] raw = keyString.getBytes();
		final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher;
		String encodeStr = null;
		try {
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			final byte[] encrypted = cipher.doFinal(tmpString.getBytes());

			encodeStr = new String(Base64.encode(encrypted, Base64.DEFAULT));

		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Null when the cipher cannot be created or initialised, for example when the key bytes
		// are not a valid AES key length.
		return encodeStr;
	}
}
