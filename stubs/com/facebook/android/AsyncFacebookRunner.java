// Stand-in for Facebook SDK 3's old AsyncFacebookRunner (a sign-in service, not reachable here):
// Graph requests through the Request stand-in.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, Bundle parameters, final RequestListener listener) {
		// The listener is called on the main thread here, where the SDK's runner calls it from its
		// background thread.
		new Request(facebook.getSession(), graphPath, parameters, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					listener.onFacebookError(new FacebookError(response.getError().getErrorMessage()), null);
				} else {
					listener.onComplete(response.getGraphObject().getInnerJSONObject().toString(), null);
				}
			}
		}).executeAsync();
	}

	public void logout(Context context, RequestListener listener) {
		listener.onComplete(facebook.logout(context), null);
	}
}
