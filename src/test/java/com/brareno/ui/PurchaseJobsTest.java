package com.brareno.ui;

import static com.brareno.test.TestSupport.login;
import static com.brareno.ui.Await.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.ErrorCode;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.Outcome;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Payment;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.ProductLifeType;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;
import com.brareno.stubserver.Pay;
import com.brareno.stubserver.StubServer;
import com.brareno.test.TestSupport;
import com.brareno.ui.billing.googleplay.BillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shop jobs through the PP interface, logged in as Alice. Demo world (app 100): products 1001
 * Health Potion and 1002 Energy Drink (consumable), 1003 Dragon Sword, 1004 Gold Shield and 1005
 * Premium Pass; game-currency products 2001, 2002 (Gems) and 2003 (Coins, for 50 Gems). Alice's
 * accounts: 501 Gems (500 cash, 100 point, 20 mileage), 502 Coins (1000); she owns the sword
 * (buy 602) and a potion (buy 604, tid demo-tid-603, gameAuth ga-603, incomplete).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

	private PP pp;
	/** Product ids and codes that reached onPurchaseFail (Google Play). */
	private final List<String> failed = new ArrayList<>();

	@Before
	public void setUp() {
		// initSdk reseeds the world before login, so every balance below starts from the seeded
		// figures.
		pp = TestSupport.initSdk(null);
		login("alice@example.com", "alice123");
	}

	/**
	 * Joins product ids with commas in list order, so one string comparison checks both membership
	 * and order.
	 */
	private static String ids(List<? extends ProductBase> list) {
		List<String> ids = new ArrayList<>();
		for (ProductBase p : list) {
			ids.add(String.valueOf(p.getProductId()));
		}
		return String.join(",", ids);
	}

	/**
	 * Produces one id:name entry per log, so a purchase of several units shows one entry per unit;
	 * an empty list gives the empty string.
	 */
	private static String bought(List<PurchaseResultLog> logs) {
		List<String> ids = new ArrayList<>();
		for (PurchaseResultLog l : logs) {
			ids.add(l.getProductId() + ":" + l.getProduct().getProductName());
		}
		return String.join(",", ids);
	}

	/** cash/point/mileage of the account. */
	private String balance(long accountId) {
		// Fetches every account on each call. Returns null when the id is absent, so the
		// assertEquals that follows fails instead of throwing.
		for (VaAccount a : Await.<List<VaAccount>>ok(cb -> pp.listAccounts(cb))) {
			if (a.getAccountId() == accountId) {
				return a.getAmtCash() + "/" + a.getAmtPoint() + "/" + a.getAmtMileage();
			}
		}
		return null;
	}

	// ---- catalogue ----

	@Test
	public void listProducts() {
		List<AppProduct> list = ok(cb -> pp.listProducts(cb));
		assertEquals("1001,1002,1003,1004,1005", ids(list));
		// getPriceVat returns a String, hence the comparison with a string.
		assertEquals("1100", list.get(0).getPriceVat());
	}

	@Test
	public void listProductsByCategory() {
		assertEquals("1003,1004", ids(Await.<List<AppProduct>>ok(cb -> pp.listProductsByCategory("weapon", cb))));
	}

	@Test
	public void getProduct() {
		AppProduct p = ok(cb -> pp.getProduct(1003, cb));
		assertEquals("Dragon Sword", p.getProductName());
		// Game-currency product 2001 is not an app product, so getProduct rejects it with
		// NOT_EXIST_PRODUCT.
		Await.<AppProduct>fails(ErrorCode.API_ERR_NOT_EXIST_PRODUCT, cb -> pp.getProduct(2001, cb));
	}

	@Test
	public void listGameCurrencyProducts() {
		List<VaProduct> list = ok(cb -> pp.listGameCurrencyProducts(cb));
		assertEquals("2001,2002,2003", ids(list));
		assertEquals("500", list.get(1).getCash());
	}

	@Test
	public void listGameCurrencyProductsByCategory() {
		List<VaProduct> list = ok(cb -> pp.listGameCurrencyProductsByCategory("coins", cb));
		assertEquals("2003", ids(list));
		assertEquals(11, list.get(0).getPayAppCashId());
	}

	@Test
	public void getGameCurrencyProduct() {
		assertEquals("100", Await.<VaProduct>ok(cb -> pp.getGameCurrencyProduct(2001, cb)).getCash());
	}

	@Test
	public void firstPurchaseOfNonconsumable() {
		// false means a purchase of 1003 is already on record; 1004 has none yet.
		assertFalse(Await.<Boolean>ok(cb -> pp.firstPurchaseOfNonconsumable(1003, cb)));
		assertTrue(Await.<Boolean>ok(cb -> pp.firstPurchaseOfNonconsumable(1004, cb)));
	}

	// ---- game currency ----

	@Test
	public void listAccounts() {
		assertEquals("500/100/20", balance(501));
		assertEquals("1000/0/0", balance(502));
	}

	@Test
	public void deductAccount() {
		// Worked example: 500 cash and 100 point, minus 10 and 5, leave 490/95. The second call
		// asks for 21 of the 20 mileage, so it fails with CASH_SHORTAGE.
		VaAccount a = ok(cb -> pp.deductAccount(501, 10, 5, 0, "Revive", cb));
		assertEquals("490/95", a.getAmtCash() + "/" + a.getAmtPoint());
		Await.<VaAccount>fails(ErrorCode.API_ERR_REQ_CASH_SHORTAGE, cb -> pp.deductAccount(501, 0, 0, 21, "Too much", cb));
	}

	@Test
	public void listGameCurrencyProductTransactions() {
		Await.<VaAccount>ok(cb -> pp.deductAccount(501, 10, 0, 0, "Revive", cb));
		PagingList<VaChargeHistory> h = ok(cb -> pp.listGameCurrencyProductTransactions(501, new PagingParam(0L, 10L), cb));
		assertEquals("Revive", h.getList().get(0).getReason());
		assertEquals("-10", h.getList().get(0).getCash());
		// The new deduction comes first, with its reason and -10 cash. The total of 2 includes one
		// record that was already in the seeded world.
		assertEquals(2, h.getTotal());
	}

	@Test
	public void purchaseGameCurrencyProduct() {
		// Buying 2003 moves value between the two accounts: 501 drops from 500 to 450 cash, and
		// 502 rises from 1000 to 2000.
		assertEquals(2003, Await.<VaProduct>ok(cb -> pp.purchaseGameCurrencyProduct(cb, 2003, 0)).getProductId());
		assertEquals("450/100/20", balance(501));
		assertEquals("2000/0/0", balance(502));
	}

	@Test
	public void purchaseProductsSingleIdOne() {
		// One Health Potion takes 50 cash from account 501: 500 becomes 450.
		assertEquals("1001:Health Potion", bought(Await.<List<PurchaseResultLog>>ok(cb -> pp.purchaseProductsSingleId(501, 1001, 1, null, cb))));
		assertEquals("450/100/20", balance(501));
	}

	@Test
	public void purchaseProductsSingleIdSeveral() {
		// Three Energy Drinks take 60 in all (500 to 440), so each costs 20. One log is returned
		// per unit, and the first reports a remain count of 3.
		List<PurchaseResultLog> logs = ok(cb -> pp.purchaseProductsSingleId(501, 1002, 3, "auth-3", cb));
		assertEquals("1002:Energy Drink,1002:Energy Drink,1002:Energy Drink", bought(logs));
		assertEquals(3, logs.get(0).getRemainCount());
		assertEquals("440/100/20", balance(501));
	}

	@Test
	public void purchaseProductsMultiId() {
		// One potion (50) plus one drink (20) takes 70: 500 becomes 430.
		List<PurchaseResultLog> logs = ok(cb -> pp.purchaseProductsMultiId(501, new long[] { 1001, 1002 }, null, cb));
		assertEquals("1001:Health Potion,1002:Energy Drink", bought(logs));
		assertEquals("430/100/20", balance(501));
	}

	@Test
	public void purchaseTakesPointAndMileageAfterCashAndFailsWhenTooLittle() {
		// Trace: deducting 450 leaves 50/100/20. Three drinks cost 60, so the 50 cash goes first
		// and then 10 point, giving 0/90/20. Six more would cost 120 against the 110 left, so that
		// purchase fails and nothing is charged.
		Await.<VaAccount>ok(cb -> pp.deductAccount(501, 450, 0, 0, "Spend", cb));
		Await.<List<PurchaseResultLog>>ok(cb -> pp.purchaseProductsSingleId(501, 1002, 3, "auth-3", cb));
		assertEquals("0/90/20", balance(501));
		Await.<List<PurchaseResultLog>>fails(ErrorCode.API_ERR_REQ_CASH_SHORTAGE, cb -> pp.purchaseProductsSingleId(501, 1002, 6, "auth-6", cb));
		assertEquals("0/90/20", balance(501));
	}

	@Test
	public void nonconsumableBoughtOnceIsNotPurchasableAgain() {
		// The Gold Shield costs account 502 800, so 1000 becomes 200. A second purchase is refused
		// with ALREADY_HAVE_PRODUCT and leaves the balance at 200.
		Await.<List<PurchaseResultLog>>ok(cb -> pp.purchaseProductsSingleId(502, 1004, 1, null, cb));
		assertFalse(Await.<Boolean>ok(cb -> pp.firstPurchaseOfNonconsumable(1004, cb)));
		Await.<List<PurchaseResultLog>>fails(ErrorCode.API_ERR_ALREADY_HAVE_PRODUCT, cb -> pp.purchaseProductsSingleId(502, 1004, 1, null, cb));
		assertEquals("200/0/0", balance(502));
	}

	// ---- inventory and transactions ----

	@Test
	public void listInventoryItems() {
		// Inventory is keyed by the life type's name as a string.
		Map<String, List<PurchaseResultLog>> items = ok(cb -> pp.listInventoryItems(cb));
		assertEquals("1001:Health Potion", bought(items.get("CONSUMABLE")));
		assertEquals("1003:Dragon Sword", bought(items.get("NONCONSUMABLE")));
	}

	@Test
	public void listInventoryItemsByType() {
		Await.<List<PurchaseResultLog>>ok(cb -> pp.purchaseProductsSingleId(501, 1002, 1, null, cb));
		// The new drink appears after the seeded potion.
		assertEquals("1001:Health Potion,1002:Energy Drink",
				bought(Await.<List<PurchaseResultLog>>ok(cb -> pp.listInventoryItemsByType(ProductLifeType.CONSUMABLE, cb))));
	}

	@Test
	public void consumeProductRemovesItem() {
		// Consuming the seeded potion by its buy 604 leaves 0 remaining and an empty consumable
		// list. Consuming it again fails with TRANSACTION_NOT_EXIST.
		PurchaseResultLog log = ok(cb -> pp.consumeProduct(1001, 604, cb));
		assertEquals(0, log.getRemainCount());
		assertEquals("Health Potion", log.getProduct().getProductName());
		assertEquals("", bought(Await.<List<PurchaseResultLog>>ok(cb -> pp.listInventoryItemsByType(ProductLifeType.CONSUMABLE, cb))));
		Await.<PurchaseResultLog>fails(ErrorCode.API_ERR_TRANSACTION_NOT_EXIST, cb -> pp.consumeProduct(1001, 604, cb));
	}

	@Test
	public void listTransactions() {
		Await.<List<PurchaseResultLog>>ok(cb -> pp.purchaseProductsSingleId(501, 1002, 1, null, cb));
		List<Payment> list = ok(cb -> pp.listTransactions(cb));
		// One purchase plus the seeded payments gives three. The new one sits at index 0, and
		// demo-tid-601 is last.
		assertEquals(3, list.size());
		assertEquals(1002, list.get(0).getProductId());
		assertEquals("demo-tid-601", list.get(2).getPgTransactionId());
	}

	@Test
	public void getTransaction() {
		Payment p = ok(cb -> pp.getTransaction(cb, "demo-tid-603"));
		assertEquals(1001, p.getProductId());
		// The seeded incomplete potion buy still reports WAIT.
		assertEquals("WAIT", p.getPayStatus());
	}

	@Test
	public void listIncompleteTransactions() {
		Outcome<List<PurchaseResultLog>> bought = new Outcome<>();
		// The call returns the new transaction id right away. bought.get() waits for the callback,
		// so the listing below already sees the purchase.
		String tid = pp.purchaseProductsSingleId(501, 1002, 1, "auth-1", bought);
		bought.get();
		List<String> tids = new ArrayList<>();
		for (Payment p : Await.<List<Payment>>ok(cb -> pp.listIncompleteTransactions(cb))) {
			tids.add(p.getPgTransactionId());
		}
		// The new purchase, made with a game auth, is listed as incomplete ahead of the seeded
		// one.
		assertEquals(tid + ",demo-tid-603", String.join(",", tids));
	}

	@Test
	public void completeTransaction() {
		// A wrong game auth fails with MOBILE_GAMEAUTH. The matching ga-603 then completes the
		// transaction and leaves no incomplete ones.
		Await.<Boolean>fails(ErrorCode.API_ERR_MOBILE_GAMEAUTH, cb -> pp.completeTransaction(cb, "demo-tid-603", "wrong"));
		assertTrue(Await.<Boolean>ok(cb -> pp.completeTransaction(cb, "demo-tid-603", "ga-603")));
		assertEquals(0, Await.<List<Payment>>ok(cb -> pp.listIncompleteTransactions(cb)).size());
	}

	// ---- T store ----

	@Test
	public void registerProductOfTstore() {
		Await.<AppProduct>fails(ErrorCode.API_ERR_INVALID_RECEIPT, cb -> pp.registerProductOfTstore(cb, "T-APP", "1005", "pay-1", "tid-1"));
		Pay.billing(StubServer.world()).tstoreReceipts.add("pay-1");
		assertEquals("Premium Pass", Await.<AppProduct>ok(cb -> pp.registerProductOfTstore(cb, "T-APP", "1005", "pay-1", "tid-1")).getProductName());
		// Once registered, 1005 counts as already bought.
		assertFalse(Await.<Boolean>ok(cb -> pp.firstPurchaseOfNonconsumable(1005, cb)));
	}

	@Test
	public void registerGameCurrencyProductOfTstore() {
		Pay.billing(StubServer.world()).tstoreReceipts.add("pay-2");
		// 100 Gems add 100 cash to 501, so 500 becomes 600. Reusing receipt pay-2 with a new tid
		// fails with DUP_RECEIPT.
		assertEquals("100 Gems", Await.<VaProduct>ok(cb -> pp.registerGameCurrencyProductOfTstore(cb, "T-APP", "2001", "pay-2", "tid-2", 0)).getProductName());
		assertEquals("600/100/20", balance(501));
		Await.<VaProduct>fails(ErrorCode.API_ERR_DUP_RECEIPT, cb -> pp.registerGameCurrencyProductOfTstore(cb, "T-APP", "2001", "pay-2", "tid-3", 0));
	}

	// ---- Google Play ----

	/** The SDK again, for Google Play, with Alice logged in and purchases initialised; the game's screen. */
	private Activity googlePlay() {
		PPConfig.OptionalConfig opt = new PPConfig.OptionalConfig();
		opt.pg = PPConfig.PG.GOOGLEPLAY;
		// Replaces the SDK from setUp with one using the GOOGLEPLAY gateway and a delegate that
		// records failures in failed. The member is logged in again after this init, before
		// initializePurchase.
		pp = TestSupport.init(TestSupport.config(opt), new PPDelegateImpl() {
			@Override
			public void onPurchaseFail(String productId, long time, Throwable e) {
				failed.add(productId + ":" + (e instanceof ApiFailException ? ((ApiFailException) e).resultCode : e));
			}
		});
		login("alice@example.com", "alice123");
		pp.initializePurchase(Map.<String, Object>of("involve_server", true));
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the billing service that the SDK started, as Android would; no Market app binds here. */
	private void runBillingService() {
		// Makes the Market billing bind action unbindable. It then builds the service from the
		// intent the SDK started, delivers one start command, and idles until the main looper and
		// the AsyncTask pool are quiet.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
		Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(BillingService.class, svc).create().startCommand(0, 1);
		TestSupport.idle();
	}

	@Test
	public void restoreCompletedPurchasesEndsUnpaid() {
		pp.restoreCompletedPurchases(googlePlay());
		runBillingService();
		// The restore reaches onPurchaseFail with a null product id and PAY_GOOGLE_NOT_SUPPORTED.
		assertEquals("[null:API_ERR_PAY_GOOGLE_NOT_SUPPORTED]", failed.toString());
	}
}
