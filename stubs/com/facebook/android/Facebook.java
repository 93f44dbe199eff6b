// Stand-in for Facebook SDK 3's old Facebook class (a sign-in service, not reachable here), built on
// the Session stand-in: authorize starts the login screen with the activity code given, and
// authorizeCallback takes the user's answer that comes back for it.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;
	private Session session;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public Session getSession() {
		return session;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		session = new Session.Builder(activity).setApplicationId(appId).build();
		Session.setActiveSession(session);
		session.openForRead(new Session.OpenRequest(activity).setRequestCode(activityCode)
				.setPermissions(Arrays.asList(permissions)).setCallback(new Session.StatusCallback() {
					@Override
					public void call(Session s, SessionState state, Exception exception) {
						if (state == SessionState.OPENED) {
							accessToken = s.getAccessToken();
							// The expiry is fixed at 60 days from now, where the SDK takes it from
							// the granted token.
							accessExpires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
							Bundle values = new Bundle();
							// Only access_token is given, where the SDK's bundle also carries
							// expires_in.
							values.putString("access_token", accessToken);
							listener.onComplete(values);
						} else if (exception instanceof FacebookOperationCanceledException) {
							listener.onCancel();
						} else if (exception != null) {
							listener.onError(new DialogError(exception.getMessage()));
						}
					}
				}));
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (session != null) {
			session.onActivityResult(null, requestCode, resultCode, data);
		}
	}

	/** Ends the session; the stand-in's log out needs no server. */
	public String logout(Context context) {
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		accessToken = null;
		accessExpires = 0;
		return "true";
	}
}
