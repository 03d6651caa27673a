package com.ixvera.launchersub.app.family.login;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Keeps only the characters of the given set (R.string.password_digits) in a password field;
 * any other typed or pasted character is dropped.
 */
public class PwdFilter implements InputFilter {
	private String digits;

	public PwdFilter(String digits) {
		this.digits = digits;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		SpannableStringBuilder kept = new SpannableStringBuilder();
		boolean changed = false;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (digits.indexOf(c) >= 0) {
				kept.append(c);
			} else {
				changed = true;
			}
		}
		// null keeps the input as typed.
		return changed ? kept : null;
	}
}
