/*
 * handle() takes every request from both listeners, merges query and form parameters, and routes
 * by host and path under a lock on the class, so replies and stored posts never interleave.
 * start() loads the data before listening; reset() reaches whichever copy is running through HTTP.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the servers the app talks to, which can't be had here: platform.example (video lists and
 * details, highlights, past seasons, schedule, league table, live list and details, log upload), news.example
 * (live push), comment.example (comments, submit over https), m.sina.com.cn (version file), the Weibo API on
 * api.weibo.example, and the image and APK hosts the data names (img.example, dl.example). Listens on 127.0.0.1 ports 80 and 443 (TLS key of stubs/keystore.jks, made for
 * comment.example); stubs/hosts maps the names here. Every reply is computed from the data file (system property
 * stubs.data, default stubs/data.json) and the request's parameters. Posted comments, Weibo posts and uploaded
 * logs are kept in memory until reset().
 */
public class StubServer {

	static final String PASS = "changeit";
	static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static File dataFile;
	static Map<String, Object> data;
	static Map<String, List<Map<String, Object>>> threads;
	static List<Map<String, Object>> weibo, logs;
	static long seq;

	/** Starts both listeners once per JVM: a second class loader (another Robolectric sandbox) finds them running. */
	public static synchronized void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty("stubs.started") != null)
				return;
			try {
				load();
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
				KeyStore ks = KeyStore.getInstance("JKS");
				try (InputStream in = Files.newInputStream(new File("stubs/keystore.jks").toPath())) {
					ks.load(in, PASS.toCharArray());
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
				kmf.init(ks, PASS.toCharArray());
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				// an engine now sets up the TLS classes while the providers are in their usual order
				// (Robolectric puts Conscrypt first later on)
				ssl.createSSLEngine();
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				for (HttpServer s : new HttpServer[] { http, https }) {
					s.createContext("/", StubServer::handle);
					s.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "stubs");
						t.setDaemon(true);
						return t;
					}));
					// started from a daemon thread, so its dispatcher thread is a daemon too and keeps no JVM alive
					Thread t = new Thread(s::start);
					t.setDaemon(true);
					t.start();
					t.join();
				}
				System.setProperty("stubs.started", "true");
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server: " + e, e);
			}
		}
	}

	/** Reloads the data file and forgets what was posted (asked of the running server, whichever loader owns it). */
	public static void reset() {
		start();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/stubs/reset").openConnection(Proxy.NO_PROXY);
			if (c.getResponseCode() != 200)
				throw new IllegalStateException("reset: " + c.getResponseCode());
			c.getInputStream().readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException("reset: " + e, e);
		}
	}

	/**
	 * Serves stubs/data.json with these replacements (pairs of old, new text), from a copy in target/ so
	 * that the file names in it resolve beside stubs/ as ../stubs/NAME. restore() goes back to the data
	 * file itself.
	 */
	public static void serve(String... edits) throws IOException {
		String s = Files.readString(new File("stubs/data.json").toPath());
		for (int i = 0; i < edits.length; i += 2)
			s = s.replace(edits[i], edits[i + 1]);
		File f = File.createTempFile("data", ".json", new File("target"));
		f.deleteOnExit();
		Files.writeString(f.toPath(), s);
		System.setProperty("stubs.data", f.getPath());
		reset();
	}

	/** Clears stubs.data and reloads, so the stand-in serves stubs/data.json again after serve(). */
	public static void restore() {
		System.clearProperty("stubs.data");
		reset();
	}

	@SuppressWarnings("unchecked")
	static synchronized void load() throws IOException {
		dataFile = new File(System.getProperty("stubs.data", "stubs/data.json")).getAbsoluteFile();
		data = (Map<String, Object>) parse(Files.readString(dataFile.toPath()), new int[1]);
		threads = new HashMap<>();
		for (Map.Entry<String, Object> e : map(data.get("comments")).entrySet()) {
			List<Map<String, Object>> t = new ArrayList<>();
			for (Object c : (List<Object>) e.getValue())
				t.add(new LinkedHashMap<>((Map<String, Object>) c));
			t.sort(Comparator.comparing((Map<String, Object> c) -> s(c, "time")).reversed());
			threads.put(s(data, "channel") + "/" + e.getKey(), t);
		}
		weibo = new ArrayList<>();
		logs = new ArrayList<>();
		seq = 0;
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
			Map<String, String> q = params(x.getRequestURI().getRawQuery());
			if ("POST".equals(x.getRequestMethod()))
				q.putAll(params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			synchronized (StubServer.class) {
				route(x, host, x.getRequestURI().getPath(), q);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	static void route(HttpExchange x, String host, String path, Map<String, String> q) throws IOException {
		Map<String, Object> ver = map(data.get("version"));
		if (("http://" + host + path).equals(s(ver, "url"))) {
			send(x, 200, "application/vnd.android.package-archive",
					Files.readAllBytes(new File(dataFile.getParentFile(), s(ver, "file")).toPath()));
			return;
		}
		switch (host + path) {
		case "127.0.0.1/stubs/reset" -> {
			load();
			json(x, 200, m("reset", true));
		}
		case "platform.example/premierleague/list" -> json(x, 200, ok(list(q)));
		case "platform.example/premierleague/getvideo" -> json(x, 200, ok(detail(find(videos(), v -> url(v).equals(q.get("url"))))));
		case "platform.example/premierleague/videolist" -> {
			List<Object> out = new ArrayList<>();
			Map<String, Object> match = find(maps(data.get("matches")), a -> matchUrl(a).equals(q.get("url")));
			if (match != null)
				for (Object id : (List<?>) match.get("highlights"))
					out.add(videoItem(find(videos(), v -> id.equals(v.get("id")))));
			json(x, 200, ok(out));
		}
		case "platform.example/premierleague/special" -> json(x, 200, ok(special(q.getOrDefault("item1", "0"))));
		case "platform.example/footv1/schedule" -> {
			Map<String, Object> r = map(data.get("rounds"));
			int rnd = num(q.get("rnd")) > 0 ? num(q.get("rnd")) : i(r, "cur");
			Map<String, Object> res = ok(matches(a -> i(a, "rnd") == rnd));
			map(res.get("result")).putAll(m("max_rnd", i(r, "max"), "cur_rnd", i(r, "cur"), "rnd_num", rnd));
			json(x, 200, res);
		}
		case "platform.example/footv1/rank_data_output" -> json(x, 200, ok(table(q.getOrDefault("league_type_id", "4"))));
		case "platform.example/premierleague/live" -> {
			String id = q.getOrDefault("id", "").trim();
			int rnd = num(q.get("rnd"));
			int cur = i(map(data.get("rounds")), "cur");
			json(x, 200, ok(matches(a -> id.isEmpty() ? i(a, "rnd") == cur : id.equals(s(a, "id")) && (rnd <= 0 || rnd == i(a, "rnd")))));
		}
		case "platform.example/general/upload_mobile_log" -> {
			boolean got = q.get("file_name") != null && q.get("log") != null;
			if (got)
				logs.add(m("file_name", q.get("file_name"), "log", q.get("log"), "time", SDF.format(new Date())));
			json(x, 200, m("result", m("status", m("code", got ? 0 : 1, "msg", got ? "" : "缺少file_name或log"))));
		}
		case "news.example/api/client/topnews.php" -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> p : maps(data.get("push"))) {
				Map<String, Object> o = m("id", p.get("id"), "content", p.get("content"), "datetime", p.get("datetime"));
				if (p.get("match") != null)
					o.put("otherdata", m("id", Long.parseLong(s(p, "match"))));
				out.add(o);
			}
			json(x, 200, ok(out));
		}
		case "comment.example/page/info" -> json(x, 200, comments(q));
		case "comment.example/cmnt/submit_client" -> {
			Map<String, Object> acc = account(q.get("access_token"));
			String content = q.getOrDefault("content", "").trim();
			int code = acc == null ? 1 : q.get("channel") == null || q.get("newsid") == null || content.isEmpty() ? 2 : 0;
			if (code == 0)
				thread(q.get("channel"), q.get("newsid")).add(0, m("mid", "s" + ++seq, "nick", acc.get("screen_name"),
						"usertype", q.getOrDefault("usertype", "wap"), "content", content, "time", SDF.format(new Date())));
			json(x, 200, m("result", m("status", m("code", code, "msg", new String[] { "", "access_token无效", "缺少参数" }[code]))));
		}
		case "m.sina.com.cn/js/5/20121214/146.json" ->
			json(x, 200, m("version", ver.get("version"), "url", ver.get("url"), "client", ver.get("client"), "isForce", ver.get("isForce")));
		default -> {
			if (host.equals("api.weibo.example"))
				weiboApi(x, path, q);
			else if (host.equals("img.example") && path.endsWith(".png"))
				send(x, 200, "image/png", png(path));
			else
				send(x, 404, "text/plain", ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
		}
		}
	}

	// platform.example

	static List<Object> list(Map<String, String> q) {
		int team = num(q.get("team")), page = Math.max(1, num(q.get("page"))), len = num(q.get("len")) > 0 ? num(q.get("len")) : 20;
		List<Map<String, Object>> vs = new ArrayList<>();
		for (Map<String, Object> v : videos())
			if (v.get("item1") == null && (team <= 0 || ((List<?>) v.get("teams")).contains((long) team)))
				vs.add(v);
		vs.sort("hot".equals(q.get("order")) ? Comparator.comparing((Map<String, Object> v) -> i(v, "hot")).reversed()
				: Comparator.comparing((Map<String, Object> v) -> s(v, "date")).reversed());
		List<Object> out = new ArrayList<>();
		for (int k = (page - 1) * len; k < Math.min(vs.size(), page * len); k++)
			out.add(videoItem(vs.get(k)));
		return out;
	}

	static Map<String, Object> videoItem(Map<String, Object> v) {
		Map<String, Object> o = m("title", v.get("title"), "imagelink", tpl("image", v.get("id")), "url", url(v), "hot", v.get("hot"),
				"ipad_vid", v.get("id"));
		if (v.get("item1") != null)
			o.put("item1", v.get("item1"));
		return o;
	}

	static Map<String, Object> detail(Map<String, Object> v) {
		if (v == null)
			return m("result", 0);
		return m("result", 1, "playlink", tpl("play", v.get("id")), "vid", v.get("id"), "ipad_vid", v.get("id"), "ipad_url",
				tpl("play", v.get("id")), "imagelink", tpl("image", v.get("id")), "title", v.get("title"), "tags", "英超",
				"category_name", "英超", "desc", v.get("desc"), "time_length", v.get("len"), "play_times", v.get("hot"), "comment",
				thread(s(data, "channel"), s(v, "id")).size(), "pubdate", v.get("date"), "channel", data.get("channel"), "newsid", v.get("id"));
	}

	static long seasonKey(String item1) {
		String[] p = item1.split("_");
		return p.length == 2 ? num(p[0]) * 100000L + num(p[1]) : -1;
	}

	static List<Object> special(String cursor) {
		long after = "0".equals(cursor) ? Long.MAX_VALUE : seasonKey(cursor);
		List<Map<String, Object>> vs = new ArrayList<>();
		for (Map<String, Object> v : videos())
			if (v.get("item1") != null && seasonKey(s(v, "item1")) < after)
				vs.add(v);
		vs.sort(Comparator.comparing((Map<String, Object> v) -> seasonKey(s(v, "item1"))).reversed());
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> v : vs.subList(0, Math.min(20, vs.size())))
			out.add(videoItem(v));
		return out;
	}

	static List<Object> matches(java.util.function.Predicate<Map<String, Object>> which) {
		List<Map<String, Object>> ms = new ArrayList<>();
		for (Map<String, Object> a : maps(data.get("matches")))
			if (which.test(a))
				ms.add(a);
		ms.sort(Comparator.comparing((Map<String, Object> a) -> s(a, "date") + s(a, "time")));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> a : ms) {
			Map<String, Object> h = team(i(a, "home")), w = team(i(a, "away"));
			int st = i(a, "status"), s1 = st > 1 ? num(((List<?>) a.get("score")).get(0)) : 0, s2 = st > 1 ? num(((List<?>) a.get("score")).get(1)) : 0;
			Map<String, Object> o = m("id", a.get("id"), "type_id", 4, "season_id", data.get("season"), "matchday", a.get("rnd"), "round_number",
					a.get("rnd"), "home_id", a.get("home"), "away_id", a.get("away"), "status", st, "date", a.get("date"), "time", a.get("time"),
					"date_s", s(a, "date").replace("-", ""), "MatchDate", a.get("date") + " " + a.get("time"), "type_name", "英超", "home_name",
					h.get("en"), "away_name", w.get("en"), "home_name_cn", h.get("cn"), "away_name_cn", w.get("cn"), "Team1", h.get("cn"), "Team2",
					w.get("cn"), "Title", h.get("cn") + " VS " + w.get("cn"), "Flag1", tpl("flag", h.get("code")), "Flag1_small",
					tpl("flag", h.get("code")), "Flag2", tpl("flag", w.get("code")), "Flag2_small", tpl("flag", w.get("code")));
			if (st > 1)
				o.putAll(m("Score1", s1, "Score2", s2, "home_score", s1, "away_score", s2, "winner", s1 == s2 ? 0 : s1 > s2 ? 1 : 2));
			if (st == 3 && a.get("replay") != null)
				o.put("VideoUrl", url(find(videos(), v -> a.get("replay").equals(v.get("id")))));
			else if (st == 3 && a.get("highlights") != null)
				o.put("VideoUrl", matchUrl(a));
			else if (st != 3)
				o.putAll(m("VideoLiveUrl", tpl("live", a.get("id")), "LiveUrl", tpl("live", a.get("id")), "m3u8", tpl("live", a.get("id"))));
			out.add(o);
		}
		return out;
	}

	static List<Object> table(String league) {
		List<Map<String, Object>> rows = new ArrayList<>(maps(data.get("table")));
		Comparator<Map<String, Object>> c = Comparator.comparing((Map<String, Object> r) -> 3 * i(r, "w") + i(r, "d"))
				.thenComparing(r -> i(r, "gf") - i(r, "ga")).thenComparing(r -> i(r, "gf"));
		rows.sort(c.reversed());
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> r : rows)
			out.add(m("league_id", league, "team_id", r.get("team"), "team_chinese", team(i(r, "team")).get("cn"), "team_order",
					out.size() + 1, "count", i(r, "w") + i(r, "d") + i(r, "l"), "win", r.get("w"), "draw", r.get("d"), "lose", r.get("l"),
					"goal", r.get("gf"), "losegoal", r.get("ga"), "truegoal", i(r, "gf") - i(r, "ga"), "score", 3 * i(r, "w") + i(r, "d"),
					"status", 0));
		return out;
	}

	// comment.example

	static List<Map<String, Object>> thread(String channel, String newsid) {
		return threads.computeIfAbsent(channel + "/" + newsid, k -> new ArrayList<>());
	}

	static Map<String, Object> comments(Map<String, String> q) {
		List<Map<String, Object>> t = thread(q.get("channel"), q.get("newsid"));
		int page = Math.max(1, num(q.get("page")));
		List<Object> list = new ArrayList<>();
		Map<String, Object> replies = new LinkedHashMap<>();
		for (int k = (page - 1) * 20; k < Math.min(t.size(), page * 20); k++) {
			Map<String, Object> c = t.get(k);
			list.add(comment(c));
			List<Object> chain = new ArrayList<>();
			for (Object p = c.get("parent"); p != null;) {
				Object pid = p;
				Map<String, Object> pc = find(t, e -> pid.equals(e.get("mid")));
				if (pc == null)
					break;
				chain.add(0, comment(pc));
				p = pc.get("parent");
			}
			if (!chain.isEmpty())
				replies.put(s(c, "mid"), chain);
		}
		return m("result", m("status", m("code", 0, "msg", ""), "count", m("show", t.size(), "total", t.size()), "cmntlist", list,
				"replydict", replies));
	}

	/** A comment as the reply gives it, without the parent that only the stand-in keeps. */
	static Map<String, Object> comment(Map<String, Object> c) {
		return m("mid", c.get("mid"), "nick", c.get("nick"), "usertype", c.get("usertype"), "content", c.get("content"), "time", c.get("time"));
	}

	// api.weibo.example

	static Map<String, Object> account(String token) {
		return token == null ? null : find(maps(map(data.get("weibo")).get("accounts")), a -> token(a).equals(token));
	}

	static String token(Map<String, Object> a) {
		return "2.00" + a.get("uid") + Integer.toHexString((s(a, "username") + "/" + s(a, "password")).hashCode());
	}

	static void weiboApi(HttpExchange x, String path, Map<String, String> q) throws IOException {
		if (path.equals("/oauth2/access_token")) {
			Map<String, Object> a = find(maps(map(data.get("weibo")).get("accounts")),
					e -> s(e, "username").equals(q.get("username")) && s(e, "password").equals(q.get("password")));
			if (a == null || !"password".equals(q.get("grant_type")))
				json(x, 400, m("error", "invalid_grant", "error_code", 21325, "request", path));
			else
				json(x, 200, m("access_token", token(a), "expires_in", a.get("expires_in"),
						"uid", a.get("uid")));
			return;
		}
		String kind = path.replaceAll("^/2/|\\.json$", ""), text = q.getOrDefault(kind.startsWith("comments") ? "comment" : "status", "");
		// Expiry is never judged by time: any token not computed from a listed account is answered
		// as expired (21327), and a listed account's token stays valid whatever its expires_in.
		Map<String, Object> a = account(q.get("access_token"));
		String target = q.getOrDefault("id", "");
		// Only these three endpoints exist here; any other Weibo path gets 10014, whereas the real
		// Weibo API serves many more.
		if (!List.of("statuses/update", "statuses/repost", "comments/create").contains(kind))
			json(x, 404, m("error", "Request Api not found!", "error_code", 10014, "request", path));
		else if (a == null)
			json(x, 400, m("error", "expired_token", "error_code", 21327, "request", path));
		else if (Boolean.FALSE.equals(a.get("weibo")))
			json(x, 400, m("error", "User does not exists!", "error_code", 20003, "request", path));
		else if (!kind.equals("statuses/update") && target.isEmpty() || !kind.equals("statuses/repost") && text.isEmpty())
			json(x, 400, m("error", "miss required parameter", "error_code", 10016, "request", path));
		else if (find(weibo, p -> p.get("kind").equals(kind) && p.get("uid").equals(a.get("uid")) && p.get("target").equals(target)
				&& p.get("text").equals(text)) != null)
			json(x, 400, m("error", "repeat content!", "error_code", 20019, "request", path));
		else {
			long id = 3500000000000000L + ++seq;
			String at = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
			weibo.add(m("kind", kind, "uid", a.get("uid"), "target", target, "text", text, "id", id, "created_at", at));
			Map<String, Object> user = m("id", Long.parseLong(s(a, "uid")), "idstr", a.get("uid"), "screen_name", a.get("screen_name"), "name",
					a.get("screen_name"));
			json(x, 200, m("created_at", at, "id", id, "idstr", String.valueOf(id), "text", text, "user", user));
		}
	}

	// data helpers

	static Map<String, Object> team(int k) {
		return maps(data.get("teams")).get(k - 1);
	}

	static List<Map<String, Object>> videos() {
		return maps(data.get("videos"));
	}

	static String url(Map<String, Object> v) {
		return v == null ? "" : tpl("video", v.get("id"));
	}

	static String matchUrl(Map<String, Object> a) {
		return a.get("highlights") == null ? "" : tpl("match", a.get("id"));
	}

	static String tpl(String name, Object id) {
		return s(map(data.get("urls")), name).replace("{id}", String.valueOf(id));
	}

	static <T> T find(List<T> l, java.util.function.Predicate<T> p) {
		for (T t : l)
			if (p.test(t))
				return t;
		return null;
	}

	static Map<String, Object> ok(Object d) {
		return m("result", m("status", m("code", 0, "msg", ""), "data", d));
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2)
			if (kv[k + 1] != null)
				m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o == null ? new LinkedHashMap<>() : (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> maps(Object o) {
		return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
	}

	static String s(Map<String, Object> m, String k) {
		return m.get(k) == null ? "" : String.valueOf(m.get(k));
	}

	static int i(Map<String, Object> m, String k) {
		return num(m.get(k));
	}

	static int num(Object o) {
		try {
			return o instanceof Number n ? n.intValue() : Integer.parseInt(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Map<String, String> params(String s) {
		Map<String, String> q = new LinkedHashMap<>();
		if (s != null)
			for (String kv : s.split("&"))
				if (!kv.isEmpty()) {
					int e = kv.indexOf('=');
					q.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
							e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
				}
		return q;
	}

	// replies

	static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	static void json(HttpExchange x, int code, Object o) throws IOException {
		StringBuilder b = new StringBuilder();
		write(b, o);
		send(x, code, "application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** One line, non-ASCII as \\u escapes: the app reads with the platform charset, the log reply as GBK. */
	static void write(StringBuilder b, Object o) {
		if (o instanceof Map<?, ?> mp) {
			b.append('{');
			for (Map.Entry<?, ?> e : mp.entrySet()) {
				write(b.append(b.charAt(b.length() - 1) == '{' ? "" : ","), e.getKey());
				write(b.append(':'), e.getValue());
			}
			b.append('}');
		} else if (o instanceof List<?> l) {
			b.append('[');
			for (Object e : l)
				write(b.append(b.charAt(b.length() - 1) == '[' ? "" : ","), e);
			b.append(']');
		} else if (o instanceof String str) {
			b.append('"');
			for (char c : str.toCharArray())
				b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			b.append('"');
		} else
			b.append(o);
	}

	static Object parse(String s, int[] p) {
		while (Character.isWhitespace(s.charAt(p[0])))
			p[0]++;
		char c = s.charAt(p[0]);
		if (c == '{' || c == '[') {
			Map<String, Object> mp = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			p[0]++;
			while (true) {
				while (Character.isWhitespace(s.charAt(p[0])))
					p[0]++;
				if (s.charAt(p[0]) == '}' || s.charAt(p[0]) == ']') {
					p[0]++;
					return c == '{' ? mp : l;
				}
				if (s.charAt(p[0]) == ',')
					p[0]++;
				if (c == '[')
					l.add(parse(s, p));
				else {
					String k = (String) parse(s, p);
					while (s.charAt(p[0]) != ':')
						p[0]++;
					p[0]++;
					mp.put(k, parse(s, p));
				}
				while (Character.isWhitespace(s.charAt(p[0])))
					p[0]++;
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (char d; (d = s.charAt(++p[0])) != '"';)
				if (d != '\\')
					b.append(d);
				else {
					d = s.charAt(++p[0]);
					b.append(d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'u' ? (char) Integer.parseInt(s.substring(p[0] + 1, (p[0] += 4) + 1), 16) : d);
				}
			p[0]++;
			return b.toString();
		}
		int a = p[0];
		while (p[0] < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(p[0])) < 0)
			p[0]++;
		String w = s.substring(a, p[0]);
		return w.equals("null") ? null : w.equals("true") || w.equals("false") ? Boolean.valueOf(w)
				: w.matches("-?\\d+") ? (Object) Long.valueOf(w) : Double.valueOf(w);
	}

	/** A small placeholder PNG: flags 48x48, other images 160x90, in a colour taken from the path. */
	static byte[] png(String path) throws IOException {
		int w = path.contains("/flag/") ? 48 : 160, h = path.contains("/flag/") ? 48 : 90, rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int k = 0; k < w; k++) {
					boolean edge = y < 3 || k < 3 || y >= h - 3 || k >= w - 3;
					z.write(edge ? 255 : rgb >> 16 & 255);
					z.write(edge ? 255 : rgb >> 8 & 255);
					z.write(edge ? 255 : rgb & 255);
				}
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	static void chunk(DataOutputStream out, String type, byte[] d) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(d);
		out.writeInt(d.length);
		out.writeBytes(type);
		out.write(d);
		out.writeInt((int) crc.getValue());
	}
}
