// Stand-in for Facebook SDK 3's WebDialog (Facebook's web dialogs, not reachable here). The dialog
// on screen is WebDialog.shown; the user's answer is given to it with share(), send(), skip() or
// close(), and reaches the listener as the real dialog's would.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/** The dialog on screen. */
	public static WebDialog shown;

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	WebDialog(Context context, Session session, Bundle parameters, OnCompleteListener listener) {
		super(context);
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	public Bundle getParameters() {
		return parameters;
	}

	@Override
	public void show() {
		super.show();
		shown = this;
	}

	private void complete(Bundle values, FacebookException error) {
		dismiss();
		shown = null;
		if (listener != null) {
			listener.onComplete(values, error);
		}
	}

	/** The user posts the feed dialog's story. */
	public void share() {
		new Request(session, "me/feed", parameters, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					complete(null, new FacebookException(response.getError().getErrorMessage()));
				} else {
					Bundle values = new Bundle();
					values.putString("post_id", response.getGraphObject().getInnerJSONObject().optString("id"));
					complete(values, null);
				}
			}
		}).executeAsync();
	}

	/** The user sends the request dialog to these friends. */
	public void send(String... friendIds) {
		Bundle params = new Bundle(parameters);
		params.putString("to", String.join(",", friendIds));
		new Request(session, "me/apprequests", params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					complete(null, new FacebookException(response.getError().getErrorMessage()));
					return;
				}
				Bundle values = new Bundle();
				values.putString("request", response.getGraphObject().getInnerJSONObject().optString("id"));
				for (int i = 0; i < friendIds.length; i++) {
					values.putString("to[" + i + "]", friendIds[i]);
				}
				complete(values, null);
			}
		}).executeAsync();
	}

	/** The user presses the dialog's Cancel button. */
	public void skip() {
		complete(new Bundle(), null);
	}

	/** The user closes the dialog with its x. */
	public void close() {
		complete(null, new FacebookOperationCanceledException("User canceled"));
	}

	private abstract static class Builder<T> {
		private final Context context;
		private final Session session;
			private final Bundle parameters;
		private OnCompleteListener listener;

		Builder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.parameters = parameters;
		}

		@SuppressWarnings("unchecked")
		public T setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (T) this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, parameters, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, parameters);
		}
	}

	public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, parameters);
		}
	}
}
