/*
 * Checks MemberValidator.isValidMemberAttrFormat for email, nickname and password, with null
 * rejected for each.
 */
package com.brareno.core.internal.model;

import static com.brareno.core.internal.model.MemberAttribute.EMAIL;
import static com.brareno.core.internal.model.MemberAttribute.NICKNAME;
import static com.brareno.core.internal.model.MemberAttribute.PASSWORD;
import static com.brareno.core.internal.model.MemberValidator.isValidMemberAttrFormat;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MemberValidatorTest {

	@Test
	public void email() {
		assertTrue(isValidMemberAttrFormat(EMAIL, "kim.lee+1@mail.example.com"));
		// A domain without a dot, a space, and an empty part before the @ are each rejected.
		assertFalse(isValidMemberAttrFormat(EMAIL, "kim@example"));
		assertFalse(isValidMemberAttrFormat(EMAIL, "kim example@example.com"));
		assertFalse(isValidMemberAttrFormat(EMAIL, "@example.com"));
		assertFalse(isValidMemberAttrFormat(EMAIL, null));
	}

	@Test
	public void nicknameIsTwoToTwelveCharactersWithoutSpaces() {
		assertFalse(isValidMemberAttrFormat(NICKNAME, "a"));
		assertTrue(isValidMemberAttrFormat(NICKNAME, "ab"));
		// Twelve Hangul characters pass, so the limit counts characters. Thirteen letters fail.
		assertTrue(isValidMemberAttrFormat(NICKNAME, "가나다라마바사아자차카타"));
		assertFalse(isValidMemberAttrFormat(NICKNAME, "abcdefghijklm"));
		assertFalse(isValidMemberAttrFormat(NICKNAME, "a b"));
		assertFalse(isValidMemberAttrFormat(NICKNAME, null));
	}

	@Test
	public void passwordHasAtLeastSixCharacters() {
		// Five characters fail and six pass.
		assertFalse(isValidMemberAttrFormat(PASSWORD, "12345"));
		assertTrue(isValidMemberAttrFormat(PASSWORD, "123456"));
		assertFalse(isValidMemberAttrFormat(PASSWORD, null));
	}
}
