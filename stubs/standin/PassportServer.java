// Stand-in for the passport and pay servers (the hosts of CometOptions, Advertise and
// CometIabHelper; the game's servers, not reachable here). It keeps the apps, accounts, sessions
// and orders it is told of or sent: sign-in pages and calls make and find accounts, an order is
// issued by getorder.ashx, and a Google Play receipt is accepted only for an order it issued. The
// web pay page /pay/ keeps an order with its query's values; it stays unpaid (a page with no
// callback) until a test calls paid(), and then the page redirects to comet://sdk_payment_callback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PassportServer implements HttpHandler {

	private static final String[] HOSTS = { ".id-global.example", ".partner-tw.example", ".passport-hk.example",
			".studio-cn.example", ".game-global.example", ".studio-tw.example" };

	/** Each request's path and form, in order, marked " over https" when it came over https. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** The accounts by uid: uname, password, guest, and the third-party ids under their type. */
	public final Map<String, JSONObject> accounts = new ConcurrentHashMap<String, JSONObject>();
	/** The orders by id, with "paid" once a receipt of them was accepted. */
	public final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
	private final Map<String, String> apps = new ConcurrentHashMap<String, String>();
	private final Map<String, JSONObject> appSettings = new ConcurrentHashMap<String, JSONObject>();
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final Map<String, JSONArray> rewards = new ConcurrentHashMap<String, JSONArray>();

	public static PassportServer start() throws IOException {
		PassportServer server = new PassportServer();
		for (String host : HOSTS) {
			Hosts.serve(host, server);
		}
		return server;
	}

	/** The servers stop answering. */
	public void stop() throws IOException {
		for (String host : HOSTS) {
			Hosts.serve(host, null);
		}
	}

	/** An app and its key; settings such as third_pay, third_pay_level, adwall_id, adwall_key come with it. */
	public JSONObject app(String appid, String appkey) {
		apps.put(appid, appkey);
		JSONObject settings = new JSONObject();
		appSettings.put(appid, settings);
		return settings;
	}

	/** The user pays the web pay page's order (only a test calls this). */
	public void paid(String orderId) throws JSONException {
		orders.get(orderId).put("paid", "web");
	}

	private synchronized JSONObject order(Map<String, String> f) throws JSONException {
		String orderId = "ORD" + (orders.size() + 1);
		orders.put(orderId, new JSONObject(f).put("orderid", orderId));
		return orders.get(orderId);
	}

	/** An account made on the platform's web site. */
	public synchronized String register(String uname, String password) throws JSONException {
		String uid = Integer.toString(1000 + accounts.size());
		accounts.put(uid, new JSONObject().put("uid", uid).put("uname", uname).put("password", password).put("guest", 0));
		return uid;
	}

	/** A reward the account earned on a game server. */
	public void reward(String uid, String serverId, JSONObject reward) {
		String key = uid + "/" + serverId;
		rewards.putIfAbsent(key, new JSONArray());
		rewards.get(key).put(reward);
	}

	private synchronized JSONObject accountOf(String type, String id) throws JSONException {
		for (JSONObject a : accounts.values()) {
			if (id.equals(a.optString(type, null))) {
				return a;
			}
		}
		String uid = register(type + "_" + id, "");
		JSONObject account = accounts.get(uid).put(type, id).put("guest", type.equals("device") ? 1 : 0);
		return account;
	}

	private String open(JSONObject account) throws JSONException {
		String sid = "sid" + sessions.size() + "x" + account.getString("uid");
		sessions.put(sid, account.getString("uid"));
		return sid;
	}

	private JSONObject signedIn(JSONObject account, String appid) throws JSONException {
		JSONObject answer = ok().put("sid", open(account)).put("uid", account.getString("uid"))
				.put("uname", account.getString("uname")).put("guest", account.getInt("guest"));
		JSONObject settings = appSettings.get(appid);
		answer.put("third_pay", settings.optInt("third_pay")).put("third_pay_level", settings.optInt("third_pay_level"));
		return answer;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("ret", 0).put("msg", "ok");
	}

	private static JSONObject refuse(String msg) throws JSONException {
		return new JSONObject().put("ret", 1).put("msg", msg);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> f = Hosts.form(exchange);
		String path = exchange.getRequestURI().getPath();
		requests.add(path + " " + new JSONObject(f) + (exchange instanceof HttpsExchange ? " over https" : ""));
		try {
			if (path.equals("/login") || path.startsWith("/third/")) {
				JSONObject account = path.equals("/login") ? find(f.get("username"), f.get("password"))
						: accountOf(path.substring("/third/".length()), f.get("id"));
				if (account == null) {
					Hosts.reply(exchange, 200, refuse("wrong username or password").toString());
					return;
				}
				exchange.getResponseHeaders().set("Location",
						f.get("continue") + "?sid=" + URLEncoder.encode(open(account), "UTF-8"));
				Hosts.reply(exchange, 302, "");
				return;
			}
			if (path.equals("/pay/")) {
				JSONObject order = f.containsKey("orderid") ? orders.get(f.get("orderid")) : order(f);
				if (order.has("paid")) {
					exchange.getResponseHeaders().set("Location", "comet://sdk_payment_callback?orderid=" + order.getString("orderid"));
					Hosts.reply(exchange, 302, "");
				} else {
					Hosts.reply(exchange, 200, "<html><body><p>Order " + order.getString("orderid") + ": "
							+ order.optString("golds") + " gold, " + order.optString("totalfee") + "</p><form method=\"post\" action=\"/pay/\">"
							+ "<input type=\"hidden\" name=\"orderid\" value=\"" + order.getString("orderid")
							+ "\"><input type=\"submit\" value=\"Paid\"></form></body></html>");
				}
				return;
			}
			Hosts.reply(exchange, 200, answer(path, f).toString());
		} catch (JSONException | RuntimeException e) {
			Hosts.reply(exchange, 200, "{\"ret\":9,\"msg\":\"bad request\"}");
		}
	}

	private JSONObject find(String uname, String password) {
		for (JSONObject a : accounts.values()) {
			if (a.optString("uname").equals(uname) && a.optString("password").equals(password) && password.length() > 0) {
				return a;
			}
		}
		return null;
	}

	private JSONObject answer(String path, Map<String, String> f) throws JSONException {
		if (path.startsWith("/api/") && !path.equals("/api/adwall")
				&& !f.getOrDefault("appkey", "").equals(apps.get(f.get("appid")))) {
			return refuse("invalid app");
		}
		JSONObject account = f.containsKey("sid") && sessions.containsKey(f.get("sid"))
				? accounts.get(sessions.get(f.get("sid"))) : null;
		switch (path) {
		case "/api/signin_guest":
			return signedIn(accountOf("device", f.get("deviceid")), f.get("appid"));
		case "/api/signin_third":
			return signedIn(accountOf(f.get("type"), f.get("id")), f.get("appid"));
		case "/api/signin_sid":
			return account == null ? refuse("session expired") : signedIn(account, f.get("appid"));
		case "/api/guest_upgrade":
			if (account == null)
				return refuse("session expired");
			account.put("guest", 0);
			return ok().put("uname", account.getString("uname"));
		case "/api/bindfb":
			if (account == null)
				return refuse("session expired");
			JSONObject owner = null;
			for (JSONObject a : accounts.values()) {
				owner = f.get("fbid").equals(a.optString("fb", null)) ? a : owner;
			}
			if (owner != null && owner != account)
				return refuse("this Facebook account is bound to another passport");
			account.put("fb", f.get("fbid")).put("email", f.get("email"));
			return ok().put("uname", account.getString("uname"));
		case "/api/sns_rewards":
			if (account == null)
				return refuse("session expired");
			JSONArray list = rewards.get(account.getString("uid") + "/" + f.get("serverId"));
			return ok().put("rewards", list == null ? new JSONArray() : list);
		case "/api/adwall":
			JSONObject settings = appSettings.get(f.get("appid"));
			return settings == null || !settings.has("adwall_id") ? refuse("no ad wall")
					: ok().put("id", settings.get("adwall_id")).put("key", settings.get("adwall_key"));
		case "/srv/getorder.ashx":
			if (!apps.containsKey(f.get("gameId")))
				return refuse("unknown game");
			return new JSONObject().put("ret", 0).put("Msg", order(f).getString("orderid"));
		case "/pay/googleplay/callback.ashx":
			JSONObject receipt = new JSONObject(f.get("receipt"));
			JSONObject purchase = new JSONObject(receipt.getString("INAPP_PURCHASE_DATA"));
			JSONObject order = orders.get(new JSONObject(purchase.getString("developerPayload")).getString("orderid"));
			if (order == null)
				return refuse("unknown order");
			order.put("paid", purchase.getString("orderId"));
			return ok();
		case "/srv/adexchange.ashx":
			JSONObject adOrder = orders.get(f.get("orderid"));
			if (adOrder == null || !"54".equals(adOrder.optString("paytype")))
				return refuse("unknown order");
			adOrder.put("paid", f.get("point"));
			return ok().put("reward", adOrder.getInt("amount"));
		default:
			return refuse("unknown call " + path);
		}
	}
}
