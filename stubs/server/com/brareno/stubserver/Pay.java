/*
 * STAND-IN API server (test code), part of the stand-in for the platform's server: paying with
 * money - stored pay info (/pay/...), Google Play (/market/...), T store (/tstore/...), MOP, the
 * China gateways (/tenpay, /yeepay, /alipay) and the PAYGATE (card) and MOBILI (phone bill) web
 * pay pages, whose script answers through the app's "brareno" JavaScript bridge
 * (setData("code=API_OK&product_id=..."), or code=ERR_<ErrorCode name>; brareno://close closes).
 *
 * The billing services behind them (card gateway, carriers, stores, China gateways) are not
 * rebuilt: Billing stands in for them and answers unpaid - a charge is declined (/pay and /mop
 * answer false, the pages ERR_API_ERR_MOBILE_PAY, Yeepay r1_code 2), T store knows no receipt
 * (260) and no Google Play key signs purchase data (260). Only test code may set Billing to paid.
 * Then what was paid is delivered as in Shop, under the request's tid. 261 a receipt used twice,
 * 3000 no (or invalid) stored pay info, 110 wrong password, 2001/2002 as in Shop.
 *
 * Demo data: Alice has stored pay info (EXIST), Carol's is INVALID, the others have none.
 */
package com.brareno.stubserver;

import static com.brareno.core.ErrorCode.*;

