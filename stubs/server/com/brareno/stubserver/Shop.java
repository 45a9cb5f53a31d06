/*
 * STAND-IN API server (test code), part of the stand-in for the platform's server: the product
 * catalogue (/product/...), game-currency accounts and purchases with them (/vaccount/...), the
 * inventory (/inapp/...), transactions (/gamepayauth...) and the non-consumable check.
 *
 * Prices: price_org is the price in the product's game currency (app_cash_id), price_vat the price
 * in money (KRW, VAT included) that pay gateways and stores charge. A game-currency product (vcash)
 * credits cash/point/mileage to its currency's account; one with pay_app_cash_id is bought with
 * that other currency (price_org of it).
 * Rules: a purchase takes cash first, then point, then mileage; 160 unknown or foreign account,
 * 152 product not sold in the account's currency, 157 too little, 164 negative amounts, 2001 no
 * such product, 2002 a non-consumable already owned (or bought twice at once). Every purchase is a
 * payment under its tid; one made with a gameAuth stays WAIT (incomplete) until
 * /gamepayauth/validate gets the same gameAuth (else 2003); 2006 unknown tid or buy.
 * Consuming uses up one of remain_count; an item at 0 leaves the inventory.
 *
 * Demo data (app 100): currencies 11 Gems, 12 Coins. Products 1001 Health Potion (consumable,
 * 50 Gems), 1002 Energy Drink (consumable, 3 uses, 20 Gems), 1003 Dragon Sword (non-consumable,
 * 300 Gems), 1004 Gold Shield (non-consumable, 800 Coins), 1005 Premium Pass (non-consumable,
 * 1000 Gems, in-app id demo.premium); game-currency products 2001 100 Gems, 2002 550 Gems
 * (500 cash + 50 point), 2003 1000 Coins (for 50 Gems). Accounts: Alice 501 Gems (500 cash,
 * 100 point, 20 mileage), 502 Coins (1000); Bob 503 Gems (30), 504 Coins (0); other members get
 * empty accounts when they first list them. Alice owns the Dragon Sword (pay 601, buy 602, tid
 * demo-tid-601) and a Health Potion (pay 603, buy 604, tid demo-tid-603, bought with gameAuth
 * ga-603 and still incomplete).
 */
package com.brareno.stubserver;

import static com.brareno.core.ErrorCode.*;

