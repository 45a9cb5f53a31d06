package com.brareno.core.model;

/**
 * The server's "Y"/"N" flags.
 */
public enum YN {
	Y, N;

	/**
	 * True only for Y; null and N give false.
	 */
	public static boolean getBoolean(YN yn) {
		return yn == Y;
	}
}
