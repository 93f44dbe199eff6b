// Stand-in for TalkingData's game analytics (an analytics service, not available here): it keeps
// the charges it hears of, in order.
package com.tendcloud.tenddata;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TDGAVirtualCurrency {

	/** "request orderId iapId amount currency" and "success orderId" lines. */
	public static final List<String> charges = new CopyOnWriteArrayList<String>();

	/**
	 * virtualCurrencyAmount is dropped here, unlike TalkingData, which reports it.
	 */
	public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
			double virtualCurrencyAmount, String paymentType) {
		charges.add("request " + orderId + " " + iapId + " " + currencyAmount + " " + currencyType + " " + paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		charges.add("success " + orderId);
	}
}
