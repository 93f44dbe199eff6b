package org.faceBook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

/** A request listener whose error callbacks only log; subclasses take onComplete. */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
	@Override
	public void onFacebookError(FacebookError e, Object state) {
		// Only logs; the state is ignored and nothing is retried.
		Log.e("Facebook", e.getMessage());
	}
}
