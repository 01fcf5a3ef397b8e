/*
 * Stand-in for the brand's backend (the content API the app reaches through AppConfig's base URL),
 * which can't be had here. A small HTTP server on the JDK's com.sun.net.httpserver, for the start
 * and the tests: it serves the paths the app builds (base URL + GlobalConfig / AppCustomizedConfig
 * paths), each answer computed from the sample content in stubs/backend/data/*.json and the state
 * of the one user (the device): likes, follows, coupon uses, read messages, push acks, usage logs.
 * In the data files "{base}" stands for this server's URL and "@-3d" / "@+2h" / "@-30m" for a time
 * relative to now, both filled in when an answer is served. Any image path answers a plain PNG.
 * Run alone: java -cp target/test-classes:target/classes:<test class path> backend.Backend [port]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.arnx.jsonic.JSON;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Answers the app's HTTP calls on a loopback port: handle merges the query and the body (a JSON
 * object or form pairs) into one parameter map, logs the request line, and may answer 500 for the
 * prefix set by fail. Image paths get a PNG generated once per path and cached, while other paths
 * go to route under the instance lock, dispatched by their first path segment. Answers come from
 * the JSON data read in the constructor plus the one user's mutable state, and are wrapped in a
 * status, statuscode, offset and size envelope. Before sending, "{base}" and the "@±N[dhm]"
 * markers are replaced in the encoded JSON. Tests set or read that state through the synchronized
 * methods, clear it with reset, and carry it between starts with save and load.
 */
public class Backend implements HttpHandler {

	private static final ZoneId TZ = ZoneId.of("Asia/Tokyo");
	private static final Pattern REL = Pattern.compile("\"@([+-]\\d+)([dhm])\"");
	/** first path segment → content kind (likes are kept per kind) */
	private static final Map<String, String> KIND = Map.of("news", "news", "blog", "blog", "snaps", "snap",
			"snap", "snap", "productclass", "item", "coupon", "coupon");
	private static final List<String> ARRAYS = List.of("images", "brands", "shops", "links", "tags", "using_to", "belonging_to");
	private static final String USER_ID = "user-0001";
	private static Backend shared;

	private final Map<String, List<Map<String, Object>>> db = new HashMap<>();
	private final Map<String, Object> contents;
	private final Map<String, Object> tagTree;
	private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
	private final long created = System.currentTimeMillis();
	private HttpServer server;
	private String url;

	// state of the one user (the device)
	private final Map<String, Map<String, Long>> likes = new HashMap<>();
	private final Set<String> shopFollows = new LinkedHashSet<>();
	private final Set<String> brandFollows = new LinkedHashSet<>();
	private final Map<String, Integer> couponUses = new HashMap<>();
	private final Set<String> readMessages = new HashSet<>();
	private final Map<String, Integer> acks = new HashMap<>();
	private final List<Map<String, String>> logs = new ArrayList<>();
	private final Set<String> logSeqnos = new HashSet<>();
	private final List<Map<String, String>> pushTokens = new ArrayList<>();
	private final List<String> requests = new ArrayList<>();
	private long clock;
	private int minVersion;
	private String failing;
	private long cacheFlush;

	/** Loads the content from the data folder; the server is not started yet. */
	@SuppressWarnings("unchecked")
	public Backend() {
		Path dir = dataDir();
		try {
			for (String kind : List.of("news", "blog", "snap", "item", "coupon", "message", "shop", "brand")) {
				db.put(kind, (List<Map<String, Object>>) JSON.decode(Files.readString(dir.resolve(kind + ".json"))));
			}
			contents = (Map<String, Object>) JSON.decode(Files.readString(dir.resolve("contents.json")));
			tagTree = (Map<String, Object>) JSON.decode(Files.readString(dir.resolve("tags.json")));
		} catch (IOException e) {
			throw new IllegalStateException("backend data not readable in " + dir, e);
		}
		reset();
	}

	/** The JVM's one started instance (the app freezes a few URLs once per process). */
	public static synchronized Backend shared() {
		if (shared == null) {
			shared = new Backend();
			shared.start();
		}
		return shared;
	}

