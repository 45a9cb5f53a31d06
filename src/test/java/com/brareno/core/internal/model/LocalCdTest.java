/*
 * Checks that LocalCd maps ko, ja and zh to KOR, JPN and ZHO, and any other code, or null, to ENG.
 */
package com.brareno.core.internal.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocalCdTest {

	@Test
	public void languageCodeFallsBackToEnglish() {
		assertEquals(LocalCd.KOR, LocalCd.getLocalCdByLangCd("ko"));
		assertEquals(LocalCd.JPN, LocalCd.getLocalCdByLangCd("ja"));
		assertEquals(LocalCd.ZHO, LocalCd.getLocalCdByLangCd("zh"));
		assertEquals(LocalCd.ENG, LocalCd.getLocalCdByLangCd("fr"));
		assertEquals(LocalCd.ENG, LocalCd.getLocalCdByLangCd(null));
	}
}
