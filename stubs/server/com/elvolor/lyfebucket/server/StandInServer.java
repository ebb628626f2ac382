/*
 * Stand-in for the app's web service, which can't be had here. This file is its HTTP side: a JDK
 * HttpServer on 127.0.0.1 that routes /androidwebservice/service_1_1.asmx/<Method> (GET query and
 * POST form parameters, names in any case) to Endpoints, answers bare JSON, and serves the files the
 * app uploaded at /files/<name>. Start it in-process with start(port) or from the command line with
 * main([port]).
 */
package com.elvolor.lyfebucket.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

	public static final String SERVICE_PATH = "/androidwebservice/service_1_1.asmx/";
	static final String FILES_PATH = "/files/";

	private static HttpServer server;
	private static Data data;
	private static String baseUrl;

	private StandInServer() {
	}

	/** Starts the server with empty data on 127.0.0.1 (port 0 = a free one); returns the service's base URL. */
	public static synchronized String start(int port) {
		if (server != null)
			return baseUrl;
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
			String host = "http://127.0.0.1:" + s.getAddress().getPort();
			Data d = new Data(host + FILES_PATH);
			Endpoints e = new Endpoints(d);
			s.createContext("/", ex -> handle(ex, d, e));
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(pool);
			s.start();
			server = s;
			data = d;
			baseUrl = host + SERVICE_PATH;
			return baseUrl;
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/** The running server's base URL, or null. */
	public static synchronized String baseUrl() {
		return baseUrl;
	}

	/**
	 * Test-only: gives the user with this e-mail another package (1..4) and an expiry date
	 * (yyyy-MM-dd or yyyy-MM-dd HH:mm:ss; "" or null = never expires). No HTTP endpoint does this.
	 */
	public static boolean setPackage(String email, String packageId, String expiryDate) {
		Data d = current();
		synchronized (d) {
			return d.setPackage(email, packageId, expiryDate);
		}
	}

	/** Test-only: the storage size in GB (decimal text, e.g. "0.001") of package 1..4. */
	public static boolean setPackageStorage(int packageId, String gigabytes) {
		Data d = current();
		synchronized (d) {
			return d.setPackageStorage(packageId, gigabytes);
		}
	}

	/** Test-only: the version getAndroidAppVersion reports (default "0.0.0", which forces no upgrade). */
	public static void setAppVersion(String version) {
		Data d = current();
		synchronized (d) {
			d.appVersion = version == null ? "" : version;
		}
	}

	private static synchronized Data current() {
		if (data == null)
			throw new IllegalStateException("server not started");
		return data;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
		System.out.println(start(port));
	}

	private static void handle(HttpExchange ex, Data d, Endpoints e) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith(FILES_PATH)) {
				byte[] body;
				synchronized (d) {
					body = d.files.get(path.substring(FILES_PATH.length()));
				}
				if (body == null)
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, contentType(path), body);
				return;
			}
			if (!path.regionMatches(true, 0, SERVICE_PATH, 0, SERVICE_PATH.length())) {
				sendJson(ex, 404, "{\"status\":\"Fail\",\"msg\":\"Not found\"}");
				return;
			}
			String method = path.substring(SERVICE_PATH.length());
			Map<String, String> params = params(ex);
			Object answer;
			try {
				answer = e.call(method, params);
			} catch (RuntimeException err) {
				err.printStackTrace();
				answer = Json.obj("status", "Fail", "msg", "Server error");
			}
			if (answer == null)
				sendJson(ex, 404, Json.write(Json.obj("status", "Fail", "msg", "Unknown method " + method)));
			else
				sendJson(ex, 200, Json.write(answer));
		} finally {
			ex.close();
		}
	}

	/** Query (UTF-8) and form body (its charset, else ISO-8859-1) merged; names match in any case. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			parse(q.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8, m);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0) {
			Charset cs = StandardCharsets.ISO_8859_1;
			int i = ct == null ? -1 : ct.toLowerCase(Locale.ROOT).indexOf("charset=");
			if (i >= 0) {
				try {
					cs = Charset.forName(ct.substring(i + 8).split(";")[0].trim().replace("\"", ""));
				} catch (RuntimeException ignored) {
				}
			}
			parse(body, cs, m);
		}
		return m;
	}

	private static void parse(byte[] raw, Charset cs, Map<String, String> m) {
		int start = 0;
		while (start <= raw.length) {
			int end = start;
			while (end < raw.length && raw[end] != '&')
				end++;
			int eq = start;
			while (eq < end && raw[eq] != '=')
				eq++;
			String name = decode(raw, start, eq, cs).trim();
			if (!name.isEmpty())
				m.put(name, eq < end ? decode(raw, eq + 1, end, cs) : "");
			start = end + 1;
		}
	}

	/** Form decoding that keeps a stray '%' instead of failing. */
	private static String decode(byte[] raw, int from, int to, Charset cs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(0, to - from));
		for (int i = from; i < to; i++) {
			byte b = raw[i];
			if (b == '+') {
				out.write(' ');
			} else if (b == '%' && i + 2 < to && hex(raw[i + 1]) >= 0 && hex(raw[i + 2]) >= 0) {
				out.write(hex(raw[i + 1]) * 16 + hex(raw[i + 2]));
				i += 2;
			} else {
				out.write(b);
			}
		}
		return new String(out.toByteArray(), cs);
	}

	private static int hex(byte b) {
		return b >= '0' && b <= '9' ? b - '0' : b >= 'a' && b <= 'f' ? b - 'a' + 10 : b >= 'A' && b <= 'F' ? b - 'A' + 10 : -1;
	}

	private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
		send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (ext) {
			case "jpg": case "jpeg": return "image/jpeg";
			case "png": return "image/png";
			case "gif": return "image/gif";
			case "bmp": return "image/bmp";
			case "webp": return "image/webp";
			case "mp4": return "video/mp4";
			case "3gp": return "video/3gpp";
			case "mov": return "video/quicktime";
			case "mp3": return "audio/mpeg";
			case "m4a": case "aac": return "audio/mp4";
			case "amr": return "audio/amr";
			case "wav": return "audio/wav";
			case "ogg": return "audio/ogg";
			case "pdf": return "application/pdf";
			case "txt": return "text/plain";
			default: return "application/octet-stream";
		}
	}
}
