package org.brironor.dwt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import net.jalnedor.appdriver.server.TrackingServer;

import org.brironor.common.NativeInterFace;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PassportServer;

/**
 * Starts the game: dwt under Robolectric with the stand-ins of the servers, then the engine's
 * start-up commands (the Facebook, Millennial Media and AppDriver inits). The engine's stand-in
 * prints each call it receives. Run it with: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		PassportServer.start().app("141714", "YOUR_APP_KEY");
		TrackingServer.start();
		Robolectric.buildActivity(dwt.class).setup();
		for (String code : new String[] { "100", "102", "104" }) {
			// "null" is what the engine sends for a command with no values.
			NativeInterFace.CallAndroidFunction(code, "null");
		}
		// Idles the main looper 20 times, 50 ms apart (about 1 s), so posted work and server
		// replies run before the test ends.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
