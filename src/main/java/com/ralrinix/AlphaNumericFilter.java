/*
 * Input filter that drops every character except letters, digits and spaces from the text being
 * inserted.
 */
package com.ralrinix;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only letters, digits and spaces into a name field, e.g. pilot and ship design names.
 */
public class AlphaNumericFilter implements InputFilter {

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		// Only the inserted range from start to end is checked, so text already in dest is left
		// alone.
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ')
				kept.append(c);
		}
		// null keeps the input as it is
		return kept.length() == end - start ? null : kept;
	}
}
