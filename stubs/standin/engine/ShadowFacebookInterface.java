// Part of the engine stand-in: takes the native methods of facebookinterface.
package standin.engine;

import org.brironor.common.facebookinterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadowed calls skip facebookinterface's own body and only forward their name and arguments to
 * Engine.receive.
 */
@Implements(facebookinterface.class)
public class ShadowFacebookInterface {
	@Implementation
	protected static void FaceBookShareResult(String flag) {
		Engine.receive("FaceBookShareResult", flag);
	}

	@Implementation
	protected static void FaceBookLoginFail() {
		Engine.receive("FaceBookLoginFail");
	}

	@Implementation
	protected static void FaceBookLoginSuccess(String userId, String email) {
		Engine.receive("FaceBookLoginSuccess", userId, email);
	}

	@Implementation
	protected static void FaceBookAskFriendSuccess(String friendIds) {
		Engine.receive("FaceBookAskFriendSuccess", friendIds);
	}
}
