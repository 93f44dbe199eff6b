// Stand-in for Facebook SDK 3 (a sign-in service, not reachable here).
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
