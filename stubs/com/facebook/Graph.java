// Part of the Facebook SDK 3 stand-in (Facebook's servers are not reachable here): the Graph API of
// the signed-in user. It answers "me" and "me/friends" from the user's login answer, keeps what is posted, and
// refuses a post without the publish_actions permission, as Facebook does.
package com.facebook;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class Graph {

	/** Everything posted, in order: path, id, from and the parameters given. */
	public static final List<JSONObject> posts = new CopyOnWriteArrayList<JSONObject>();

	private Graph() {
	}

	static Response answer(Session session, String graphPath, Bundle parameters, HttpMethod method) {
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		try {
			if (session == null || !session.isOpened()) {
				return refuse("An active access token must be used to query information about the current user.");
			}
			String uid = session.user.getString("id");
			if (method != HttpMethod.POST) {
				if (path.equals("me/friends")) {
					return new Response(new JSONObject().put("data", session.user.getJSONArray("friends")), null);
				}
				return path.equals("me") ? new Response(new JSONObject(session.user.toString()), null)
						: refuse("Unsupported get request.");
			}
			if (path.endsWith("/tags")) {
				String photo = path.substring(0, path.length() - "/tags".length());
				for (JSONObject post : posts) {
					if (post.getString("id").equals(photo)) {
						post.put("tags", parameters.getString("tags"));
						return new Response(new JSONObject().put("success", true), null);
					}
				}
				return refuse("(#100) Invalid photo id");
			}
			if (!path.equals("me/apprequests") && !session.getPermissions().contains("publish_actions")) {
				return refuse("(#200) The user hasn't authorized the application to perform this action");
			}
			JSONObject post = new JSONObject();
			post.put("path", path).put("id", uid + "_" + (posts.size() + 1)).put("from", uid);
			for (String key : parameters.keySet()) {
				// A value that is not a String is kept only as "true" ("false" when null), not its
				// content.
				Object value = parameters.get(key);
				post.put(key, value instanceof String ? value : String.valueOf(value != null));
			}
			posts.add(post);
			return new Response(new JSONObject().put("id", post.getString("id")), null);
		} catch (JSONException e) {
			return refuse(e.getMessage());
		}
	}

	private static Response refuse(String message) {
		return new Response(null, new FacebookRequestError(message));
	}
}
