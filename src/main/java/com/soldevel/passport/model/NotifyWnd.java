/*
 * Shows toasts and a single tracked progress dialog on CometOptions.appActivity.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

/** Messages to the user over the current passport screen. */
public class NotifyWnd {
	/**
	 * The only tracked dialog; showWait replaces it.
	 */
	private static ProgressDialog wait;

	public static void show(final String msg) {
		final Activity act = CometOptions.appActivity;
		// Posted to the main thread, so worker threads such as those in CometPassport can call
		// show.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showWait(String msg) {
		hideWait();
		wait = ProgressDialog.show(CometOptions.appActivity, null, msg, true, true);
	}

	public static void hideWait() {
		if (wait != null) {
			wait.dismiss();
			wait = null;
		}
	}
}
