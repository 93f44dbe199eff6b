// Stand-in for Facebook SDK 3 (a sign-in service, not reachable here): a Graph API answer.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
	private final JSONObject body;
	private final FacebookRequestError error;

	Response(JSONObject body, FacebookRequestError error) {
		this.body = body;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return body == null ? null : new GraphObject() {
			@Override
			public JSONObject getInnerJSONObject() {
				return body;
			}
		};
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + body + ", error: " + error + "}";
	}
}
