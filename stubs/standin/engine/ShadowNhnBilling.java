// Part of the engine stand-in: takes the native method of nhnBilling.
package standin.engine;

import org.brironor.common.nhnBilling;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(nhnBilling.class)
public class ShadowNhnBilling extends ShadowActivity {
	@Implementation
	protected static void nhnBillingRes(String res, String signature) {
		Engine.receive("nhnBillingRes", res, signature);
	}
}
