package com.brareno.core.internal.model;

/**
 * The languages the server localises for, each with its ISO 639-1 code.
 */
public enum LocalCd {
	KOR("ko"),
	JPN("ja"),
	ZHO("zh"),
	ENG("en");

	private final String langCd;

	private LocalCd(String langCd) {
		this.langCd = langCd;
	}

	public String getLangCd() {
		return langCd;
	}

	/**
	 * Maps a language code (as Locale.getLanguage gives it) to its LocalCd; any other language,
	 * and null, gives ENG.
	 */
	public static LocalCd getLocalCdByLangCd(String langCd) {
		for (LocalCd localCd : values()) {
			if (localCd.langCd.equalsIgnoreCase(langCd)) {
				return localCd;
			}
		}
		return ENG;
	}
}
