// Stand-in for the Tapjoy SDK (an ad service, not available here).
package com.tapjoy;

public interface TapjoyOffersNotifier {
	void getOffersResponse();

	void getOffersResponseFailed(String error);
}
