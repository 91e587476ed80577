package stubs;

import cn.com.dallanor.util.DecStr;
import cn.com.dallanor.util.ZipStr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for every remote service that the library names: one HTTP server on 127.0.0.1:80 and
 * one HTTPS server on 127.0.0.1:443 (key store stubs/keystore.p12) answer all its hosts, which
 * stubs/hosts maps to this machine; the user service's hosts answer over HTTPS only. Each request
 * is read as the library sends it (gzip and XOR bodies, forms, multipart uploads) and each answer
 * is encoded as the response handler of that call expects. The services themselves are in
 * Services; the push socket server in PushServer.
 * It starts once per JVM, from the tests or the README's example, and stops with them.
 */
public class StubServer {

	/** Answer encodings: XOR (DecStr), then gzip (ZipStr) under it. */
	static final int PLAIN = 0, ENC = 1, ZIP = 2;

	static final File DIR = new File("stubs");

	/** The hosts of the user service, which takes passwords and access tokens: HTTPS only. */
	static final List<String> HTTPS_ONLY = Arrays.asList("u1.userservice.example", "u1.user-host.example",
			"u1.cloudcast.example");

	private static Services services;
	private static PushServer pushServer;

	/** A request as the services read it: its fields, uploaded files and where it went. */
	static class Req {
		String host;
		String path;
		String rawQuery;
		String remoteAddress;
		boolean zipped;
		boolean jsonBody;
		JSONObject json = new JSONObject();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
	}

	/** An answer that is not 200, or that carries headers of its own. */
	static class Resp {
		final int status;
		final byte[] body;
		final Map<String, String> headers = new HashMap<String, String>();

		Resp(int status, byte[] body) {
			this.status = status;
			this.body = body;
		}
	}

	static class NotFound extends RuntimeException {
		NotFound(String what) {
			super(what);
		}
	}

	interface Handler {
		Object handle(Req req) throws Exception;
	}

	private static class Route {
		final int encoding;
		final Handler handler;

		Route(int encoding, Handler handler) {
			this.encoding = encoding;
			this.handler = handler;
		}
	}

	private static final Map<String, Route> routes = new HashMap<String, Route>();
	private static final Map<String, Route> prefixRoutes = new HashMap<String, Route>();

	static void route(String path, int encoding, Handler handler) {
		routes.put(path, new Route(encoding, handler));
	}

	static void prefix(String path, int encoding, Handler handler) {
		prefixRoutes.put(path, new Route(encoding, handler));
	}

	/**
	 * Starts the servers unless they run.
	 */
	public static synchronized void start() throws Exception {
		if (services != null) {
			return;
		}
		Properties settings = new Properties();
		InputStream in = new FileInputStream(new File(DIR, "stub.properties"));
		settings.load(in);
		in.close();
		pushServer = new PushServer(Integer.parseInt(settings.getProperty("push.port")),
				Integer.parseInt(settings.getProperty("push.heartbeat")));
		services = new Services(pushServer.getPort());
		services.register();

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", StubServer::serve);
		http.setExecutor(Executors.newCachedThreadPool(daemon()));
		http.start();

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		char[] password = "stubpass".toCharArray();
		InputStream keys = new FileInputStream(new File(DIR, "keystore.p12"));
		keyStore.load(keys, password);
		keys.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", StubServer::serve);
		https.setExecutor(Executors.newCachedThreadPool(daemon()));
		https.start();
	}

	public static PushServer push() {
		return pushServer;
	}

	/** The statistics uploads received, oldest first. */
	public static List<JSONObject> statUploads() {
		return services.statUploads;
	}

	/** The feedback received, oldest first. */
	public static List<JSONObject> feedback() {
		return services.feedback;
	}

	static java.util.concurrent.ThreadFactory daemon() {
		return runnable -> {
			Thread thread = new Thread(runnable, "stub server");
			thread.setDaemon(true);
			return thread;
		};
	}

