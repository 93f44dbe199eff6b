/*
 * Holds store product details and owned purchases in package-visible maps keyed by SKU, both
 * keeping insertion order; the getters return null for an SKU that is not present.
 */
package com.soldevel.passport.model.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The products queried and the purchases owned. */
public class Inventory {
	final Map<String, SkuDetails> skuMap = new LinkedHashMap<String, SkuDetails>();
	final Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	/**
	 * Returns a copy in the order the purchases were added, so changing the list leaves the map
	 * untouched.
	 */
	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchaseMap.keySet());
	}
}
