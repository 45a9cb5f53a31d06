/*
 * STAND-IN for the Aldanex sign-in service's API (test code), served by the stand-in server at the
 * root, where AldanexConnectorAPICall goes when "brareno.api.host" is set:
 *   GET  /Api/me?access_token=T                 the account of the token: {"id","isadult"}
 *   POST /Api/permission/cancel?access_token=T  withdraws what the token was granted; the token is
 *                                               then unknown
 * An unknown token gets 401. Accounts, by access token: aldanex-adult (an adult) and aldanex-minor
 * (a minor). An extern login with an adult's token makes the member an adult (Accounts).
 */
package com.brareno.stubserver;

import com.brareno.stubserver.Router.Raw;

import java.util.HashMap;
import java.util.Map;

final class Aldanex {

	/** access token -> whether its account is an adult's. */
	static final class State {
		final Map<String, Boolean> adults = new HashMap<>();

		State() {
			adults.put("aldanex-adult", true);
			adults.put("aldanex-minor", false);
		}
	}

	static State state(World w) {
		return w.part(State.class, State::new);
	}

	static void register(Router r) {
		r.raw("/Api/me", c -> {
			String token = c.str("access_token", "");
			Boolean adult = state(c.w).adults.get(token);
			return adult == null ? unknown() : new Raw(200, "application/json", "{\"id\":\"" + token + "\",\"isadult\":" + adult + "}");
		});
		r.raw("/Api/permission/cancel", c -> state(c.w).adults.remove(c.str("access_token", "")) == null ? unknown()
				: new Raw(200, "application/json", "{\"result\":\"OK\"}"));
	}

	private static Raw unknown() {
		return new Raw(401, "application/json", "{\"error\":\"invalid_token\"}");
	}
}
