/*
 * Saves, restores and clears a Facebook session's token and expiry in a private SharedPreferences
 * file, so the session survives restarts; restore copies whatever is saved into the session and
 * returns the session's own validity check.
 */
package org.faceBook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/** Keeps the game's Facebook token between starts. */
public class SessionStore {
	private static final String KEY = "facebook-session";

	public static boolean save(Facebook session, Context context) {
		// commit writes synchronously and returns whether it succeeded, which save passes on.
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit()
				.putString("access_token", session.getAccessToken())
				.putLong("expires_in", session.getAccessExpires()).commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences saved = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// With nothing saved, the session gets a null token and an expiry of 0.
		session.setAccessToken(saved.getString("access_token", null));
		session.setAccessExpires(saved.getLong("expires_in", 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
