/*
 * STAND-IN, not the real service. It stands in, on 127.0.0.1, for the app's backend
 * (DataRequestHandler.ashx with its 70 JSON commands, and the upload pages AddComment.aspx,
 * AddTalk.aspx, EditUserInfo.aspx, NewRegister.aspx) and for the online translator (token request
 * /v2/OAuth2-13 and /V2/Ajax.svc/Translate). Every reply is computed from the request and one
 * in-memory store, seeded from seed.txt beside this file; uploads are kept in memory and served
 * back under /upload/, and /img/<name>.png answers a generated solid-colour PNG.
 *
 * Readings chosen where the app does not tell:
 * - Login with isthird other than "0" is a third-party sign-in: loginname is the platform's account
 *   id; the user bound to (isthird, loginname) is logged in, or created on first sign-in, with no
 *   password check. Its userid is answered like a normal login, with isfirst "1" when this sign-in
 *   created the user and "0" otherwise (every password login answers "0").
 * - NewRegister.aspx with userid "null" (or empty) completes the user registered last.
 * - SendMessage answers a fresh 6-digit code for any 11-digit number (register and recover alike).
 * - A page with no rows has totalpage 0. FriendsTrends = talks of uid and of the users uid follows.
 * - OperationBeing/Been sign "1" also adds a trend (想去/去过) that GetTrendList shows.
 * - TopicsComList1 / TravelsComList1 also carry the item's stored content and iscollection ("1" when
 *   uid has collected it with OperationCollection type "2" topic / "3" travel note).
 */
