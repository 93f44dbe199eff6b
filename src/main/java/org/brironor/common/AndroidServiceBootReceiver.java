/*
 * Reacts to any broadcast it receives by creating a ServiceManagers for the given context and
 * starting its service. The intent's action is never checked.
 */
package org.brironor.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.androidpushinfo.ServiceManagers;

public class AndroidServiceBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ServiceManagers serviceManager = new ServiceManagers(context);  
        serviceManager.startService();  
		}

}
