// Stand-in for Millennial Media's SDK (an ad service, not available here): its start.
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

public class MMSDK {
	public static void initialize(Context context) {
		Log.i("MMSDK", "initialized for " + context.getPackageName());
	}
}
