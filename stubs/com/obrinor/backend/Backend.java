// Backend stand-in: in-memory HTTP/HTTPS server for the app's API, sign-in user-info calls and images (the app's own backend can't be had here); see README.
package com.obrinor.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend implements HttpHandler {
	private static final String BASE = "http://sportsapp.example";
	private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
	private static boolean started;
	private static int seq;
	private static JSONObject me;
	private static List<JSONObject> users = new ArrayList<JSONObject>(), groups = new ArrayList<JSONObject>(), news = new ArrayList<JSONObject>(),
			ads = new ArrayList<JSONObject>(), events = new ArrayList<JSONObject>(), photos = new ArrayList<JSONObject>(),
			videos = new ArrayList<JSONObject>(), feedbacks = new ArrayList<JSONObject>();
	private static List<String[]> requests = new ArrayList<String[]>();
	private static Set<String> friends = new HashSet<String>();
	private static Map<String, Long> shakes = new HashMap<String, Long>();
	private static Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static String lastStatus;

	public static synchronized void start() throws Exception {
		if (started) return;
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", new Backend());
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		String ks = System.getProperty("javax.net.ssl.trustStore");
		if (ks != null) {
			char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
			java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(ks);
			store.load(in, pw);
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", new Backend());
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		}
		started = true;
	}

	public static synchronized String addUser(String email, String passwd, String nickName, int sex) {
		return newUser(email, passwd, nickName, sex).getString("uname");
	}

	public static synchronized void setLocation(String uname, double latitude, double longitude) {
		put(find(users, "uname", uname), "lat", latitude, "lng", longitude);
	}

	public static synchronized void addFriendRequest(String fromUname, String toUname) {
		requests.add(new String[] { fromUname, toUname });
	}

	public static synchronized String addGroup(String name, String info, String creatorUname, String joinType) {
		JSONObject c = find(users, "uname", creatorUname), g = item(groups, "group");
		String creator = (c == null ? editor() : c).getString("uname");
		put(g, "name", name, "info", info, "logo", g.getString("pic"), "creator", creator, "join_type", joinType == null ? "0" : joinType,
				"area", "", "domain", "", "members", new JSONArray(new ArrayList<Object>(Arrays.asList(creator))), "pending", new JSONArray());
		return g.getString("id");
	}

	public static synchronized String addNews(String title, String content, String groupId, boolean choice) {
		return newNews(editor(), title, content, groupId, null, choice).getString("id");
	}

	public static synchronized String addAd(String title, int type, String url) {
		return put(item(ads, "ad"), "title", title, "type", type, "url", url).getString("id");
	}

	public static synchronized String addEvent(String title, String content, String groupId, int sumP, boolean needMobile) {
		JSONObject u = editor(), e = item(events, "event");
		long t = now();
		put(e, "title", title, "content", content, "groupid", groupId == null ? "" : groupId, "sumP", String.valueOf(sumP),
				"needMobile", needMobile ? "1" : "0", "address", "Olympic Park", "startTime", t + 7 * 86400,
				"endTime", t + 8 * 86400, "applyTime", t + 6 * 86400, "cost", "0", "state", 0,
				"creator", u.getString("nickName"), "uName", u.getString("uname"), "mobile", "13800000000",
				"members", new JSONArray(), "extends", new JSONArray(), "answers", new JSONObject());
		return e.getString("id");
	}

	/** Adds an extra apply field to an event: type 0 text, 1 radio, 2 checkbox; values comma-separated. */
	public static synchronized String addEventExtend(String eventId, String name, int type, String values) {
		JSONObject x = put(new JSONObject(), "id", String.valueOf(++seq), "name", name, "type", String.valueOf(type), "values", values);
		find(events, "id", eventId).getJSONArray("extends").add(x);
		return x.getString("id");
	}

	/** The user's answers to an event's extra apply fields, by field id, or null if none were sent. */
	public static synchronized JSONObject applyAnswers(String eventId, String uname) {
		return find(events, "id", eventId).getJSONObject("answers").getJSONObject(uname);
	}

	public static synchronized String addPhoto(String uname, String groupId, String desc) {
		JSONObject u = find(users, "uname", uname);
		return newPhoto(u == null ? editor() : u, null, groupId, desc, "").getString("id");
	}

	/** The text of the last status posted to a weibo. */
	public static synchronized String lastStatus() {
		return lastStatus;
	}

	public static synchronized String addVideo(String groupId, String info) {
		JSONObject v = item(videos, "video");
		put(v, "groupid", groupId == null ? "" : groupId, "info", info, "name", editor().getString("nickName"),
				"video", BASE + "/video/" + v.getString("id") + ".html");
		return v.getString("id");
	}

	public void handle(HttpExchange ex) {
		try {
			byte[] body = read(ex.getRequestBody());
			if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
				body = read(new GZIPInputStream(new ByteArrayInputStream(body)));
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> f = new HashMap<String, byte[]>();
			form(ex.getRequestURI().getRawQuery(), p);
			String ct = ex.getRequestHeaders().getFirst("Content-Type"), s = new String(body, "UTF-8");
			if (ct != null && ct.startsWith("multipart/")) {
				multipart(body, ct, p, f);
			} else if (s.trim().startsWith("{")) {
				JSONObject j = JSON.parseObject(s);
				for (String k : j.keySet())
					if (j.get(k) != null) p.put(k, j.getString(k));
			} else {
				form(s, p);
			}
			Object r = route(ex.getRequestURI().getPath().substring(1), p, f, ex.getRequestHeaders().getFirst("AuthCode"));
			if (r instanceof byte[]) {
				byte[] b = (byte[]) r;
				send(ex, 200, b.length > 0 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
			} else if (r instanceof String) {
				send(ex, 200, "text/html;charset=UTF-8", ((String) r).getBytes("UTF-8"));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	private static synchronized Object route(String path, Map<String, String> p, Map<String, byte[]> f, String authCode) throws Exception {
		me = authCode == null || authCode.length() == 0 ? null : find(users, "authCode", authCode);
		String t = p.get("type");
		if (path.startsWith("pics/")) {
			byte[] b = files.get("/" + path);
			return b == null ? PNG : b;
		} else if (path.equals("info/list")) {
			JSONArray l = new JSONArray();
			for (int i = news.size() - 1; i >= 0; i--) {
				JSONObject n = news.get(i);
				if ("-1".equals(t) ? n.getBooleanValue("choice") : t == null || "0".equals(t) || t.equals(n.getString("groupid")))
					l.add(homeInfo(n));
			}
			return ok("infos", page(l, p));
		} else if (path.equals("info/detail")) {
			JSONObject n = find(news, "id", p.get("infoid"));
			if (n == null) return fail("1", "资讯不存在");
			return ok(put(pick(n, "id", "title", "time", "name", "content"), "uname", n.get("uName"), "sharepic", n.get("pic"),
					"comment", String.valueOf(feedbacksOf("info:" + n.get("id")).size()), "share", BASE + "/share/info/" + n.get("id")));
		} else if (path.equals("info/new")) {
			if (me == null) return fail("1", "请先登录");
			String info = str(p.get("info")), pic = "";
			for (int i = 1; i <= 9; i++) {
				if (f.get("file" + i) == null) continue;
				String picPath = store(f.get("file" + i), "info");
				if (pic.length() == 0) pic = picPath;
				info = info.replace("{file" + i + "}", "<img src=\"" + BASE + picPath + "\"/>");
			}
			JSONObject n = newNews(me, p.get("title"), info.replace("\n", "<br/>"), t, pic.length() == 0 ? null : pic, false);
			return ok(put(pick(n, "id", "pic"), "share", BASE + "/share/info/" + n.get("id")));
		} else if (path.equals("ad/list")) {
			JSONArray l = new JSONArray();
			for (int i = ads.size() - 1; i >= 0; i--)
				l.add(pick(ads.get(i), "id", "pic", "title", "type", "url"));
			p.put("start", "0");
			return ok("ads", page(l, p));
		} else if (path.equals("event/list")) {
			JSONArray l = new JSONArray();
			for (int i = events.size() - 1; i >= 0; i--) {
				JSONObject e = events.get(i);
				if ("-1".equals(t) ? me != null && (has(e, "members", me) || me.get("uname").equals(e.get("uName")))
						: t == null || "0".equals(t) || t.equals(e.getString("groupid"))) {
					l.add(put(pick(e, "id", "pic", "title", "startTime", "endTime", "address", "sumP", "state", "applyTime", "creator"),
							"currentP", String.valueOf(e.getJSONArray("members").size()), "index", e.get("id")));
				}
			}
			return ok("events", page(l, p));
		} else if (path.equals("event/detail")) {
			JSONObject e = find(events, "id", p.get("eventid"));
			if (e == null) return fail("1", "活动不存在");
			JSONObject m = pick(e, "id", "title", "content", "address", "startTime", "endTime", "applyTime", "sumP", "cost", "creator", "uName",
					"mobile", "state", "needMobile", "extends", "groupid");
			put(m, "cover", e.get("pic"), "currentP", String.valueOf(e.getJSONArray("members").size()),
					"feedback", String.valueOf(feedbacksOf("event:" + e.get("id")).size()),
					"share", BASE + "/share/event/" + e.get("id"), "userState", me != null && has(e, "members", me) ? "1" : "0");
			JSONArray l = new JSONArray();
			for (Object u : e.getJSONArray("members"))
				l.add(brief(find(users, "uname", (String) u)));
			return ok(put(m, "members", l));
		} else if (path.equals("event/join")) {
			JSONObject e = find(events, "id", p.get("eventid")), g = e == null ? null : find(groups, "id", e.getString("groupid"));
			String mobile = str(p.get("mobile"));
			if (me == null || e == null) return fail("1", "报名失败");
			if (g != null && !has(g, "members", me)) return fail("19", "请先加入圈子", "groupid", g.get("id"));
			if (has(e, "members", me)) return fail("16", "已经报名");
			if (e.getIntValue("state") != 0) return fail("18", "停止报名");
			if (e.getIntValue("sumP") > 0 && e.getJSONArray("members").size() >= e.getIntValue("sumP")) return fail("17", "人数已满");
			if ("1".equals(e.get("needMobile")) && !mobile.matches("1\\d{10}")) return fail("20", "手机号格式不正确");
			e.getJSONArray("members").add(me.getString("uname"));
			if (mobile.length() > 0) me.put("mobile", mobile);
			JSONObject answers = new JSONObject();
			for (int i = 0; p.containsKey("extends_ids#" + i); i++)
				answers.put(p.get("extends_ids#" + i), p.get("extends_values#" + i));
			if (!answers.isEmpty()) e.getJSONObject("answers").put(me.getString("uname"), answers);
			return ok(new JSONObject());
		} else if (path.equals("event/quit")) {
			JSONObject e = find(events, "id", p.get("eventid"));
			if (me == null || e == null || !e.getJSONArray("members").remove(me.getString("uname"))) return result("退出失败");
			return result("退出成功");
		} else if (path.endsWith("/feedbacks")) {
			String kind = path.substring(0, path.indexOf('/'));
			return ok("feedbacks", page(feedbacksOf(kind + ":" + p.get(kind + "id")), p));
		} else if (path.endsWith("/feedback/new")) {
			String kind = path.substring(0, path.indexOf('/')), text = p.get("feedback") != null ? p.get("feedback") : p.get("comments");
			if (me == null) return fail("1", "请先登录");
			return ok("feedbackid", feedback(kind + ":" + p.get(kind + "id"), p.get("feedbackid"), text));
		} else if (path.equals("group/list")) {
			JSONArray l = new JSONArray();
			String q = str(p.get("query"));
			for (int i = groups.size() - 1; i >= 0; i--) {
				JSONObject g = groups.get(i);
				if ("1".equals(t) ? me != null && has(g, "members", me) : !"4".equals(t) || g.getString("name").contains(q))
					l.add(groupInfo(g));
			}
			return ok("groups", page(l, p));
		} else if (path.equals("group/view")) {
			JSONObject g = find(groups, "id", p.get("groupid"));
			if (g == null) return fail("1", "圈子不存在");
			JSONObject c = find(users, "uname", g.getString("creator"));
			return ok(put(pick(g, "id", "name", "logo", "info", "create_time", "join_type"), "create_uname", c.get("uname"),
					"create_name", c.get("nickName"), "create_pic", c.get("headPic"), "member", String.valueOf(g.getJSONArray("members").size()),
					"topic", String.valueOf(count(news, g)), "video", String.valueOf(count(videos, g)), "pic", String.valueOf(count(photos, g)),
					"event", String.valueOf(count(events, g)), "join", me != null && has(g, "members", me) ? "1" : me != null && has(g, "pending", me) ? "2" : "0"));
		} else if (path.equals("group/members")) {
			JSONObject g = find(groups, "id", p.get("groupid"));
			JSONArray l = new JSONArray();
			for (Object u : g == null ? new JSONArray() : g.getJSONArray("members"))
				l.add(put(brief(find(users, "uname", (String) u)), "admin", u.equals(g.get("creator")) ? 2 : 0));
			return ok("members", page(l, p));
		} else if (path.equals("group/join")) {
			JSONObject g = find(groups, "id", p.get("groupid"));
			if (me == null || g == null) return result("请先登录");
			if (has(g, "members", me)) return result("已经是圈子成员");
			if ("0".equals(g.get("join_type"))) {
				g.getJSONArray("members").add(me.getString("uname"));
				return result("加入成功");
			}
			if (!has(g, "pending", me)) g.getJSONArray("pending").add(me.getString("uname"));
			return result("申请成功,等待审批");
		} else if (path.equals("group/quit")) {
			JSONObject g = find(groups, "id", p.get("groupid"));
			if (me == null || g == null || me.get("uname").equals(g.get("creator")) || !g.getJSONArray("members").remove(me.getString("uname")))
				return result("退出失败");
			return result("退出成功");
		} else if (path.equals("photo/list")) {
			return ok("pics", page(photoItems(t), p));
		} else if (path.equals("photo/view")) {
			String id = p.get("photoid");
			JSONObject ph = find(photos, "id", id), u = ph == null ? null : find(users, "uname", ph.getString("uname"));
			if (ph == null) return fail("1", "照片不存在");
			JSONObject m = put(pick(ph, "id", "time", "desc", "photo"), "name", u.get("nickName"), "pic", u.get("headPic"), "previous", id,
					"next", id, "feedback", String.valueOf(feedbacksOf("photo:" + id).size()), "share", BASE + "/share/photo/" + id);
			JSONArray items = photoItems(t);
			items.addAll(photoItems("0"));
			for (Object o : items) {
				JSONArray ids = ((JSONObject) o).getJSONArray("ids");
				int i = ids.indexOf(id);
				if (i < 0) continue;
				put(m, "previous", ids.get(Math.max(i - 1, 0)), "next", ids.get(Math.min(i + 1, ids.size() - 1)));
				break;
			}
			return ok(m);
		} else if (path.equals("photo/new")) {
			if (me == null) return fail("1", "请先登录");
			JSONArray l = new JSONArray();
			String batch = String.valueOf(++seq);
			for (int i = 1; i <= 9; i++) {
				if (f.get("file" + i) == null) continue;
				JSONObject ph = newPhoto(me, store(f.get("file" + i), "photo"), "", p.get("describe" + i), batch);
				l.add(put(pick(ph, "id"), "pic", ph.get("photo"), "share", BASE + "/share/photo/" + ph.get("id")));
			}
			return ok("pics", l);
		} else if (path.equals("video/list")) {
			JSONArray l = new JSONArray();
			for (int i = videos.size() - 1; i >= 0; i--) {
				JSONObject v = videos.get(i);
				if (t == null || "0".equals(t) || t.equals(v.getString("groupid")))
					l.add(put(pick(v, "id", "pic", "info", "name", "video"), "feedback", String.valueOf(feedbacksOf("video:" + v.get("id")).size()),
							"share", BASE + "/share/video/" + v.get("id")));
			}
			return ok("videos", page(l, p));
		} else if (path.equals("user/info")) {
			JSONObject u = find(users, "uname", p.get("uname"));
			if (u == null) return fail("1", "用户不存在");
			JSONArray l = new JSONArray();
			for (int i = groups.size() - 1; i >= 0; i--)
				if (has(groups.get(i), "members", u)) l.add(groupInfo(groups.get(i)));
			return ok(put(pick(u, "uname", "nickName", "sex", "area"), "pic", u.get("headPic"), "groups", l));
		} else if (path.equals("user/requests")) {
			JSONArray l = new JSONArray();
			for (String[] r : requests)
				if (me != null && r[1].equals(me.get("uname"))) l.add(brief(find(users, "uname", r[0])));
			return ok("requests", l);
		} else if (path.equals("v1/user/processRequest")) {
			String u = p.get("uname");
			if (me == null || !removeRequest(u, me.getString("uname"))) return result("处理失败");
			if ("1".equals(p.get("op"))) befriend(u, me.getString("uname"));
			return result("处理成功");
		} else if (path.equals("v1/friend/join")) {
			String u = p.get("uname");
			if (me == null) return fail("11", "请先登录");
			if (u == null || find(users, "uname", u) == null || u.equals(me.get("uname"))) return result("无法添加该用户");
			if (friends.contains(me.get("uname") + " " + u)) return result("已经是好友");
			if (removeRequest(u, me.getString("uname"))) {
				befriend(u, me.getString("uname"));
				return result("添加成功");
			}
			removeRequest(me.getString("uname"), u);
			requests.add(new String[] { me.getString("uname"), u });
			return result("请求发送成功");
		} else if (path.equals("v1/friend/isFriend")) {
			String u = p.get("uname");
			if (me == null) return fail("11", "请先登录");
			boolean pending = false;
			for (String[] r : requests)
				pending |= r[0].equals(me.get("uname")) && r[1].equals(u);
			return ok("state", me.get("uname").equals(u) || friends.contains(me.get("uname") + " " + u) ? "1" : pending ? "2" : "0");
		} else if (path.equals("v1/friend/nearby")) {
			double lat = num(p.get("latitude")), lng = num(p.get("longitude"));
			if (me != null && !Double.isNaN(lat) && !Double.isNaN(lng)) put(me, "lat", lat, "lng", lng);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject u : users) {
				if (u == me || u.get("lat") == null || p.get("sex") != null && !p.get("sex").equals(u.getString("sex"))) continue;
				l.add(put(brief(u), "zone", u.get("area"), "distance", distance(lat, lng, u)));
			}
			Collections.sort(l, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return a.getIntValue("distance") - b.getIntValue("distance");
				}
			});
			return ok("friends", page(new JSONArray(new ArrayList<Object>(l)), p));
		} else if (path.equals("v1/friend/clean")) {
			if (me == null) return result("请先登录");
			me.remove("lat");
			me.remove("lng");
			return result("清除成功");
		} else if (path.equals("v1/friend/shake")) {
			if (me == null) return fail("1", "请先登录");
			double lat = num(p.get("latitude")), lng = num(p.get("longitude"));
			if (!Double.isNaN(lat) && !Double.isNaN(lng)) put(me, "lat", lat, "lng", lng);
			long ms = System.currentTimeMillis();
			shakes.put(me.getString("uname"), ms);
			for (Map.Entry<String, Long> s : shakes.entrySet()) {
				if (s.getKey().equals(me.get("uname")) || ms - s.getValue() > 10000) continue;
				JSONObject u = find(users, "uname", s.getKey());
				return ok("friend", put(brief(u), "distance", distance(num(me.getString("lat")), num(me.getString("lng")), u)));
			}
			return fail("1", "没有找到同时摇一摇的人");
		} else if (path.equals("commInterface/v1/user/login")) {
			String name = str(p.get("name")), outer = str(p.get("outerId"));
			JSONObject u = null;
			for (JSONObject x : users)
				if ("1".equals(p.get("userType")) ? name.length() > 0 && (name.equals(x.get("uname")) || name.equals(x.get("email")))
						: outer.length() > 0 && outer.equals(x.getJSONObject("bound").get(p.get("userType"))))
					u = x;
			if (u == null) return fail("8", "用户不存在");
			if ("1".equals(p.get("userType")) && !u.get("passwd").equals(p.get("passwd"))) return fail("9", "密码错误");
			return ok(loginMessage(u));
		} else if (path.equals("commInterface/v1/user/register")) {
			String type = p.get("userType"), outer = str(p.get("outerId")), email = str(p.get("email"));
			if ("1".equals(type) ? email.length() == 0 : outer.length() == 0) return fail("1", "参数错误");
			for (JSONObject x : users)
				if ("1".equals(type) ? email.equals(x.get("email")) : outer.equals(x.getJSONObject("bound").get(type))) return fail("2", "用户已存在");
			String nick = str(p.get("nickName")).length() > 0 ? p.get("nickName") : str(p.get("outerName")).length() > 0 ? p.get("outerName") : "user";
			JSONObject u = newUser(email, p.get("passwd"), nick, (int) num0(p.get("sex")));
			if (!"1".equals(type)) u.getJSONObject("bound").put(type, outer);
			return ok(loginMessage(u));
		} else if (path.equals("commInterface/v1/user/userUpdate")) {
			if (me == null) return fail("1", "请先登录");
			if (p.get("nickName") != null) me.put("nickName", p.get("nickName"));
			put(me, "sex", (int) num0(p.get("sex")), "areaid", (int) num0(p.get("area")), "height", (int) num0(p.get("height")),
					"weight", (int) num0(p.get("weight")));
			return ok(loginMessage(me));
		} else if (path.equals("commInterface/v1/user/bound")) {
			if (me == null || str(p.get("outerId")).length() == 0) return fail("1", "绑定失败");
			for (JSONObject x : users)
				if (x != me && p.get("outerId").equals(x.getJSONObject("bound").get(p.get("userType")))) return fail("2", "该账号已绑定其他用户");
			me.getJSONObject("bound").put(p.get("userType"), p.get("outerId"));
			return ok(loginMessage(me));
		} else if (path.equals("commInterface/v1/user/unbound")) {
			if (me == null) return fail("1", "解绑失败");
			me.getJSONObject("bound").remove(p.get("userType"));
			return ok(loginMessage(me));
		} else if (path.equals("pic/doupload")) {
			JSONObject u = find(users, "authCode", p.get("name"));
			if (u == null || f.get("file1") == null) return fail("1", "上传失败");
			u.put("headPic", store(f.get("file1"), "head"));
			return ok("logoUrl", u.get("headPic"));
		} else if (path.equals("api/user/info")) {
			// This branch and the next two user-info branches accept any non-empty id and
			// access_token and build the profile from the id. The real sign-in services check the
			// token and return the account's own profile.
			String id = p.get("openid");
			if (str(id).length() == 0 || str(p.get("access_token")).length() == 0) return ret("ret", 3, "invalid token");
			return put(ret("ret", 0, "ok"), "data", put(new JSONObject(), "name", id, "nick", "tweibo-user-" + id, "sex", 1,
					"head", BASE + "/pics/tweibo_" + id + ".png"));
		} else if (path.equals("user/get_user_info")) {
			String id = p.get("openid");
			if (str(id).length() == 0 || str(p.get("access_token")).length() == 0) return ret("ret", 100030, "invalid token");
			return put(ret("ret", 0, ""), "nickname", "qq-user-" + id, "gender", "男", "figureurl_1", BASE + "/pics/qq_" + id + ".png");
		} else if (path.equals("2/users/show.json")) {
			String id = p.get("uid");
			if (str(id).length() == 0 || str(p.get("access_token")).length() == 0) return ret("error_code", 21332, "invalid_access_token");
			return put(new JSONObject(), "id", id, "idstr", id, "screen_name", "weibo-user-" + id, "name", "weibo-user-" + id, "gender", "m",
					"profile_image_url", BASE + "/pics/weibo_" + id + ".png");
		} else if (path.equals("share/add_share")) {
			// Nothing is shared anywhere: any non-empty openid and access_token get a fresh share
			// id.
			if (str(p.get("openid")).length() == 0 || str(p.get("access_token")).length() == 0) return ret("ret", 100014, "access token invalid");
			return put(ret("ret", 0, "ok"), "share_id", String.valueOf(++seq));
		} else if (path.startsWith("2/statuses/") || path.startsWith("api/t/add") || path.equals("photo/upload_pic")) {
			// A post is only kept as lastStatus and answered with a new id, whereas the real
			// services publish it.
			if (str(p.get("access_token")).length() == 0) return ret("ret", 3, "invalid token");
			lastStatus = p.get(p.containsKey("status") ? "status" : "content");
			JSONObject r = put(ret("ret", 0, "ok"), "id", String.valueOf(++seq), "text", lastStatus);
			return f.get("picture") == null ? r : put(r, "large_url", BASE + store(f.get("picture"), "qzone"));
		} else if (p.isEmpty() && f.isEmpty()) {
			return "<html><body><h1>" + path + "</h1></body></html>";
		}
		return fail("1", "unknown request " + path);
	}

	private static JSONObject newUser(String email, String passwd, String nickName, int sex) {
		String id = String.valueOf(++seq);
		JSONObject u = put(new JSONObject(), "uname", "u" + id, "email", str(email), "passwd", str(passwd),
				"nickName", nickName, "sex", sex, "headPic", "/pics/avatar_u" + id + ".png", "height", 0, "weight", 0,
				"areaid", 0, "mobile", "", "area", "", "authCode", UUID.randomUUID().toString().replace("-", ""),
				"bound", new JSONObject());
		users.add(u);
		return u;
	}

	private static JSONObject editor() {
		JSONObject u = find(users, "email", "editor@sportsapp.example");
		return u != null ? u : newUser("editor@sportsapp.example", UUID.randomUUID().toString(), "Obrinor", 1);
	}

	private static JSONObject item(List<JSONObject> list, String kind) {
		JSONObject o = put(new JSONObject(), "id", String.valueOf(++seq), "pic", "/pics/" + kind + "_" + seq + ".png", "time", now(), "create_time", now());
		list.add(o);
		return o;
	}

	private static JSONObject newNews(JSONObject u, String title, String content, String groupId, String pic, boolean choice) {
		JSONObject n = item(news, "news");
		put(n, "title", title, "content", content, "groupid", groupId == null ? "0" : groupId, "choice", choice,
				"uName", u.get("uname"), "name", u.get("nickName"));
		if (pic != null) n.put("pic", pic);
		return n;
	}

	private static JSONObject newPhoto(JSONObject u, String path, String groupId, String desc, String batch) {
		JSONObject ph = item(photos, "photo");
		return put(ph, "photo", path == null ? ph.get("pic") : path, "uname", u.get("uname"), "groupid", str(groupId), "desc", str(desc),
				"batch", batch);
	}

	private static String store(byte[] b, String kind) {
		String path = "/pics/" + kind + "_" + String.format("%05d", ++seq) + (b.length > 0 && b[0] == (byte) 0x89 ? ".png" : ".jpg");
		files.put(path, b);
		return path;
	}

	private static JSONObject homeInfo(JSONObject n) {
		String text = str(n.getString("content")).replaceAll("<[^>]*>", "");
		return put(pick(n, "id", "title", "pic", "time", "uName", "name"), "content", text.length() > 80 ? text.substring(0, 80) : text,
				"feedback", String.valueOf(feedbacksOf("info:" + n.get("id")).size()), "type", "0", "index", n.get("id"));
	}

	private static JSONObject groupInfo(JSONObject g) {
		return put(pick(g, "id", "name", "logo", "area", "domain"), "member", String.valueOf(g.getJSONArray("members").size()), "index", g.get("id"));
	}

	private static JSONArray photoItems(String t) {
		JSONArray items = new JSONArray();
		JSONObject cur = null;
		String key = null;
		for (int i = photos.size() - 1; i >= 0; i--) {
			JSONObject ph = photos.get(i);
			String owner = ph.getString("uname"), g = ph.getString("groupid");
			if (!("-1".equals(t) ? me != null && friends.contains(me.get("uname") + " " + owner)
					: "-2".equals(t) ? me != null && me.get("uname").equals(owner) : t == null || "0".equals(t) || t.equals(g))) continue;
			String k = owner + "|" + g + "|" + ph.get("batch");
			if (!k.equals(key)) {
				JSONObject u = find(users, "uname", owner);
				cur = put(pick(ph, "uname", "time"), "index", ph.get("id"), "name", u.get("nickName"), "pic", u.get("headPic"), "urls", new JSONArray(),
						"ids", new JSONArray());
				items.add(cur);
				key = k;
			}
			cur.getJSONArray("urls").add(ph.get("photo"));
			cur.getJSONArray("ids").add(ph.get("id"));
		}
		return items;
	}

	private static String feedback(String target, String replyTo, String text) {
		JSONObject fb = put(new JSONObject(), "uName", me.get("uname"), "pic", me.get("headPic"), "poster", me.get("nickName"), "id", String.valueOf(++seq),
				"time", now(), "content", text);
		for (JSONObject f : feedbacks) {
			if (replyTo == null || !f.get("target").equals(target)) continue;
			boolean hit = replyTo.equals(f.get("id"));
			for (Object r : f.getJSONArray("reply"))
				hit |= replyTo.equals(((JSONObject) r).get("id"));
			if (hit) {
				f.getJSONArray("reply").add(fb);
				return fb.getString("id");
			}
		}
		put(fb, "target", target, "reply", new JSONArray());
		feedbacks.add(fb);
		return fb.getString("id");
	}

	private static JSONArray feedbacksOf(String target) {
		JSONArray l = new JSONArray();
		for (int i = feedbacks.size() - 1; i >= 0; i--)
			if (target.equals(feedbacks.get(i).get("target"))) l.add(feedbacks.get(i));
		return l;
	}

	private static JSONObject loginMessage(JSONObject u) {
		JSONArray b = new JSONArray();
		for (Map.Entry<String, Object> e : u.getJSONObject("bound").entrySet())
			b.add(put(new JSONObject(), "userType", e.getKey(), "outerId", e.getValue()));
		return put(pick(u, "authCode", "sex", "headPic", "nickName", "height", "weight", "areaid", "mobile"), "uName", u.get("uname"), "bound", b);
	}

	private static JSONObject brief(JSONObject u) {
		return put(pick(u, "uname", "sex"), "name", u.get("nickName"), "nickname", u.get("nickName"), "pic", u.get("headPic"));
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static boolean removeRequest(String from, String to) {
		for (String[] r : requests)
			if (r[0].equals(from) && r[1].equals(to)) return requests.remove(r);
		return false;
	}

	private static void befriend(String a, String b) {
		friends.add(a + " " + b);
		friends.add(b + " " + a);
	}

	private static boolean has(JSONObject o, String key, JSONObject u) {
		return o.getJSONArray(key).contains(u.getString("uname"));
	}

	private static int count(List<JSONObject> l, JSONObject g) {
		int n = 0;
		for (JSONObject o : l)
			if (g.get("id").equals(o.get("groupid"))) n++;
		return n;
	}

	private static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l)
			if (value != null && value.equals(o.get(key))) return o;
		return null;
	}

	private static JSONObject pick(JSONObject o, String... keys) {
		JSONObject m = new JSONObject();
		for (String k : keys)
			m.put(k, o.get(k));
		return m;
	}

	private static JSONArray page(JSONArray l, Map<String, String> p) {
		int start = (int) num0(p.get("start")), size = p.get("size") == null ? 10 : (int) num0(p.get("size"));
		return new JSONArray(new ArrayList<Object>(l.subList(Math.min(start, l.size()), Math.min(start + size, l.size()))));
	}

	private static JSONObject ok(Object message) {
		return put(new JSONObject(), "code", "0", "message", message);
	}

	private static JSONObject ok(String key, Object value) {
		return ok(put(new JSONObject(), key, value));
	}

	private static JSONObject put(JSONObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject fail(String code, String result, Object... kv) {
		return put(ok(put(new JSONObject(), kv)), "code", code, "result", result);
	}

	private static JSONObject ret(String key, int code, String msg) {
		return put(new JSONObject(), key, code, "msg", msg);
	}

	private static JSONObject result(String text) {
		return put(ok(new JSONObject()), "result", text);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	private static double num0(String s) {
		double d = num(s);
		return Double.isNaN(d) ? 0 : d;
	}

	private static int distance(double lat1, double lng1, JSONObject u) {
		if (Double.isNaN(lat1) || Double.isNaN(lng1) || u.get("lat") == null) return 0;
		double lat2 = u.getDoubleValue("lat"), lng2 = u.getDoubleValue("lng"), dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	private static void form(String s, Map<String, String> p) throws Exception {
		if (s == null || s.length() == 0) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('='), n = 0;
			if (i <= 0) continue;
			String k = URLDecoder.decode(kv.substring(0, i), "UTF-8"), v = URLDecoder.decode(kv.substring(i + 1), "UTF-8");
			while (p.containsKey(k + "#" + n)) n++;
			p.put(k + "#" + n, v); // repeated fields, in order
			p.put(k, v);
		}
	}

	private static void multipart(byte[] b, String ct, Map<String, String> p, Map<String, byte[]> f) throws Exception {
		String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(b, delim, 0);
		while (pos >= 0 && pos + delim.length + 2 <= b.length && b[pos + delim.length] != '-') {
			int start = pos + delim.length + 2, next = indexOf(b, delim, start), body = indexOf(b, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (next < 0 || body < 0) break;
			String head = new String(b, start, body - start, "UTF-8");
			byte[] data = Arrays.copyOfRange(b, body + 4, next - 2);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (head.contains("filename=")) f.put(name.group(1), data);
				else p.put(name.group(1), new String(data, "UTF-8"));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] b, byte[] d, int from) {
		outer: for (int i = from; i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++)
				if (b[i + j] != d[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
