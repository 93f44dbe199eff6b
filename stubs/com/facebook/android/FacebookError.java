// Stand-in for Facebook SDK 3's old Facebook API (a sign-in service, not reachable here).
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
