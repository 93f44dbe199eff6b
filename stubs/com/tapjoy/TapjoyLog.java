// Stand-in for the Tapjoy SDK (an ad service, not available here).
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
