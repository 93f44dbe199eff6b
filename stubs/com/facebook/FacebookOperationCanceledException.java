// Stand-in for Facebook SDK 3 (a sign-in service, not reachable here): the user closed a dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