	/** Starts on a free loopback port; returns the base URL "http://127.0.0.1:PORT". */
	public String start() {
		return start(0);
	}

	public synchronized String start(int port) {
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		return url;
	}

	public synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	/** Base URL without a trailing slash (null before start). */
	public String url() {
		return url;
	}

	/** Drops all user state: likes, follows, coupon uses, read messages, acks, logs, tokens, requests. */
	public synchronized void reset() {
		likes.clear();
		shopFollows.clear();
		brandFollows.clear();
		couponUses.clear();
		readMessages.clear();
		acks.clear();
		logs.clear();
		logSeqnos.clear();
		pushTokens.clear();
		requests.clear();
		minVersion = 0;
		cacheFlush = created;
		failing = null;
	}

	// ---- state the tests may set or read ----

	/** kind: news, blog, snap, item, coupon */
	public synchronized void setLike(String kind, String id, boolean on) {
		Map<String, Long> m = likes.computeIfAbsent(kind, k -> new HashMap<>());
		if (on) m.put(id, ++clock); else m.remove(id);
	}

	/** kind: shop (shops and staff) or brand */
	public synchronized void setFollow(String kind, String id, boolean on) {
		Set<String> s = "brand".equals(kind) ? brandFollows : shopFollows;
		if (on) s.add(id); else s.remove(id);
	}

	/** Liked ids of a kind, newest like first. */
	public synchronized List<String> liked(String kind) {
		List<String> l = new ArrayList<>(likes.getOrDefault(kind, Map.of()).keySet());
		l.sort(Comparator.comparing((String id) -> likes.get(kind).get(id)).reversed());
		return l;
	}

	public synchronized Set<String> followed(String kind) {
		return new LinkedHashSet<>("brand".equals(kind) ? brandFollows : shopFollows);
	}

	public synchronized int couponUses(String id) {
		return couponUses.getOrDefault(id, 0);
	}

	public synchronized int ackCount(String pushId) {
		return acks.getOrDefault(pushId, 0);
	}

	/** Usage log rows received on /addasynclog (key → value, de-duplicated by ua_seqno). */
	public synchronized List<Map<String, String>> logs() {
		return new ArrayList<>(logs);
	}

	/** Parameters of every /update_push_token request. */
	public synchronized List<Map<String, String>> pushTokens() {
		return new ArrayList<>(pushTokens);
	}

	/** Every request received, as "METHOD /path?query". */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	public synchronized boolean isRead(String messageId) {
		return readMessages.contains(messageId);
	}

	/** /needtoupdate answers needtoupdate=true for a currentver below this. */
	public synchronized void setMinVersion(int v) {
		minVersion = v;
	}

	/** Requests whose path starts with this answer 500, as a broken server would (null: none). */
	public synchronized void fail(String pathPrefix) {
		failing = pathPrefix;
	}

	/** The cache-flush date /needtoupdate reports (default: when this instance was made). */
	public synchronized void setCacheFlush(long millis) {
		cacheFlush = millis;
	}

	// ---- the user's state from one start to the next ----

	/** Writes the user's state (likes, follows, coupon uses, read messages, acks) and the update version for load in a later start. */
	public synchronized void save(Path file) throws IOException {
		Files.writeString(file, JSON.encode(map("likes", likes, "shopFollows", shopFollows, "brandFollows", brandFollows,
				"couponUses", couponUses, "readMessages", readMessages, "acks", acks, "minVersion", minVersion)));
	}

	/** Takes back the state save wrote, when the file is there. */
	@SuppressWarnings("unchecked")
	public synchronized void load(Path file) throws IOException {
		if (!Files.exists(file)) return;
		Map<String, Object> s = (Map<String, Object>) JSON.decode(Files.readString(file));
		((Map<String, Map<String, Number>>) s.get("likes")).forEach((kind, m) -> m.forEach((id, t) -> {
			likes.computeIfAbsent(kind, k -> new HashMap<>()).put(id, t.longValue());
			clock = Math.max(clock, t.longValue());
		}));
		shopFollows.addAll((List<String>) s.get("shopFollows"));
		brandFollows.addAll((List<String>) s.get("brandFollows"));
		readMessages.addAll((List<String>) s.get("readMessages"));
		((Map<String, Number>) s.get("couponUses")).forEach((id, n) -> couponUses.put(id, n.intValue()));
		((Map<String, Number>) s.get("acks")).forEach((id, n) -> acks.put(id, n.intValue()));
		if (s.get("minVersion") != null) minVersion = ((Number) s.get("minVersion")).intValue();
	}

