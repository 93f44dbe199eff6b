// Part of the engine stand-in: takes the native method of NativeInterFace.
package standin.engine;

import org.brironor.common.NativeInterFace;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeInterFace.class)
public class ShadowNativeInterFace {
	@Implementation
	protected static void PushLuaEvent(int command, String param) {
		Engine.receive("PushLuaEvent", command, param);
	}
}
