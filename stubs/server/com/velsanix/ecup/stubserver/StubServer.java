// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its
// state in memory and computes every reply from the request and that state. HTTP API on 2010
// (form posts, {code,msg,data,debug}), shop pages on 2030, the WeChat user-info address on 443;
// the socket (GameSocket) on 2020 and the Qiniu upload host (UploadHost) on 80/8888.
package com.velsanix.ecup.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	public static final String HOST = "127.0.0.1";
	public static final int API_PORT = 2010, SOCKET_PORT = 2020, SHOP_PORT = 2030, WECHAT_PORT = 443;
	public static final String FILE_BASE = "http://upload.qiniu.com/";
	static final String DIR = "com/velsanix/ecup/stubserver/";
	static final int PAGE = 10, SECRET_PRICE = 10, BEANS_PER_YUAN = 10;
	static final String[] FIND_AGES = {"0", "18-20", "20-25", "25-30", "30-35", "35-40", "40-45"};
	static final String[] FIND_MOODS = {"0", "bad", "calm", "happy"};
	static final int[] VIP_PRICE = {30, 80, 150, 280}, VIP_MONTHS = {1, 3, 6, 12};
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	static class User {
		String id, phone, pwd, token, openid, nick = "", sex = "", area = "", birthday = "0000-00-00", hobby = "", sign = "",
				career = "", revenue = "", bar = "", avatar = "", avatarName = "", mood = "", invite, lng, lat;
		int bean, vipMonths;
		long seen;
		Cup cup;
		List<Map<String, Object>> pub = new ArrayList<>(), sec = new ArrayList<>();
		Set<String> secretPaid = new HashSet<>(), blocked = new LinkedHashSet<>(), friends = new LinkedHashSet<>(), applies = new LinkedHashSet<>();
	}
	static class Cup { String qr, mac, id, bid, owner; }
	static class Red {
		String serial, sender, type, created; int bean, num;
		List<Integer> shares = new ArrayList<>();
		List<Map<String, Object>> grabs = new ArrayList<>();
		GameSocket.Game game; Set<String> gameUids;
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> smsCodes = new HashMap<>(), barNames = new LinkedHashMap<>(), wechatTokens = new HashMap<>();
	final Map<String, Cup> cups = new LinkedHashMap<>();
	final List<Map<String, Object>> visits = new ArrayList<>(), toasts = new ArrayList<>();
	final Map<String, Red> reds = new HashMap<>();
	final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
	final Map<String, String[]> pendingUploads = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, Object[]> broken = new HashMap<>();
	final Map<String, Long> slow = new HashMap<>();
	final Random random = new Random();
	String releaseVersion, releasePolicy = "normal", releaseUrl = "";
	int seq = 1000;

	private HttpServer api, shop;
	private HttpsServer wechat;
	private ExecutorService pool;
	private GameSocket socket;
	private UploadHost upload;

	public StubServer() {
		barNames.put("1", "星光酒吧");
		barNames.put("2", "蓝调酒馆");
		for (int i = 1; i <= 4; i++) {
			addCup("XCUP-000" + i, "00:11:22:33:44:0" + i, "0000000" + i, i <= 2 ? "1" : "2");
		}
	}

	// ---- start and stop ----
	public synchronized StubServer start() throws IOException {
		try {
			listen();
		} catch (IOException | RuntimeException e) {
			stop();
			throw e;
		}
		return this;
	}

	private void listen() throws IOException {
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
		api = HttpServer.create(new InetSocketAddress(HOST, API_PORT), 50);
		api.createContext("/", this::handleApi);
		api.setExecutor(pool);
		shop = HttpServer.create(new InetSocketAddress(HOST, SHOP_PORT), 50);
		shop.createContext("/", this::handleShop);
		shop.setExecutor(pool);
		api.start();
		shop.start();
		startWechat();
		socket = new GameSocket(this);
		socket.start(SOCKET_PORT);
		upload = new UploadHost(this);
		upload.start(80, 8888);
	}

	public synchronized void stop() {
		if (api != null) api.stop(0);
		if (shop != null) shop.stop(0);
		if (wechat != null) wechat.stop(0);
		if (socket != null) socket.stop();
		if (upload != null) upload.stop();
		if (pool != null) pool.shutdownNow();
		api = shop = wechat = null;
		socket = null;
		upload = null;
		pool = null;
	}

	/** The WeChat user-info address over TLS; the JVM trusts wechat.p12 once javax.net.ssl.trustStore names it. */
	private void startWechat() {
		try (InputStream in = resource("wechat.p12")) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, "stubpass".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "stubpass".toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			wechat = HttpsServer.create(new InetSocketAddress(HOST, WECHAT_PORT), 50);
			wechat.setHttpsConfigurator(new HttpsConfigurator(ctx));
			wechat.createContext("/sns/userinfo", this::handleWechatInfo);
			wechat.setExecutor(pool);
			wechat.start();
		} catch (Exception e) {
			System.err.println("stub server: WeChat user-info address not served: " + e);
			wechat = null;
		}
	}

	static InputStream resource(String name) throws IOException {
		InputStream in = StubServer.class.getClassLoader().getResourceAsStream(DIR + name);
		if (in != null) return in;
		Path p = Paths.get("stubs/server", DIR, name);
		return Files.newInputStream(Files.exists(p) ? p : Paths.get(System.getProperty("stub.server.dir", "."), DIR, name));
	}

	// ---- hooks for tests ----
	/** The last SMS code sent to this phone (registration, password reset or WeChat binding). */
	public synchronized String smsCode(String phone) { return smsCodes.get(phone); }

	/** Registers a user as /user/regist/ would, with a complete profile when nick is given; returns the uid. */
	public synchronized String registerUser(String phone, String pwd, String nick, String sex) {
		User u = newUser(phone, pwd);
		if (nick != null) {
			u.nick = nick; u.sex = sex; u.area = "110105"; u.birthday = "1990-01-01";
			u.avatar = FILE_BASE + "ava-" + u.id + ".jpg"; u.avatarName = "ava-" + u.id + ".jpg";
			files.put(u.avatarName, solidPng(new Color(0x3366CC + u.id.hashCode() * 77 & 0xFFFFFF)));
		}
		return u.id;
	}

	/** Logs a user in as /login/ would and returns the token. */
	public synchronized String login(String phone) {
		User u = byPhone(phone);
		u.token = "tk" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		return u.token;
	}

	public synchronized String uid(String phone) { User u = byPhone(phone); return u == null ? null : u.id; }
	public synchronized int beans(String uid) { return users.get(uid).bean; }
	public synchronized void setBeans(String uid, int bean) { users.get(uid).bean = bean; }
	public synchronized void setPosition(String uid, String lng, String lat) { User u = users.get(uid); u.lng = lng; u.lat = lat; u.seen = System.nanoTime(); }
	/** A user's mood ("happy", "calm", "bad") and region code, as the cup's mood light and the profile form set them. */
	public synchronized void setMoodAndArea(String uid, String mood, String area) { User u = users.get(uid); u.mood = mood; u.area = area; }
	public synchronized void makeFriends(String a, String b) { befriend(users.get(a), users.get(b)); }
	public synchronized boolean areFriends(String a, String b) { return users.get(a).friends.contains(b); }
	public synchronized List<String> friends(String uid) { return new ArrayList<>(users.get(uid).friends); }
	public synchronized int photos(String uid, boolean secret) { User u = users.get(uid); return (secret ? u.sec : u.pub).size(); }
	/** The stored file of each of a person's photos, in their order. */
	public synchronized List<byte[]> photoFiles(String uid, boolean secret) {
		List<byte[]> r = new ArrayList<>();
		for (Map<String, Object> ph : secret ? users.get(uid).sec : users.get(uid).pub) r.add(files.get(((String) ph.get("url")).substring(FILE_BASE.length())));
		return r;
	}
	public synchronized String avatar(String uid) { return users.get(uid).avatar; }
	/** Gives a user's avatar file a solid picture of this colour and size, as another client may have uploaded it. */
	public synchronized void setAvatar(String uid, int rgb, int width, int height) { files.put(users.get(uid).avatarName, solidPng(new Color(rgb), width, height)); }
	/** The profile as /user/info/ shows it, with the "todo" list /login/ gives. */
	public synchronized Map<String, Object> profile(String uid) { User u = users.get(uid); Map<String, Object> r = info(u, u); r.put("todo", todo(u)); return r; }
	/** A photo already on the server, as an upload of type "pub" or "sec" would leave it; returns its pid. */
	public synchronized String addPhoto(String uid, boolean secret) {
		String key = "ph-" + (++seq) + ".png";
		files.put(key, solidPng(new Color(0x22AA88 + seq * 997 & 0xFFFFFF)));
		pendingUploads.put(key, new String[] {uid, secret ? "sec" : "pub"});
		return (String) ((Map<?, ?>) uploaded(key, files.get(key)).get("data")).get("pid");
	}

	/** Puts a cup in the registry: the QR text, its Bluetooth address, the 8-hex id it reports on a clink, the bar it stands in. */
	public synchronized void addCup(String qr, String mac, String cupId, String barId) {
		Cup c = new Cup(); c.qr = qr; c.mac = mac; c.id = cupId.toUpperCase(); c.bid = barId;
		cups.put(qr, c);
	}
	public synchronized void addBar(String bid, String name) { barNames.put(bid, name); }
	/** Binds a registered cup to a user as /cup/bind/ would. */
	public synchronized void bindCup(String uid, String qr) { bind(users.get(uid), cups.get(qr)); }
	/** A clink between two people's cups, recorded for both as the socket records it. */
	public synchronized void addClink(String uid, String tid) { long t = System.currentTimeMillis(); toast(users.get(uid), users.get(tid), t); toast(users.get(tid), users.get(uid), t); }
	public synchronized String mood(String uid) { return users.get(uid).mood; }
	/** The id of the user a cup is bound to, null when it is free. */
	public synchronized String cupOwner(String qr) { return cups.get(qr).owner; }

	/** The billing stand-in reports the order paid; only a test's own call does this. */
	public synchronized boolean markOrderPaid(String tradeNo) {
		Map<String, Object> o = orders.get(tradeNo);
		if (o == null || "paid".equals(o.get("status"))) return false;
		o.put("status", "paid");
		users.get((String) o.get("uid")).bean += (int) Math.round(Double.parseDouble((String) o.get("price")) * BEANS_PER_YUAN);
		return true;
	}
	public synchronized List<String> orders() { return new ArrayList<>(orders.keySet()); }
	public synchronized void setRelease(String version, String policy, String url) { releaseVersion = version; releasePolicy = policy; releaseUrl = url; }
	public synchronized int clinks(String uid, String tid) {
		for (Map<String, Object> t : toasts) if (uid.equals(t.get("uid")) && tid.equals(t.get("tid"))) return Integer.parseInt((String) t.get("num"));
		return 0;
	}
	public synchronized byte[] file(String key) { return files.get(key); }
	/** From now on each request to this API path fails: with this HTTP status and body, or, with status 0, by closing the connection unanswered; until heal(path). */
	public synchronized void breakPath(String path, int status, String body) { broken.put(path, new Object[] {status, body}); }
	/** From now on each answer on this API path comes this many milliseconds late; until heal(path). */
	public synchronized void slowPath(String path, long millis) { slow.put(path, millis); }
	public synchronized void heal(String path) { broken.remove(path); slow.remove(path); }
	public GameSocket socket() { return socket; }

	// ---- shared helpers ----
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}
	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
	static String s(Object o) { return o == null ? "" : String.valueOf(o); }
	static boolean blank(String v) { return v == null || v.isEmpty(); }
	static int toInt(String v, int dflt) { try { return Integer.parseInt(v.trim()); } catch (Exception e) { return dflt; } }

	User newUser(String phone, String pwd) {
		User u = new User();
		u.id = String.valueOf(10001 + users.size());
		u.phone = phone; u.pwd = pwd;
		u.invite = Integer.toString(Integer.parseInt(u.id) * 7919, 36).toUpperCase();
		users.put(u.id, u);
		return u;
	}
	User byPhone(String phone) { for (User u : users.values()) if (u.phone != null && u.phone.equals(phone)) return u; return null; }
	User byToken(String token) { if (blank(token)) return null; for (User u : users.values()) if (token.equals(u.token)) return u; return null; }
	String issueToken(User u) { u.token = "tk" + Long.toHexString(random.nextLong() & Long.MAX_VALUE); return u.token; }
	String nextSerial(String prefix) { return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq); }

	List<String> todo(User u) {
		List<String> t = new ArrayList<>();
		if (blank(u.avatar)) t.add("avatar");
		if (blank(u.nick)) t.add("nick");
		if (blank(u.sex)) t.add("sex");
		if (blank(u.area)) t.add("area");
		if (blank(u.birthday) || u.birthday.startsWith("0000")) t.add("birthday");
		return t;
	}
	String age(User u) {
		if (blank(u.birthday) || u.birthday.startsWith("0000")) return "";
		Calendar c = Calendar.getInstance();
		int a = c.get(Calendar.YEAR) - toInt(u.birthday.substring(0, 4), c.get(Calendar.YEAR));
		String md = new SimpleDateFormat("MM-dd").format(c.getTime());
		return String.valueOf(u.birthday.length() >= 10 && md.compareTo(u.birthday.substring(5)) < 0 ? a - 1 : a);
	}
	/** Distance in metres between two users' last positions, "" when either has none. */
	static String distance(User a, User b) {
		if (a == null || blank(a.lat) || blank(b.lat)) return "";
		double la1 = Math.toRadians(Double.parseDouble(a.lat)), la2 = Math.toRadians(Double.parseDouble(b.lat));
		double dl = Math.toRadians(Double.parseDouble(b.lng) - Double.parseDouble(a.lng));
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
		return String.valueOf(Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))));
	}
	String charm(User u) {
		int score = u.friends.size();
		for (Map<String, Object> v : visits) if (u.id.equals(v.get("to"))) score++;
		for (Map<String, Object> t : toasts) if (u.id.equals(t.get("uid"))) score += toInt((String) t.get("num"), 0);
		return ("f".equals(u.sex) ? "f" : "m") + Math.min(5, 1 + score / 3);
	}
	String barName(User u) { return u.cup == null ? "" : s(barNames.get(u.cup.bid)); }
	String thumb(String url) { return blank(url) ? "" : url + "?imageView2/1/w/200/h/200"; }
	boolean ageIn(User u, String range) {
		if (blank(range) || "0".equals(range)) return true;
		String[] r = range.split("-");
		int a = toInt(age(u), -1);
		return a >= 0 && a >= toInt(r[0], 0) && a <= toInt(r[r.length - 1], 200);
	}
	static boolean all(String v) { return blank(v) || "0".equals(v); }

	/** The person as the lists show them (friend lists, pushes, players). */
	Map<String, Object> brief(User u) {
		return m("id", u.id, "nick", u.nick, "phone", u.phone, "avatar", u.avatar, "avatar_name", u.avatarName,
				"avatar_thumb", thumb(u.avatar), "intro", u.sign, "pin", "", "sex", u.sex, "mood", u.mood);
	}
	Map<String, Object> info(User u, User viewer) {
		Map<String, Object> r = brief(u);
		r.putAll(m("birthday", u.birthday, "hobby", u.hobby, "career", u.career, "sign", u.sign, "charm", charm(u),
				"level", u.vipMonths > 0 ? "vip" : "normal", "area", u.area, "age", age(u), "bar", u.bar, "bar_name", barName(u),
				"distance", distance(viewer, u), "msgid", u.phone, "backdrop", u.pub.isEmpty() ? u.avatar : u.pub.get(0).get("url"),
				"backdrop_name", "", "revenue", u.revenue));
		return r;
	}
	/** A page of a list: "start" is the next index or "-1" at the end. */
	Map<String, Object> page(List<?> all, String start, Object... extra) {
		int from = Math.max(0, toInt(start, 0)), to = Math.min(all.size(), from + PAGE);
		Map<String, Object> r = m("info", from < to ? new ArrayList<>(all.subList(from, to)) : new ArrayList<>(), "start", to < all.size() ? String.valueOf(to) : "-1");
		r.putAll(m(extra));
		return r;
	}
	void bind(User u, Cup c) {
		for (User o : users.values()) if (o.cup == c) o.cup = null;
		if (u.cup != null) u.cup.owner = null;
		c.owner = u.id;
		u.cup = c;
	}
	Cup cupById(String id) { for (Cup c : cups.values()) if (c.id.equalsIgnoreCase(s(id))) return c; return null; }

	/** A clink of two cups, recorded once for both owners (the two phones both report it). */
	synchronized String clink(User reporter, String fs, String ts) {
		Cup a = cupById(fs), b = cupById(ts);
		if (a == null || b == null || a.owner == null || b.owner == null) return null;
		long t = System.currentTimeMillis();
		for (Map<String, Object> r : toasts) {
			if (a.owner.equals(r.get("tid")) && b.owner.equals(r.get("uid")) && t - (long) r.get("at") < 5000) return b.owner;
		}
		User ua = users.get(a.owner), ub = users.get(b.owner);
		toast(ua, ub, t);
		toast(ub, ua, t);
		return b.owner;
	}
	private void toast(User u, User other, long t) {
		Map<String, Object> row = null;
		for (Map<String, Object> r : toasts) if (u.id.equals(r.get("uid")) && other.id.equals(r.get("tid"))) row = r;
		if (row == null) {
			row = m("id", String.valueOf(++seq), "uid", u.id, "tid", other.id, "num", "0");
			toasts.add(row);
		}
		row.putAll(m("nick", other.nick, "avatar_thumb", thumb(other.avatar), "updated", now(), "bar_name", barName(u),
				"num", String.valueOf(toInt((String) row.get("num"), 0) + 1), "at", t));
		toasts.remove(row);
		toasts.add(0, row);
	}

	static final Map<String, String> MSG = new HashMap<>();
	static {
		String[] t = {"0", "成功", "4000001", "登录已过期,请重新登录", "4000002", "参数错误", "4000103", "用户名或密码不能为空",
				"4000104", "用户不存在", "4000105", "密码错误", "4000202", "密码长度应为6-16位", "4000203", "该手机号已注册",
				"4000204", "该手机号未注册", "4000301", "手机号格式错误", "4000304", "验证码错误", "4000401", "微信授权码无效",
				"400201", "数据流异常", "4000404", "用户不存在", "4000405", "生日格式错误", "4000406", "性别参数错误",
				"4000501", "豆包类型错误", "4000502", "玩玩豆数量有误", "4000503", "玩玩豆余额不足", "4000601", "请上传文件的哈希值",
				"4000602", "上传类型错误", "4000603", "照片不存在", "4000701", "你已经抢过这个豆包了", "4000702", "豆包已被抢完",
				"4000703", "不能抢自己的豆包", "4000704", "豆包不存在", "4000801", "无效的杯子二维码", "4000802", "该杯子已被他人绑定",
				"4000803", "还没有绑定杯子", "4000804", "碰杯记录不存在", "4000902", "价格错误", "4000903", "支付方式错误",
				"4000904", "订单不存在", "4000905", "订单未支付", "4001003", "不能拉黑自己", "4001004", "该用户已拉黑",
				"4001005", "该用户不在黑名单中", "4001006", "玩玩豆余额不足", "4001007", "选项错误", "4001201", "你们已经是好友了",
				"4001202", "对方拒绝了你的申请", "4001203", "好友申请不存在", "4001204", "对方不是你的好友", "4001301", "酒吧不存在",
				"4002001", "位置信息错误", "4002101", "心情参数错误", "4009001", "地区数据读取失败", "4004001", "接口不存在", "2000001", "该微信号还没有绑定手机"};
		for (int i = 0; i < t.length; i += 2) MSG.put(t[i], t[i + 1]);
	}
	static class Reply extends RuntimeException {
		final String code; final Object data;
		Reply(String code, Object data) { super(code, null, false, false); this.code = code; this.data = data; }
	}
	static Reply fail(String code) { return new Reply(code, m()); }

	// ---- HTTP plumbing ----
	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String q = ex.getRequestURI().getRawQuery();
		for (String part : ((q == null ? "" : q) + "&" + body).split("&")) {
			int i = part.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(part.substring(0, i), "UTF-8"), URLDecoder.decode(part.substring(i + 1), "UTF-8"));
		}
		return p;
	}
	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(body); }
	}

	private void handleApi(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/wx/head/")) {
			send(ex, 200, "image/png", solidPng(new Color(0x44AA66 + path.hashCode() * 31 & 0xFFFFFF)));
			return;
		}
		Object[] broke;
		long late;
		String apiPath = path.endsWith("/") ? path : path + "/";
		synchronized (this) {
			broke = broken.get(apiPath);
			late = slow.getOrDefault(apiPath, 0L);
		}
		try {
			Thread.sleep(late);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (broke != null && (int) broke[0] == 0) {
			ex.close();
			return;
		} else if (broke != null) {
			send(ex, (int) broke[0], "application/json; charset=utf-8", ((String) broke[1]).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> p = form(ex);
		String code = "0";
		Object data;
		Map<String, Object> debug = new LinkedHashMap<>(p);
		try {
			synchronized (this) { data = api(apiPath, p, debug); }
		} catch (Reply r) {
			code = r.code;
			data = r.data;
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = "4000002";
			data = m();
		}
		String msg = debug.containsKey("msg") ? (String) debug.remove("msg") : MSG.getOrDefault(code, "系统忙,请稍后再试");
		String json = GSON.toJson(m("code", code, "msg", msg, "data", data, "debug", debug));
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private User me(Map<String, String> p) {
		User u = byToken(p.get("token"));
		if (u == null) throw fail("4000001");
		return u;
	}
	private User target(Map<String, String> p, String key, User dflt) {
		String id = p.get(key);
		if (blank(id)) return dflt;
		User u = users.get(id);
		if (u == null) throw fail("4000404");
		return u;
	}
	private void check(boolean ok, String code) { if (!ok) throw fail(code); }
	private String sms(String phone) {
		check(phone != null && phone.matches("1\\d{10}"), "4000301");
		String c = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, c);
		return c;
	}
	private void captcha(Map<String, String> p) {
		check(!blank(p.get("captcha")) && p.get("captcha").equals(smsCodes.get(p.get("phone"))), "4000304");
		smsCodes.remove(p.get("phone"));
	}
	private Map<String, Object> session(User u) {
		return m("token", u.token, "uid", u.id, "id", u.id, "phone", u.phone, "nick", u.nick, "avatar", u.avatar,
				"avatar_name", u.avatarName, "todo", todo(u));
	}

	/** One API call; the return value is "data", a Reply carries an error code. */
	private Object api(String path, Map<String, String> p, Map<String, Object> debug) {
		User me, u;
		switch (path) {
			// accounts
			case "/sms/regist/":
				check(byPhone(p.get("phone")) == null, "4000203");
				sms(p.get("phone"));
				return m();
			case "/sms/getpwd/":
				check(byPhone(p.get("phone")) != null, "4000204");
				sms(p.get("phone"));
				return m();
			case "/sms/wechat/":
				u = byPhone(p.get("phone"));
				check(u == null || u.pwd == null, "4000203");
				sms(p.get("phone"));
				return m();
			case "/user/regist/":
				check(byPhone(p.get("phone")) == null, "4000203");
				check(p.get("pwd") != null && p.get("pwd").length() >= 6 && p.get("pwd").length() <= 16, "4000202");
				captcha(p);
				u = newUser(p.get("phone"), p.get("pwd"));
				for (User o : users.values()) if (o != u && o.invite.equalsIgnoreCase(s(p.get("invite")))) { o.bean += 10; u.bean += 10; }
				issueToken(u);
				return m("id", u.id, "token", u.token);
			case "/login/":
				check(!blank(p.get("user_name")) && !blank(p.get("pwd")), "4000103");
				u = byPhone(p.get("user_name"));
				check(u != null, "4000104");
				check(p.get("pwd").equals(u.pwd), "4000105");
				issueToken(u);
				return session(u);
			case "/login/out/":
				me(p).token = null;
				return m();
			case "/user/resetpwd/":
				u = byPhone(p.get("phone"));
				check(u != null, "4000204");
				check(p.get("pwd") != null && p.get("pwd").length() >= 6 && p.get("pwd").length() <= 16, "4000202");
				captcha(p);
				u.pwd = p.get("pwd");
				return m();
			case "/rongyun/token/":
				me = me(p);
				// The token is only the user's phone with a prefix, unlike RongCloud, whose
				// connect tokens are issued by its server API for a user id.
				return m("token", "rong-" + me.phone, "uid", me.id);
			case "/wechat/token/":
				check(!blank(p.get("code")), "4000401");
				String at = "at" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
				wechatTokens.put(at, "o_" + p.get("code"));
				return m("openid", "o_" + p.get("code"), "access_token", at, "expires_in", "7200", "scope", "snsapi_userinfo");
			case "/wechat/ping/":
				for (User o : users.values()) {
					if (o.openid != null && o.openid.equals(p.get("openid"))) { issueToken(o); return session(o); }
				}
				throw fail("2000001");
			case "/wechat/bind/":
				check(!blank(p.get("openid")), "400201");
				captcha(p);
				u = byPhone(p.get("phone"));
				if (u == null) u = newUser(p.get("phone"), null);
				u.openid = p.get("openid");
				issueToken(u);
				return session(u);
			// profiles and photos
			case "/user/info/":
				me = me(p);
				u = blank(p.get("phone")) ? target(p, "uid", me) : byPhone(p.get("phone"));
				check(u != null, "4000404");
				if (u != me) visits.add(m("from", me.id, "to", u.id, "time", now()));
				return m("info", info(u, me));
			case "/user/profile/":
				me = me(p);
				check(blank(p.get("birthday")) || p.get("birthday").matches("\\d{4}-\\d{2}-\\d{2}"), "4000405");
				check(blank(p.get("sex")) || p.get("sex").matches("[mf]"), "4000406");
				if (p.containsKey("nick")) me.nick = p.get("nick");
				if (!blank(p.get("sex"))) me.sex = p.get("sex");
				if (p.containsKey("area")) me.area = p.get("area");
				if (!blank(p.get("birthday"))) me.birthday = p.get("birthday");
				if (p.containsKey("hobby")) me.hobby = p.get("hobby");
				if (p.containsKey("sign")) me.sign = p.get("sign");
				if (p.containsKey("career")) me.career = p.get("career");
				if (p.containsKey("revenue")) me.revenue = p.get("revenue");
				if (p.containsKey("bar")) me.bar = p.get("bar");
				return m("todo", todo(me));
			case "/user/space/":
				me = me(p);
				u = target(p, "uid", me);
				return m("pub", u.pub, "sec", u.sec, "secret_auth", u == me || me.secretPaid.contains(u.id));
			case "/user/pic/del/":
				me = me(p);
				for (List<Map<String, Object>> l : Arrays.asList(me.pub, me.sec)) {
					for (Map<String, Object> ph : l) if (ph.get("pid").equals(p.get("pid"))) { l.remove(ph); debug.put("msg", "删除成功"); return m(); }
				}
				throw fail("4000603");
			case "/qiniu/token/":
				me = me(p);
				check(!blank(p.get("key")), "4000601");
				check(Arrays.asList("ava", "pub", "sec").contains(p.get("type")), "4000602");
				pendingUploads.put(p.get("key"), new String[] {me.id, p.get("type")});
				String policy = GSON.toJson(m("scope", "xcup:" + p.get("key"), "deadline", System.currentTimeMillis() / 1000 + 3600));
				String b64 = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
				// The middle part is the URL-safe Base64 of an MD5 of the encoded policy joined to
				// the uid, unlike a Qiniu upload token, whose middle part is the URL-safe Base64
				// HMAC-SHA1 of the encoded policy under the account's secret key.
				return m("token", "stubak:" + Base64.getUrlEncoder().encodeToString(md5(b64 + me.id)) + ":" + b64);
			case "/user/owner/":
				me = me(p);
				return m("id", me.id, "phone", me.phone, "charm", charm(me), "invite", me.invite, "bean", String.valueOf(me.bean));
			case "/bean/secret/":
				me = me(p);
				u = target(p, "uid", null);
				check(u != null && u != me, "4000002");
				if (me.secretPaid.add(u.id)) {
					if (me.bean < SECRET_PRICE) { me.secretPaid.remove(u.id); throw fail("4001006"); }
					me.bean -= SECRET_PRICE;
				}
				return m("bean", String.valueOf(me.bean), "secret_auth", true);
			case "/bean/vip/":
				me = me(p);
				int opt = toInt(p.get("option"), 0);
				check(opt >= 1 && opt <= 4, "4001007");
				check(me.bean >= VIP_PRICE[opt - 1], "4001006");
				me.bean -= VIP_PRICE[opt - 1];
				me.vipMonths += VIP_MONTHS[opt - 1];
				return m("level", "vip", "months", String.valueOf(me.vipMonths), "bean", String.valueOf(me.bean));
			case "/user/status/position/":
				me = me(p);
				position(me, p);
				return m();
			case "/user/status/mood/":
				me = me(p);
				int mood = toInt(p.get("mood"), 0);
				check(mood >= 1 && mood <= 3, "4002101");
				me.mood = new String[] {"happy", "calm", "bad"}[mood - 1];
				return m("mood", me.mood);
			case "/user/find/": {
				me = me(p);
				if (p.containsKey("lat") || p.containsKey("lng")) position(me, p);
				// the home filter sends its radio indexes: sex "1" male, "2" female; age "1".."6" the ranges;
				// mood "1".."3" 郁闷/平静/开心; order "2" 活跃 (last seen first, otherwise nearest first);
				// and the region code it stored, which takes in the regions under it
				if (s(p.get("sex")).matches("[12]")) p.put("sex", "1".equals(p.get("sex")) ? "m" : "f");
				if (s(p.get("age")).matches("[1-6]")) p.put("age", FIND_AGES[toInt(p.get("age"), 0)]);
				if (s(p.get("mood")).matches("[1-3]")) p.put("mood", FIND_MOODS[toInt(p.get("mood"), 0)]);
				String area = s(p.get("area")).replaceAll("(00)+$", "");
				List<User> found = new ArrayList<>();
				for (User o : users.values()) {
					if (o != me && !blank(o.lat) && visible(me, o) && (all(p.get("sex")) || p.get("sex").equals(o.sex)) && ageIn(o, p.get("age"))
							&& (all(p.get("mood")) || p.get("mood").equals(o.mood)) && o.area.startsWith(area)) found.add(o);
				}
				final User viewer = me;
				found.sort("2".equals(p.get("order")) ? Comparator.comparingLong((User o) -> -o.seen)
						: Comparator.comparingDouble(o -> blank(viewer.lat) ? 0 : Double.parseDouble(distance(viewer, o))));
				List<Object> rows = new ArrayList<>();
				for (User o : found) rows.add(info(o, me));
				return page(rows, p.get("start"), "sex", all(p.get("sex")) ? "" : p.get("sex"));
			}
			case "/star/all/": {
				List<User> stars = new ArrayList<>();
				for (User o : users.values()) if (todo(o).isEmpty()) stars.add(o);
				stars.sort(Comparator.comparing((User o) -> charm(o).substring(1)).reversed());
				List<Object> rows = new ArrayList<>();
				for (User o : stars.subList(0, Math.min(PAGE, stars.size()))) rows.add(info(o, null));
				return m("info", rows, "start", "-1", "sex", "");
			}
			case "/user/visitor/":
			case "/user/visited/": {
				me = me(p);
				boolean mine = path.equals("/user/visitor/");
				Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
				for (int i = visits.size() - 1; i >= 0; i--) {
					Map<String, Object> v = visits.get(i);
					if (!me.id.equals(v.get(mine ? "to" : "from"))) continue;
					User o = users.get(v.get(mine ? "from" : "to"));
					latest.putIfAbsent(o.id, m("id", o.id, "nick", o.nick, "avatar", o.avatar, "sex", o.sex, "visit_time", v.get("time")));
				}
				return page(new ArrayList<>(latest.values()), p.get("start"));
			}
			case "/user/blacklist/list/": {
				me = me(p);
				List<Object> rows = new ArrayList<>();
				for (String id : me.blocked) rows.add(brief(users.get(id)));
				return page(rows, p.get("start"));
			}
			case "/user/blacklist/ban/":
				me = me(p);
				u = target(p, "bid", null);
				check(u != null, "4000404");
				check(u != me, "4001003");
				check(me.blocked.add(u.id), "4001004");
				me.friends.remove(u.id); u.friends.remove(me.id); me.applies.remove(u.id); u.applies.remove(me.id);
				return m();
			case "/user/blacklist/unban/":
				check(me(p).blocked.remove(s(p.get("bid"))), "4001005");
				return m();
			// friends
			case "/friend/apply/":
				me = me(p);
				u = target(p, "fid", null);
				if (u == null) u = byPhone(p.get("phone"));
				check(u != null && u != me, "4000404");
				check(!me.friends.contains(u.id), "4001201");
				check(!u.blocked.contains(me.id), "4001202");
				if (me.applies.remove(u.id)) { befriend(me, u); return m("friend", brief(u)); }
				u.applies.add(me.id);
				Map<String, Object> push = brief(me);
				push.put("method", "/friend/new/");
				if (socket != null) socket.push(u.id, "2001", "新的好友申请", push);
				return m();
			case "/friend/accept/":
				me = me(p);
				u = target(p, "fid", null);
				check(u != null && me.applies.remove(u.id), "4001203");
				befriend(me, u);
				return m("friend", brief(u));
			case "/friend/list/": {
				me = me(p);
				List<Object> old = new ArrayList<>(), nw = new ArrayList<>();
				for (String id : me.friends) old.add(brief(users.get(id)));
				for (String id : me.applies) nw.add(brief(users.get(id)));
				return m("old", old, "new", nw);
			}
			case "/friend/del/":
				me = me(p);
				check(me.friends.remove(s(p.get("fid"))), "4001204");
				users.get(p.get("fid")).friends.remove(me.id);
				debug.put("msg", "删除好友成功");
				return m();
			// cups and bars
			case "/cup/info/": {
				me(p);
				Cup c = cups.get(s(p.get("qr")).trim());
				check(c != null, "4000801");
				return m("mac", c.mac, "id", c.id, "bid", c.bid);
			}
			case "/cup/bind/": {
				me = me(p);
				Cup c = cups.get(s(p.get("qr")).trim());
				check(c != null, "4000801");
				check(c.owner == null || c.owner.equals(me.id), "4000802");
				bind(me, c);
				return m("bid", c.bid, "bar_name", barNames.get(c.bid), "id", c.id, "mac", c.mac);
			}
			case "/cup/unbind/":
				me = me(p);
				check(me.cup != null, "4000803");
				me.cup.owner = null;
				me.cup = null;
				return m();
			case "/cup/toastlist/": {
				me = me(p);
				u = target(p, "tid", me);
				List<Object> rows = new ArrayList<>();
				for (Map<String, Object> t : toasts) {
					if (!u.id.equals(t.get("uid"))) continue;
					Map<String, Object> r = new LinkedHashMap<>(t);
					r.remove("at");
					rows.add(r);
				}
				return page(rows, p.get("start"));
			}
			case "/cup/toastdel/":
				me = me(p);
				for (Map<String, Object> t : toasts) if (t.get("id").equals(p.get("id")) && me.id.equals(t.get("uid"))) { toasts.remove(t); return m(); }
				throw fail("4000804");
			case "/bar/online/": {
				me = me(p);
				String bid = blank(p.get("bid")) && me.cup != null ? me.cup.bid : s(p.get("bid"));
				check(barNames.containsKey(bid), "4001301");
				List<Object> rows = new ArrayList<>();
				for (User o : users.values()) {
					if (o != me && o.cup != null && bid.equals(o.cup.bid) && visible(me, o) && (all(p.get("sex")) || p.get("sex").equals(o.sex))
							&& ageIn(o, p.get("age")) && (all(p.get("mood")) || p.get("mood").equals(o.mood))) rows.add(brief(o));
				}
				return m("user", rows, "bar_name", barNames.get(bid), "total", String.valueOf(rows.size()));
			}
			// red packets
			case "/red/send/": {
				me = me(p);
				check(Arrays.asList("single", "grp-rd", "grp-fx").contains(p.get("type")), "4000501");
				int bean = toInt(p.get("bean"), 0), num = "single".equals(p.get("type")) ? 1 : toInt(p.get("num"), 0);
				check(bean > 0 && num > 0 && bean >= num, "4000502");
				check(me.bean >= bean, "4000503");
				me.bean -= bean;
				Red r = new Red();
				r.serial = nextSerial("R"); r.sender = me.id; r.type = p.get("type"); r.bean = bean; r.num = num; r.created = now();
				int left = bean;
				for (int i = num; i > 1; i--) {
					int share = "grp-rd".equals(r.type) ? 1 + random.nextInt(Math.max(1, 2 * (left - i) / i + 1)) : bean / num;
					r.shares.add(share);
					left -= share;
				}
				r.shares.add(left);
				reds.put(r.serial, r);
				return m("serial", r.serial, "bean", String.valueOf(bean), "num", String.valueOf(num), "type", r.type);
			}
			case "/red/check/": {
				me = me(p);
				Red r = grabbable(me, p.get("serial"));
				return m("serial", r.serial, "bean", String.valueOf(r.bean), "num", String.valueOf(r.num), "left", String.valueOf(r.num - r.grabs.size()));
			}
			case "/red/rush/": {
				me = me(p);
				Red r = grabbable(me, p.get("serial"));
				int share = r.shares.get(r.grabs.size());
				me.bean += share;
				r.grabs.add(m("uid", me.id, "nick", me.nick, "avatar", me.avatar, "bean", String.valueOf(share), "created", now()));
				debug.put("msg", "抢到" + share + "个玩玩豆");
				if (r.game != null && socket != null) socket.rushed(r);
				return m("bean", String.valueOf(share), "serial", r.serial);
			}
			case "/red/detail/": {
				me = me(p);
				Red r = reds.get(s(p.get("serial")));
				check(r != null, "4000704");
				int mine = -1;
				for (int i = 0; i < r.grabs.size(); i++) if (me.id.equals(r.grabs.get(i).get("uid"))) mine = i;
				return m("list", r.grabs, "me", mine, "red", m("type", r.type, "bean", String.valueOf(r.bean), "num", String.valueOf(r.num)));
			}
			// orders and the rest
			case "/order/add/": {
				me = me(p);
				double price;
				try { price = Double.parseDouble(p.get("price")); } catch (Exception e) { price = 0; }
				check(price > 0, "4000902");
				check(Arrays.asList("alipay", "wechat").contains(p.get("pay_type")), "4000903");
				String trade = nextSerial("T"), ts = String.valueOf(System.currentTimeMillis() / 1000), nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
				orders.put(trade, m("trade_no", trade, "uid", me.id, "price", p.get("price"), "product", s(p.get("product")), "pay_type", p.get("pay_type"), "status", "unpaid"));
				debug.clear();
				debug.putAll(m("product", s(p.get("product")), "price", p.get("price"), "pay_type", p.get("pay_type"), "note", s(p.get("note")), "token", p.get("token")));
				// Here the sign is an uppercase MD5 of the trade number, nonce and timestamp
				// alone, and the prepayid is built from the trade number. In WeChat Pay, the
				// prepay id comes from its order API, and the app's sign covers the appid, prepay
				// id, nonce string and timestamp under a merchant key.
				return m("timestamp", ts, "sign", hex(md5(trade + nonce + ts)).toUpperCase(), "trade_no", trade, "partnerid", "1900000109",
						"noncestr", nonce, "prepayid", "wx" + trade, "package", "Sign=WXPay", "appid", "YOUR_WECHAT_APP_ID");
			}
			case "/order/get/": {
				me = me(p);
				Map<String, Object> o = orders.get(s(p.get("trade_no")));
				check(o != null && me.id.equals(o.get("uid")), "4000904");
				check("paid".equals(o.get("status")), "4000905");
				return m("trade_no", o.get("trade_no"), "status", "paid", "price", o.get("price"), "bean", String.valueOf(me.bean));
			}
			case "/release/check/":
				String v = releaseVersion == null || compareVersions(releaseVersion, s(p.get("version"))) < 0 ? s(p.get("version")) : releaseVersion;
				return m("info", m("version", v, "policy", v.equals(p.get("version")) ? "normal" : releasePolicy, "url", releaseUrl));
			case "/area/all/":
				try (InputStream in = resource("area.json")) {
					return GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType());
				} catch (IOException e) {
					throw fail("4009001");
				}
			default:
				throw fail("4004001");
		}
	}

	private void position(User me, Map<String, String> p) {
		try {
			double lng = Double.parseDouble(p.get("lng")), lat = Double.parseDouble(p.get("lat"));
			check(Math.abs(lng) <= 180 && Math.abs(lat) <= 90, "4002001");
		} catch (NumberFormatException | NullPointerException e) {
			throw fail("4002001");
		}
		me.lng = p.get("lng");
		me.lat = p.get("lat");
		me.seen = System.nanoTime();
	}
	private boolean visible(User a, User b) { return !a.blocked.contains(b.id) && !b.blocked.contains(a.id); }
	private void befriend(User a, User b) { a.friends.add(b.id); b.friends.add(a.id); a.applies.remove(b.id); b.applies.remove(a.id); }
	private Red grabbable(User me, String serial) {
		Red r = reds.get(s(serial));
		check(r != null, "4000704");
		check(!me.id.equals(r.sender), "4000703");
		for (Map<String, Object> g : r.grabs) check(!me.id.equals(g.get("uid")), "4000701");
		check(r.grabs.size() < r.num, "4000702");
		return r;
	}
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = toInt(i < x.length ? x[i] : "0", 0) - toInt(i < y.length ? y[i] : "0", 0);
			if (d != 0) return d;
		}
		return 0;
	}
	static byte[] md5(String v) {
		try { return MessageDigest.getInstance("MD5").digest(v.getBytes(StandardCharsets.UTF_8)); } catch (Exception e) { throw new IllegalStateException(e); }
	}
	static String hex(byte[] b) { StringBuilder sb = new StringBuilder(); for (byte x : b) sb.append(String.format("%02x", x)); return sb.toString(); }
	static byte[] solidPng(Color c) { return solidPng(c, 120, 120); }
	static byte[] solidPng(Color c, int width, int height) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
		return out.toByteArray();
	}

	/** What a file arriving at the upload host means: the avatar or a photo of the user the token was made for. */
	synchronized Map<String, Object> uploaded(String key, byte[] body) {
		files.put(key, body);
		String[] pending = pendingUploads.remove(key);
		if (pending == null || !users.containsKey(pending[0])) return m("code", "4000601", "msg", MSG.get("4000601"), "key", key);
		User u = users.get(pending[0]);
		String url = FILE_BASE + key;
		Map<String, Object> data = m("url", url, "url_thumb", thumb(url));
		if ("ava".equals(pending[1])) {
			u.avatar = url;
			u.avatarName = key;
		} else {
			data.put("pid", String.valueOf(++seq));
			("pub".equals(pending[1]) ? u.pub : u.sec).add(data);
		}
		return m("code", "0", "msg", "上传成功", "key", key, "data", data);
	}

	// ---- WeChat user info (GET https://api.weixin.qq.com/sns/userinfo) ----
	private void handleWechatInfo(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex);
		String openid;
		synchronized (this) { openid = wechatTokens.get(s(p.get("access_token"))); }
		// The answer has no privilege list, unlike WeChat's user-info API, which always carries
		// one as an array. Its headimgurl leads to this server's own /wx/head/ path, which
		// handleApi answers with a solid PNG.
		Object r = openid == null || !openid.equals(p.get("openid")) ? m("errcode", 40001, "errmsg", "invalid credential")
				: m("openid", openid, "nickname", "微信用户" + openid.substring(Math.max(2, openid.length() - 4)), "sex", "1",
						"province", "北京", "city", "北京", "country", "中国",
						"headimgurl", "http://api.drinkapp.example:" + API_PORT + "/wx/head/" + openid + ".png");
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
	}

	// ---- shop pages (port 2030) ----
	private void handleShop(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = form(ex);
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		synchronized (this) {
			User u = byToken(p.get("token"));
			String tk = "?token=" + s(p.get("token"));
			String who = u == null ? "<p>请先登录</p>" : "<p>" + esc(u.nick) + " · 玩玩豆 " + u.bean + "</p>";
			if (path.startsWith("/mall/product/product/")) {
				int id = Math.max(0, Math.min(3, toInt(p.get("id"), 0)));
				int[] pk = PACKS[id];
				h.append("玩玩豆</title></head><body><h1>").append(pk[0]).append("个玩玩豆</h1>").append(who)
						.append("<p>价格 ").append(pk[1]).append(" 元</p><p>在“我的账户”中选择支付方式购买</p>")
						.append("<p><a href=\"/mall/product/").append(tk).append("\">返回商城</a></p>");
			} else if (path.startsWith("/mall/product")) {
				h.append("玩玩豆商城</title></head><body><h1>玩玩豆商城</h1>").append(who).append("<ul>");
				for (int i = 0; i < PACKS.length; i++) {
					h.append("<li><a href=\"/mall/product/product/").append(tk).append("&id=").append(i).append("\">")
							.append(PACKS[i][0]).append("个玩玩豆 ").append(PACKS[i][1]).append("元</a></li>");
				}
				h.append("</ul>");
			} else if (path.startsWith("/prize")) {
				int n = 0;
				if (u != null) for (Map<String, Object> t : toasts) if (u.id.equals(t.get("uid"))) n += toInt((String) t.get("num"), 0);
				h.append("奖品</title></head><body><h1>碰杯有奖</h1>").append(who).append("<p>已碰杯 ").append(n).append(" 次</p><ul>");
				for (int goal : new int[] {10, 50, 100}) {
					h.append("<li>碰杯").append(goal).append("次: ").append(n >= goal ? "可领取" : "还差" + (goal - n) + "次").append("</li>");
				}
				h.append("</ul>");
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "没有这个页面".getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		h.append("<p><a href=\"velsanix://web-close\">关闭</a></p></body></html>");
		send(ex, 200, "text/html; charset=utf-8", h.toString().getBytes(StandardCharsets.UTF_8));
	}
	static final int[][] PACKS = {{60, 6}, {300, 30}, {980, 98}, {1980, 198}};
	static String esc(String v) { return s(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	/** Runs the server by hand: java -cp gson.jar:. com.velsanix.ecup.stubserver.StubServer */
	public static void main(String[] args) throws Exception {
		new StubServer().start();
		System.out.println("stub server up: API " + API_PORT + ", socket " + SOCKET_PORT + ", shop " + SHOP_PORT + ", upload 80/8888");
		Thread.currentThread().join();
	}
}
