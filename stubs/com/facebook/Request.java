// Stand-in for Facebook SDK 3's Request (a sign-in service, not reachable here): Graph API calls,
// answered by the stand-in Graph; the callback runs on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod method;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.method = method;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				final JSONObject user = response.getError() == null ? response.getGraphObject().getInnerJSONObject() : null;
				callback.onCompleted(user == null ? null : new GraphUser() {
					@Override
					public JSONObject getInnerJSONObject() {
						return user;
					}

					@Override
					public String getId() {
						return user.optString("id", null);
					}

					@Override
					public String getName() {
						return user.optString("name", null);
					}
				}, response);
			}
		});
	}

	public static void executeBatchAsync(Request... requests) {
		// Requests are answered one by one, not sent as one batch.
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	public void executeAsync() {
		// Graph answers on the calling thread and only the callback is posted, whereas the SDK
		// runs the request in the background.
		final Response response = Graph.answer(session, graphPath, parameters, method);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}
}
