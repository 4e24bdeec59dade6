/*
 * Stand-in for the app's backend, which can't be had: a small working replacement that keeps
 * everything in memory (uploads in a temp folder) and answers every endpoint the app calls with
 * the envelope the app reads: {"success":…,"statusCode":…,"message":…,"data":…}.
 * One plain Java program: com.sun.net.httpserver and Gson, listening on loopback.
 */
package dope.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DopeServer {

	/** One endpoint: reads the request's parameters, answers an envelope (or writes the exchange itself). */
	public interface Endpoint {
		Object handle(Request request) throws IOException;
	}

	/** A request's parameters, its uploaded file (multipart) and its exchange. */
	public static class Request {
		public final Map<String, String> params = new HashMap<>();
		public final HttpExchange exchange;
		public String fileName;
		public byte[] fileBytes;

		Request(HttpExchange exchange) {
			this.exchange = exchange;
		}

		public String get(String name) {
			return params.get(name);
		}

		public int getInt(String name, int orElse) {
			try {
				return Integer.parseInt(params.get(name));
			} catch (RuntimeException e) {
				return orElse;
			}
		}
	}

	/** An answer the handler has already written. */
	public static final Object WRITTEN = new Object();

	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	private final Map<String, Integer> ids = new HashMap<>();
	public final File uploads;

	/** Settings a test gives: version number and text, feature switches. */
	public final Map<String, Object> settings = new HashMap<>();

	public DopeServer(int port) throws IOException {
		uploads = Files.createTempDirectory("dope-uploads").toFile();
		uploads.deleteOnExit();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
		new AccountApi(this);
		new SettingsApi(this);
		new PostApi(this);
		new DetailApi(this);
		new FriendApi(this);
		new FriendListApi(this);
		new FeedApi(this);
		new SearchApi(this);
		new ProfileApi(this);
	}

	public DopeServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base address the app's HttpUtil.url takes. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void route(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	// ---- the in-memory store: named tables of rows, each row with an "id" ----

	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
		int id = ids.merge(table, 1, Integer::sum);
		row.put("id", String.valueOf(id));
		table(table).add(row);
		return row;
	}

	public synchronized Map<String, Object> find(String table, String field, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (value != null && value.equals(row.get(field))) {
				return row;
			}
		}
		return null;
	}

	public static Map<String, Object> row(Object... pairs) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		return row;
	}

	// ---- envelopes ----

	public static Map<String, Object> ok(String message, Object data) {
		return row("success", true, "statusCode", "1", "message", message, "data", data);
	}

	public static Map<String, Object> fail(String statusCode, String message) {
		return row("success", false, "statusCode", statusCode, "message", message, "data", null);
	}

	/** An answer that succeeded as a request but carries another status code (e.g. "2"). */
	public static Map<String, Object> status(String statusCode, String message, Object data) {
		return row("success", true, "statusCode", statusCode, "message", message, "data", data);
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("^/|/$", "");
			Request request = new Request(exchange);
			parse(exchange.getRequestURI().getRawQuery(), request.params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(type, body, request);
			} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8), request.params);
			}
			Endpoint endpoint = endpoints.get(path);
			if (endpoint == null) {
				send(exchange, 404, "application/json", GSON.toJson(fail("404", "没有这个接口：" + path)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object answer;
			synchronized (this) {
				answer = endpoint.handle(request);
			}
			if (answer != WRITTEN) {
				send(exchange, 200, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			send(exchange, 500, "application/json", GSON.toJson(fail("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	public static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Sends a stored file whole, or the part a Range header asks for, with its Content-Length. */
	public static void sendFile(HttpExchange exchange, File file) throws IOException {
		long length = file.length();
		long from = 0, to = length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		int code = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] parts = range.substring(6).split("-", 2);
			from = parts[0].isEmpty() ? Math.max(0, length - Long.parseLong(parts[1])) : Long.parseLong(parts[0]);
			if (!parts[0].isEmpty() && parts.length > 1 && !parts[1].isEmpty()) {
				to = Math.min(to, Long.parseLong(parts[1]));
			}
			code = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(code, to - from + 1);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[8192];
			long left = to - from + 1;
			int n;
			while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
				out.write(buffer, 0, n);
				left -= n;
			}
		}
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Reads the parts of a multipart body: text fields into params, the one file into fileName/fileBytes. */
	private static void multipart(String type, byte[] body, Request request) {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int at = text.indexOf(boundary);
		while (at >= 0) {
			int headersEnd = text.indexOf("\r\n\r\n", at);
			int next = text.indexOf("\r\n" + boundary, headersEnd + 4);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(text.substring(at, headersEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			byte[] content = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				request.fileName = fileName;
				request.fileBytes = content;
			} else if (name != null) {
				request.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next + 2;
		}
	}

	private static String attribute(String headers, String name) {
		int i = headers.indexOf("; " + name + "=\"");
		if (i < 0) {
			return null;
		}
		int from = i + name.length() + 4;
		return headers.substring(from, headers.indexOf('"', from));
	}
}