import com.brareno.stubserver.Router.ApiError;
import com.brareno.stubserver.Router.Call;
import com.brareno.stubserver.World.Member;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Shop {

	static final class Cash {
		long id, appId;
		String name, detail;
	}

	static final class Product {
		long id, appId, cashId, payCashId, price, money, useCount = 1, cash, point, mileage;
		boolean vcash, consumable;
		String name, category, detail, inappId;
	}

	static final class Account {
		long id, memberId, appId, cashId, cash, point, mileage, crtDt, updDt;
	}

	static final class Item {
		long buyId, payId, memberId, appId, productId, remain, time;
	}

	static final class Payment {
		long id, appId, memberId, productId, time, updDt;
		String tid, pg, currency, amount, status, gameAuth;
	}

	static final class History {
		long id, accountId, payId, time, cash, point, mileage;
		String reason;
	}

	static final class State {
		final Map<Long, Cash> currencies = new LinkedHashMap<>();
		final Map<Long, Product> products = new LinkedHashMap<>();
		final Map<Long, Account> accounts = new LinkedHashMap<>();
		final List<Item> items = new ArrayList<>();
		final List<Payment> payments = new ArrayList<>();
		final List<History> history = new ArrayList<>();
		long nextId = 70001;
	}

	static State state(World w) {
		return w.part(State.class, State::new);
	}

	/** Seeds the demo data into a new world. */
	static void seed(World w) {
		State s = state(w);
		cash(s, 11, "Gems", "Bought with money");
		cash(s, 12, "Coins", "Bought with Gems");
		product(s, 1001, "Health Potion", "potion", true, 11, 50, 1100, "demo.potion").detail = "Restores all health";
		Product drink = product(s, 1002, "Energy Drink", "potion", true, 11, 20, 550, "demo.drink");
		drink.useCount = 3;
		product(s, 1003, "Dragon Sword", "weapon", false, 11, 300, 5500, "demo.sword");
		product(s, 1004, "Gold Shield", "weapon", false, 12, 800, 3300, "demo.shield");
		product(s, 1005, "Premium Pass", "pass", false, 11, 1000, 11000, "demo.premium");
		Product p = product(s, 2001, "100 Gems", "gems", false, 11, 0, 1100, "demo.gems100");
		p.vcash = true;
		p.cash = 100;
		p = product(s, 2002, "550 Gems", "gems", false, 11, 0, 5500, "demo.gems550");
		p.vcash = true;
		p.cash = 500;
		p.point = 50;
		p = product(s, 2003, "1000 Coins", "coins", false, 12, 50, 0, "demo.coins1000");
		p.vcash = true;
		p.cash = 1000;
		p.payCashId = 11;
		account(w, 501, 1, 11, 500, 100, 20);
		account(w, 502, 1, 12, 1000, 0, 0);
		account(w, 503, 2, 11, 30, 0, 0);
		account(w, 504, 2, 12, 0, 0, 0);
		Member alice = w.members.get(1L);
		s.nextId = 601;
		deliver(w, alice, alice, s.products.get(1003L), 1, "demo-tid-601", "VCASH", "Gems", "300", null);
		deliver(w, alice, alice, s.products.get(1001L), 1, "demo-tid-603", "VCASH", "Gems", "50", "ga-603");
		s.nextId = 70001;
	}

	private static void cash(State s, long id, String name, String detail) {
		Cash c = new Cash();
		c.id = id;
		c.appId = 100;
		c.name = name;
		c.detail = detail;
		s.currencies.put(id, c);
	}

	private static Product product(State s, long id, String name, String category, boolean consumable, long cashId,
			long price, long money, String inappId) {
		Product p = new Product();
		p.id = id;
		p.appId = 100;
		p.name = name;
		p.category = category;
		p.detail = name + " for Demo Game";
		p.consumable = consumable;
		p.cashId = cashId;
		p.price = price;
		p.money = money;
		p.inappId = inappId;
		s.products.put(id, p);
		return p;
	}

	private static Account account(World w, long id, long memberId, long cashId, long cash, long point, long mileage) {
		State s = state(w);
		Account a = new Account();
		a.id = id;
		a.memberId = memberId;
		a.cashId = cashId;
		a.appId = s.currencies.get(cashId).appId;
		a.crtDt = a.updDt = w.now - 60 * World.DAY;
		s.accounts.put(id, a);
		if (cash + point + mileage > 0) {
			credit(w, a, cash, point, mileage, 0, "Welcome bonus");
		}
		return a;
	}

	static void register(Router r) {
		for (String type : new String[] { "app", "vcash" }) {
			boolean vcash = type.equals("vcash");
			r.api("/product/" + type + "/{app_id}", c -> products(c, vcash, null));
			r.api("/product/" + type + "/{app_id}/category/{product_category}",
					c -> products(c, vcash, c.need("product_category")));
			r.api("/product/" + type + "/{app_id}/{product_id}", c -> {
				Product p = product(c, c.lng("product_id"));
				if (p.vcash != vcash || p.appId != c.app().id) {
					throw new ApiError(API_ERR_NOT_EXIST_PRODUCT, "no product " + p.id);
				}
				return view(c.w, p, null);
			});
		}
		r.api("/pay/{productId}/purchasable_nonconsumable", c -> {
			Product p = product(c, c.lng("productId"));
			return p.consumable || !owns(c.w, c.me(), p);
		});

		r.api("/vaccount/{app_id}/accounts", Shop::listAccounts);
		r.api("/vaccount/{app_id}/register", Shop::listAccounts);
		r.api("/vaccount/{account_id}/use", c -> {
			Account a = myAccount(c, c.lng("account_id"));
			long cash = c.lng("cash", 0), point = c.lng("point", 0), mileage = c.lng("mileage", 0);
			if (cash < 0 || point < 0 || mileage < 0) {
				throw new ApiError(API_ERR_REQ_CASH_PRICE_LESS_THAN_ZERO, "negative amount");
			}
			if (a.cash < cash || a.point < point || a.mileage < mileage) {
				throw new ApiError(API_ERR_REQ_CASH_SHORTAGE, "not enough in account " + a.id);
			}
			credit(c.w, a, -cash, -point, -mileage, 0, c.str("reason", ""));
			return account(c.w, a);
		});
		r.api("/vaccount/{app_id}/account/{account_id}/history/{start}/{size}", c -> {
			Account a = myAccount(c, c.lng("account_id"));
			List<Object> list = new ArrayList<>();
			for (History h : state(c.w).history) {
				if (h.accountId == a.id) {
					list.add(0, World.o("cash_account_history_id", h.id, "account_id", a.id, "app_id", a.appId,
							"member_id", a.memberId, "cash", String.valueOf(h.cash), "point", String.valueOf(h.point),
							"mileage", String.valueOf(h.mileage), "reason", h.reason, "pay_id", h.payId, "product_pay_id", h.payId,
							"achievement_id", 0, "is_canceled", "N", "crt_dt", h.time, "upd_dt", h.time));
				}
			}
			return c.page(list);
		});
		r.api("/vaccount/{app_id}/account/{account_id}/products/{product_id}/checkout",
				c -> buyWithAccount(c, c.lng("account_id"), repeat(c, 1), tid(c), c.str("gameAuth")).get(0));
		r.api("/vaccount/{app_id}/account/{account_id}/products/{product_id}/checkouts", c -> {
			long amount = c.lng("amount");
			if (amount < 1) {
				throw new ApiError(API_ERR_REQUEST_VALIDATION, "amount below 1");
			}
			return buyWithAccount(c, c.lng("account_id"), repeat(c, amount), tid(c), c.str("gameAuth"));
		});
		r.api("/vaccount/{app_id}/{account_id}/transaction", c -> {
			List<Product> list = new ArrayList<>();
			for (String id : c.need("product_ids").split("\\|")) {
				if (!id.trim().isEmpty()) {
					list.add(product(c, Long.parseLong(id.trim())));
				}
			}
			return buyWithAccount(c, c.lng("account_id"), list, tid(c), c.str("gameAuth"));
		});
		r.api("/vaccount/vcash/{productId}/checkout", c -> {
			Member me = c.me(), to = c.has("toMemberId") ? c.member("toMemberId") : me;
			Product p = product(c, c.lng("productId"));
			if (!p.vcash || p.payCashId == 0) {
				throw new ApiError(API_ERR_NOT_EXIST_PRODUCT, "not sold for game currency: " + p.id);
			}
			Account a = accountOf(c.w, me, p.payCashId);
			String tid = tid(c);
			afford(a, p.price);
			long payId = deliver(c.w, me, to, p, 1, tid, "VCASH", cashName(c.w, a.cashId), String.valueOf(p.price), null);
			pay(c.w, a, p.price, "Purchase: " + p.name + (to == me ? "" : " for " + to.nickname), payId);
			return view(c.w, p, tid);
		});

		r.api("/inapp/{app_id}/purchases",
				c -> World.o("CONSUMABLE", inventory(c, "CONSUMABLE"), "NONCONSUMABLE", inventory(c, "NONCONSUMABLE")));
		r.api("/inapp/{app_id}/purchases/{product_pay_type}", c -> inventory(c, c.need("product_pay_type")));
		r.api("/inapp/{app_id}/transaction/{product_id}/{buy_id}/consume", c -> {
			Member me = c.me();
			State s = state(c.w);
			for (Item i : s.items) {
				if (i.memberId == me.id && i.buyId == c.lng("buy_id") && i.productId == c.lng("product_id")) {
					if (!s.products.get(i.productId).consumable) {
						throw new ApiError(API_ERR_REQUEST_VALIDATION, "not consumable: " + i.productId);
					}
					i.remain--;
					if (i.remain <= 0) {
						s.items.remove(i);
					}
					return log(c.w, i);
				}
			}
			throw new ApiError(API_ERR_TRANSACTION_NOT_EXIST, "no such purchase");
		});
		r.api("/inapp/{app_id}/transactions", c -> payments(c, false));
		r.api("/gamepayauth", c -> payments(c, true));
		r.api("/gamepayauth/inquiry", c -> payment(c.w, byTid(c).get(0)));
		r.api("/gamepayauth/validate", c -> {
			List<Payment> list = byTid(c);
			for (Payment p : list) {
				if (p.gameAuth != null && !p.gameAuth.equals(c.str("gameAuth"))) {
					throw new ApiError(API_ERR_MOBILE_GAMEAUTH, "gameAuth does not match");
				}
			}
			for (Payment p : list) {
				p.status = "COMPLETE";
				p.updDt = System.currentTimeMillis();
			}
			return true;
		});
	}

	// ---- catalogue ----

	static Product product(Call c, long id) {
		Product p = state(c.w).products.get(id);
		if (p == null) {
			throw new ApiError(API_ERR_NOT_EXIST_PRODUCT, "no product " + id);
		}
		return p;
	}

	private static List<Object> products(Call c, boolean vcash, String category) {
		long app = c.app().id;
		List<Object> list = new ArrayList<>();
		for (Product p : state(c.w).products.values()) {
			if (p.appId == app && p.vcash == vcash && (category == null || category.equals(p.category))) {
				list.add(view(c.w, p, null));
			}
		}
		return list;
	}

	/** AppProduct or VaProduct (ProductBase keys and the subclass's). */
	static Map<String, Object> view(World w, Product p, String tid) {
		String price = String.valueOf(p.price), money = String.valueOf(p.money);
		Map<String, Object> v = World.o("product_id", p.id, "app_id", p.appId, "app_cash_id", p.cashId,
				"product_name", p.name, "product_category", p.category, "product_detail", p.detail, "inapp_id", p.inappId,
				"currency", "KRW", "price_org", price, "price_vat", money, "std_price_org", price, "std_price_vat", money,
				"sale_price_org", price, "sale_price_vat", money, "pay_type", p.vcash ? "VCASH" : life(p),
				"use_type", p.vcash ? null : "COUNT", "display_yn", "Y", "bo_display_yn", "Y", "on_sale", "Y",
				"sale_start_dt", w.now - 90 * World.DAY, "sale_end_dt", null, "crt_dt", w.now - 90 * World.DAY,
				"upd_dt", w.now - 90 * World.DAY, "transaction_id", tid);
		if (p.vcash) {
			v.putAll(World.o("cash", String.valueOf(p.cash), "point", String.valueOf(p.point), "mileage",
					String.valueOf(p.mileage), "pay_app_cash_id", p.payCashId));
		} else {
			v.putAll(World.o("use_count", p.useCount, "use_period", 0));
		}
		return v;
	}

	static String life(Product p) {
		return p.consumable ? "CONSUMABLE" : "NONCONSUMABLE";
	}

	// ---- accounts ----

	static String cashName(World w, long cashId) {
		return state(w).currencies.get(cashId).name;
	}

	/** The member's account in a currency, made empty when missing. */
	static Account accountOf(World w, Member m, long cashId) {
		State s = state(w);
		for (Account a : s.accounts.values()) {
			if (a.memberId == m.id && a.cashId == cashId) {
				return a;
			}
		}
		return account(w, s.nextId++, m.id, cashId, 0, 0, 0);
	}

	private static Object listAccounts(Call c) {
		Member me = c.me();
		long app = c.app().id;
		List<Object> list = new ArrayList<>();
		for (Cash x : new ArrayList<>(state(c.w).currencies.values())) {
			if (x.appId == app) {
				list.add(account(c.w, accountOf(c.w, me, x.id)));
			}
		}
		return list;
	}

	private static Account myAccount(Call c, long id) {
		Account a = state(c.w).accounts.get(id);
		if (a == null || a.memberId != c.me().id) {
			throw new ApiError(API_ERR_REQ_CASH_ACCOUNT_NOT_EXIST, "no account " + id);
		}
		return a;
	}

	static Map<String, Object> account(World w, Account a) {
		Cash x = state(w).currencies.get(a.cashId);
		return World.o("account_id", a.id, "app_id", a.appId, "member_id", a.memberId, "app_cash_id", a.cashId,
				"type", "GAME", "amt_total", String.valueOf(a.cash + a.point + a.mileage), "amt_cash", String.valueOf(a.cash),
				"amt_point", String.valueOf(a.point), "amt_mileage", String.valueOf(a.mileage), "app_cash_name", x.name,
				"app_cash_detail", x.detail, "crt_dt", a.crtDt, "upd_dt", a.updDt);
	}

	/** Adds (or with negative amounts takes) to an account and writes its history. */
	static void credit(World w, Account a, long cash, long point, long mileage, long payId, String reason) {
		State s = state(w);
		a.cash += cash;
		a.point += point;
		a.mileage += mileage;
		History h = new History();
		h.id = s.history.size() + 1;
		h.accountId = a.id;
		h.payId = payId;
		h.time = a.updDt = Math.max(System.currentTimeMillis(), a.updDt);
		h.cash = cash;
		h.point = point;
		h.mileage = mileage;
		h.reason = reason;
		s.history.add(h);
	}

	/** 157 when the account holds less than the price. */
	static void afford(Account a, long price) {
		if (price > a.cash + a.point + a.mileage) {
			throw new ApiError(API_ERR_REQ_CASH_SHORTAGE, "not enough in account " + a.id);
		}
	}

	/** Takes a price: cash first, then point, then mileage. */
	static void pay(World w, Account a, long price, String reason, long payId) {
		afford(a, price);
		long cash = Math.min(price, a.cash), point = Math.min(price - cash, a.point);
		credit(w, a, -cash, -point, -(price - cash - point), payId, reason);
	}

	private static List<Product> repeat(Call c, long n) {
		Product p = product(c, c.lng("product_id"));
		List<Product> list = new ArrayList<>();
		for (long i = 0; i < n; i++) {
			list.add(p);
		}
		return list;
	}

	/** Buys in-app products with a game-currency account, all or none. */
	private static List<Map<String, Object>> buyWithAccount(Call c, long accountId, List<Product> products, String tid,
			String gameAuth) {
		Member me = c.me();
		Account a = myAccount(c, accountId);
		long total = 0;
		Set<Long> once = new HashSet<>();
		for (Product p : products) {
			if (p.vcash || p.appId != a.appId) {
				throw new ApiError(API_ERR_NOT_EXIST_PRODUCT, "no in-app product " + p.id + " in app " + a.appId);
			}
			if (p.cashId != a.cashId) {
				throw new ApiError(API_ERR_REQ_CASH_NOT_EXISTS, p.name + " is not sold for " + cashName(c.w, a.cashId));
			}
			if (!p.consumable && (owns(c.w, me, p) || !once.add(p.id))) {
				throw new ApiError(API_ERR_ALREADY_HAVE_PRODUCT, "already have " + p.name);
			}
			total += p.price;
		}
		afford(a, total);
		List<Map<String, Object>> logs = new ArrayList<>();
		for (Product p : products) {
			int before = state(c.w).items.size();
			pay(c.w, a, p.price, "Purchase: " + p.name,
					deliver(c.w, me, me, p, 1, tid, "VCASH", cashName(c.w, a.cashId), String.valueOf(p.price), gameAuth));
			logs.add(log(c.w, state(c.w).items.get(before)));
		}
		return logs;
	}

	// ---- inventory and payments ----

	static boolean owns(World w, Member m, Product p) {
		for (Item i : state(w).items) {
			if (i.memberId == m.id && i.productId == p.id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records a payment by buyer and hands the product to "to": count items into the inventory,
	 * or the game currency into the account. Returns the payment id.
	 */
	static long deliver(World w, Member buyer, Member to, Product p, int count, String tid, String pg, String currency,
			String amount, String gameAuth) {
		State s = state(w);
		long now = System.currentTimeMillis();
		Payment pay = new Payment();
		pay.id = s.nextId++;
		pay.appId = p.appId;
		pay.memberId = buyer.id;
		pay.productId = p.id;
		pay.tid = tid;
		pay.pg = pg;
		pay.currency = currency;
		pay.amount = amount;
		pay.gameAuth = gameAuth == null || gameAuth.isEmpty() ? null : gameAuth;
		pay.status = pay.gameAuth == null ? "COMPLETE" : "WAIT";
		pay.time = pay.updDt = now;
		s.payments.add(pay);
		if (p.vcash) {
			credit(w, accountOf(w, to, p.cashId), p.cash, p.point, p.mileage, pay.id, "Bought: " + p.name);
		}
		for (int n = 0; !p.vcash && n < count; n++) {
			Item i = new Item();
			i.buyId = s.nextId++;
			i.payId = pay.id;
			i.memberId = to.id;
			i.appId = p.appId;
			i.productId = p.id;
			i.remain = p.useCount;
			i.time = now;
			s.items.add(i);
		}
		return pay.id;
	}

	/** PurchaseResultLog. */
	static Map<String, Object> log(World w, Item i) {
		return World.o("buy_id", i.buyId, "pay_id", i.payId, "app_id", i.appId, "member_id", i.memberId, "product_id",
				i.productId, "product", view(w, state(w).products.get(i.productId), null), "remain_count", i.remain,
				"start_dt", i.time, "end_dt", null, "crt_dt", i.time, "upd_dt", i.time);
	}

	private static List<Object> inventory(Call c, String life) {
		if (!life.equals("CONSUMABLE") && !life.equals("NONCONSUMABLE")) {
			throw new ApiError(API_ERR_REQUEST_VALIDATION, "no product pay type " + life);
		}
		Member me = c.me();
		long app = c.app().id;
		State s = state(c.w);
		List<Object> list = new ArrayList<>();
		for (Item i : s.items) {
			if (i.memberId == me.id && i.appId == app && life(s.products.get(i.productId)).equals(life)) {
				list.add(log(c.w, i));
			}
		}
		return list;
	}

	/** Payment. */
	static Map<String, Object> payment(World w, Payment p) {
		return World.o("pay_id", p.id, "app_id", p.appId, "member_id", p.memberId, "product_id", p.productId, "pg_code",
				p.pg, "pg_transaction_id", p.tid, "pay_currency", p.currency, "pay_amount", p.amount, "pay_status", p.status,
				"failover_count", 0, "crt_dt", p.time, "upd_dt", p.updDt);
	}

	/** The caller's payments in the app, newest first (only the incomplete ones when asked). */
	private static List<Object> payments(Call c, boolean incomplete) {
		Member me = c.me();
		long app = c.app().id;
		List<Object> list = new ArrayList<>();
		for (Payment p : state(c.w).payments) {
			if (p.memberId == me.id && p.appId == app && (!incomplete || p.status.equals("WAIT"))) {
				list.add(0, payment(c.w, p));
			}
		}
		return list;
	}

	static List<Payment> byTid(Call c) {
		Member me = c.me();
		String tid = c.need("tid");
		List<Payment> list = new ArrayList<>();
		for (Payment p : state(c.w).payments) {
			if (p.memberId == me.id && p.tid.equals(tid)) {
				list.add(p);
			}
		}
		if (list.isEmpty()) {
			throw new ApiError(API_ERR_TRANSACTION_NOT_EXIST, "no transaction " + tid);
		}
		return list;
	}

	/** The request's tid, else a new one. */
	static String tid(Call c) {
		return c.has("tid") ? c.str("tid") : "tid-" + state(c.w).nextId++;
	}
}
