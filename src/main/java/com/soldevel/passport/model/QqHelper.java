/*
 * Starts a Tencent QQ sign-in from an Activity and passes the returned openid to CometPassport's
 * signWithQq. When a QQ session is already valid, the call logs out instead of signing in.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QqHelper {
	static String AppID = "YOUR_QQ_APP_ID";
	static String Tag = "Third_Qq";
	static String Scope = "all";

	/**
	 * Creates a new Tencent instance on each call. The listener forwards only a response that
	 * contains openid, while cancel and error are just logged. Exceptions from starting login or
	 * logout are caught and logged, so the caller gets no failure signal.
	 */
	public static void login(Activity ctx) {
		final Tencent mTencent = Tencent.createInstance(AppID, ctx);
		try {
			if (!mTencent.isSessionValid()) {
				mTencent.login(ctx, Scope, new IUiListener() {
					@Override
					public void onCancel() {
						Log.e(Tag, "onCancel");
					}

					@Override
					public void onComplete(Object response) {
						Log.e(Tag, "onCance1l");
						JSONObject jo = (JSONObject) response;
						if (jo.has("openid")) {
							try {
								CometPassport.model().signWithQq(
										jo.getString("openid"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(UiError e) {
						Log.e(Tag, "onCan2cel");
						Log.e(Tag, e.toString());
					}
				});
			} else {
				mTencent.logout(ctx);
			}
		} catch (Exception ex) {
			Log.e(Tag, "22");
		}
	}
}
