// Stand-in for the push SDK (a push service, not available here): startService starts its service
// by the action PUSH_ACTION.
package org.androidpushinfo;

import android.content.Context;
import android.content.Intent;

public class ServiceManagers {
	public static final String PUSH_ACTION = "org.androidpushinfo.PUSH_SERVICE";

	private final Context context;

	public ServiceManagers(Context context) {
		this.context = context;
	}

	public void startService() {
		context.startService(new Intent(PUSH_ACTION).setPackage(context.getPackageName()));
	}
}
