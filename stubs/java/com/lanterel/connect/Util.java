package com.lanterel.connect;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Stand-in (see Kaixin): helpers of the Kaixin SDK.
 */
public final class Util {

	private Util() {
	}

	/** Clears the web session, so the next sign-in starts afresh. */
	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
