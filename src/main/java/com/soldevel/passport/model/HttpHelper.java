package com.soldevel.passport.model;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
	/**
	 * Posts the form body to url and reads the answer as JSON. When there is no answer, or it is
	 * not JSON, the object is a refusal: code -1 with the ERROR_NETWORK text as Msg.
	 */
	public static JSONObject post(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 15 s. A timeout throws IOException and ends in the refusal object
			// below.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// An HTTP error status makes getInputStream throw, which also gives the refusal.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				text.write(buffer, 0, n);
			}
			return new JSONObject(text.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			Log.e("HttpHelper", "post " + url + " failed", e);
			Context ctx = CometOptions.appActivity;
			try {
				// The ERROR_NETWORK string must exist in the app's resources.
				return new JSONObject().put("code", -1).put("Msg",
						ctx.getString(ctx.getResources().getIdentifier("ERROR_NETWORK", "string", ctx.getPackageName())));
			} catch (JSONException e2) {
				// If even the refusal cannot be built, the empty object has no "ret" or "code", so
				// callers still treat it as a refusal.
				return new JSONObject();
			}
		}
	}
}
