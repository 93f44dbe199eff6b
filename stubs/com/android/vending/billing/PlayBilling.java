// Stand-in for Google Play's billing service (the Play Store app, not here). It sells the products
// added to its catalog; the purchase screen answers unpaid (answer()) unless the user pays (pay()).
// It signs nothing: a purchase's signature is empty. Register it as the binder of BIND_INTENT.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBilling extends IInAppBillingService.Stub {

	public static final Intent BIND_INTENT = new Intent("com.android.vending.billing.InAppBillingService.BIND")
			.setPackage("com.android.vending");
	static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

	private final Context context;
	private final Map<String, JSONObject> catalog = new ConcurrentHashMap<String, JSONObject>();
	private final Map<String, JSONObject> owned = new ConcurrentHashMap<String, JSONObject>();
	private String buyingSku;
	private String buyingPayload;
	private int orders;

	public PlayBilling(Context context) {
		this.context = context;
	}

	/** A product of the app's catalog, priced in currency units. */
	public void addProduct(String sku, String title, String price, long amountMicros, String currency)
			throws JSONException {
		catalog.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
				.put("price", price).put("price_amount_micros", amountMicros).put("price_currency_code", currency));
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only in-app products are supported here, so "subs" gets 3, unlike Play's version 3,
		// which also supports subscriptions.
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalog.containsKey(sku)) {
				details.add(catalog.get(sku).toString());
			}
		}
		Bundle out = new Bundle();
		out.putInt("RESPONSE_CODE", 0);
		out.putStringArrayList("DETAILS_LIST", details);
		return out;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle out = new Bundle();
		if (!catalog.containsKey(sku)) {
			out.putInt("RESPONSE_CODE", 4);
			return out;
		}
		if (owned.containsKey(sku)) {
			out.putInt("RESPONSE_CODE", 7);
			return out;
		}
		buyingSku = sku;
		buyingPayload = developerPayload;
		out.putInt("RESPONSE_CODE", 0);
		out.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
				new Intent(PURCHASE_ACTION).putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
		return out;
	}

	/** The purchase screen's answer when the user does not pay; the screen ends with RESULT_CANCELED. */
	public Intent answer() {
		return new Intent().putExtra("RESPONSE_CODE", 1);
	}

	/** The user pays for the product on the purchase screen: its answer, with RESULT_OK. */
	public synchronized Intent pay() throws JSONException {
		orders++;
		JSONObject purchase = new JSONObject().put("orderId", "GPA.0000-" + orders)
				.put("packageName", context.getPackageName()).put("productId", buyingSku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", buyingPayload).put("purchaseToken", "token-" + orders);
		owned.put(buyingSku, purchase);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		// Every owned purchase comes back in one page, whatever the type. The continuation token
		// is ignored and none is returned, where Play pages long lists.
		for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
			skus.add(e.getKey());
			data.add(e.getValue().toString());
			signatures.add("");
		}
		Bundle out = new Bundle();
		out.putInt("RESPONSE_CODE", 0);
		out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return out;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
			if (e.getValue().optString("purchaseToken").equals(purchaseToken)) {
				owned.remove(e.getKey());
				return 0;
			}
		}
		return 8;
	}
}
