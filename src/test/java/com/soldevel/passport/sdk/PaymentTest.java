/*
 * Drives the SDK's payment flows end to end: the product inventory screen, Google Play purchases,
 * the web pay page and the Tapjoy ad wall. Each test starts signed in through a Facebook id, with
 * a billing service bound for the Play intent that sells two TWD products. Tests start screens
 * from the intents the SDK launched and answer purchase screens through onActivityResult. They
 * then check what reached the server's orders, the pay delegate's event list, toasts and the
 * shared click guard. Because work finishes on background threads, results are awaited by pumping
 * the main looper.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.vending.billing.PlayBilling;
import com.soldevel.passport.PassportTestBase;
import com.soldevel.passport.model.CometOptions;
import com.soldevel.passport.model.CometPreferences;
import com.soldevel.passport.model.InventoryActivity;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.WebViewActivity;
import com.soldevel.passport.model.billing.SkuDetails;
import com.tapjoy.TapjoyConnect;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends PassportTestBase {

	/**
	 * Each delegate callback appends a line here, so a test can assert both the order of the
	 * callbacks and their arguments.
	 */
	private final List<String> events = new ArrayList<String>();
	private final SDKTxwyPassport.PayDelegete payDelegate = new SDKTxwyPassport.PayDelegete() {
		public void txwyDidBindAdExchange(String transactionId, Number reward, String itemCode, Number itemCount) {
			events.add("exchange " + transactionId + " " + reward);
		}

		public void txwyWillPay(String transactionId, Number pay, String itemCode, Number itemCount) {
			events.add("will " + transactionId + " " + pay + " " + itemCode);
		}

		public void txwyDidPay(String transactionId, Number reward, String itemCode, Number itemCount) {
			events.add("did " + transactionId + " " + reward + " " + itemCode);
		}
	};
	private PlayBilling billing;

	@Before
	public void signedInWithPlay() throws Exception {
		// Registers app 141714 with an ad-wall id and key, and with third-party pay at level 3. A
		// pay call at level 5 therefore shows the other-pay button, and one at level 1 hides it.
		server.app("141714", "k").put("adwall_id", "tj1").put("adwall_key", "tjkey").put("third_pay", 1)
				.put("third_pay_level", 3);
		SDKTxwyPassport.setAppInfo(game, "141714", "k", "f1");
		SDKTxwyPassportEx.signInWithFacebookID(game, "fb1");
		// Sign-in finishes on a background thread. Until the model holds a uid, pay calls would
		// run without a passport.
		await(() -> PassportHelper.model(game).m_uid.length() > 0);
		billing = new PlayBilling(RuntimeEnvironment.getApplication());
		billing.addProduct("txwy60", "60 Gold (Game)", "30.00", 30000000, "TWD");
		billing.addProduct("txwy600", "600 Gold (Game)", "290.50", 290500000, "TWD");
		// Any bind to the Play billing intent now reaches this billing object. A later test swaps
		// in null to simulate a device without the service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				PlayBilling.BIND_INTENT, new ComponentName("com.android.vending", "Billing"), billing);
	}

	private InventoryActivity inventory(int level) throws Exception {
		// Pays with the given level. The SDK answers by starting the inventory screen for a
		// result, and that intent is used to build the screen.
		SDKTxwyPassport.pay(game, "s1", 100, 30.0, "mark1", level, payDelegate);
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		final InventoryActivity screen = Robolectric.buildActivity(InventoryActivity.class, intent).setup().get();
		// The product list is filled asynchronously once the store has answered, so the adapter is
		// null until then.
		await(() -> list(screen).getAdapter() != null);
		return screen;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(a.getResources().getIdentifier("center_list", "id", a.getPackageName()));
	}

	private static View view(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	private static InventoryActivity.ChargeBean row(InventoryActivity screen, int i) {
		// Adapter position 0 holds no product, so product i sits at i + 1. That is why two
		// products give a count of 3.
		return (InventoryActivity.ChargeBean) list(screen).getAdapter().getItem(i + 1);
	}

	private void buy(InventoryActivity screen, int i) {
		// The adapter builds a fresh row view for the product, and its pay button is clicked as
		// the user would click it.
		View item = list(screen).getAdapter().getView(i + 1, null, list(screen));
		item.findViewById(screen.getResources().getIdentifier("pay_btn_id", "id", screen.getPackageName())).performClick();
	}

	private Intent awaitPurchaseScreen(final Activity screen) throws Exception {
		// The purchase screen is started after the store is asked for the product, so its intent
		// shows up only after some background work.
		await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	@Test
	public void inventoryListsTheStoresProductsAndTheButtonsInitDataAllows() throws Exception {
		// Of the four entries, the empty one and the unknown sku are dropped. Only the two skus
		// the store sells become rows.
		PassportHelper.model(game).m_products = "txwy60,,txwy600,nosuch";
		InventoryActivity screen = inventory(5);
		assertEquals(3, list(screen).getAdapter().getCount());
		// The title 60 Gold (Game) is shown without its bracketed part. The price 30.00 shows as
		// 30, while 290.50 keeps its decimals and gives 290 as a whole-number price.
		assertEquals("60 Gold ", row(screen, 0).mGet);
		assertEquals("30", row(screen, 0).mPay);
		assertEquals("290.50", row(screen, 1).mPay);
		assertEquals(290, row(screen, 1).mPrice);
		assertEquals(View.VISIBLE, view(screen, "other_pay_id").getVisibility());
		// Waits for the ad-wall setup to settle, shown either by its button or by the ad-wall id
		// stored in the model.
		await(() -> view(screen, "topjoy_offer_btn").getVisibility() == View.VISIBLE
				|| !PassportHelper.model(game).m_tapjoy_appid.isEmpty());

		// other pay: the web pay page
		view(screen, "other_pay_id").performClick();
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertTrue(web.getStringExtra("url").startsWith("http://pay.partner-tw.example/pay/?appid=141714"));
	}

	@Test
	public void payWithProductsListsThoseGivenAndALowLevelHidesOtherPay() throws Exception {
		SDKTxwyPassport.payWithProducts(game, "txwy600", "s1", "m", 1, payDelegate);
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		final InventoryActivity screen = Robolectric.buildActivity(InventoryActivity.class, intent).setup().get();
		await(() -> list(screen).getAdapter() != null);
		assertEquals(2, list(screen).getAdapter().getCount());
		assertEquals("txwy600", row(screen, 0).mTag);
		assertEquals(View.INVISIBLE, view(screen, "other_pay_id").getVisibility());
	}

	@Test
	public void buyingARowOrdersAndTheStoresUnsignedPurchaseIsRefused() throws Exception {
		PassportHelper.model(game).m_products = "txwy60";
		InventoryActivity screen = inventory(5);
		buy(screen, 0);
		// The second click comes within the click guard and is ignored, so the server sees one
		// order and only one purchase screen starts.
		buy(screen, 0);
		awaitPurchaseScreen(screen);
		assertEquals(1, server.orders.size());
		assertTrue(shadowOf(screen).peekNextStartedActivityForResult() == null);
		// The request code 141714 matches the app id. The purchase the store returns is unsigned,
		// so it must be refused with error 02 rather than credited.
		screen.onActivityResult(141714, Activity.RESULT_OK, billing.pay());
		await(() -> "Payment failed (02).".equals(ShadowToast.getTextOfLatestToast()));
		// Only the will callback fired. Its transaction-id slot holds the sku and its item-code
		// slot holds the currency, so the line reads txwy60 30 TWD.
		assertEquals(Arrays.asList("will txwy60 30 TWD"), events);
		assertEquals(0, InventoryActivity.lastClick);
		assertFalse(server.orders.get("ORD1").has("paid"));
		// No Google Play receipt was sent to the server, and the order stays unpaid.
		assertTrue(server.requests.stream().noneMatch(r -> r.startsWith("/pay/googleplay")));
		assertEquals(1, TDGAVirtualCurrency.charges.size());
		// The charge request was still recorded once for analytics, with the order id, product
		// title, price and currency.
		assertTrue(TDGAVirtualCurrency.charges.get(0).startsWith("request {\"orderid\":\"ORD1\"} 60 Gold (Game) 30.0 TWD"));
	}

	@Test
	public void anOwnedUnsignedPurchaseIsNotCredited() throws Exception {
		PassportHelper.model(game).m_products = "txwy60";
		InventoryActivity screen = inventory(5);
		buy(screen, 0);
		awaitPurchaseScreen(screen);
		screen.onActivityResult(141714, Activity.RESULT_OK, billing.pay());
		await(() -> "Payment failed (02).".equals(ShadowToast.getTextOfLatestToast()));

		// the store keeps the purchase owned; the next purchase leaves it out and the store refuses a second one
		ShadowToast.reset();
		// The earlier purchase is still owned by the store, so the new order leaves it out and the
		// store refuses to sell the same sku twice.
		SDKTxwyPassportEx.googlePay(screen, "s1", "txwy60", "m", payDelegate);
		await(() -> "Payment failed (02).".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.requests.stream().noneMatch(r -> r.startsWith("/pay/googleplay")));
		assertFalse(server.orders.get("ORD1").has("paid"));
		assertTrue(events.stream().noneMatch(e -> e.startsWith("did")));
	}

	@Test
	public void cancelAndFailuresReachTheUserAndFreeTheClickGuard() throws Exception {
		PassportHelper.model(game).m_products = "txwy60";
		InventoryActivity screen = inventory(5);
		buy(screen, 0);
		awaitPurchaseScreen(screen);
		// The guard is set while a purchase screen is open and must return to 0 on every outcome,
		// or later clicks would be ignored.
		assertTrue(InventoryActivity.lastClick > 0);
		// A cancel frees the guard right away, without toast or server call. Only the earlier will
		// callback stays in the events.
		screen.onActivityResult(141714, Activity.RESULT_CANCELED, billing.answer());
		assertEquals(0, InventoryActivity.lastClick);
		assertTrue(events.size() == 1 && events.get(0).startsWith("will"));

		// the purchase screen ends with an error of the store (02)
		buy(screen, 0);
		awaitPurchaseScreen(screen);
		// RESULT_OK paired with a store answer that reports an error still counts as a failure
		// with code 02.
		screen.onActivityResult(141714, Activity.RESULT_OK, billing.answer());
		await(() -> "Payment failed (02).".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, InventoryActivity.lastClick);

		// without a billing service setup fails (01)
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				PlayBilling.BIND_INTENT, new ComponentName("com.android.vending", "Billing"), null);
		ShadowToast.reset();
		// With no service to bind, setup fails before any purchase and the user sees code 01.
		SDKTxwyPassportEx.googlePay(screen, "s1", "txwy600", "m", payDelegate);
		await(() -> "Payment failed (01).".equals(ShadowToast.getTextOfLatestToast()));
		SDKTxwyPassportEx.googleInventory(screen, "s1", Arrays.asList("txwy60"), "m", new SDKTxwyPassportEx.InventoryDelegete() {
			public void txwyDidInventory(List<SkuDetails> list) {
				events.add("listed");
			}

			public void txwyDidInventory() {
				events.add("no inventory");
			}
		});
		// The inventory query cannot list products without the service, so the no-argument
		// callback fires instead of the list one.
		await(() -> events.contains("no inventory"));
	}

	@Test
	public void webPayPageEndsInDidPayOrOpensTheInventory() throws Exception {
		// enable_iab is static and reset() does not clear it, so the finally block restores it for
		// the tests that follow.
		CometOptions.enable_iab = false;
		try {
			SDKTxwyPassport.buy(game, "s1", "mark1", 1, payDelegate);
		} finally {
			CometOptions.enable_iab = true;
		}
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertTrue(intent.getStringExtra("url").contains("/pay/?appid=141714"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView view = (WebView) view(page, "webView");
		// the pay page keeps the order; it is unpaid until the user pays, then it calls back
		assertEquals(null, browserPost(intent.getStringExtra("url"), ""));
		assertEquals("mark1", server.orders.get("ORD1").getString("mark"));
		// An unpaid order posted again still gives no callback. Only after server.paid does the
		// page redirect to the comet scheme.
		assertEquals(null, browserPost("http://pay.partner-tw.example/pay/", "orderid=ORD1"));
		server.paid("ORD1");
		String callback = browserPost("http://pay.partner-tw.example/pay/", "orderid=ORD1");
		assertEquals("comet://sdk_payment_callback?orderid=ORD1", callback);
		// The web client intercepts the comet callback URL, calls txwyDidPay and finishes the
		// page.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback);
		// The web path passes an empty transaction id and item code and a reward of 0, which gives
		// did, two spaces and 0.
		assertEquals(Arrays.asList("did  0 "), events);
		assertTrue(page.isFinishing());

		page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		view = (WebView) view(page, "webView");
		// The Google Play link on the pay page reopens the inventory screen with the same server
		// id and mark as the original buy.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "comet://sdk_googleplay_payment");
		Intent inv = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(InventoryActivity.class.getName(), inv.getComponent().getClassName());
		assertEquals("s1", inv.getStringExtra("svrId"));
		assertEquals("mark1", inv.getStringExtra("mark"));
	}

	@Test
	public void tapjoyAdWallConnectsShowsOffersAndExchangesPoints() throws Exception {
		PassportHelper.model(game).m_products = "txwy60";
		// the ad wall's id and key saved by an earlier run
		PassportHelper.model(game).m_tapjoy_appid = "tj1";
		PassportHelper.model(game).m_tapjoy_appkey = "tjkey";
		final InventoryActivity screen = inventory(5);
		// The ad wall connects in the background once the screen sees a stored id and key.
		await(() -> TapjoyConnect.getTapjoyConnectInstance() != null);
		assertEquals("tj1", TapjoyConnect.getTapjoyConnectInstance().appId);
		screen.onTapjoyOfferClick(null);
		assertEquals(TapjoyConnect.OFFERS_ACTION, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		// Credits 40 points on the ad wall. The exchange click turns them into an order, ORD1, and
		// the delegate gets its id and the 40 points.
		TapjoyConnect.getTapjoyConnectInstance().earn(40);
		screen.onTapjoyOfferAdExchangClick(null);
		await(() -> events.size() == 1);
		assertEquals("exchange ORD1 40", events.get(0));
		// Paytype 54 marks the order as an ad-wall exchange.
		assertEquals("54", server.orders.get("ORD1").getString("paytype"));
		// reset() left appActivity null, and preferences are read through it, so it is set before
		// the saved ad order is checked.
		CometOptions.appActivity = game;
		// After a completed exchange no pending ad order remains saved.
		assertEquals("", CometPreferences.getAdOrder());
	}
}
