/*
 * STAND-IN API server (test code): the route table, the request context and the envelope.
 *
 * Groups register handlers by path, with {placeholders}:
 *   r.api("/apps/{app_id}/notices", c -> ...)   API path under /mobile; the handler's return
 *                                               value becomes the envelope's "value".
 *   r.raw("/img/{name}", c -> ...)              path at the root; returns a Raw (or a String of HTML).
 * Literal segments win over placeholders. The HTTP method is not part of the match (composite
 * items are dispatched by path only). A handler fails with throw new ApiError(ErrorCode, msg,
 * "key", value, ...), which gives that result_code and error_params.
 * Params come from the query, an urlencoded or multipart form, and the path placeholders; a
 * composite item's params are laid over the batch's (access_token, local_cd...).
 */
package com.brareno.stubserver;

import com.brareno.core.ErrorCode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Router {

	public static final String PREFIX = "/mobile";
	/** Values leave out null fields (Gson can't read a null into every field type, e.g. JsonObject). */
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Writes envelopes: their error_params and value keys stay, also when null. */
	private static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	public interface Handler {
		Object handle(Call c) throws Exception;
	}

	/** A failed API call: result_code, result_msg and error_params of the envelope. */
	public static final class ApiError extends RuntimeException {
		public final ErrorCode code;
		public final Map<String, Object> params;

		public ApiError(ErrorCode code, String msg, Object... kv) {
			super(msg);
			this.code = code;
			this.params = kv.length == 0 ? null : World.o(kv);
		}
	}

	/** A response written as it is (HTML, images, Twitter's answers). */
	public static final class Raw {
		final int status;
		final String type;
		final byte[] body;

		public Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public Raw(int status, String type, String body) {
			this(status, type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One request (or one composite item): its params, the world and the caller. */
	public static final class Call {
		public final World w;
		public final String path;
		public final Map<String, String> p;
		public final Map<String, byte[]> files;
		/** The exchange; null for a composite item. */
		public final HttpExchange ex;

		Call(World w, String path, Map<String, String> p, Map<String, byte[]> files, HttpExchange ex) {
			this.w = w;
			this.path = path;
			this.p = p;
			this.files = files;
			this.ex = ex;
		}

		public boolean has(String k) {
			String v = p.get(k);
			return v != null && !v.isEmpty();
		}

		public String str(String k) {
			return has(k) ? p.get(k) : null;
		}

		public String str(String k, String def) {
			return has(k) ? p.get(k) : def;
		}

		/** A required param; missing gives 121. */
		public String need(String k) {
			if (!has(k)) {
				throw new ApiError(ErrorCode.API_ERR_REQUEST_VALIDATION, "missing " + k);
			}
			return p.get(k);
		}

		public long lng(String k, long def) {
			try {
				return has(k) ? Long.parseLong(p.get(k).trim()) : def;
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public long lng(String k) {
			try {
				return Long.parseLong(need(k).trim());
			} catch (NumberFormatException e) {
				throw new ApiError(ErrorCode.API_ERR_REQUEST_VALIDATION, "not a number: " + k);
			}
		}

		public boolean yes(String k) {
			String v = str(k, "");
			return v.equals("1") || v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("true");
		}

		public World.Session session() {
			return w.sessions.get(str("access_token", ""));
		}

		/** The caller by access_token; missing or unknown gives 120. */
		public World.Member me() {
			World.Session s = session();
			if (s == null || !w.members.containsKey(s.memberId)) {
				throw new ApiError(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN, "access token expired");
			}
			return w.members.get(s.memberId);
		}

		public World.Member meOrNull() {
			World.Session s = session();
			return s == null ? null : w.members.get(s.memberId);
		}

		/** A member by id param ("@self" = the caller); unknown gives 200. */
		public World.Member member(String k) {
			String v = need(k);
			if (v.equals("@self")) {
				return me();
			}
			World.Member m = w.members.get(lng(k));
			if (m == null) {
				throw new ApiError(ErrorCode.API_ERR_REQ_WRONG, "no member " + v);
			}
			return m;
		}

		/** The app of param app_id, else of the session; unknown gives 200. */
		public World.App app() {
			World.Session s = session();
			long id = lng("app_id", s == null ? -1 : s.appId);
			World.App a = w.apps.get(id);
			if (a == null) {
				throw new ApiError(ErrorCode.API_ERR_REQ_WRONG, "no app " + id);
			}
			return a;
		}

		/** PagingList of the params start and size (default 20): list, start, next, total, more. */
		public Map<String, Object> page(List<?> all) {
			int start = (int) Math.max(0, Math.min(all.size(), lng("start", 0)));
			int size = (int) Math.max(0, lng("size", 20));
			int end = Math.min(all.size(), start + size);
			return World.o("list", new ArrayList<Object>(all.subList(start, end)), "start", start, "next", end,
					"total", all.size(), "more", end < all.size());
		}
	}

	private final Map<String, Handler> routes = new LinkedHashMap<>();

	public void api(String path, Handler h) {
		routes.put(PREFIX + path, h);
	}

	public void raw(String path, Handler h) {
		routes.put(path, h);
	}

	/** Finds the route for a full path and puts its placeholders into vars. */
	Handler match(String path, Map<String, String> vars) {
		String[] segs = path.split("/", -1);
		Handler best = null;
		String bestKey = null;
		for (Map.Entry<String, Handler> e : routes.entrySet()) {
			String[] pat = e.getKey().split("/", -1);
			if (pat.length != segs.length) {
				continue;
			}
			boolean ok = true;
			for (int i = 0; i < pat.length && ok; i++) {
				ok = pat[i].startsWith("{") || pat[i].equals(segs[i]);
			}
			if (ok && (bestKey == null || moreLiteral(e.getKey(), bestKey))) {
				best = e.getValue();
				bestKey = e.getKey();
			}
		}
		if (bestKey != null) {
			String[] pat = bestKey.split("/", -1);
			for (int i = 0; i < pat.length; i++) {
				if (pat[i].startsWith("{")) {
					vars.put(pat[i].substring(1, pat[i].length() - 1),
							URLDecoder.decode(segs[i].replace("+", "%2B"), StandardCharsets.UTF_8));
				}
			}
		}
		return best;
	}

	/** True when a's first differing segment is a literal and b's a placeholder. */
	private static boolean moreLiteral(String a, String b) {
		String[] x = a.split("/"), y = b.split("/");
		for (int i = 0; i < x.length; i++) {
			boolean px = x[i].startsWith("{"), py = y[i].startsWith("{");
			if (px != py) {
				return py;
			}
		}
		return false;
	}

	void serve(StubServer server, HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			parseQuery(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/")) {
				parseMultipart(body, type, p, files);
			} else if (body.length > 0 && !type.contains("json")) {
				parseQuery(new String(body, StandardCharsets.UTF_8), p);
			}
			String headerToken = ex.getRequestHeaders().getFirst("access_token");
			if (headerToken != null && !p.containsKey("access_token")) {
				p.put("access_token", headerToken);
			}
			World w = server.world;
			Object out;
			synchronized (w) {
				if (path.equals(PREFIX + "/composite")) {
					out = composite(w, p, ex);
				} else {
					out = dispatch(w, path, p, files, ex);
				}
			}
			if (out instanceof Raw) {
				write(ex, (Raw) out);
			} else if (out == NOT_FOUND) {
				write(ex, new Raw(404, "text/plain", "not found: " + path));
			} else {
				write(ex, new Raw(200, "application/json; charset=utf-8", OUT.toJson(out)));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				write(ex, new Raw(500, "text/plain", String.valueOf(t)));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static final Object NOT_FOUND = new Object();

	/** Runs one path: an envelope for API paths, the handler's Raw for root paths. */
	private Object dispatch(World w, String path, Map<String, String> p, Map<String, byte[]> files, HttpExchange ex) {
		Map<String, String> vars = new HashMap<>();
		Handler h = match(path, vars);
		boolean api = path.startsWith(PREFIX + "/");
		if (h == null) {
			return api ? envelope(ErrorCode.API_ERR_REQ_PATH, "no such path: " + path, null, null) : NOT_FOUND;
		}
		p.putAll(vars);
		Call c = new Call(w, path, p, files, ex);
		try {
			Object v = h.handle(c);
			if (!api || v instanceof Raw) {
				return v instanceof String ? new Raw(200, "text/html; charset=utf-8", (String) v) : v;
			}
			return envelope(ErrorCode.API_OK, "OK", null, v);
		} catch (ApiError e) {
			return envelope(e.code, e.getMessage(), e.params, null);
		} catch (Exception e) {
			e.printStackTrace();
			return envelope(ErrorCode.API_ERR_EXEC, String.valueOf(e), null, null);
		}
	}

	/** POST /composite: req = [{req_id, req_path, params}], each item dispatched by path. */
	private Object composite(World w, Map<String, String> top, HttpExchange ex) {
		Map<String, Object> out = new LinkedHashMap<>();
		JsonElement req;
		try {
			req = JsonParser.parseString(top.getOrDefault("req", ""));
		} catch (Exception e) {
			req = null;
		}
		if (req == null || !req.isJsonArray()) {
			return envelope(ErrorCode.API_ERR_REQUEST_VALIDATION, "bad composite req", World.o("req", "missing"), null);
		}
		for (JsonElement e : req.getAsJsonArray()) {
			JsonObject item = e.getAsJsonObject();
			Map<String, String> p = new HashMap<>(top);
			p.remove("req");
			p.remove("req_method");
			if (item.has("params") && item.get("params").isJsonObject()) {
				for (Map.Entry<String, JsonElement> kv : item.getAsJsonObject("params").entrySet()) {
					if (!kv.getValue().isJsonNull()) {
						p.put(kv.getKey(), kv.getValue().getAsString());
					}
				}
			}
			String path = item.get("req_path").getAsString();
			int q = path.indexOf('?');
			if (q >= 0) {
				parseQuery(path.substring(q + 1), p);
				path = path.substring(0, q);
			}
			Object r = dispatch(w, PREFIX + path, p, new HashMap<>(), null);
			out.put(item.get("req_id").getAsString(), r == NOT_FOUND
					? envelope(ErrorCode.API_ERR_REQ_PATH, "no such path: " + path, null, null) : r);
		}
		return out;
	}

	static JsonObject envelope(ErrorCode code, String msg, Map<String, Object> errorParams, Object value) {
		JsonObject o = new JsonObject();
		o.addProperty("result_code", code.code);
		o.addProperty("result_msg", msg);
		o.add("error_params", errorParams == null ? JsonNull.INSTANCE : GSON.toJsonTree(errorParams));
		o.add("value", value == null ? JsonNull.INSTANCE : GSON.toJsonTree(value));
		return o;
	}

	private static void write(HttpExchange ex, Raw r) throws Exception {
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(r.body);
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) >= 0;) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	/** k=v&k2=v2, url-decoded; a bare key ("check_token") gives "", an empty name is skipped. */
	static void parseQuery(String q, Map<String, String> into) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (!k.isEmpty()) {
				into.put(k, v);
			}
		}
	}

	/** multipart/form-data: text parts go to params, parts with a filename to files. */
	static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String data = part.substring(headEnd + 4);
			if (data.endsWith("\r\n")) {
				data = data.substring(0, data.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				files.put(name.group(1), bytes);
			} else {
				p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
