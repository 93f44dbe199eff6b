// Stand-in for Facebook SDK 3's AppEventsLogger (an ad measurement service, not reachable here): it logs the events.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	private final String applicationId;

	private AppEventsLogger(String applicationId) {
		this.applicationId = applicationId;
	}

	/**
	 * The context and session are ignored here.
	 */
	public static AppEventsLogger newLogger(Context context, String applicationId, Session session) {
		return new AppEventsLogger(applicationId);
	}

	public static void activateApp(Context context, String applicationId) {
		Log.i("AppEventsLogger", applicationId + " activated");
	}

	public void logEvent(String eventName) {
		Log.i("AppEventsLogger", applicationId + " " + eventName);
	}
}
