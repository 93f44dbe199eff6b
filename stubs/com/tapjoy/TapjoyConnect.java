// Stand-in for the Tapjoy SDK (an ad service, not available here). It connects with any app id and
// key, keeps the user's points (earn() is the user completing offers), shows the offer wall as an
// activity of the action OFFERS_ACTION, and spends points while the balance allows.
package com.tapjoy;

import android.content.Context;
import android.content.Intent;

import java.util.Hashtable;

public class TapjoyConnect {

	public static final String OFFERS_ACTION = "com.tapjoy.OFFERS";
	private static TapjoyConnect instance;

	private final Context context;
	public final String appId;
	private int points;
	private TapjoyViewNotifier viewNotifier;

	private TapjoyConnect(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
		// Any non-empty id and key connect here and flags are ignored, unlike Tapjoy, which uses
		// the flags and checks the key with its servers.
		if (appId == null || appId.isEmpty() || secretKey == null || secretKey.isEmpty()) {
			notifier.connectFail();
			return;
		}
		instance = new TapjoyConnect(context, appId);
		notifier.connectSuccess();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
		viewNotifier = notifier;
	}

	/** The user earns points on the offer wall. */
	public synchronized void earn(int earned) {
		points += earned;
	}

	public void showOffers(TapjoyOffersNotifier notifier) {
		if (viewNotifier != null) {
			viewNotifier.viewWillOpen(0);
		}
		context.startActivity(new Intent(OFFERS_ACTION).putExtra("app_id", appId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		if (viewNotifier != null) {
			viewNotifier.viewDidOpen(0);
		}
		notifier.getOffersResponse();
	}

	public synchronized void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints("points", points);
	}

	public synchronized void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount > points) {
			notifier.getSpendPointsResponseFailed("Balance too low");
			return;
		}
		points -= amount;
		notifier.getSpendPointsResponse("points", points);
	}
}
