// Stand-in for AppDriver's tracking server (an ad service, not reachable here). It records each
// record it is sent, answers "blocked" for an advertisement it was told to block and "complete"
// otherwise, with the redirect it was given for that advertisement, and lists what it recorded.
package net.jalnedor.appdriver.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.Hosts;

public final class TrackingServer implements HttpHandler {

	/** Every record received, in order, with the sending app under "app". */
	public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
	/** The apps that asked for their tracking data, in order. */
	public final List<String> fetched = new CopyOnWriteArrayList<String>();
	private final Map<String, String> redirects = new ConcurrentHashMap<String, String>();
	private final Set<String> blocked = ConcurrentHashMap.newKeySet();

	public static TrackingServer start() throws IOException {
		TrackingServer server = new TrackingServer();
		Hosts.serve(".tracker.appdriver.example", server);
		return server;
	}

	/** The campaign of this advertisement sends the user to url. */
	public void redirect(String advertisement, String url) {
		redirects.put(advertisement, url);
	}

	public void block(String advertisement) {
		blocked.add(advertisement);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = Hosts.form(exchange);
		try {
			if (exchange.getRequestURI().getPath().equals("/track")) {
				JSONObject record = new JSONObject(form.get("record"));
				record.put("app", form.get("app"));
				received.add(record);
				String adv = record.optString("advertisement");
				JSONObject answer = new JSONObject();
				answer.put("status", blocked.contains(adv) ? "blocked" : "complete");
				answer.put("redirect", redirects.get(adv));
				Hosts.reply(exchange, 200, answer.toString());
			} else if (exchange.getRequestURI().getPath().equals("/tracking")) {
				fetched.add(form.get("app"));
				JSONArray records = new JSONArray();
				for (JSONObject r : received) {
					if (r.optString("app").equals(form.get("app"))) {
						records.put(r);
					}
				}
				Hosts.reply(exchange, 200, new JSONObject().put("records", records).toString());
			} else {
				Hosts.reply(exchange, 404, "{}");
			}
		} catch (JSONException e) {
			Hosts.reply(exchange, 400, "{}");
		}
	}
}