	// ---- HTTP ----

	@Override
	@SuppressWarnings("unchecked")
	public void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			URI u = ex.getRequestURI();
			String path = u.getRawPath(), method = ex.getRequestMethod();
			Map<String, String> q = form(u.getRawQuery());
			String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (in.startsWith("{")) {
				((Map<Object, Object>) JSON.decode(in)).forEach((k, v) -> q.put(str(k), str(v)));
			} else {
				q.putAll(form(in));
			}
			synchronized (this) {
				requests.add(method + " " + u);
				if (failing != null && path.startsWith(failing)) throw new Fail(500, "failing: " + failing);
			}
			if (path.startsWith("/img/") || path.matches("(?i).*\\.(png|jpe?g|gif)$")) {
				type = "image/png";
				body = png(path);
			} else {
				Object r;
				synchronized (this) {
					r = route(method, path, q);
				}
				body = text(r).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail f) {
			code = f.code;
			body = text(envelope("NG", code, null, 0, 0, f.getMessage())).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			code = 500;
			body = text(envelope("NG", code, null, 0, 0, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// One request per connection: the JDK server drops idle kept-alive connections, which the
		// app's client would otherwise reuse and lose a request on.
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	private Object route(String method, String path, Map<String, String> q) {
		String[] p = path.substring(1).split("/", 2);
		String head = p[0], rest = p.length > 1 ? dec(p[1]) : "";
		boolean get = "GET".equals(method);
		switch (head) {
			case "news": case "blog": case "snaps": case "snap": case "productclass": case "coupon": {
				String kind = KIND.get(head);
				if (rest.isEmpty()) return list(kind, q);
				Map<String, Object> r = need(kind, rest);
				if (!get && !"coupon".equals(kind)) {
					boolean on = flag(method, path, q, "like");
					setLike(kind, rest, on);
					return ok(Map.of("id", rest, "like", on));
				}
				// a pager pages on the detail URL with start/limit and decodes a list
				return q.containsKey("start") ? page(List.of(out(kind, r)), q) : ok(out(kind, r));
			}
			case "shops": case "shop": case "regions": case "shops_location": {
				if (rest.isEmpty()) return list("shop", q);
				Map<String, Object> r = need("shop", rest);
				if (!get) {
					boolean on = flag(method, path, q, "follow");
					setFollow("shop", rest, on);
					return ok(Map.of("id", rest, "follow", on));
				}
				return ok(out("shop", r));
			}
			case "brands":
				return list("brand", q);
			case "users": {
				if ("_current".equals(rest)) {
					List<Object> s = new ArrayList<>(), b = new ArrayList<>();
					for (String id : shopFollows) s.add(out("shop", need("shop", id)));
					for (String id : brandFollows) b.add(out("brand", need("brand", id)));
					return ok(map("id", USER_ID, "uuid", USER_ID, "shop_follow", s, "brand_follow", b));
				}
				String[] a = rest.split("/", 2);
				if (a.length == 2 && a[0].startsWith("brandfollow") && !get) {
					need("brand", a[1]);
					boolean on = flag(method, path, q, "follow");
					setFollow("brand", a[1], on);
					return ok(Map.of("id", a[1], "follow", on));
				}
				break;
			}
			case "couponconsume":
				if (!get) return consume(rest);
				break;
			case "tags": {
				Map<String, Object> t = findTag(tagTree, q.getOrDefault("pathname", str(tagTree.get("pathname"))));
				if (t == null) throw new Fail(404, "no tag " + q.get("pathname"));
				return ok(t);
			}
			case "contents": {
				Object c = contents.get(rest);
				if (c == null) throw new Fail(404, "no contents " + rest);
				return ok(c);
			}
			case "addasynclog":
				return ok(Map.of("received", addLogs(q.getOrDefault("logPayload", ""))));
			case "needtoupdate": {
				int ver = q.containsKey("currentver") ? Integer.parseInt(q.get("currentver").trim()) : 0;
				return ok(map("needtoupdate", ver < minVersion,
						"updateurl", "https://play.google.com/store/apps/details?id=com.seldezo.androidstudiotemplate",
						"cache_last_flash", iso(cacheFlush)));
			}
			case "ack_push_message":
				acks.merge(rest, 1, Integer::sum);
				return ok(Map.of("pushid", rest, "count", acks.get(rest)));
			case "update_push_token":
				pushTokens.add(new HashMap<>(q));
				return ok(Map.of());
			case "message_select":
				return list("message", q);
			case "message_fetch": {
				String id = q.getOrDefault("id", rest);
				Map<String, Object> r = need("message", id);
				readMessages.add(id);
				return ok(out("message", r));
			}
			case "message_info": {
				int n = 0;
				long now = System.currentTimeMillis();
				for (Map<String, Object> r : db.get("message"))
					if (millis(r.get("public_at"), now) <= now && !readMessages.contains(str(r.get("id")))) n++;
				return ok(Map.of("unreadCount", n));
			}
			case "message_mark_read_all":
				for (Map<String, Object> r : db.get("message")) readMessages.add(str(r.get("id")));
				return ok(Map.of());
			default:
				break;
		}
		throw new Fail(404, "not found: " + method + " " + path);
	}

	// ---- lists ----

	/** Filters the kind's records by the request's parameters, sorts and pages them. */
	private Map<String, Object> list(String kind, Map<String, String> q) {
		long now = System.currentTimeMillis();
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> r : db.get(kind)) {
			if (millis(r.get("public_at"), now) <= now && keep(kind, r, q)) l.add(r);
		}
		Map<String, Double> dist = new HashMap<>();
		if (q.containsKey("ids")) {
			List<String> ids = split(q.get("ids"));
			l.sort(Comparator.comparing(r -> ids.indexOf(str(r.get("id")))));
		} else if (q.containsKey("latitude") && q.containsKey("longitude")) {
			double lat = Double.parseDouble(q.get("latitude")), lng = Double.parseDouble(q.get("longitude"));
			double radius = Double.parseDouble(q.getOrDefault("radious", "1e12"));
			for (Map<String, Object> r : l) {
				if (r.get("latitude") != null && r.get("longitude") != null) {
					double d = metres(lat, lng, Double.parseDouble(str(r.get("latitude"))), Double.parseDouble(str(r.get("longitude"))));
					if (d <= radius) dist.put(str(r.get("id")), d);
				}
			}
			l.removeIf(r -> !dist.containsKey(str(r.get("id"))));
			l.sort(Comparator.comparing(r -> dist.get(str(r.get("id")))));
		} else if (is(q, "like")) {
			Map<String, Long> m = likes.getOrDefault(kind, Map.of());
			l.sort(Comparator.comparing((Map<String, Object> r) -> m.get(str(r.get("id")))).reversed());
		} else if (!"shop".equals(kind) && !"brand".equals(kind)) {
			l.sort(Comparator.comparing((Map<String, Object> r) -> millis(r.get("public_at"), now)).reversed());
		}
		List<Object> o = new ArrayList<>();
		for (Map<String, Object> r : l) {
			Map<String, Object> x = out(kind, r);
			if (dist.containsKey(str(r.get("id")))) x.put("distance", Math.round(dist.get(str(r.get("id")))));
			o.add(x);
		}
		return page(o, q);
	}

	private boolean keep(String kind, Map<String, Object> r, Map<String, String> q) {
		String id = str(r.get("id"));
		if (is(q, "like") && !likes.getOrDefault(kind, Map.of()).containsKey(id)) return false;
		if (is(q, "follow") && !("brand".equals(kind) ? brandFollows : shopFollows).contains(id)) return false;
		boolean fb = is(q, "followbrand"), fs = is(q, "followshop");
		if ((fb || fs) && !(fb && followsBrand(r) || fs && followsShop(r))) return false;
		if (q.containsKey("shop") && !ids(r, "shops").contains(q.get("shop"))) return false;
		if (q.containsKey("brands") && disjoint(ids(r, "brands"), split(q.get("brands")))) return false;
		if (q.containsKey("ids") && !split(q.get("ids")).contains(id)) return false;
		if (q.containsKey("tags")) {
			boolean hit = false;
			for (String want : split(q.get("tags")))
				for (String t : tagPaths(r)) hit |= t.equals(want) || t.startsWith(want + ".");
			if (!hit) return false;
		}
		if (q.containsKey("using_to")) {
			String u = q.get("using_to");
			Map<String, Object> other = byId(u);
			if (!ids(r, "using_to").contains(u) && (other == null || !ids(other, "using_to").contains(id))) return false;
		}
		if (q.containsKey("keyword")) {
			String k = q.get("keyword");
			boolean hit = false;
			for (String f : List.of("title", "name", "product_name", "content_summary", "content"))
				hit |= str(r.get(f)).contains(k);
			if (!hit) return false;
		}
		return true;
	}

	private boolean followsBrand(Map<String, Object> r) {
		return !disjoint(ids(r, "brands"), brandFollows);
	}

	/** Attached to a followed shop, or tagged with a followed staff member's pathname. */
	private boolean followsShop(Map<String, Object> r) {
		if (!disjoint(ids(r, "shops"), shopFollows)) return true;
		for (String s : shopFollows) {
			Map<String, Object> staff = find("shop", s);
			if (staff != null && !disjoint(tagPaths(r), tagPaths(staff).stream().filter(t -> t.startsWith("company.staff.profile.staff")).toList())) return true;
		}
		return false;
	}

	private Map<String, Object> page(List<Object> all, Map<String, String> q) {
		int n = all.size();
		int start = Math.min(n, Math.max(0, num(q.get("start"), 0)));
		int end = (int) Math.min(n, (long) start + num(q.get("limit"), Integer.MAX_VALUE));
		return envelope("OK", 200, new ArrayList<>(all.subList(start, end)), start, end - start, null);
	}

	// ---- records as answered ----

	/** A copy of the record with its references expanded and the user's flags set. */
	private Map<String, Object> out(String kind, Map<String, Object> r) {
		Map<String, Object> o = new LinkedHashMap<>(r);
		String id = str(r.get("id"));
		if ("brand".equals(kind)) {
			o.putIfAbsent("images", new ArrayList<>());
			return flags(o, "follow", brandFollows.contains(id));
		}
		o.put("brands", expand("brand", r.get("brands")));
		o.put("tags", tags(r.get("tags")));
		o.putIfAbsent("images", new ArrayList<>());
		if ("shop".equals(kind)) return flags(o, "follow", shopFollows.contains(id));
		for (String k : ARRAYS) o.putIfAbsent(k, new ArrayList<>());
		o.put("shops", expand("shop", r.get("shops")));
		List<Object> used = new ArrayList<>();
		for (String u : ids(r, "using_to")) {
			Map<String, Object> it = find("item", u);
			used.add(it == null ? Map.of("id", u) : map("id", u, "name", it.get("name"), "product_name", it.get("product_name"),
					"url", it.get("url"), "price", it.get("price"), "sell_price", it.get("sell_price"),
					"on_sale", it.get("on_sale"), "images", it.get("images"), "resource", "productclass"));
		}
		o.put("using_to", used);
		boolean liked = likes.getOrDefault(kind, Map.of()).containsKey(id);
		flags(o, "like", liked);
		flags(o, "follow", followsShop(r) || followsBrand(r));
		if ("snap".equals(kind)) o.put("like_count", num(str(r.get("like_count")), 0) + (liked ? 1 : 0));
		if ("item".equals(kind)) {
			o.putIfAbsent("products", new ArrayList<>());
			o.putIfAbsent("powertypes", new ArrayList<>());
		}
		if ("coupon".equals(kind)) {
			int n = couponUses.getOrDefault(id, 0);
			o.put("used_count", n);
			o.put("shown", "onetime".equals(r.get("coupontype")) && n > 0);
			// the used face ("after") is sent once this user has used the coupon
			if (n == 0) o.put("after", map("title", "", "comment", "", "imageurl", ""));
		}
		if ("message".equals(kind)) o.put("read", readMessages.contains(id));
		return o;
	}

	private static Map<String, Object> flags(Map<String, Object> o, String name, boolean on) {
		o.put(name, on);
		o.put(name + (name.endsWith("e") ? "d" : "ed"), on);
		return o;
	}

	private List<Object> expand(String kind, Object refs) {
		List<Object> l = new ArrayList<>();
		if (refs instanceof List) {
			for (Object ref : (List<?>) refs) {
				Map<String, Object> r = find(kind, str(ref));
				if (r != null) l.add(out(kind, r));
			}
		}
		return l;
	}

	/** Tags as TagsData: a pathname string or an object, with id, display_level and children filled. */
	@SuppressWarnings("unchecked")
	private static List<Object> tags(Object ts) {
		List<Object> l = new ArrayList<>();
		if (ts instanceof List) {
			for (Object t : (List<?>) ts) {
				Map<String, Object> m = t instanceof Map ? new LinkedHashMap<>((Map<String, Object>) t) : map("pathname", t);
				String pn = str(m.get("pathname"));
				m.putIfAbsent("id", pn);
				m.putIfAbsent("name", pn.substring(pn.lastIndexOf('.') + 1));
				m.putIfAbsent("display_level", 1);
				m.putIfAbsent("children", new ArrayList<>());
				l.add(m);
			}
		}
		return l;
	}

	private static List<String> tagPaths(Map<String, Object> r) {
		List<String> l = new ArrayList<>();
		for (Object t : tags(r.get("tags"))) l.add(str(((Map<?, ?>) t).get("pathname")));
		return l;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> findTag(Map<String, Object> node, String pathname) {
		if (pathname.equals(node.get("pathname"))) return node;
		for (Object c : (List<Object>) node.getOrDefault("children", List.of())) {
			Map<String, Object> f = findTag((Map<String, Object>) c, pathname);
			if (f != null) return f;
		}
		return null;
	}

	// ---- writes ----

	private Map<String, Object> consume(String id) {
		Map<String, Object> c = need("coupon", id);
		long now = System.currentTimeMillis();
		if (now < millis(c.get("couponstart"), now)) throw new Fail(409, "coupon not yet valid: " + id);
		if (now > millis(c.get("couponlimit"), now)) throw new Fail(409, "coupon expired: " + id);
		if ("onetime".equals(c.get("coupontype")) && couponUses.containsKey(id)) throw new Fail(409, "coupon already used: " + id);
		couponUses.merge(id, 1, Integer::sum);
		return ok(out("coupon", c));
	}

	/** Rows of "key:value" pairs joined by tabs, one row a line; a value may hold ':'. */
	private int addLogs(String payload) {
		int n = 0;
		for (String row : payload.split("\n")) {
			if (row.isBlank()) continue;
			Map<String, String> m = new LinkedHashMap<>();
			for (String pair : row.split("\t")) {
				int i = pair.indexOf(':');
				if (i > 0) m.put(pair.substring(0, i), pair.substring(i + 1));
			}
			String seq = m.get("ua_seqno");
			if (seq == null || logSeqnos.add(seq)) {
				logs.add(m);
				n++;
			}
		}
		return n;
	}

	private static boolean flag(String method, String path, Map<String, String> q, String name) {
		return !"DELETE".equals(method) && !path.contains("_delete") && !"false".equalsIgnoreCase(q.get(name));
	}

	// ---- look-ups and helpers ----

	private Map<String, Object> find(String kind, String id) {
		for (Map<String, Object> r : db.get(kind)) if (id.equals(str(r.get("id")))) return r;
		return null;
	}

	private Map<String, Object> need(String kind, String id) {
		Map<String, Object> r = find(kind, id);
		if (r == null) throw new Fail(404, "no " + kind + " " + id);
		return r;
	}

	private Map<String, Object> byId(String id) {
		for (String kind : List.of("snap", "item", "blog")) {
			Map<String, Object> r = find(kind, id);
			if (r != null) return r;
		}
		return null;
	}

	private static List<String> ids(Map<String, Object> r, String key) {
		List<String> l = new ArrayList<>();
		if (r.get(key) instanceof List) for (Object o : (List<?>) r.get(key)) l.add(str(o instanceof Map ? ((Map<?, ?>) o).get("id") : o));
		return l;
	}

	private static boolean disjoint(java.util.Collection<String> a, java.util.Collection<String> b) {
		for (String s : a) if (b.contains(s)) return false;
		return true;
	}

	private static Map<String, Object> ok(Object data) {
		return envelope("OK", 200, data, 0, 1, null);
	}

	private static Map<String, Object> envelope(String status, int code, Object data, int offset, int size, String message) {
		Map<String, Object> e = map("status", status, "statuscode", code, "lifelimit", 60, "offset", offset, "size", size);
		if (data != null) e.put("data", data);
		if (message != null) e.put("message", message);
		return e;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** JSON with "{base}" and "@±N[dhm]" filled in. */
	private String text(Object o) {
		long now = System.currentTimeMillis();
		Matcher m = REL.matcher(JSON.encode(o).replace("{base}", String.valueOf(url)));
		StringBuilder sb = new StringBuilder();
		while (m.find()) m.appendReplacement(sb, "\"" + iso(millis("@" + m.group(1) + m.group(2), now)) + "\"");
		return m.appendTail(sb).toString();
	}

	private static long millis(Object v, long now) {
		String s = str(v);
		if (s.isEmpty()) return 0;
		if (s.startsWith("@")) {
			long n = Long.parseLong(s.substring(1, s.length() - 1).replace("+", ""));
			char unit = s.charAt(s.length() - 1);
			return now + n * (unit == 'd' ? 86_400_000L : unit == 'h' ? 3_600_000L : 60_000L);
		}
		return OffsetDateTime.parse(s).toInstant().toEpochMilli();
	}

	private static String iso(long millis) {
		return Instant.ofEpochMilli(millis).atZone(TZ).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
		return m;
	}

	/** URL-decodes until stable (some values arrive encoded twice, e.g. "%252C"). */
	private static String dec(String s) {
		try {
			s = URLDecoder.decode(s, StandardCharsets.UTF_8);
			for (int i = 0; i < 3 && s.contains("%"); i++) s = URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			// a lone '%' stays as it is
		}
		return s;
	}

	private static List<String> split(String s) {
		return Arrays.asList(s.split(","));
	}

	private static boolean is(Map<String, String> q, String key) {
		return "true".equalsIgnoreCase(q.get(key));
	}

	private static int num(String s, int dflt) {
		try {
			return s == null ? dflt : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	/** A small PNG of one light colour per path. */
	private byte[] png(String path) {
		return pngs.computeIfAbsent(path, p -> {
			BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
			Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(),
					Color.HSBtoRGB((p.hashCode() & 0xff) / 255f, 0.35f, 0.9f));
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", b);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return b.toByteArray();
		});
	}

	/** -Dbackend.data, else stubs/backend/data above this class's code source, else under the working folder. */
	private static Path dataDir() {
		String prop = System.getProperty("backend.data");
		if (prop != null) return Paths.get(prop);
		try {
			for (Path d = Paths.get(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI()); d != null; d = d.getParent()) {
				if (Files.isDirectory(d.resolve("stubs/backend/data"))) return d.resolve("stubs/backend/data");
			}
		} catch (Exception e) {
			// no code source (e.g. a test class loader): fall back to the working folder
		}
		return Paths.get(System.getProperty("user.dir"), "stubs", "backend", "data");
	}

	private static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Runs the stand-in alone and prints its base URL; optional argument: the port. */
	public static void main(String[] args) {
		System.out.println(new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}
}