package com.braroria.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiStubServer {

	/** One stored row: column name to text; a missing column reads as "". */
	static class Row extends LinkedHashMap<String, String> {
		String text(String k) {
			String v = get(k);
			return v == null ? "" : v;
		}
	}

	private static final String UTF8 = "UTF-8";
	private HttpServer http;
	private ExecutorService pool;
	private final Map<String, List<Row>> db = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final Random random = new Random();
	private int nextId = 1000;
	private String lastRegistered = "";

	public static ApiStubServer start(int port) {
		try {
			ApiStubServer s = new ApiStubServer();
			s.load();
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			s.pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "api-stub");
				t.setDaemon(true);
				return t;
			});
			s.http.setExecutor(s.pool);
			s.http.createContext("/", s::serve);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public synchronized String lastSmsCode(String phone) {
		return sms.get(phone);
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			byte[] body = x.getRequestBody().readAllBytes();
			String type = "application/json; charset=utf-8";
			int code = 200;
			byte[] out;
			synchronized (this) {
				if (path.endsWith(".ashx")) {
					out = utf8(ashx(body).toString());
				} else if (path.endsWith(".aspx")) {
					out = utf8(aspx(path, x.getRequestHeaders().getFirst("Content-Type"), body).toString());
				} else if (path.startsWith("/img/")) {
					type = "image/png";
					out = png(path.hashCode());
				} else if (path.startsWith("/upload/") && files.containsKey(path.substring(8))) {
					type = "image/jpeg";
					out = files.get(path.substring(8));
				} else if (path.equalsIgnoreCase("/v2/OAuth2-13")) {
					// The request is not read, and a new token is issued on every call, unlike the
					// online translator's token service, which checks the client credentials it is
					// sent.
					out = utf8(new JSONObject().put("access_token", "stand-in-" + id()).put("expires_in", "600").toString());
				} else if (path.equalsIgnoreCase("/V2/Ajax.svc/Translate")) {
					type = "text/plain; charset=utf-8";
					out = utf8("\"" + translate(x.getRequestURI().getRawQuery()) + "\"");
				} else {
					code = 404;
					type = "text/plain; charset=utf-8";
					out = utf8("not found");
				}
			}
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(code, out.length);
			x.getResponseBody().write(out);
		} catch (Exception e) {
			x.sendResponseHeaders(500, -1);
		} finally {
			x.close();
		}
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private JSONObject ashx(byte[] body) {
		try {
			JSONObject q = new JSONObject(new String(body, StandardCharsets.UTF_8));
			return command(param(q, "requestCommand"), q);
		} catch (Exception e) {
			return fail("请求错误：" + e.getMessage());
		}
	}

	// ---------------------------------------------------------------- store helpers

	private List<Row> tableRows(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	private Row add(String table, String... kv) {
		Row r = new Row();
		for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
		tableRows(table).add(r);
		return r;
	}

	/** Rows of a table whose columns equal the given values (pairs), in stored order. */
	private List<Row> where(String table, String... kv) {
		List<Row> out = new ArrayList<>();
		next:
		for (Row r : tableRows(table)) {
			for (int i = 0; i < kv.length; i += 2) if (!r.text(kv[i]).equals(kv[i + 1])) continue next;
			out.add(r);
		}
		return out;
	}

	private Row one(String table, String... kv) {
		List<Row> l = where(table, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	private int count(String table, String... kv) {
		return where(table, kv).size();
	}

	private String id() {
		return String.valueOf(nextId++);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Newest first: later-stored rows first, then by createtime descending (stable). */
	private static List<Row> newest(List<Row> rows) {
		List<Row> l = new ArrayList<>(rows);
		Collections.reverse(l);
		l.sort((a, b) -> b.text("createtime").compareTo(a.text("createtime")));
		return l;
	}

	private Row user(String uid) {
		return uid.isEmpty() ? null : one("user", "userid", uid);
	}

	private Row newUser(String... kv) {
		Row u = add("user", "userid", id(), "phone", "", "psw", "", "nickname", "", "sex", "1", "headimg", "",
				"background", "", "signature", "", "city", "", "email", "", "interest", "", "isstart", "0");
		for (int i = 0; i < kv.length; i += 2) u.put(kv[i], kv[i + 1]);
		return u;
	}

	private boolean follows(String a, String b) {
		return one("follow", "userid", a, "userid2", b) != null;
	}

	private String flag(boolean b) {
		return b ? "1" : "0";
	}

	// ---------------------------------------------------------------- JSON helpers

	/** Text of a request field; "" when missing or JSON null. */
	private static String param(JSONObject q, String k) {
		return q.isNull(k) ? "" : q.optString(k);
	}

	/** A field the app URL-encoded. */
	private static String decodedParam(JSONObject q, String k) {
		try {
			return URLDecoder.decode(param(q, k), UTF8);
		} catch (Exception e) {
			return param(q, k);
		}
	}

	private static double dbl(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static int num(String v, int def) {
		try {
			return (int) Double.parseDouble(v.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** A JSON object from key/value pairs; stand-in URLs ("/img/..", "/upload/..", comma lists) become absolute. */
	private JSONObject json(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				Object v = kv[i + 1];
				j.put((String) kv[i], v instanceof String ? abs((String) v) : v == null ? "" : v);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return j;
	}

	private String abs(String v) {
		if (!v.startsWith("/img/") && !v.startsWith("/upload/")) return v;
		StringBuilder b = new StringBuilder();
		for (String p : v.split(",")) b.append(b.length() > 0 ? "," : "").append(p.startsWith("/") ? url() + p : p);
		return b.toString();
	}

	private JSONObject ok(String message) {
		return json("result", 1, "message", message);
	}

	private JSONObject fail(String message) {
		return json("result", 0, "message", message);
	}

	private JSONObject ok(String message, String key, Object value) {
		return put(ok(message), key, value);
	}

	/** Puts pairs as they are (no URL rewriting) and answers the same object. */
	private static JSONObject put(JSONObject j, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
			return j;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Copies every key of from into j. */
	private static JSONObject merge(JSONObject j, JSONObject from) {
		for (Iterator<String> it = from.keys(); it.hasNext(); ) {
			String k = it.next();
			put(j, k, from.opt(k));
		}
		return j;
	}

	/** The requested page ("page" 1-based, "index" rows per page) of the rows, with totalpage. */
	private JSONObject page(JSONObject q, List<JSONObject> rows) {
		int size = Math.max(1, num(param(q, "index"), 10));
		int pg = Math.max(1, num(param(q, "page"), 1));
		JSONArray a = new JSONArray();
		for (int i = (pg - 1) * size; i < Math.min(rows.size(), pg * size); i++) a.put(rows.get(i));
		return put(ok("", "data", a), "totalpage", (rows.size() + size - 1) / size);
	}

	private static JSONArray arr(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject j : l) a.put(j);
		return a;
	}

	/** Author fields of a user, as every row that shows a person carries them. */
	private JSONObject person(String uid, String viewer, Object... more) {
		Row u = user(uid);
		Row e = u == null ? new Row() : u;
		return merge(json("userid", uid, "nickname", e.text("nickname"), "headimg", e.text("headimg"), "sex", e.text("sex"),
				"isstart", e.text("isstart").isEmpty() ? "0" : e.text("isstart"), "isattent", flag(follows(viewer, uid))), json(more));
	}

	// ---------------------------------------------------------------- derived values

	/** The title of any stored thing (merchant, city, local, topic, travel note, talk). */
	private static String title(Row r) {
		if (r == null) return "";
		for (String k : new String[] {"merchantname", "title", "titleclass", "content"}) if (!r.text(k).isEmpty()) return r.text(k);
		return "";
	}

	/** Target of a mark: collection types 1 merchant/2 topic/3 travel; being/been 1 merchant/2 local/3 city. */
	private Row target(String kind, String type, String id) {
		String table = "1".equals(type) ? "merchant"
				: "collection".equals(kind) ? ("2".equals(type) ? "topic" : "travel") : ("2".equals(type) ? "local" : "city");
		return one(table, "merchant".equals(table) ? "merchantid" : "id", id);
	}

	private Row mark(String uid, String kind, String type, String target, String time) {
		Row m = add("mark", "id", id(), "userid", uid, "kind", kind, "type", type, "targetid", target, "createtime", time);
		if (!"collection".equals(kind))
			add("trend", "id", id(), "userid", uid, "state", "being".equals(kind) ? "想去" : "去过", "bytype", type,
					"byid", target, "createtime", time);
		return m;
	}

	private Row merchantClass(Row m) {
		return one("class", "secondid", m.text("classid"));
	}

	private String stars(String merchantid) {
		List<Row> l = where("mcomment", "merchantid", merchantid);
		if (l.isEmpty()) return "0";
		double sum = 0;
		for (Row c : l) sum += c.text("start").isEmpty() ? 5 : dbl(c.text("start"));
		return String.format(Locale.US, "%.1f", sum / l.size());
	}

	private List<String> merchantPics(Row m) {
		List<String> l = new ArrayList<>();
		for (int i = 1; i <= num(m.text("pics"), 0); i++) l.add("/img/m" + m.text("merchantid") + "_" + i + ".png");
		for (Row c : where("mcomment", "merchantid", m.text("merchantid")))
			for (String p : c.text("pic").split(",")) if (!p.isEmpty()) l.add(p);
		return l;
	}

	private int marks(String kind, String type, String id) {
		return count("mark", "kind", kind, "type", type, "targetid", id);
	}

	private boolean marked(String uid, String kind, String type, String id) {
		return one("mark", "userid", uid, "kind", kind, "type", type, "targetid", id) != null;
	}

	private int zans(String kind, String id) {
		return count("zan", "kind", kind, "targetid", id);
	}

	private String zanned(String uid, String kind, String id) {
		return flag(one("zan", "userid", uid, "kind", kind, "targetid", id) != null);
	}

	private JSONArray zanList(String kind, String id, String viewer) {
		List<JSONObject> l = new ArrayList<>();
		for (Row z : newest(where("zan", "kind", kind, "targetid", id))) l.add(person(z.text("userid"), viewer));
		return arr(l);
	}

	private String owner(String kind, String id) {
		Row r = one(kind, "id", id);
		return r == null ? "" : r.text("userid");
	}

	private JSONObject talkRow(Row t, String viewer) {
		return person(t.text("userid"), viewer, "id", t.text("id"), "talkid", t.text("id"), "content", t.text("content"),
				"pic", t.text("pic"), "picstr", t.text("pic"), "zancount", zans("talk", t.text("id")),
				"comcount", count("comment", "kind", "talk", "targetid", t.text("id")), "iszan", zanned(viewer, "talk", t.text("id")),
				"createtime", t.text("createtime"));
	}

	private JSONObject trendRow(Row t, String viewer) {
		Row target = target("being", t.text("bytype"), t.text("byid"));
		boolean merchant = "1".equals(t.text("bytype"));
		Row clz = merchant && target != null ? merchantClass(target) : null;
		String img = target == null ? "" : target.text("pic");
		return person(t.text("userid"), viewer, "id", t.text("id"), "state", t.text("state"), "bytype", t.text("bytype"),
				"byid", t.text("byid"), "bytitle", title(target), "byimg", img, "pic", img,
				"bystart", merchant ? stars(t.text("byid")) : "0", "byclass", clz == null ? "" : clz.text("secondname"),
				"byzancount", zans("trend", t.text("id")), "bycomcount", count("comment", "kind", "trend", "targetid", t.text("id")),
				"iszan", zanned(viewer, "trend", t.text("id")), "createtime", t.text("createtime"));
	}

	/** Comments of one thread (talk, trend, topic, travel), newest first, with their reply fields. */
	private JSONObject thread(JSONObject q, String kind, String viewer) {
		List<JSONObject> l = new ArrayList<>();
		for (Row c : newest(where("comment", "kind", kind, "targetid", param(q, "id")))) {
			Row u2 = user(c.text("userid2"));
			l.add(person(c.text("userid"), viewer, "id", c.text("id"), "content", c.text("content"), "createtime", c.text("createtime"),
					"isreply", flag(!c.text("replyto").isEmpty()), "userid2", c.text("userid2"),
					"nickname2", u2 == null ? "" : u2.text("nickname")));
		}
		return put(page(q, l), "totalcount", l.size());
	}

	private List<JSONObject> people(List<String> ids, String viewer) {
		List<JSONObject> l = new ArrayList<>();
		for (String u : ids) l.add(person(u, viewer));
		return l;
	}

	private List<String> users(Predicate<Row> keep) {
		List<String> l = new ArrayList<>();
		for (Row u : tableRows("user")) if (keep.test(u)) l.add(u.text("userid"));
		return l;
	}

	// ---------------------------------------------------------------- commands

	private JSONObject command(String cmd, JSONObject q) throws Exception {
		String uid = param(q, "userid");
		String id = param(q, "id");
		Row me = user(uid);
		switch (cmd) {
		// ---- account
		case "Login": {
			String third = param(q, "isthird"), name = param(q, "loginname");
			if (name.isEmpty()) return fail("请输入账号");
			Row u;
			boolean first = false;
			if (third.isEmpty() || "0".equals(third)) {
				u = one("user", "phone", name);
				if (u == null || !u.text("psw").equals(param(q, "password"))) return fail("手机号或密码错误");
			} else {
				u = one("user", "third", third + ":" + name);
				first = u == null;
				if (first) u = newUser("third", third + ":" + name);
			}
			return ok("登录成功", "data", json("userid", u.text("userid"), "nickname", u.text("nickname"), "headimg", u.text("headimg"),
					"isfirst", flag(first)));
		}
		case "NewRegister": {
			String phone = param(q, "phone");
			if (phone.isEmpty() || param(q, "psw").isEmpty()) return fail("手机号和密码不能为空");
			if (one("user", "phone", phone) != null) return fail("该手机号已注册");
			lastRegistered = newUser("phone", phone, "psw", param(q, "psw")).text("userid");
			return ok("注册成功", "data", json("userid", lastRegistered));
		}
		case "JudyeNickName": {
			String n = decodedParam(q, "nickname").trim();
			if (n.isEmpty()) return fail("昵称不能为空");
			Row u = one("user", "nickname", n);
			return u != null && !u.text("userid").equals(uid) ? fail("该昵称已被使用") : ok("昵称可用");
		}
		case "SendMessage": {
			String phone = param(q, "info");
			if (!phone.matches("\\d{11}")) return fail("手机号格式不正确");
			String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
			sms.put(phone, code);
			return ok(code);
		}
		case "FindPsw": {
			Row u = one("user", "phone", param(q, "info"));
			if (param(q, "info").isEmpty() || u == null) return fail("该手机号尚未注册");
			if (param(q, "newpsw").isEmpty()) return fail("新密码不能为空");
			u.put("psw", param(q, "newpsw"));
			return ok("密码已重置");
		}
		case "ChangePsw":
			if (me == null) return fail("请先登录");
			if (!me.text("psw").equals(param(q, "oldpsw"))) return fail("原密码错误");
			if (param(q, "newpsw").isEmpty()) return fail("新密码不能为空");
			me.put("psw", param(q, "newpsw"));
			return ok("密码修改成功");
		case "BindInfo": {
			if (me == null) return fail("请先登录");
			String info = param(q, "info");
			if ("2".equals(param(q, "type"))) {
				if (!info.matches("[^@\\s]+@[^@\\s]+")) return fail("邮箱格式不正确");
				me.put("email", info);
			} else {
				if (!info.matches("\\d{11}")) return fail("手机号格式不正确");
				Row other = one("user", "phone", info);
				if (other != null && other != me) return fail("该手机号已被绑定");
				me.put("phone", info);
			}
			return ok("绑定成功");
		}
		case "UserExit":
			return me == null ? fail("用户不存在") : ok("已退出登录");
		case "GetPushState":
			return me == null ? fail("请先登录") : ok(push(me));
		case "SetPushState": {
			if (me == null) return fail("请先登录");
			int i = num(param(q, "type"), 0);
			if (i < 1 || i > 5) return fail("类型不正确");
			String[] p = push(me).split(",");
			p[i - 1] = "1".equals(param(q, "state")) ? "1" : "0";
			me.put("push", String.join(",", p));
			return ok("设置成功");
		}
		case "GetUserInfo": {
			String u2 = param(q, "userid2").isEmpty() ? uid : param(q, "userid2");
			Row u = user(u2);
			if (u == null) return fail("用户不存在");
			return ok("", "data", person(u2, uid, "background", u.text("background"), "signature", u.text("signature"),
					"city", u.text("city"), "email", u.text("email"), "phone", u.text("phone"), "interest", u.text("interest"),
					"age", u.text("age"), "budget", u.text("budget"), "isattention", flag(follows(uid, u2)),
					"fanscount", count("follow", "userid2", u2), "attentioncount", count("follow", "userid", u2),
					"collcount", count("mark", "userid", u2, "kind", "collection"),
					"beingcount", count("mark", "userid", u2, "kind", "being"),
					"beencount", count("mark", "userid", u2, "kind", "been")));
		}
		case "Feedback":
		case "FindError":
			if (decodedParam(q, "content").trim().isEmpty()) return fail("内容不能为空");
			add(cmd, "userid", uid, "merchantid", param(q, "merchantid"), "contact", param(q, "contact"),
					"content", decodedParam(q, "content"), "createtime", now());
			return ok("感谢您的反馈");

		// ---- places, lines, info pages
		case "CityList":
		case "LocalList": {
			List<JSONObject> l = new ArrayList<>();
			boolean city = "CityList".equals(cmd);
			for (Row r : tableRows(city ? "city" : "local"))
				l.add(json("id", r.text("id"), "pic", r.text("pic"), "title", title(r), "titleclass", title(r), "cityid", r.text("cityid")));
			return page(q, l);
		}
		case "CityLineList":
		case "LocalLineList": {
			List<JSONObject> l = new ArrayList<>();
			for (Row r : where("line", "type", "CityLineList".equals(cmd) ? "2" : "1", "placeid", id))
				l.add(json("id", r.text("id"), "title", r.text("title"), "pic", r.text("pic")));
			return page(q, l);
		}
		case "LineDetail": {
			Row r = one("line", "id", id);
			return r == null ? fail("线路不存在") : ok("", "data", json("id", id, "title", r.text("title"), "content", r.text("content")));
		}
		case "CityOtherInfo":
		case "LocalOtherInfo": {
			String type = "CityOtherInfo".equals(cmd) ? "2" : "1", name = decodedParam(q, "name");
			Row page = one("info", "type", type, "placeid", id, "name", name);
			Row place = one("1".equals(type) ? "local" : "city", "id", id);
			if (place == null) place = one("1".equals(type) ? "city" : "local", "id", id);
			if (place == null) return fail("地点不存在");
			String html = page != null ? page.text("content")
					: "<h3>" + title(place) + " · " + name + "</h3><p>" + title(place) + "的" + name + "信息正在整理中。</p>";
			return ok("", "data", json("content", html));
		}
		case "GetCityAndLocalDetail": {
			boolean local = "1".equals(param(q, "type"));
			Row r = one(local ? "local" : "city", "id", id);
			if (r == null) return fail("地点不存在");
			String mt = local ? "2" : "3";
			return ok("", "data", json("id", id, "pic", r.text("pic"), "title", title(r), "titleclass", title(r),
					"being", String.valueOf(marks("being", mt, id)), "isbeing", flag(marked(uid, "being", mt, id)),
					"been", String.valueOf(marks("been", mt, id)), "isbeen", flag(marked(uid, "been", mt, id))));
		}
		case "GeneralNews":
		case "GetHelpInfo":
		case "GetServiceItem":
		case "TravelSubmit": {
			Row r = one("page", "name", "GeneralNews".equals(cmd) ? decodedParam(q, "name") : cmd);
			return r == null ? fail("暂无内容") : ok(r.text("content"));
		}
		case "HomePageImg": {
			List<JSONObject> l = new ArrayList<>();
			for (Row r : tableRows("home")) l.add(json("id", r.text("id"), "img", r.text("img"), "url", r.text("url")));
			return ok("", "data", arr(l));
		}
		case "Calculation": {
			double v;
			try {
				v = Double.parseDouble(param(q, "value").replace(",", "").trim());
			} catch (NumberFormatException e) {
				return fail("请输入正确的金额");
			}
			String rate = one("setting", "key", "rate").text("value");
			double r = Double.parseDouble(rate);
			double amount = "1".equals(param(q, "isrmb")) ? v * r : v / r;
			return ok(String.format(Locale.US, "%.2f", amount) + ",1人民币=" + rate + "日元（" + one("setting", "key", "rateday").text("value") + "）");
		}

		// ---- merchants
		case "ClassList":
		case "SideClass":
		case "BusinessClass": {
			Map<String, JSONObject> groups = new LinkedHashMap<>();
			if ("BusinessClass".equals(cmd)) {
				for (Row c : tableRows("city")) {
					JSONArray second = new JSONArray().put(json("secondid", c.text("id"), "secondname", "全部" + c.text("titleclass")));
					for (Row l : where("local", "cityid", c.text("id"))) second.put(json("secondid", l.text("id"), "secondname", l.text("title")));
					groups.put(c.text("id"), json("classid", c.text("id"), "classname", c.text("titleclass"), "secondclass", second));
				}
			} else {
				for (Row c : tableRows("class"))
					groups.computeIfAbsent(c.text("classid"), k -> json("classid", k, "classname", c.text("classname"), "secondclass", new JSONArray()))
							.optJSONArray("secondclass").put(json("secondid", c.text("secondid"), "secondname", c.text("secondname")));
			}
			return ok("", "data", arr(new ArrayList<>(groups.values())));
		}
		case "MerchantList":
			return merchantList(q);
		case "MerchantInfoByID": {
			String mid = param(q, "merchantid");
			Row m = one("merchant", "merchantid", mid);
			if (m == null) return fail("商家不存在");
			Row clz = merchantClass(m);
			JSONObject j = json("merchantid", mid, "merchantname", m.text("merchantname"), "pic", m.text("pic"),
					"piccount", String.valueOf(merchantPics(m).size()), "starrating", stars(mid),
					"classname", clz == null ? "" : clz.text("secondname"), "comcount", count("mcomment", "merchantid", mid),
					"isbeing", flag(marked(uid, "being", "1", mid)), "beingcount", marks("being", "1", mid),
					"isbeen", flag(marked(uid, "been", "1", mid)), "beencount", marks("been", "1", mid),
					"iscollection", flag(marked(uid, "collection", "1", mid)));
			for (String k : new String[] {"merchantnamedetail", "info", "coupons", "percapita", "address", "traffic",
					"officehours", "phonenum", "merchanturl", "prompt", "reserveurl", "longitude", "latitude"})
				j.put(k, abs(m.text(k)));
			return ok("", "data", j);
		}
		case "MerchantComList": {
			List<JSONObject> l = new ArrayList<>();
			for (Row c : newest(where("mcomment", "merchantid", param(q, "merchantid"))))
				l.add(person(c.text("userid"), uid, "id", c.text("id"), "content", c.text("content"), "start", c.text("start"),
						"pic", c.text("pic"), "createtime", c.text("createtime")));
			return page(q, l);
		}
		case "GetMerchantPic": {
			Row m = one("merchant", "merchantid", param(q, "merchantid"));
			if (m == null) return fail("商家不存在");
			List<JSONObject> l = new ArrayList<>();
			for (String p : merchantPics(m)) l.add(json("id", String.valueOf(l.size() + 1), "pic", p));
			return page(q, l);
		}

		// ---- marks and collections
		case "OperationBeing":
		case "OperationBeen":
		case "OperationCollection": {
			String kind = cmd.substring(9).toLowerCase(Locale.US), type = param(q, "type").isEmpty() ? "1" : param(q, "type");
			if (me == null) return fail("请先登录");
			if (target(kind, type, id) == null) return fail("对象不存在");
			String label = "being".equals(kind) ? "想去" : "been".equals(kind) ? "去过" : "收藏";
			if ("2".equals(param(q, "sign"))) {
				tableRows("mark").removeAll(where("mark", "userid", uid, "kind", kind, "type", type, "targetid", id));
				return ok("已取消" + label);
			}
			if (!marked(uid, kind, type, id)) mark(uid, kind, type, id, now());
			return ok("已标记" + label);
		}
		case "GetCollectionList": {
			String kind = "1".equals(param(q, "type")) ? "being" : "2".equals(param(q, "type")) ? "been" : "collection";
			List<JSONObject> l = new ArrayList<>();
			for (Row m : newest(where("mark", "userid", uid, "kind", kind))) {
				Row tg = target(kind, m.text("type"), m.text("targetid"));
				Row clz = "1".equals(m.text("type")) && tg != null ? merchantClass(tg) : null;
				l.add(json("id", m.text("id"), "bytype", m.text("type"), "byid", m.text("targetid"), "bytitle", title(tg),
						"byimg", tg == null ? "" : tg.text("pic"), "classname", clz == null ? "" : clz.text("secondname"),
						"start", "1".equals(m.text("type")) ? stars(m.text("targetid")) : ""));
			}
			return page(q, l);
		}
		case "DeleteCollection": {
			Row m = one("mark", "id", id, "userid", uid);
			if (m == null) return fail("记录不存在");
			tableRows("mark").remove(m);
			return ok("删除成功");
		}

		// ---- topics and travel notes
		case "SelectedTopicsList":
		case "SelectedTravelsList": {
			boolean topic = cmd.contains("Topics");
			String kind = topic ? "topic" : "travel", kw = decodedParam(q, "keyword");
			List<JSONObject> l = new ArrayList<>();
			for (Row r : tableRows(kind)) {
				if (!r.text("title").contains(kw)) continue;
				JSONObject j = json("id", r.text("id"), "title", r.text("title"), "pic", r.text("pic"), "content", r.text("content"),
						"starttime", r.text("starttime"), "day", r.text("day"), "address", r.text("address"),
						"zancount", zans(kind, r.text("id")), "comcount", count("comment", "kind", kind, "targetid", r.text("id")),
						"createtime", r.text("createtime"));
				l.add(topic ? j : merge(person(r.text("userid"), uid), j));
			}
			return page(q, l);
		}
		case "TopicsComList1":
		case "TravelsComList1": {
			String kind = cmd.startsWith("Topics") ? "topic" : "travel";
			Row r = one(kind, "id", id);
			if (r == null) return fail("内容不存在");
			JSONObject j = json("id", id, "name", r.text("title"), "pic", r.text("pic"), "content", r.text("content"),
					"zancount", zans(kind, id), "iszan", zanned(uid, kind, id), "zanlist", zanList(kind, id, uid),
					"iscollection", flag(marked(uid, "collection", "topic".equals(kind) ? "2" : "3", id)),
					"comcount", count("comment", "kind", kind, "targetid", id));
			if ("travel".equals(kind)) {
				JSONObject a = person(r.text("userid"), uid);
				j.put("starttime", r.text("starttime")).put("day", r.text("day")).put("address", r.text("address"))
						.put("userid", r.text("userid")).put("nickname", a.get("nickname")).put("headimg", a.get("headimg"));
			}
			return ok("", "data", j);
		}
		case "TopicsComList2":
			return thread(q, "topic", uid);
		case "TravelsComList2":
			return thread(q, "travel", uid);
		case "TalkComList":
			return thread(q, "2".equals(param(q, "type")) ? "trend" : "talk", uid);
		case "TopicsZanList": {
			String kind = one("topic", "id", id) != null ? "topic" : "travel";
			List<String> ids = new ArrayList<>();
			for (Row z : newest(where("zan", "kind", kind, "targetid", id))) ids.add(z.text("userid"));
			return page(q, people(ids, uid));
		}
		case "OperationTopicsZan":
		case "OperationTravelsZan":
		case "OperationTalkZan": {
			String kind = "OperationTopicsZan".equals(cmd) ? "topic" : "OperationTravelsZan".equals(cmd) ? "travel"
					: "4".equals(param(q, "sign")) ? "trend" : "talk";
			if (me == null) return fail("请先登录");
			if (one(kind, "id", id) == null) return fail("内容不存在");
			tableRows("zan").removeAll(where("zan", "userid", uid, "kind", kind, "targetid", id));
			if ("2".equals(param(q, "type"))) return ok("已取消赞");
			add("zan", "userid", uid, "kind", kind, "targetid", id, "createtime", now());
			return ok("点赞成功");
		}
		case "ComTopics": {
			if (me == null) return fail("请先登录");
			String content = decodedParam(q, "content"), type = param(q, "type"), kind, target, replyto = "", userid2 = "";
			if (content.trim().isEmpty()) return fail("评论内容不能为空");
			if ("3".equals(type)) {
				Row parent = one("comment", "id", id);
				if (parent == null) return fail("评论不存在");
				kind = parent.text("kind");
				target = parent.text("targetid");
				replyto = id;
				userid2 = parent.text("userid");
			} else {
				kind = "1".equals(type) ? "topic" : "2".equals(type) ? "travel" : "4".equals(type) ? "talk" : "trend";
				target = id;
				if (one(kind, "id", id) == null) return fail("评论对象不存在");
			}
			add("comment", "id", id(), "kind", kind, "targetid", target, "userid", uid, "content", content,
					"replyto", replyto, "userid2", userid2, "createtime", now());
			return ok("评论成功");
		}
		case "DelComment": {
			Row c = one("comment", "id", id);
			if (c == null) return fail("评论不存在");
			if (uid.isEmpty() || !(uid.equals(c.text("userid")) || uid.equals(c.text("userid2")) || uid.equals(owner(c.text("kind"), c.text("targetid")))))
				return fail("无权删除该评论");
			tableRows("comment").remove(c);
			return ok("删除成功");
		}

		// ---- friends: talks, trends, zans, follows
		case "FriendsTrends": {
			List<JSONObject> l = new ArrayList<>();
			for (Row r : newest(tableRows("talk")))
				if (!uid.isEmpty() && (uid.equals(r.text("userid")) || follows(uid, r.text("userid")))) l.add(talkRow(r, uid));
			return page(q, l);
		}
		case "GetTalkList": {
			List<JSONObject> l = new ArrayList<>();
			for (Row r : newest(where("talk", "userid", param(q, "userid2")))) l.add(talkRow(r, uid));
			return page(q, l);
		}
		case "GetTrendList": {
			List<JSONObject> l = new ArrayList<>();
			for (Row r : newest(where("trend", "userid", param(q, "userid2").isEmpty() ? uid : param(q, "userid2")))) l.add(trendRow(r, uid));
			return page(q, l);
		}
		case "TalkZanList": {
			boolean trend = "2".equals(param(q, "type"));
			Row r = one(trend ? "trend" : "talk", "id", id);
			if (r == null) return fail("内容不存在");
			String kind = trend ? "trend" : "talk";
			Row author = user(r.text("userid"));
			String name = trend ? r.text("state") + " " + title(target("being", r.text("bytype"), r.text("byid"))) : r.text("content");
			return ok("", "data", json("zancount", zans(kind, id), "iszan", zanned(uid, kind, id),
					"pic", author == null ? "" : author.text("headimg"), "name", name, "zanlist", zanList(kind, id, uid)));
		}
		case "OperationAtten": {
			String u2 = param(q, "userid2");
			if (me == null) return fail("请先登录");
			if (user(u2) == null) return fail("用户不存在");
			if (uid.equals(u2)) return fail("不能关注自己");
			tableRows("follow").removeAll(where("follow", "userid", uid, "userid2", u2));
			if ("2".equals(param(q, "type"))) return ok("已取消关注");
			add("follow", "userid", uid, "userid2", u2, "createtime", now());
			return ok("关注成功");
		}
		case "MyAttenList":
		case "MyFansList": {
			boolean fans = "MyFansList".equals(cmd);
			List<String> ids = new ArrayList<>();
			for (Row f : newest(where("follow", fans ? "userid2" : "userid", param(q, "userid2"))))
				ids.add(f.text(fans ? "userid" : "userid2"));
			return page(q, people(ids, uid));
		}
		case "FindFriends":
		case "GetPhoneFrends":
		case "RecommendUserList": {
			String kw = decodedParam(q, "keyword");
			List<String> phones = new ArrayList<>();
			for (String p : param(q, "phontstr").split(",")) {
				String digits = p.replaceAll("\\D", "");
				if (digits.length() >= 11) phones.add(digits.substring(digits.length() - 11));
			}
			List<String> ids = users(u -> !u.text("userid").equals(uid) && ("FindFriends".equals(cmd)
					? !kw.isEmpty() && u.text("nickname").contains(kw)
					: "GetPhoneFrends".equals(cmd) ? phones.contains(u.text("phone")) : !u.text("nickname").isEmpty()));
			if ("RecommendUserList".equals(cmd)) ids.sort((a, b) -> user(b).text("isstart").compareTo(user(a).text("isstart")));
			return page(q, people(ids, uid));
		}

		// ---- messages
		case "SendPrivateMsg": {
			String u2 = param(q, "userid2"), content = decodedParam(q, "content");
			if (me == null) return fail("请先登录");
			if (user(u2) == null) return fail("用户不存在");
			if (content.trim().isEmpty()) return fail("内容不能为空");
			add("chat", "from", uid, "to", u2, "content", content, "createtime", now(), "hide", ",");
			return ok("发送成功");
		}
		case "GetChatList": {
			String u2 = param(q, "userid2");
			List<JSONObject> l = new ArrayList<>();
			for (Row c : newest(tableRows("chat")))
				if (visible(c, uid) && between(c, uid, u2))
					l.add(person(c.text("from"), uid, "ismy", flag(c.text("from").equals(uid)), "content", c.text("content"),
							"createtime", c.text("createtime")));
			return page(q, l);
		}
		case "MyPrivateMessage": {
			Map<String, JSONObject> last = new LinkedHashMap<>();
			for (Row c : newest(tableRows("chat"))) {
				if (!visible(c, uid) || !(c.text("from").equals(uid) || c.text("to").equals(uid))) continue;
				String other = c.text("from").equals(uid) ? c.text("to") : c.text("from");
				if (!last.containsKey(other))
					last.put(other, person(other, uid, "content", c.text("content"), "createtime", c.text("createtime")));
			}
			return page(q, new ArrayList<>(last.values()));
		}
		case "DelPrivateMessage": {
			String u2 = param(q, "userid2");
			int n = 0;
			for (Row c : tableRows("chat"))
				if (visible(c, uid) && between(c, uid, u2)) {
					c.put("hide", c.text("hide") + uid + ",");
					n++;
				}
			return n == 0 ? fail("没有可删除的私信") : ok("删除成功");
		}
		case "MySysMessage": {
			List<JSONObject> l = new ArrayList<>();
			for (Row m : newest(tableRows("sys")))
				if ((m.text("userid").isEmpty() || m.text("userid").equals(uid)) && visible(m, uid))
					l.add(json("id", m.text("id"), "title", m.text("title"), "content", m.text("content"), "createtime", m.text("createtime")));
			return page(q, l);
		}
		case "DelSysMessage": {
			Row m = one("sys", "id", id);
			if (m == null || uid.isEmpty() || !(m.text("userid").isEmpty() || m.text("userid").equals(uid)) || !visible(m, uid))
				return fail("消息不存在");
			m.put("hide", (m.text("hide").isEmpty() ? "," : m.text("hide")) + uid + ",");
			return ok("删除成功");
		}
		case "MyCommentMessage": {
			List<JSONObject> l = new ArrayList<>();
			for (Row c : newest(tableRows("comment"))) {
				boolean reply = uid.equals(c.text("userid2")), mine = uid.equals(owner(c.text("kind"), c.text("targetid")));
				if (uid.isEmpty() || uid.equals(c.text("userid")) || !(reply || mine)) continue;
				String kind = c.text("kind");
				Row thing = one(kind, "id", c.text("targetid"));
				String bytype = "talk".equals(kind) ? "相册" : "trend".equals(kind) ? (thing == null ? "" : thing.text("state")) : "评论";
				String bytitle = reply ? ("trend".equals(kind) && thing != null ? title(target("being", thing.text("bytype"), thing.text("byid"))) : title(thing)) : "";
				l.add(person(c.text("userid"), uid, "id", c.text("id"), "content", c.text("content"), "createtime", c.text("createtime"),
						"bytype", bytype, "bysecondtype", "topic".equals(kind) ? "专题" : "travel".equals(kind) ? "游记" : "",
						"byid", c.text("targetid"), "bytitle", bytitle));
			}
			return page(q, l);
		}
		case "MyTrendsMessage": {
			List<Row> notes = new ArrayList<>();
			for (Row z : tableRows("zan")) {
				Row thing = one(z.text("kind"), "id", z.text("targetid"));
				if (uid.isEmpty() || thing == null || !uid.equals(thing.text("userid")) || uid.equals(z.text("userid"))) continue;
				Row n = new Row();
				n.put("userid", z.text("userid"));
				n.put("createtime", z.text("createtime"));
				n.put("byid", z.text("targetid"));
				n.put("bytype", "talk".equals(z.text("kind")) ? "相册" : "trend".equals(z.text("kind")) ? thing.text("state") : "");
				n.put("byclass", "talk".equals(z.text("kind")) ? "赞了你的相册" : "trend".equals(z.text("kind")) ? "赞了你的动态" : "赞了你的游记");
				notes.add(n);
			}
			for (Row f : where("follow", "userid2", uid)) {
				Row n = new Row();
				n.put("userid", f.text("userid"));
				n.put("createtime", f.text("createtime"));
				n.put("byclass", "关注了你");
				notes.add(n);
			}
			List<JSONObject> l = new ArrayList<>();
			for (Row n : newest(notes))
				l.add(person(n.text("userid"), uid, "byclass", n.text("byclass"),
						"bytype", n.text("bytype").isEmpty() ? JSONObject.NULL : n.text("bytype"), "byid", n.text("byid"),
						"createtime", n.text("createtime")));
			return page(q, l);
		}
		default:
			return fail("未知命令：" + cmd);
		}
	}

	private static boolean visible(Row r, String uid) {
		return !r.text("hide").contains("," + uid + ",");
	}

	/** A private message of the conversation between users a and b, either way. */
	private static boolean between(Row c, String a, String b) {
		return c.text("from").equals(a) && c.text("to").equals(b) || c.text("from").equals(b) && c.text("to").equals(a);
	}

	/** The user's five push switches, all on until the user sets one. */
	private static String push(Row u) {
		return u.text("push").isEmpty() ? "1,1,1,1,1" : u.text("push");
	}

	private JSONObject merchantList(JSONObject q) {
		String classid = param(q, "classid"), biz = param(q, "businessid"), localname = decodedParam(q, "localname"),
				bizname = decodedParam(q, "businessname"), kw = decodedParam(q, "keyword"), near = param(q, "near"), order = param(q, "ordertype");
		double lat = dbl(param(q, "latitude")), lng = dbl(param(q, "longitude")), limit = dbl(near);
		boolean located = lat != 0 || lng != 0;
		List<Row> rows = new ArrayList<>();
		Map<Row, Double> dist = new HashMap<>();
		for (Row m : tableRows("merchant")) {
			Row clz = merchantClass(m), local = one("local", "id", m.text("localid"));
			Row city = local == null ? null : one("city", "id", local.text("cityid"));
			String localTitle = local == null ? "" : local.text("title"), cityTitle = city == null ? "" : city.text("titleclass");
			if (!classid.isEmpty() && !classid.equals(m.text("classid")) && (clz == null || !classid.equals(clz.text("classid")))) continue;
			if (!biz.isEmpty() && !biz.equals(m.text("localid")) && (city == null || !biz.equals(city.text("id")))) continue;
			if (biz.isEmpty() && !localname.isEmpty() && !localname.equals(localTitle)) continue;
			if (biz.isEmpty() && !bizname.isEmpty() && !bizname.equals(cityTitle) && !bizname.equals(localTitle)) continue;
			if (!kw.isEmpty() && !(m.text("merchantname") + m.text("address") + (clz == null ? "" : clz.text("secondname"))).contains(kw)) continue;
			double km = located ? km(lat, lng, dbl(m.text("latitude")), dbl(m.text("longitude"))) : -1;
			if (located && limit > 0 && km > limit) continue;
			dist.put(m, km);
			rows.add(m);
		}
		switch (order) {
		case "1": rows.sort((a, b) -> Double.compare(dist.get(a), dist.get(b))); break;
		case "2": rows.sort((a, b) -> popularity(b) - popularity(a)); break;
		case "3": rows.sort((a, b) -> Double.compare(dbl(stars(b.text("merchantid"))), dbl(stars(a.text("merchantid"))))); break;
		case "4": rows.sort((a, b) -> price(a) - price(b)); break;
		case "5": rows.sort((a, b) -> price(b) - price(a)); break;
		default: break;
		}
		List<JSONObject> l = new ArrayList<>();
		for (Row m : rows) {
			String mid = m.text("merchantid");
			Row clz = merchantClass(m);
			double km = dist.get(m);
			l.add(json("merchantid", mid, "merchantname", m.text("merchantname"), "iscoupons", flag(!m.text("coupons").isEmpty()),
					"icon", m.text("pic"), "isicon", m.text("isicon"), "starrating", stars(mid), "percapita", m.text("percapita"),
					"beencount", marks("been", "1", mid), "beingcount", marks("being", "1", mid),
					"comcount", count("mcomment", "merchantid", mid), "classname", clz == null ? "" : clz.text("secondname"),
					"distance", km < 0 ? "" : km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km)));
		}
		return page(q, l);
	}

	private int popularity(Row m) {
		String mid = m.text("merchantid");
		return marks("being", "1", mid) + marks("been", "1", mid) + count("mcomment", "merchantid", mid);
	}

	private static int price(Row m) {
		String digits = m.text("percapita").replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.toRadians(1), a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
	}

	// ---------------------------------------------------------------- uploads (.aspx)

	private JSONObject aspx(String path, String contentType, byte[] body) {
		Map<String, String> f = new HashMap<>();
		List<String> pics = new ArrayList<>();
		Map<String, String> byName = new LinkedHashMap<>();
		String boundary = contentType == null ? "" : contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (byte[][] part : parts(body, boundary)) {
			String head = new String(part[0], StandardCharsets.UTF_8);
			String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				String file = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				String stored = id() + "_" + file.replaceAll("[^A-Za-z0-9._-]", "_");
				files.put(stored, part[1]);
				pics.add("/upload/" + stored);
				byName.put(file, "/upload/" + stored);
			} else {
				String v = new String(part[1], StandardCharsets.UTF_8);
				f.put(name, "null".equals(v) ? "" : v);
			}
		}
		String uid = f.getOrDefault("userid", "");
		Row u = user(uid);
		String page = path.substring(path.lastIndexOf('/') + 1);
		switch (page) {
		case "AddComment.aspx": {
			Row m = one("merchant", "merchantid", f.getOrDefault("merchantid", ""));
			String content = f.getOrDefault("conent", "").trim();
			if (u == null) return fail("请先登录");
			if (m == null) return fail("商家不存在");
			if (content.isEmpty()) return fail("评论内容不能为空");
			String start = f.getOrDefault("start", "");
			add("mcomment", "id", id(), "merchantid", m.text("merchantid"), "userid", uid, "content", content,
					"start", start.isEmpty() ? "5" : start, "pic", String.join(",", pics), "createtime", now());
			return ok("评论成功");
		}
		case "AddTalk.aspx": {
			String content = f.getOrDefault("content", "").trim();
			if (u == null) return fail("请先登录");
			if (content.isEmpty() && pics.isEmpty()) return fail("内容不能为空");
			String talk = id();
			add("talk", "id", talk, "userid", uid, "content", content, "pic", String.join(",", pics), "createtime", now());
			return ok("发表成功", "data", json("talkid", talk));
		}
		case "EditUserInfo.aspx":
		case "NewRegister.aspx": {
			boolean register = "NewRegister.aspx".equals(page);
			if (u == null && register) u = user(lastRegistered);
			if (u == null && register) u = newUser();
			if (u == null) return fail("用户不存在");
			String nick = f.getOrDefault("nickname", "").trim();
			Row other = nick.isEmpty() ? null : one("user", "nickname", nick);
			if (other != null && other != u) return fail("该昵称已被使用");
			for (String k : new String[] {"nickname", "sex", "signature", "city", "age", "budget", "interest"})
				if (f.containsKey(k) && !(f.get(k).trim().isEmpty() && (register || "sex".equals(k) || "nickname".equals(k))))
					u.put(k, f.get(k).trim());
			for (Map.Entry<String, String> e : byName.entrySet())
				u.put(e.getKey().startsWith("1") && !register ? "background" : "headimg", e.getValue());
			return register ? ok("注册成功", "data", json("userid", u.text("userid"))) : ok("修改成功");
		}
		default:
			return fail("未知页面：" + page);
		}
	}

	/**
	 * Parts of a multipart body as {header bytes, content bytes}. Delimiters are "--boundary" at the start
	 * or after a line end; the app ends lines with CRLF, a bare LF is accepted too.
	 */
	static List<byte[][]> parts(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> at = new ArrayList<>();
		for (int i = 0; i + delim.length <= body.length; i++) {
			if ((i == 0 || body[i - 1] == '\n') && Arrays.equals(body, i, i + delim.length, delim, 0, delim.length)) {
				at.add(i);
				i += delim.length - 1;
			}
		}
		List<byte[][]> out = new ArrayList<>();
		for (int k = 0; k + 1 < at.size(); k++) {
			int from = at.get(k) + delim.length, to = at.get(k + 1) - 1;
			if (to > from && body[to - 1] == '\r') to--;
			while (from < to && (body[from] == '\r' || body[from] == '\n')) {
				from++;
				if (body[from - 1] == '\n') break;
			}
			int split = -1;
			for (int i = from; i + 1 < to && split < 0; i++) {
				if (body[i] == '\n' && body[i + 1] == '\n') split = i;
				else if (body[i] == '\n' && body[i + 1] == '\r' && i + 2 < to && body[i + 2] == '\n') split = i;
			}
			if (split < 0) continue;
			int content = body[split + 1] == '\r' ? split + 3 : split + 2;
			out.add(new byte[][] {Arrays.copyOfRange(body, from, split), Arrays.copyOfRange(body, content, Math.max(content, to))});
		}
		return out;
	}

	// ---------------------------------------------------------------- translator

	private String translate(String rawQuery) throws IOException {
		String to = "", text = "";
		for (String kv : (rawQuery == null ? "" : rawQuery).split("&")) {
			int eq = kv.indexOf('=');
			if (eq < 0) continue;
			String v = URLDecoder.decode(kv.substring(eq + 1), UTF8);
			if ("to".equals(kv.substring(0, eq))) to = v;
			if ("text".equals(kv.substring(0, eq))) text = v;
		}
		// This lookup replaces the longest source text from the word table at each position and
		// copies every other character unchanged, unlike the online translator, which translates
		// the whole text; no token in the request is checked.
		boolean toJa = "ja".equalsIgnoreCase(to);
		Map<String, String> words = new HashMap<>();
		int longest = 1;
		for (Row w : tableRows("word")) {
			String from = toJa ? w.text("zh") : w.text("ja");
			words.putIfAbsent(from, toJa ? w.text("ja") : w.text("zh"));
			longest = Math.max(longest, from.length());
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); ) {
			int n = Math.min(longest, text.length() - i);
			while (n > 0 && !words.containsKey(text.substring(i, i + n))) n--;
			if (n == 0) {
				out.append(text.charAt(i++));
			} else {
				out.append(words.get(text.substring(i, i + n)));
				i += n;
			}
		}
		return out.toString();
	}

	// ---------------------------------------------------------------- images

	/** A 32x32 solid-colour PNG; the colour follows the seed. */
	static byte[] png(int seed) throws IOException {
		int w = 32, rgb = (seed & 0x7F7F7F) | 0x404040;
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0; y < w; y++)
			for (int x = 0; x < w; x++) {
				int o = y * (1 + w * 3) + 1 + x * 3;
				raw[o] = (byte) (rgb >> 16);
				raw[o + 1] = (byte) (rgb >> 8);
				raw[o + 2] = (byte) rgb;
			}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---------------------------------------------------------------- seed

	/**
	 * seed.txt: "@table col|col|..." starts a table, each following line is a row "v|v|..."; "#" lines are
	 * comments. Rows of "mark" go through the same path as the Operation* commands (they also add trends).
	 */
	private void load() throws IOException {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				ApiStubServer.class.getResourceAsStream("/com/braroria/stub/seed.txt"), StandardCharsets.UTF_8))) {
			String table = null;
			String[] cols = new String[0];
			for (String line; (line = r.readLine()) != null; ) {
				if (line.isBlank() || line.startsWith("#")) continue;
				if (line.startsWith("@")) {
					String[] h = line.substring(1).trim().split("\\s+", 2);
					table = h[0];
					cols = h[1].split("\\|");
					continue;
				}
				String[] v = line.split("\\|", -1);
				Row row = new Row();
				for (int i = 0; i < cols.length; i++) row.put(cols[i].trim(), i < v.length ? v[i].trim() : "");
				if ("mark".equals(table)) mark(row.text("userid"), row.text("kind"), row.text("type"), row.text("targetid"), row.text("createtime"));
				else tableRows(table).add(row);
			}
		}
	}
}
