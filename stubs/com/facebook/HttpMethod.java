// Stand-in for Facebook SDK 3 (a sign-in service, not reachable here).
package com.facebook;

public enum HttpMethod {
	/**
	 * DELETE is absent here, unlike the SDK.
	 */
	GET, POST
}
