// Part of the engine stand-in: takes the native methods of GoogleplayBilling.
package standin.engine;

import org.brironor.common.GoogleplayBilling;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadowed calls skip GoogleplayBilling's own body and only forward their name and arguments to
 * Engine.receive.
 */
@Implements(GoogleplayBilling.class)
public class ShadowGoogleplayBilling {
	@Implementation
	protected static void nativeGooglePlayInitResult(String state) {
		Engine.receive("nativeGooglePlayInitResult", state);
	}

	@Implementation
	protected static void nativeGooglePlayPayResult(String state, String orderId, String productId, String payload,
			String signature, String data) {
		Engine.receive("nativeGooglePlayPayResult", state, orderId, productId, payload, signature, data);
	}

	@Implementation
	protected static void nativeGooglePlayConsumeOver() {
		Engine.receive("nativeGooglePlayConsumeOver");
	}
}
