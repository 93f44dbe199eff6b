// Part of the stand-ins, not of the project: one HTTP and one HTTPS server on 127.0.0.1 that answer
// for the host names the code posts to. Java's HttpURLConnection reaches them through the
// http.proxyHost/http.proxyPort and https.proxyHost/https.proxyPort properties that serve() sets, so
// no address in the code changes. The HTTPS server's certificate, made by the JDK's keytool for
// NAMES, is the one that this process's HttpsURLConnection trusts.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Hosts {

	/** The names that the code reaches over https. */
	private static final String NAMES = "dns:*.id-global.example,dns:*.partner-tw.example,dns:*.passport-hk.example,"
			+ "dns:*.studio-cn.example,dns:*.ts.studio-cn.example,dns:*.game-global.example,dns:*.studio-tw.example";

	private static HttpServer server;
	private static HttpsServer secure;
	private static ServerSocket tunnel;
	private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<String, HttpHandler>();

	private Hosts() {
	}

	/** Answers requests to every host that ends with hostSuffix with the handler; null stops answering them. */
	public static synchronized void serve(String hostSuffix, HttpHandler handler) throws IOException {
		if (server == null) {
			HttpHandler root = new HttpHandler() {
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
			};
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", root);
			server.start();
			secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
			secure.createContext("/", root);
			secure.start();
			tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Thread proxy = new Thread() {
				@Override
				public void run() {
					connect();
				}
			};
			proxy.setDaemon(true);
			proxy.start();
		}
		if (handler == null) {
			handlers.remove(hostSuffix);
		} else {
			handlers.put(hostSuffix, handler);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(tunnel.getLocalPort()));
	}

	/** A key and certificate for NAMES; HttpsURLConnection trusts it from now on. */
	private static SSLContext tls() throws IOException {
		try {
			File store = File.createTempFile("hosts", ".p12");
			store.delete();
			store.deleteOnExit();
			char[] password = "standin".toCharArray();
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
					store.getPath(), "-storepass", "standin", "-alias", "hosts", "-keyalg", "RSA", "-dname",
					"CN=standin", "-ext", "SAN=" + NAMES).inheritIO().start().waitFor();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
			return tls;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	/** The https proxy: answers each CONNECT and joins its connection to the HTTPS server. */
	private static void connect() {
		while (true) {
			final Socket client;
			try {
				client = tunnel.accept();
			} catch (IOException e) {
				return;
			}
			new Thread() {
				@Override
				public void run() {
					try {
						InputStream in = client.getInputStream();
						// the CONNECT request ends with an empty line
						for (int c, breaks = 0; breaks < 4 && (c = in.read()) != -1;) {
							breaks = c == '\r' || c == '\n' ? breaks + 1 : 0;
						}
						client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
						Socket target = new Socket("127.0.0.1", secure.getAddress().getPort());
						pipe(target.getInputStream(), client.getOutputStream());
						pipe(in, target.getOutputStream());
					} catch (IOException e) {
					}
				}
			}.start();
		}
	}

	private static void pipe(final InputStream from, final OutputStream to) {
		Thread copy = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[4096];
				int n;
				try {
					while ((n = from.read(buffer)) != -1) {
						to.write(buffer, 0, n);
						to.flush();
					}
					to.close();
				} catch (IOException e) {
				}
			}
		};
		copy.setDaemon(true);
		copy.start();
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
