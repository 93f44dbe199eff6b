// Stand-in for Facebook SDK 3 (a sign-in service, not reachable here).
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();
}
