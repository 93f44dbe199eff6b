// Stand-in for the push SDK's service (a push service, not available here): started by the action
// ServiceManagers.PUSH_ACTION, it runs for the device id that the game stores in the preferences
// "DemoPushService" under "deviceID", and says so in the log.
package org.androidpushinfo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class PushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String deviceId = getSharedPreferences("DemoPushService", MODE_PRIVATE).getString("deviceID", null);
		Log.i("PushService", "started for device " + deviceId);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
