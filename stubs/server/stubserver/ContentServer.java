// Stand-in for the app's content server, which can't be had here: a small HTTP server on 127.0.0.1:80 that answers every
// path the app calls, whatever the host (stubs/hosts points the hosts at this machine), computed from stubs/server/data.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {
	private static ContentServer instance;

	private final File dir;
	private final JSONObject data;
	private final HttpServer server;
	/** Bodies posted to the feedback address, oldest first. */
	public final List<String> feedback = new CopyOnWriteArrayList<String>();
	/** Every request as "METHOD host/path?query", with " bytes=a-b" for a Range, oldest first. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** While set, every answer is a 500: the server seems down. */
	public volatile boolean failing;
	/** While set, every answer is this body with a 200: a server that answers in a form the app does not expect. */
	public volatile String answer;
	/** While set, each answer waits until it counts down: a slow network. */
	public volatile CountDownLatch slow;
	/** The app version the version endpoint offers. */
	public volatile double version;

	/** Starts the server once per process (data from stubs/server below the working folder) and returns it. */
	public static synchronized ContentServer start() throws IOException {
		if (instance == null) {
			instance = new ContentServer(new File("stubs/server"));
		}
		return instance;
	}

	private ContentServer(File dir) throws IOException {
		this.dir = dir;
		try {
			data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
			version = data.getDouble("version");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.setExecutor(Executors.newFixedThreadPool(12));
		server.createContext("/", this::handle);
		server.start();
	}

	/** The games of data.json. */
	public JSONArray games() {
		return data.optJSONArray("games");
	}

	public JSONObject game(String mgName) {
		JSONArray games = games();
		for (int i = 0; i < games.length(); i++) {
			if (games.optJSONObject(i).optString("mg_name").equals(mgName)) {
				return games.optJSONObject(i);
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			Map<String, String> q = params(uri.getRawQuery());
			q.putAll(params(body));
			String path = uri.getPath();
			requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path
					+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())
					+ (ex.getRequestHeaders().containsKey("Range") ? " " + ex.getRequestHeaders().getFirst("Range") : ""));
			CountDownLatch wait = slow;
			if (wait != null) {
				wait.await();
			}
			if (failing) {
				send(ex, 500, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
			} else if (answer != null) {
				send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("GetMobileGameDataMainpageImprove.php")) {
				json(ex, mainPage(q.getOrDefault("apps", "")));
			} else if (path.endsWith("stat_mgd_event.php") || path.endsWith("set_mgd_view.php")) {
				json(ex, ok(new JSONObject()));
			} else if (path.startsWith("/apps/")) {
				json(ex, apps(q.getOrDefault("cid", "")));
			} else if (path.startsWith("/list/")) {
				JSONObject g = game(q.get("mg_name"));
				json(ex, g == null ? error(404, "unknown game") : ok(zone(g)));
			} else if (path.startsWith("/search/")) {
				json(ex, search(game(q.get("mg_name")), q.getOrDefault("k", "")));
			} else if (path.startsWith("/databaseDetail/") || path.startsWith("/suitDetaile/")) {
				JSONObject g = game(q.get("mg_name"));
				String group = path.startsWith("/suit") ? "suits" : "details";
				JSONObject d = g == null ? null : g.getJSONObject(group).optJSONObject(q.getOrDefault("id", ""));
				json(ex, d == null ? error(404, "unknown id") : ok(d));
			} else if (path.startsWith("/db/")) {
				JSONObject g = game(q.get("mg_name"));
				JSONObject c = g == null ? null : category(g, q.getOrDefault("cate", ""), q.getOrDefault("filter", ""));
				json(ex, c == null ? error(404, "unknown category") : ok(c));
			} else if (path.startsWith("/version/")) {
				json(ex, ok(new JSONObject().put("ver", version)));
			} else if (path.startsWith("/feedback/")) {
				feedback.add(q.getOrDefault("content", ""));
				json(ex, ok(new JSONObject()));
			} else if (path.startsWith("/detail/")) {
				JSONObject a = article(q.getOrDefault("id", ""));
				if (a == null) {
					send(ex, 404, "text/html; charset=utf-8", "<h1>404</h1>".getBytes(StandardCharsets.UTF_8));
				} else {
					String html = "1".equals(q.get("lite")) ? "<h1>" + a.optString("con") + "</h1>" : a.optString("html");
					send(ex, 200, "text/html; charset=utf-8", page(html).getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/data/")) {
				byte[] zip = offlinePackage(path);
				if (zip == null) {
					send(ex, 404, "text/plain", "no package".getBytes(StandardCharsets.UTF_8));
				} else {
					sendRange(ex, "application/zip", zip);
				}
			} else {
				File f = new File(new File(dir, "files"), path);
				if (f.isFile()) {
					sendRange(ex, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
				} else {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The posted apps that are games here as "local", every game newest first as "recomm", their newest articles as "strategy". */
	JSONObject mainPage(String apps) throws JSONException {
		List<String> installed = new ArrayList<String>();
		for (String p : apps.split(",")) {
			installed.add(p.trim());
		}
		JSONArray local = new JSONArray();
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONArray games = games();
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			JSONObject entry = new JSONObject();
			for (String key : new String[] {"package_name", "mg_name", "time", "data_version", "logo", "app_name"}) {
				entry.put(key, g.get(key));
			}
			if (installed.contains(g.getString("package_name"))) {
				local.put(entry);
			}
			all.add(entry);
		}
		Collections.sort(all, (a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
		JSONArray strategy = new JSONArray();
		for (JSONObject g : all) {
			JSONArray cates = game(g.getString("mg_name")).getJSONArray("article");
			if (cates.length() > 0 && cates.getJSONObject(0).getJSONArray("content").length() > 0) {
				JSONObject a = cates.getJSONObject(0).getJSONArray("content").getJSONObject(0);
				strategy.put(new JSONObject().put("mg_name", g.get("mg_name")).put("id", a.get("id"))
						.put("title", a.get("con")).put("time", g.get("time")));
			}
		}
		return ok(new JSONObject().put("local", local).put("recomm", new JSONArray(all)).put("strategy", strategy));
	}

	/** The games of category cid (all for ""), and with cid "" the category list. */
	JSONObject apps(String cid) throws JSONException {
		JSONArray cates = data.getJSONArray("cates");
		boolean known = false;
		for (int i = 0; i < cates.length(); i++) {
			known |= cates.getJSONObject(i).getString("id").equals(cid);
		}
		if (!known) {
			return error(404, "unknown category");
		}
		JSONArray apps = new JSONArray();
		JSONArray games = games();
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			if (cid.equals("") || g.getString("cid").equals(cid)) {
				apps.put(new JSONObject().put("name", g.get("app_name")).put("mg_name", g.get("mg_name"))
						.put("logo", g.get("logo")).put("recomm_time", g.get("time")));
			}
		}
		JSONObject result = new JSONObject().put("apps", apps);
		if (cid.equals("")) {
			result.put("cate", cates);
		}
		return ok(result);
	}

	/** A game's zone: attribute, article categories, database and gift, without the article pages. */
	JSONObject zone(JSONObject g) throws JSONException {
		JSONObject attribute = new JSONObject();
		attribute.put("name", g.get("app_name")).put("logo", g.get("logo")).put("header_bg", g.get("header_bg"))
				.put("download_addr", g.get("download_addr")).put("data_version", g.get("data_version"));
		JSONArray article = new JSONArray(g.getJSONArray("article").toString());
		for (int i = 0; i < article.length(); i++) {
			JSONArray content = article.getJSONObject(i).getJSONArray("content");
			for (int j = 0; j < content.length(); j++) {
				content.getJSONObject(j).remove("html");
			}
		}
		JSONArray gift = new JSONArray(g.getJSONArray("gift").toString());
		for (int i = 0; i < gift.length(); i++) {
			gift.getJSONObject(i).remove("html");
		}
		return new JSONObject().put("attribute", attribute).put("article", article)
				.put("database", g.getJSONObject("database")).put("gift", gift);
	}

	/** A database category's rows under one filter ("" or "all": every row) with its filters as actions. */
	JSONObject category(JSONObject g, String cate, String filter) throws JSONException {
		JSONObject c = g.getJSONObject("db").optJSONObject(cate);
		if (c == null) {
			return null;
		}
		JSONArray rows = new JSONArray();
		JSONArray all = c.getJSONArray("rows");
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = new JSONObject(all.getJSONObject(i).toString());
			String f = (String) r.remove("filter");
			if (filter.equals("") || filter.equals("all") || filter.equals(f) || "all".equals(f)) {
				rows.put(r);
			}
		}
		JSONArray filters = new JSONArray();
		JSONArray fs = c.getJSONArray("filters");
		for (int i = 0; i < fs.length(); i++) {
			JSONObject f = fs.getJSONObject(i);
			filters.put(new JSONObject().put("id", f.get("id")).put("name", f.get("name"))
					.put("action", categoryUrl(g, cate, f.getString("id"))));
		}
		return new JSONObject().put("cate_content", rows).put("filters", filters).put("filter", filter);
	}

	static String categoryUrl(JSONObject g, String cate, String filter) {
		return "http://data.example/db/?mg_name=" + g.optString("mg_name") + "&cate=" + cate + "&filter=" + filter;
	}

	/** Titles of the game's articles and database entries that contain k; error_code 200 when none. */
	JSONObject search(JSONObject g, String k) throws JSONException {
		if (g == null) {
			return error(404, "unknown game");
		}
		JSONObject article = new JSONObject();
		JSONObject database = new JSONObject();
		for (JSONObject[] t : titles(g)) {
			if (t[1].optString("title").contains(k)) {
				(t[0] == null ? article : database).put(t[1].getString("id"), t[1]);
			}
		}
		if (article.length() + database.length() == 0) {
			return new JSONObject().put("error_code", 200).put("result", new JSONArray());
		}
		return ok(new JSONObject().put("article", article).put("database", database));
	}

	/** Each title of a game as {null or database marker, {id, title}}: its text articles and gifts, then its database entries. */
	List<JSONObject[]> titles(JSONObject g) throws JSONException {
		List<JSONObject[]> list = new ArrayList<JSONObject[]>();
		JSONArray cates = g.getJSONArray("article");
		for (int i = 0; i < cates.length(); i++) {
			JSONArray content = cates.getJSONObject(i).getJSONArray("content");
			for (int j = 0; j < content.length(); j++) {
				JSONObject a = content.getJSONObject(j);
				String title = a.getString("type").equals("1") ? a.getString("brief") : a.getString("con");
				list.add(new JSONObject[] {null, new JSONObject().put("id", a.get("id")).put("title", title)});
			}
		}
		JSONObject details = g.getJSONObject("details");
		for (Iterator<String> it = details.keys(); it.hasNext();) {
			String id = it.next();
			list.add(new JSONObject[] {g, new JSONObject().put("id", id).put("title", details.getJSONObject(id).get("title"))});
		}
		return list;
	}

	/** The article or gift with this id in any game. */
	JSONObject article(String id) throws JSONException {
		JSONArray games = games();
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			List<JSONObject> all = new ArrayList<JSONObject>();
			JSONArray cates = g.getJSONArray("article");
			for (int c = 0; c < cates.length(); c++) {
				JSONArray content = cates.getJSONObject(c).getJSONArray("content");
				for (int j = 0; j < content.length(); j++) {
					all.add(content.getJSONObject(j));
				}
			}
			JSONArray gift = g.getJSONArray("gift");
			for (int j = 0; j < gift.length(); j++) {
				all.add(gift.getJSONObject(j));
			}
			for (JSONObject a : all) {
				if (a.getString("id").equals(id)) {
					return a;
				}
			}
		}
		return null;
	}

	static String page(String html) {
		return "<html><head><meta charset=\"utf-8\"/></head><body>" + html + "</body></html>";
	}

	/** /data/<mg>/<mg>_<n>.zip for any n from 1 to the game's data version: the zip of its list, index, pages and database. */
	byte[] offlinePackage(String path) throws Exception {
		String[] parts = path.split("/");
		if (parts.length != 4 || !parts[3].endsWith(".zip")) {
			return null;
		}
		JSONObject g = game(parts[2]);
		String asked = parts[3].substring(0, parts[3].length() - 4);
		String current = g == null ? "" : g.getString("data_version");
		if (current.equals("") || !asked.startsWith(parts[2] + "_")) {
			return null;
		}
		int n = Integer.parseInt(asked.substring(parts[2].length() + 1));
		if (n < 1 || n > Integer.parseInt(current.substring(current.lastIndexOf('_') + 1))) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		put(zip, "json/list.json", ok(zone(g)).toString());
		JSONArray article = new JSONArray();
		JSONArray database = new JSONArray();
		for (JSONObject[] t : titles(g)) {
			(t[0] == null ? article : database).put(t[1]);
		}
		put(zip, "json/idx.json", new JSONObject().put("result", new JSONObject().put("article", article).put("database", database)).toString());
		for (JSONObject[] t : titles(g)) {
			if (t[0] == null) {
				putPage(zip, article(t[1].getString("id")));
			}
		}
		JSONArray gift = g.getJSONArray("gift");
		for (int i = 0; i < gift.length(); i++) {
			putPage(zip, gift.getJSONObject(i));
		}
		JSONObject db = g.getJSONObject("db");
		for (Iterator<String> it = db.keys(); it.hasNext();) {
			String cate = it.next();
			List<String> filters = new ArrayList<String>();
			filters.add("");
			JSONArray fs = db.getJSONObject(cate).getJSONArray("filters");
			for (int i = 0; i < fs.length(); i++) {
				filters.add(fs.getJSONObject(i).getString("id"));
			}
			for (String f : filters) {
				putDatabase(zip, categoryUrl(g, cate, f), ok(category(g, cate, f)));
			}
		}
		String mg = g.getString("mg_name");
		for (String group : new String[] {"details", "suits"}) {
			JSONObject entries = g.getJSONObject(group);
			String kind = group.equals("details") ? "databaseDetail" : "suitDetaile";
			for (Iterator<String> it = entries.keys(); it.hasNext();) {
				String id = it.next();
				// the zone's screens and the floating window name the same entry under two hosts
				for (String host : new String[] {"data.example", "data.app.example"}) {
					putDatabase(zip, "http://" + host + "/" + kind + "/?mg_name=" + mg + "&id=" + id, ok(entries.getJSONObject(id)));
				}
			}
		}
		File images = new File(dir, "files/uploads/" + mg);
		for (String name : images.exists() ? images.list() : new String[0]) {
			zip.putNextEntry(new ZipEntry("uploads/" + mg + "/" + name));
			zip.write(Files.readAllBytes(new File(images, name).toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private void putPage(ZipOutputStream zip, JSONObject a) throws Exception {
		String md5 = md5(a.getString("id"));
		put(zip, "html/" + md5.charAt(0) + "/" + md5.charAt(1) + "/" + md5 + ".html", page(a.optString("html")));
	}

	private void putDatabase(ZipOutputStream zip, String url, JSONObject answer) throws Exception {
		put(zip, "database/json/" + md5(url) + ".json", answer.toString());
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	static JSONObject ok(JSONObject result) throws JSONException {
		return new JSONObject().put("error_code", 0).put("result", result);
	}

	static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("error_code", code).put("error", message);
	}

	/** Answers "bytes=a-b" with 206 and that slice (b cut to the end), anything else with the whole. */
	private static void sendRange(HttpExchange ex, String type, byte[] all) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, type, all);
			return;
		}
		String[] se = range.substring(6).split("-", 2);
		int start = Integer.parseInt(se[0]);
		int end = se[1].isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(se[1]), all.length - 1);
		if (start > end) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		byte[] part = new byte[end - start + 1];
		System.arraycopy(all, start, part, 0, part.length);
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
		send(ex, 206, type, part);
	}

	private static void json(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> params(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}
}
