package org.faceBook;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

/** The game's Facebook objects and the signed-in user. */
public class Utility {
	/**
	 * dwt passes authorize results to mFacebook, so it must be set before that result arrives.
	 */
	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
	public static String userUID;
	public static String userEmail;
}