	private static void serve(HttpExchange exchange) throws IOException {
		Resp resp;
		try {
			String path = exchange.getRequestURI().getPath();
			Route route = routes.get(path);
			if (route == null) {
				for (Map.Entry<String, Route> entry : prefixRoutes.entrySet()) {
					if (path.startsWith(entry.getKey())) {
						route = entry.getValue();
					}
				}
			}
			if (route == null) {
				throw new NotFound(path);
			}
			Req req = read(exchange);
			if (HTTPS_ONLY.contains(req.host) && !(exchange instanceof HttpsExchange)) {
				throw new IllegalStateException(req.host + " answers over HTTPS only");
			}
			// the services that answer encrypted take their JSON zipped; the others take it plain
			if (req.jsonBody && req.zipped != ((route.encoding & ENC) != 0)) {
				throw new IllegalArgumentException("the body is not encoded as " + path + " reads it");
			}
			Object answer = route.handler.handle(req);
			resp = answer instanceof Resp ? (Resp) answer
					: new Resp(200, encode(String.valueOf(answer).getBytes(StandardCharsets.UTF_8), route.encoding));
		} catch (NotFound e) {
			resp = new Resp(404, ("not found: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			resp = new Resp(400, ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, String> header : resp.headers.entrySet()) {
			exchange.getResponseHeaders().set(header.getKey(), header.getValue());
		}
		exchange.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(resp.body);
		out.close();
	}

	static byte[] encode(byte[] body, int encoding) throws IOException {
		if ((encoding & ZIP) != 0) {
			body = ZipStr.compress(body);
		}
		if ((encoding & ENC) != 0) {
			body = DecStr.encrypt(body.clone());
		}
		return body;
	}

	/**
	 * The body as the library sent it: gzip, gzip under XOR, or plain; then JSON, a form or a
	 * multipart upload.
	 */
	private static Req read(HttpExchange exchange) throws Exception {
		Req req = new Req();
		req.host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		req.path = exchange.getRequestURI().getPath();
		req.rawQuery = exchange.getRequestURI().getRawQuery();
		req.remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
		byte[] body = readAll(exchange.getRequestBody());
		if (body.length == 0) {
			return req;
		}
		if (isGzip(body)) {
			body = ZipStr.uncompress(body);
			req.zipped = true;
		} else if (isGzip(DecStr.decrypt(body.clone()))) {
			body = ZipStr.uncompress(DecStr.decrypt(body.clone()));
			req.zipped = true;
		}
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			readMultipart(req, body, type.substring(type.indexOf("boundary=") + 9));
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					req.json.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		} else {
			req.json = new JSONObject(new String(body, StandardCharsets.UTF_8));
			req.jsonBody = true;
		}
		return req;
	}

	private static boolean isGzip(byte[] body) {
		return body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
	}

	private static void readMultipart(Req req, byte[] body, String boundary) throws Exception {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length + 2; // the CRLF after the delimiter
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = attribute(headers, "name");
			if (attribute(headers, "filename") != null) {
				req.files.put(name, content);
			} else {
				req.json.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static Object readJson(String name) throws Exception {
		String text = new String(Files.readAllBytes(new File(new File(DIR, "data"), name).toPath()), StandardCharsets.UTF_8);
		return text.trim().startsWith("[") ? new JSONArray(text) : new JSONObject(text);
	}

	/** Several answers in one body, each encoded alone, with their lengths in "lengthn". */
	static Resp parts(List<byte[]> parts, int encoding) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		List<String> lengths = new ArrayList<String>();
		for (byte[] part : parts) {
			byte[] encoded = encode(part, encoding);
			lengths.add(String.valueOf(encoded.length));
			body.write(encoded);
		}
		Resp resp = new Resp(200, body.toByteArray());
		resp.headers.put("lengthn", String.join(",", lengths));
		return resp;
	}
}
