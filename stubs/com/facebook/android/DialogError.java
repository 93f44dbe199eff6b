// Stand-in for Facebook SDK 3's old Facebook API (a sign-in service, not reachable here).
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
