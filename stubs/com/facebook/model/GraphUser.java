// Stand-in for Facebook SDK 3 (a sign-in service, not reachable here).
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getName();
}
