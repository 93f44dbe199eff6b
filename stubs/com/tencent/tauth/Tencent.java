// Stand-in for the Tencent QQ SDK (a sign-in service, not available here). Login answers with the
// QQ account signed in on the device (deviceOpenid): its openid. With none, which is the default and
// only a test's own call changes, it answers as the SDK does without the QQ app: an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	/** The openid of the QQ account signed in on the device, or null. */
	public static volatile String deviceOpenid;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Always false here, unlike the QQ SDK, which checks its saved session.
	 */
	public boolean isSessionValid() {
		return false;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		String openid = deviceOpenid;
		if (openid != null) {
			try {
				listener.onComplete(new JSONObject().put("openid", openid));
				return 0;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		listener.onError(new UiError(-1, "QQ is not installed", "app " + appId));
		return -1;
	}

	public void logout(Context context) {
	}
}
