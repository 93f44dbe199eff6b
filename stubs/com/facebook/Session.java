// Stand-in for Facebook SDK 3's Session (a sign-in service, not reachable here). Opening a session
// starts the login screen (LOGIN_ACTION) for a result; the user's answer that comes back through
// onActivityResult (extras access_token, user_id, user_name, email, permissions, and friends as a
// JSON array of {id, name}) opens it.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session {

	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
	private static final String SAVE_KEY = "com.facebook.sdk.Session.saveSessionKey";

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private final Context context;
		private String applicationId;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return applicationId == null ? new Session(context) : new Session(applicationId);
		}
	}

	public static class OpenRequest {
		final Activity activity;
		StatusCallback callback;
		int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;
		List<String> permissions = Arrays.asList("public_profile");

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final Activity activity;
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = permissions;
		}
	}

	private static Session active;

	private final String applicationId;
	private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;
	private String accessToken;
	JSONObject user;

	/** The application id comes from the meta-data com.facebook.sdk.ApplicationId. */
	public Session(Context context) {
		// No cached token is loaded, so a new session always starts CREATED, where the SDK's
		// constructor can load one from its token cache.
		this(metaDataId(context));
	}

	private Session(String applicationId) {
		this.applicationId = applicationId;
	}

	private static String metaDataId(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return meta == null ? null : meta.getString("com.facebook.sdk.ApplicationId");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	/** Calls back at once with an open active session; otherwise opens a new one. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (active != null && active.isOpened()) {
			if (callback != null) {
				callback.call(active, active.state, null);
			}
			return active;
		}
		Session session = new Session(activity);
		setActiveSession(session);
		if (callback != null) {
			session.addCallback(callback);
		}
		// Without the login UI, a new unopened session is still made active and returned, where
		// the SDK returns null unless a cached token was loaded.
		if (allowLoginUI) {
			session.startLogin(activity, Arrays.asList("public_profile"));
		}
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && session.accessToken != null) {
			bundle.putStringArray(SAVE_KEY, new String[] { session.applicationId, session.accessToken,
					session.user.toString(), String.join(",", session.permissions) });
		}
	}

	public static Session restoreSession(Context context, TokenCachingStrategy cache, StatusCallback callback,
			Bundle bundle) {
		// The cache argument is ignored; the session is rebuilt only from this bundle.
		String[] saved = bundle.getStringArray(SAVE_KEY);
		if (saved == null) {
			return null;
		}
		Session session = new Session(saved[0]);
		try {
			session.user = new JSONObject(saved[2]);
		} catch (JSONException e) {
			return null;
		}
		session.accessToken = saved[1];
		session.permissions.addAll(Arrays.asList(saved[3].split(",")));
		session.state = SessionState.CREATED_TOKEN_LOADED;
		if (callback != null) {
			session.addCallback(callback);
		}
		return session;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		requestCode = request.requestCode;
		startLogin(request.activity, request.permissions);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		request.activity.startActivityForResult(new Intent(LOGIN_ACTION).putExtra("client_id", applicationId)
				.putExtra("scope", String.join(",", request.permissions)), requestCode);
	}

	private void startLogin(Activity activity, List<String> scope) {
		state = SessionState.OPENING;
		activity.startActivityForResult(new Intent(LOGIN_ACTION).putExtra("client_id", applicationId)
				.putExtra("scope", String.join(",", scope)), requestCode);
	}

	/** Takes the login screen's answer; false for results of other requests. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode) {
			return false;
		}
		boolean granted = resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token");
		if (granted && data.hasExtra("permissions")) {
			for (String p : data.getStringExtra("permissions").split(",")) {
				if (!permissions.contains(p)) {
					permissions.add(p);
				}
			}
		}
		if (state == SessionState.OPENING) {
			if (granted) {
				accessToken = data.getStringExtra("access_token");
				user = new JSONObject();
				try {
					user.put("id", data.getStringExtra("user_id"));
					user.put("name", data.getStringExtra("user_name"));
					user.put("email", data.getStringExtra("email"));
					user.put("friends", new JSONArray(data.hasExtra("friends") ? data.getStringExtra("friends") : "[]"));
				} catch (JSONException e) {
					throw new FacebookException(e.getMessage());
				}
				state = SessionState.OPENED;
				notifyCallbacks(null);
			} else {
				state = SessionState.CLOSED_LOGIN_FAILED;
				notifyCallbacks(new FacebookOperationCanceledException("Log in attempt aborted."));
			}
		} else if (isOpened() && granted) {
			state = SessionState.OPENED_TOKEN_UPDATED;
			notifyCallbacks(null);
		}
		return true;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		user = null;
		permissions.clear();
		state = SessionState.CLOSED;
		notifyCallbacks(null);
	}

	private void notifyCallbacks(Exception exception) {
		// Callbacks run at once on the calling thread, where the SDK posts state changes to a
		// handler.
		for (StatusCallback callback : callbacks) {
			callback.call(this, state, exception);
		}
	}
}
