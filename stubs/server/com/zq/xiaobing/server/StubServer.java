package com.zq.xiaobing.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the maker's backend and the news feeds: a small server with real state
 * (see {@link State}) that listens on the address the hosts file gives the app's hosts, port 443
 * (TLS, the certificate made at build time) and port 80, and routes by path whatever the host.
 * Each area class (Users, Income, Tasks, Shop, Friends, Feeds) registers its paths by file name,
 * so /LafengOrderReturn/x.json and /OrderReturn/x.json are the same call.
 *
 * Paths the app's code does not name, and the parameter names chosen: stubs/server/README.md.
 */
@SuppressWarnings("unchecked")
public class StubServer {

	/** What an area serves: the envelope's data, a {@link Raw} body, or a thrown {@link Fail}. */
	public interface Api {
		Object serve(Req req) throws Exception;
	}

	/** A refusal: answered as {"status":"error","message":..}. */
	public static class Fail extends Exception {
		public Fail(String message) {
			super(message);
		}
	}

	/** A body in another format than the envelope. */
	public static class Raw {
		final String type;
		final byte[] body;

		public Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		public Raw(String type, String body) {
			this(type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final Map<String, Api> sApis = new HashMap<>();
	private static State sState;

	/**
	 * Starts the server once per JVM; a server of another process on the ports counts as running.
	 * Robolectric loads this class once per sandbox: the ports stay with the first one, whose
	 * {@link Owner} thread then hands every request to the class loader that called start() last.
	 */
	public static synchronized void start() {
		state();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(Owner.NAME) && t instanceof Consumer) {
				((Consumer<HttpHandler>) t).accept(StubServer::handle);
				return;
			}
		}
		try {
			InetAddress host = InetAddress.getByName("api.example");
			HttpServer http = HttpServer.create(new InetSocketAddress(host, 80), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 50);
			String store = System.getProperty("javax.net.ssl.trustStore", "target/stubserver.p12");
			char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "stubserver").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			Owner owner = new Owner();
			owner.accept(StubServer::handle);
			owner.start();
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", owner);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
				s.start();
			}
		} catch (BindException e) {
			// another JVM serves
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The replacement's state, for tests to read and set. */
	public static synchronized State state() {
		if (sState == null) {
			sState = new State();
			Misc.register();
			Tasks.register();
			Users.register();
			Income.register();
			Shop.register();
			Friends.register();
			Feeds.register();
		}
		return sState;
	}

	/** Registers a path, by its last segment. */
	static void api(String name, Api api) {
		sApis.put(name, api);
	}

	/** A parked daemon thread: marks the JVM's server and passes requests to the current handler. */
	private static class Owner extends Thread implements Consumer<HttpHandler>, HttpHandler {
		static final String NAME = "stub-server-owner";
		private volatile HttpHandler mHandler;

		Owner() {
			super(NAME);
			setDaemon(true);
		}

		@Override
		public void accept(HttpHandler handler) {
			mHandler = handler;
		}

		@Override
		public void handle(HttpExchange ex) throws java.io.IOException {
			mHandler.handle(ex);
		}

		@Override
		public void run() {
			while (true) {
				java.util.concurrent.locks.LockSupport.park();
			}
		}
	}

	private static void handle(HttpExchange ex) {
		try {
			Req req = new Req(ex);
			String name = req.path.substring(req.path.lastIndexOf('/') + 1);
			Object out;
			if (req.path.startsWith("/files/")) {
				out = Files.get(req, req.path.substring("/files/".length()));
			} else {
				Api api = sApis.get(name);
				try {
					if (api == null) {
						throw new Fail("接口不存在: " + req.path);
					}
					synchronized (sState) {
						out = api.serve(req);
					}
					if (!(out instanceof Raw)) {
						out = new JSONObject().put("status", "ok").put("message", "success")
								.put("data", out == null ? JSONObject.NULL : out);
					}
				} catch (Fail f) {
					out = new JSONObject().put("status", "error").put("message", f.getMessage());
				}
			}
			Raw raw = out instanceof Raw ? (Raw) out : new Raw("application/json; charset=utf-8", out.toString());
			ex.getResponseHeaders().set("Content-Type", raw.type);
			int code = raw instanceof Files.Part ? 206 : raw.body == null ? 404 : 200;
			if (raw instanceof Files.Part) {
				ex.getResponseHeaders().set("Content-Range", ((Files.Part) raw).range);
			}
			byte[] body = raw.body == null ? new byte[0] : raw.body;
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** Reads a stream to its end. */
	static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Copies a JSON object (or null). */
	static JSONObject copy(JSONObject o) {
		try {
			return o == null ? null : new JSONObject(o.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