import com.brareno.stubserver.Router.ApiError;
import com.brareno.stubserver.Router.Call;
import com.brareno.stubserver.Router.Raw;
import com.brareno.stubserver.Shop.Product;
import com.brareno.stubserver.World.Member;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Pay {

	/** The billing services' side. Unpaid by default; test code alone may change that. */
	public static final class Billing {
		/** Cards, phone bills, MOP and the China gateways are charged when true. */
		public boolean paid;
		/** T store receipts (payId or T store tid) that T store confirms. */
		public final Set<String> tstoreReceipts = new HashSet<>();
		/** Google Play's key for the apps' purchase data (SHA1withRSA). */
		public PublicKey googleKey;
		final Set<String> usedReceipts = new HashSet<>();
		/** member id -> stored pay info state (EXIST, INVALID). */
		final Map<Long, String> payInfo = new HashMap<>();
		/** Google developer payload -> {member id, product id} and its tid. */
		final Map<String, long[]> payloads = new HashMap<>();
		final Map<String, String> payloadTids = new HashMap<>();
		/** Yeepay order id -> {member id, product id}, and {tid, gameAuth, card amount, card type}. */
		final Map<String, long[]> orders = new HashMap<>();
		final Map<String, String[]> orderInfo = new HashMap<>();
	}

	public static Billing billing(World w) {
		return w.part(Billing.class, Billing::new);
	}

	static void seed(World w) {
		billing(w).payInfo.put(1L, "EXIST");
		billing(w).payInfo.put(3L, "INVALID");
	}

	static void register(Router r) {
		r.api("/pay/payinfo", c -> {
			Member me = c.me();
			String pg = c.str("pay_type", "PAYGATE");
			return World.o("member", c.w.memberView(me, c.session().appId), "result", billing(c.w).payInfo.get(me.id),
					"pay_type", pg, "pay_status", "READY", "quota_member", "N", "quota_app", "N", "quota_pay_type",
					World.o(pg, "N"), "quota_type", World.o(), "game_auth", null, "product_id", 0, "transaction_id", null,
					"app_name", null, "to_member_id", 0, "payment_request_fingerprint", null);
		});
		r.api("/pay/{product_type}/{product_id}", c -> {
			Member me = c.me();
			Product p = sellable(c, c.need("product_type"), c.lng("product_id"));
			if (!"EXIST".equals(billing(c.w).payInfo.get(me.id))) {
				throw new ApiError(API_ERR_NOT_EXIST_MEMBER_PAY_INFO, "no valid pay info");
			}
			if (!c.str("passwd", "").equals(me.passwd)) {
				throw new ApiError(API_ERR_AUTH_MEMBER, "wrong password");
			}
			return charge(c, p, "PAYGATE");
		});
		r.api("/pay/finalize", c -> !Shop.byTid(c).isEmpty());
		r.api("/mop/{product_type}/{product_id}/checkout", c -> {
			c.need("trxId");
			return charge(c, sellable(c, c.need("product_type"), c.lng("product_id")), "MOP");
		});

		r.api("/market/sid/{storeId}/payload", c -> {
			Member me = c.me();
			Product p = byInappId(c, c.need("storeId"));
			notOwned(c, me, p);
			String payload = "payload-" + Shop.state(c.w).nextId++;
			billing(c.w).payloads.put(payload, new long[] { me.id, p.id });
			billing(c.w).payloadTids.put(payload, c.str("tid"));
			return World.o("inapp_id", p.inappId, "payload", payload);
		});
		r.api("/market/verify", Pay::marketVerify);

		r.api("/tstore/verify/{productType}/{productId}", c -> tstore(c, c.need("productType"), c.need("productId"), c.need("payId")));
		r.api("/tstore/verify2/{productType}/{productId}", c -> tstore(c, c.need("productType"), c.need("productId"), c.need("tid")));
		r.api("/tstore/sid/{storeProductId}/verify", c -> {
			Product p = byInappId(c, c.need("storeProductId"));
			return tstore(c, p.vcash ? "vcash" : "app", String.valueOf(p.id), c.need("tid"));
		});

		r.api("/tenpay/{product_type}/{product_id}/token", c -> {
			c.me();
			sellable(c, c.need("product_type"), c.lng("product_id"));
			return "tenpay-" + c.need("tid");
		});
		r.api("/alipay/{productType}/{productId}/orderinfo", c -> {
			c.me();
			Product p = sellable(c, c.need("productType"), c.lng("productId"));
			return "partner=\"demo\"&out_trade_no=\"" + Shop.tid(c) + "\"&subject=\"" + p.name + "\"&total_fee=\"" + p.money + "\"";
		});
		r.api("/yeepay/{productType}/{productId}/checkout", c -> {
			Member me = c.me();
			Product p = sellable(c, c.need("productType"), c.lng("productId"));
			if (!c.need("pa8_cardNo").matches("\\d{8,20}") || !c.need("pa9_cardPwd").matches("\\d{4,20}")
					|| c.lng("pa7_cardAmt") < p.money) {
				throw new ApiError(API_ERR_REQUEST_VALIDATION, "bad card or amount");
			}
			notOwned(c, me, p);
			String order = "yeepay-" + Shop.state(c.w).nextId++;
			billing(c.w).orders.put(order, new long[] { me.id, p.id });
			billing(c.w).orderInfo.put(order, new String[] { Shop.tid(c), c.str("gameAuth"), c.str("pa7_cardAmt"), c.str("pd_FrpId") });
			return order;
		});
		r.api("/yeepay/{productType}/{payId}/verify", c -> {
			Member me = c.me();
			Billing b = billing(c.w);
			String order = c.need("payId");
			long[] o = b.orders.get(order);
			if (o == null || o[0] != me.id) {
				throw new ApiError(API_ERR_TRANSACTION_NOT_EXIST, "no order " + order);
			}
			String[] info = b.orderInfo.get(order);
			Product p = Shop.state(c.w).products.get(o[1]);
			if (b.paid && b.usedReceipts.add("YEEPAY:" + order)) {
				Shop.deliver(c.w, me, me, p, 1, info[0], "YEEPAY", "CNY", String.valueOf(p.money), info[1]);
			}
			boolean done = b.usedReceipts.contains("YEEPAY:" + order);
			return World.o("r1_code", done ? 1 : 2, "p3_amt", String.valueOf(p.money), "p4_frpid", info[3], "p5_cardno",
					null, "p6_confirmamount", done ? info[2] : "0", "p7_realamount", done ? String.valueOf(p.money) : "0",
					"p8_cardstatus", done ? "0" : "7", "pb_balanceamt", null, "pc_balanceact", null, "statusmsg",
					done ? "success" : "card declined");
		});

		for (String pg : new String[] { "paygate/{product_type}", "mbill/{app_id}/product", "mcash/{app_id}/product" }) {
			String path = Router.PREFIX + "/" + pg + "/{product_id}/pay";
			r.raw(path, c -> webPay(c, false));
			r.raw(path + "/result", c -> webPay(c, true));
		}
	}

	/** A product of the session's app of the given type (app or vcash); else 2001. */
	private static Product sellable(Call c, String type, long id) {
		Product p = Shop.product(c, id);
		if (p.vcash != type.equals("vcash") || (!type.equals("app") && !p.vcash) || p.appId != c.session().appId) {
			throw new ApiError(API_ERR_NOT_EXIST_PRODUCT, "no " + type + " product " + id);
		}
		return p;
	}

	private static Product byInappId(Call c, String inappId) {
		World.Session s = c.session();
		for (Product p : Shop.state(c.w).products.values()) {
			if (inappId.equals(p.inappId) && (s == null || p.appId == s.appId)) {
				return p;
			}
		}
		throw new ApiError(API_ERR_NOT_EXIST_PRODUCT, "no product " + inappId);
	}

	private static void notOwned(Call c, Member m, Product p) {
		if (!p.consumable && !p.vcash && Shop.owns(c.w, m, p)) {
			throw new ApiError(API_ERR_ALREADY_HAVE_PRODUCT, "already have " + p.name);
		}
	}

	/** The recipient: toMemberId for game currency, else the caller. */
	private static Member recipient(Call c, Product p) {
		return p.vcash && c.lng("toMemberId", 0) > 0 ? c.member("toMemberId") : c.me();
	}

	/** Charges the billing service for p; false when it declines (unpaid). */
	private static boolean charge(Call c, Product p, String pg) {
		Member me = c.me(), to = recipient(c, p);
		notOwned(c, to, p);
		if (!billing(c.w).paid) {
			return false;
		}
		Shop.deliver(c.w, me, to, p, 1, Shop.tid(c), pg, "KRW", String.valueOf(p.money), c.str("gameAuth"));
		return true;
	}

	private static Object tstore(Call c, String type, String productId, String receipt) {
		Member me = c.me();
		Product p;
		try {
			p = sellable(c, type, Long.parseLong(productId));
		} catch (NumberFormatException e) {
			throw new ApiError(API_ERR_NOT_EXIST_PRODUCT, "no product " + productId);
		}
		Member to = recipient(c, p);
		Billing b = billing(c.w);
		if (!b.tstoreReceipts.contains(receipt)) {
			throw new ApiError(API_ERR_INVALID_RECEIPT, "T store does not know receipt " + receipt);
		}
		notOwned(c, to, p);
		if (!b.usedReceipts.add("TSTORE:" + receipt)) {
			throw new ApiError(API_ERR_DUP_RECEIPT, "receipt used already");
		}
		String tid = Shop.tid(c);
		Shop.deliver(c.w, me, to, p, 1, tid, "TSTORE", "KRW", String.valueOf(p.money), c.str("gameAuth"));
		return Shop.view(c.w, p, tid);
	}

	/** POST /market/verify: purchase data signed by Google Play; delivers each purchased order once. */
	private static Object marketVerify(Call c) throws Exception {
		Member me = c.me();
		Billing b = billing(c.w);
		String data = c.need("signedData");
		Signature sig = Signature.getInstance("SHA1withRSA");
		boolean ok = false;
		if (b.googleKey != null) {
			sig.initVerify(b.googleKey);
			sig.update(data.getBytes(StandardCharsets.UTF_8));
			try {
				ok = sig.verify(Base64.getMimeDecoder().decode(c.need("signature")));
			} catch (IllegalArgumentException | java.security.SignatureException e) {
				ok = false;
			}
		}
		if (!ok) {
			throw new ApiError(API_ERR_INVALID_RECEIPT, "purchase data not signed by Google Play");
		}
		JsonObject auths = c.has("gameAuths") ? JsonParser.parseString(c.str("gameAuths")).getAsJsonObject() : new JsonObject();
		List<Object> out = new ArrayList<>();
		for (JsonElement e : JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("orders")) {
			JsonObject o = e.getAsJsonObject();
			String noti = text(o, "notificationId"), payload = text(o, "developerPayload");
			if (o.get("purchaseState").getAsInt() != 0 || !b.usedReceipts.add("GOOGLE:" + text(o, "orderId") + ":" + noti)) {
				continue;
			}
			Product p = byInappId(c, o.get("productId").getAsString());
			long[] issued = payload == null ? null : b.payloads.get(payload);
			if (payload != null && (issued == null || issued[0] != me.id || issued[1] != p.id)) {
				throw new ApiError(API_ERR_INVALID_RECEIPT, "payload not issued for this purchase");
			}
			String tid = issued == null ? noti : b.payloadTids.get(payload);
			String auth = noti != null && auths.has(noti) ? auths.get(noti).getAsString() : null;
			Shop.deliver(c.w, me, me, p, 1, tid == null ? Shop.tid(c) : tid, "GOOGLEPLAY", "KRW", String.valueOf(p.money), auth);
			out.add(World.o("notification_id", noti, "product_id", p.inappId, "result", true, "time",
					o.get("purchaseTime").getAsLong()));
		}
		return out;
	}

	private static String text(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
	}

	// ---- web pay pages ----

	/** The entry page (a form in PGIOForm) or, posted from it, the result page. */
	private static Object webPay(Call c, boolean result) {
		boolean card = c.path.contains("/paygate/");
		String type = card ? c.need("product_type") : c.path.contains("/mbill/") ? "app" : "vcash";
		try {
			Member me = c.me();
			Product p = sellable(c, type, c.lng("product_id"));
			Member to = recipient(c, p);
			notOwned(c, to, p);
			if (!result) {
				return entryPage(c, card, p);
			}
			boolean valid = card ? c.str("card_no", "").matches("\\d{12,19}") && c.str("card_exp", "").matches("\\d{4}")
					: c.str("phone_no", "").matches("01\\d{8,9}");
			if (!valid) {
				return answer(c, false, "ERR_" + API_ERR_REQUEST_VALIDATION.name(),
						card ? "Please check the card number and expiry date." : "Please check the phone number.");
			}
			if (!billing(c.w).paid) {
				return answer(c, false, "ERR_" + API_ERR_MOBILE_PAY.name(),
						card ? "The card payment was declined." : "The carrier declined the payment.");
			}
			String tid = Shop.tid(c);
			Shop.deliver(c.w, me, to, p, 1, tid, card ? "PAYGATE" : "MOBILI", "KRW", String.valueOf(p.money), c.str("gameAuth"));
			if (card) {
				billing(c.w).payInfo.put(me.id, "EXIST");
			}
			StringBuilder data = new StringBuilder("API_OK");
			Shop.view(c.w, p, tid).forEach((k, v) -> {
				if (v != null && !k.endsWith("_dt") && !k.equals("pay_app_cash_id")) {
					data.append('&').append(k.equals("transaction_id") ? "tid" : k).append('=').append(enc(String.valueOf(v)));
				}
			});
			if (p.vcash) {
				data.append("&payAppCashId=").append(p.payCashId);
			}
			return answer(c, true, data.toString(), "Thank you for your purchase.");
		} catch (ApiError e) {
			return answer(c, e.code == API_ERR_ALREADY_HAVE_PRODUCT, "ERR_" + e.code.name(), e.getMessage());
		}
	}

	private static Raw entryPage(Call c, boolean card, Product p) {
		StringBuilder hidden = new StringBuilder();
		for (String k : new String[] { "access_token", "tid", "gameAuth", "toMemberId", "lang", "is_second_service", "urlScheme" }) {
			if (c.has(k)) {
				hidden.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(c.str(k))).append("\">");
			}
		}
		String fields = card
				? "<p>Card number <input name=\"card_no\" inputmode=\"numeric\"></p><p>Expiry (MMYY) <input name=\"card_exp\" inputmode=\"numeric\"></p>"
				: "<p>Carrier <select name=\"carrier\"><option>SKT</option><option>KT</option><option>LGU+</option></select></p>"
						+ "<p>Phone number <input name=\"phone_no\" inputmode=\"numeric\"></p>";
		String script = "<script>" + (card ? "var paygate = true; " : "") + "var eula_agree = false;"
				+ " function doTransaction(f) { if (!eula_agree) { alert('Please agree to the payment terms.'); return; } f.submit(); }</script>";
		String body = "<p>" + esc(p.name) + ": " + p.money + " KRW</p><form name=\"PGIOForm\" method=\"post\" action=\"" + c.path
				+ "/result#result\">" + hidden + fields + "<p><label><input type=\"checkbox\" onclick=\"eula_agree = this.checked\">"
				+ " I agree to the payment terms</label></p><p><button type=\"button\" onclick=\"doTransaction(document.PGIOForm)\">Pay</button>"
				+ " <a href=\"brareno://close\">Cancel</a></p></form>";
		return html(Web.page(card ? "Card payment" : "Phone bill payment", body).replace("</head>", script + "</head>"));
	}

	/** A page that hands the result to the app's bridge; close = the app closes at once, else on Close. */
	private static Raw answer(Call c, boolean close, String code, String message) {
		String script = "<script>if (typeof(brareno) != 'undefined') { brareno.setData(" + close + ", \"code=" + code
				+ "\"); }</script>";
		return html(Web.page("Payment", "<p>" + esc(message) + "</p><p><a href=\"brareno://close\">Close</a></p>" + script));
	}

	private static Raw html(String page) {
		return new Raw(200, "text/html; charset=utf-8", page);
	}

	private static String enc(String v) {
		return URLEncoder.encode(v, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
