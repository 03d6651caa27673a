package com.ixvera.launchersub.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password encryption for the protocol: AES/ECB/PKCS5Padding under a 128-bit key taken from the
 * MD5 of the key text, as Base64 without line breaks. The same text and key always give the same
 * cipher text. The one-argument forms use the key the login and sign-up requests pass.
 */
public class AES {

	private static final String KEY = "YOUR_AES_KEY";

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String Encrypt(String plain) {
		return Encrypt(plain, KEY);
	}

	/** Returns null when plain is null or encryption fails. */
	public static String Encrypt(String plain, String key) {
		if (plain == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String Decrypt(String cipherText) {
		return Decrypt(cipherText, KEY);
	}

	/** Returns null when cipherText is null or not a cipher text of this key. */
	private static String Decrypt(String cipherText, String key) {
		if (cipherText == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
			return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static SecretKeySpec keyOf(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(digest, "AES");
	}
}
