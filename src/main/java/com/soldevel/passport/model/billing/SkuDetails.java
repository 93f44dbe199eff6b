package com.soldevel.passport.model.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store lists it. */
public class SkuDetails {
	private final JSONObject json;

	public SkuDetails(String json) throws JSONException {
		this.json = new JSONObject(json);
	}

	public String getSku() {
		return json.optString("productId");
	}

	public String getTitle() {
		return json.optString("title");
	}

	/** The price as the store shows it, e.g. "30.00". */
	public String getPrice() {
		return json.optString("price");
	}

	/** The price in whole currency units. */
	public int getAmount() {
		// Micros are millionths, and integer division drops the fraction: 30990000 micros gives
		// 30, not 30.99. A missing field gives 0.
		return (int) (json.optLong("price_amount_micros") / 1000000);
	}

	/** The currency code of the price. */
	public String getCur() {
		return json.optString("price_currency_code");
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
