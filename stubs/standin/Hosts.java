// Part of the stand-ins, not of the project: one HTTP server on 127.0.0.1 that answers for the host
// names the code posts to. Java's HttpURLConnection reaches it through the http.proxyHost and
// http.proxyPort properties that serve() sets, so no address in the code changes.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Hosts {

	private static HttpServer server;
	private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<String, HttpHandler>();

	private Hosts() {
	}

	/** Answers requests to every host that ends with hostSuffix with the handler; null stops answering them. */
	public static synchronized void serve(String hostSuffix, HttpHandler handler) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
					for (Map.Entry<String, HttpHandler> e : handlers.entrySet()) {
						if (host.endsWith(e.getKey())) {
							e.getValue().handle(exchange);
							return;
						}
					}
					reply(exchange, 404, "{}");
				}
			});
			server.start();
		}
		if (handler == null) {
			handlers.remove(hostSuffix);
		} else {
			handlers.put(hostSuffix, handler);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	/** The query's and the form body's fields. */
	public static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		String all = (query == null ? "" : query) + "&" + body.toString("UTF-8");
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	public static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
