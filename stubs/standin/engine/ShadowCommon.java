// Part of the engine stand-in: takes the native methods of common.
package standin.engine;

import org.brironor.common.common;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric these static calls on common run here instead, passing only their name and
 * arguments to Engine.receive.
 */
@Implements(common.class)
public class ShadowCommon {
	@Implementation
	protected static void nativeReceiveAndroidId(String androidId) {
		Engine.receive("nativeReceiveAndroidId", androidId);
	}

	@Implementation
	protected static void nativeReceiveMac(String mac) {
		Engine.receive("nativeReceiveMac", mac);
	}

	@Implementation
	protected static void nativeReceiveTelephone(String phone) {
		Engine.receive("nativeReceiveTelephone", phone);
	}

	@Implementation
	protected static void nativeReceiveIMEI(String imei) {
		Engine.receive("nativeReceiveIMEI", imei);
	}

	@Implementation
	protected static void nativeReceiveDeviceName(String name) {
		Engine.receive("nativeReceiveDeviceName", name);
	}

	@Implementation
	protected static void sdCardExist(String path) {
		Engine.receive("sdCardExist", path);
	}

	@Implementation
	protected static void CallGooglePlayGardeBack() {
		Engine.receive("CallGooglePlayGardeBack");
	}

	@Implementation
	protected static void ExitGame() {
		Engine.receive("ExitGame");
	}
}
