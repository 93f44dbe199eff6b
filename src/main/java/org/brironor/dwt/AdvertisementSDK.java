package org.brironor.dwt;

import com.facebook.AppEventsLogger;
import com.millennialmedia.android.MMSDK;
import com.soldevel.and.txdy.uc.R;
import com.soldevel.passport.model.Advertise;

import net.jalnedor.appdriver.sdk.compress.AppDriverContext;
import net.jalnedor.appdriver.sdk.compress.TrackerThread;

/** The ad SDKs' starts that the engine asks for, on the game's activity. */
public class AdvertisementSDK {
	private static AdvertisementSDK instance = null;

	public static AdvertisementSDK getInstance() {
		if (instance == null)
			instance = new AdvertisementSDK();
		return instance;
	}

	public void InitSglFackbookAds() {
		// These calls use dwt.instance, so they work only after the game activity's onCreate.
		AppEventsLogger.activateApp(dwt.instance, dwt.instance.getString(R.string.facebook_app_id));
	}

	public void InitMMSdk() {
		MMSDK.initialize(dwt.instance);
	}

	/** The ad wall's id and key come from the passport server, asked with the game's app info. */
	public void InitSglTapjoySdk() {
		// App info comes first, because the ad wall's id and key are asked for with it.
		tianxiaSdk.appInfo(dwt.instance);
		Advertise.tapjoyOnCreate(dwt.instance);
	}

	/** Starts session tracking: the install and launch events, and the log session. */
	public void InitAppDriver() {
		// The context is started first; without appContext, TrackerUtil.isEnabled is false.
		AppDriverContext.start(dwt.instance);
		new TrackerThread(dwt.instance, dwt.getHandler(), 7, null).start();
	}
}
