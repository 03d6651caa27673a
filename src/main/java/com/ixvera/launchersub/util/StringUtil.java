package com.ixvera.launchersub.util;

import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * String checks, and the random password given to a phone sign-up.
 */
public class StringUtil {

	/** Mainland mobile numbers: 11 digits starting with 13-19. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final String PWD_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	/** True for null, "" and text of blanks only. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** Null-safe equality; two nulls are equal. */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isMobile(String phone) {
		return phone != null && MOBILE.matcher(phone.trim()).matches();
	}

	/**
	 * A random password of letters and digits, 8 characters long, within the 6-20 the login and
	 * password screens accept.
	 */
	public static String generatePwd() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(PWD_CHARS.charAt(RANDOM.nextInt(PWD_CHARS.length())));
		}
		return sb.toString();
	}
}
