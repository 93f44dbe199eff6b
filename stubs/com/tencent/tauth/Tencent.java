// Stand-in for the Tencent QQ SDK (a sign-in service, not available here). The QQ app that its
// login needs is not on this machine, so login answers as the SDK does without it: an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return false;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ is not installed", "app " + appId));
		return -1;
	}

	public void logout(Context context) {
	}
}
