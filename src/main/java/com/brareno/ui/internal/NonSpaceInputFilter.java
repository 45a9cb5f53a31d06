package com.brareno.ui.internal;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops every whitespace character that is typed or pasted.
 */
public class NonSpaceInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder(end - start);
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (!Character.isWhitespace(c)) {
				kept.append(c);
			}
		}
		// null keeps the source as it is
		return kept.length() == end - start ? null : kept;
	}
}
