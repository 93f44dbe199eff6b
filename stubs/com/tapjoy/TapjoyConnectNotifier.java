// Stand-in for the Tapjoy SDK (an ad service, not available here).
package com.tapjoy;

public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
