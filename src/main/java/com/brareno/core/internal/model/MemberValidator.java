package com.brareno.core.internal.model;

import java.util.regex.Pattern;

/**
 * Local format checks made before an attribute is sent. The server checks again.
 * <ul>
 * <li>EMAIL: local part, "@", a domain with at least one dot; no spaces.</li>
 * <li>NICKNAME: 2 to 12 characters, no whitespace (the sign-up field's limits).</li>
 * <li>PASSWORD: at least 6 characters (the password dialog's minimum).</li>
 * </ul>
 * null is never valid.
 */
public final class MemberValidator {

	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}");
	private static final Pattern NO_WHITESPACE = Pattern.compile("\\S*");

	private static final int NICKNAME_MIN = 2;
	private static final int NICKNAME_MAX = 12;
	private static final int PASSWORD_MIN = 6;

	private MemberValidator() {
	}

	public static boolean isValidMemberAttrFormat(MemberAttribute attr, String value) {
		if (attr == null || value == null) {
			return false;
		}
		switch (attr) {
		case EMAIL:
			return EMAIL.matcher(value).matches();
		case NICKNAME:
			return value.length() >= NICKNAME_MIN && value.length() <= NICKNAME_MAX && NO_WHITESPACE.matcher(value).matches();
		case PASSWORD:
			return value.length() >= PASSWORD_MIN;
		default:
			return false;
		}
	}
}
