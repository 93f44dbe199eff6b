/*
 * Wraps one store purchase. The raw JSON is parsed once in the constructor, each getter reads one
 * field from the parsed object, and the raw text and signature are kept exactly as given.
 */
package com.soldevel.passport.model.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it, with the store's signature of its JSON. */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		// Malformed JSON throws here, so no Purchase exists without a parsed object.
		this.json = new JSONObject(originalJson);
	}

	public String getSku() {
		// optString gives an empty string, not null, when the key is absent, which holds for every
		// field getter here.
		return json.optString("productId");
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	public String getToken() {
		return json.optString("purchaseToken");
	}

	public String getSignature() {
		return signature;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	@Override
	public String toString() {
		return "Purchase:" + originalJson;
	}
}
