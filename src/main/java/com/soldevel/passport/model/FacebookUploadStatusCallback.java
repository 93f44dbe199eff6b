/*
 * Once the Facebook session passed in is open, sends an app request carrying itemId to receiverIds
 * through me/apprequests; other session states are ignored.
 */
package com.soldevel.passport.model;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;

/** Once the session is open, sends the item to the receivers as a Facebook request. */
public class FacebookUploadStatusCallback implements Session.StatusCallback {
	private final String itemId;
	private final ArrayList<String> receiverIds;

	public FacebookUploadStatusCallback(String itemId, ArrayList<String> receiverIds) {
		this.itemId = itemId;
		this.receiverIds = receiverIds;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// Each call while the session is open sends another request.
		if (session.isOpened()) {
			Bundle params = new Bundle();
			params.putString("item_id", itemId);
			// ["11","22"] becomes "11,22".
			params.putString("to", String.join(",", receiverIds));
			// No callback is given, so the outcome is not reported.
			new Request(session, "me/apprequests", params, HttpMethod.POST, null).executeAsync();
		}
	}
}
