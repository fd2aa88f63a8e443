// Stand-in for the app's socket service (a game's server and push channel), which can't be had: it
// reads the app's frames (0xAA, int32 little-endian length, JSON, 0x0A), answers in the same frame,
// runs the red envelope game and the cookie wine game for the players connected or clinked in,
// records clinks and pushes friend requests. State lives in StubServer; every step locks it.
package com.velsanix.ecup.stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static com.velsanix.ecup.stubserver.StubServer.m;
import static com.velsanix.ecup.stubserver.StubServer.s;

public class GameSocket {
	static class Game {
		final String kind;
		final List<String> members = new ArrayList<>();
		final Map<String, String> scores = new HashMap<>();
		String runner, victim, phase = "wait";
		int round;
		Game(String kind) { this.kind = kind; }
	}

	class Conn {
		final Socket socket;
		String uid;
		Conn(Socket socket) { this.socket = socket; }

		synchronized void send(Map<String, Object> msg) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(frame(StubServer.GSON.toJson(msg)));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}
		void close() { try { socket.close(); } catch (IOException ignored) { } }
	}

	private final StubServer server;
	private final Map<String, Conn> byUser = new ConcurrentHashMap<>();
	private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
	final List<Game> games = new ArrayList<>();
	final Map<String, String> pending = new HashMap<>();
	private ServerSocket listener;
	private volatile String lastFrame;

	GameSocket(StubServer server) { this.server = server; }

	void start(int port) throws IOException {
		listener = new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress(StubServer.HOST, port));
		Thread t = new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					Conn c = new Conn(listener.accept());
					conns.add(c);
					Thread r = new Thread(() -> read(c), "stub-socket-conn");
					r.setDaemon(true);
					r.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "stub-socket");
		t.setDaemon(true);
		t.start();
	}

	void stop() {
		try { listener.close(); } catch (IOException ignored) { }
		for (Conn c : conns) c.close();
	}

	/** The app's frame: 0xAA, the length (UTF-8 bytes of the JSON + 6, little-endian), the JSON, 0x0A. */
	static byte[] frame(String json) {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		int len = body.length + 6;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xAA);
		for (int i = 0; i < 4; i++) out.write(len >> (8 * i) & 0xff);
		out.writeBytes(body);
		out.write(0x0A);
		return out.toByteArray();
	}

	private void read(Conn c) {
		try (InputStream in = new BufferedInputStream(c.socket.getInputStream())) {
			int b;
			while ((b = in.read()) != -1) {
				if (b != 0xAA) continue;
				byte[] head = in.readNBytes(4);
				if (head.length < 4) break;
				// the JSON is as many bytes as the length says; a frame whose end byte is not there is dropped
				lastFrame = new String(in.readNBytes(Math.max(0, ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt() - 6)), StandardCharsets.UTF_8);
				if (in.read() != 0x0A) {
					while ((b = in.read()) != -1 && b != 0x0A) { }
					continue;
				}
				try {
					handle(c, lastFrame);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException ignored) {
		} finally {
			conns.remove(c);
			synchronized (server) {
				if (c.uid != null && byUser.remove(c.uid, c)) {
					pending.remove(c.uid);
					Game g = gameOf(c.uid, null);
					if (g != null) leave(g, c.uid, false);
				}
			}
		}
	}

	/** A push: top-level code and msg, the kind of push in data.method. */
	void push(String uid, String code, String msg, Map<String, Object> data) {
		Conn c = byUser.get(uid);
		if (c != null) c.send(m("code", code, "msg", msg, "seq", "", "data", data, "debug", m()));
	}
	private void pushAll(Game g, String msg, Map<String, Object> data) {
		for (String id : g.members) push(id, "2001", msg, data);
	}

	Game gameOf(String uid, String kind) {
		for (Game g : games) if (g.members.contains(uid) && (kind == null || kind.equals(g.kind))) return g;
		return null;
	}
	private String nick(String uid) { StubServer.User u = server.users.get(uid); return u == null ? "" : u.nick; }
	private List<Object> players(Game g) {
		List<Object> r = new ArrayList<>();
		for (String id : g.members) {
			Map<String, Object> b = server.brief(server.users.get(id));
			r.add(m("id", id, "nick", b.get("nick"), "avatar", b.get("avatar"), "avatar_name", b.get("avatar_name"), "avatar_thumb", b.get("avatar_thumb")));
		}
		return r;
	}

	private void handle(Conn c, String json) {
		Map<String, Object> req = StubServer.GSON.fromJson(json.trim(), new TypeToken<Map<String, Object>>() {}.getType());
		String method = s(req.get("method"));
		@SuppressWarnings("unchecked")
		Map<String, Object> data = req.get("data") instanceof Map ? (Map<String, Object>) req.get("data") : new HashMap<>();
		String[] answer;
		synchronized (server) {
			StubServer.User u = server.byToken(s(data.get("token")));
			if (u != null) {
				Conn old = byUser.put(u.id, c);
				if (c.uid != null && !c.uid.equals(u.id)) byUser.remove(c.uid, c);
				c.uid = u.id;
				if (old != null && old != c) old.close();
			}
			answer = u == null ? new String[] {"4000001", "登录已过期,请重新登录"} : step(u.id, method, data);
		}
		c.send(m("code", answer[0], "method", method, "msg", answer[1], "seq", s(req.get("seq")), "data", m(), "debug", data));
		synchronized (server) { if (answer.length > 2) afterReply(method, uidOf(data)); }
	}
	private String uidOf(Map<String, Object> data) { StubServer.User u = server.byToken(s(data.get("token"))); return u == null ? null : u.id; }

	/** One request of a player; returns {code, msg} for the reply, and a third element when pushes follow the reply. */
	private String[] step(String uid, String method, Map<String, Object> data) {
		String kind = method.startsWith("/game/red/") ? "red" : "hit";
		Game g = gameOf(uid, kind);
		switch (method) {
			case "auth":
				return new String[] {"0", "认证成功"};
			case "/cup/toast/": {
				String other = server.clink(server.users.get(uid), s(data.get("fs")), s(data.get("ts")));
				if (other == null) return new String[] {"4000805", "对方的杯子还没有绑定"};
				if (!join(uid, other)) join(other, uid);
				return new String[] {"0", "碰杯成功"};
			}
			case "/game/red/start/":
			case "/game/hit/start/":
				Game any = gameOf(uid, null);
				if ("master".equals(data.get("role"))) {
					if (any != null && any.members.size() > 1) return new String[] {"2002", "游戏已经创建"};
					if (any != null) leave(any, uid, false);
					pending.remove(uid);
					g = new Game(kind);
					g.members.add(uid);
					g.runner = uid;
					games.add(g);
					return new String[] {"0", "游戏创建成功"};
				}
				if (any != null) leave(any, uid, false);
				pending.put(uid, kind);
				return new String[] {"0", "请与发起人碰杯加入游戏"};
			case "/game/red/run/":
				if (g == null) return new String[] {"2008", "你不在游戏中"};
				if (g.members.size() < 2) return new String[] {"2005", "等待其他玩家碰杯加入"};
				if (!uid.equals(g.runner)) return new String[] {"2004", "还没轮到你"};
				if (!"wait".equals(g.phase) && !"play".equals(g.phase)) return new String[] {"2006", "请等待本轮结束"};
				return new String[] {"0", "摇一摇成功,正在抓人...", "hit"};
			case "/game/red/punish/":
				if (g == null || !uid.equals(g.victim) || !"punish".equals(g.phase)) return new String[] {"2007", "现在不需要惩罚"};
				if ("beer".equals(data.get("punish"))) {
					g.phase = "play";
					g.victim = null;
					pushAll(g, nick(uid) + "喝了一杯", m("method", method, "punish", "beer", "uid", uid));
					return new String[] {"0", "喝酒惩罚"};
				}
				StubServer.Red r = server.reds.get(s(data.get("serial")));
				if (r == null || !uid.equals(r.sender) || r.game != null) return new String[] {"4000704", "豆包不存在"};
				r.game = g;
				r.gameUids = new HashSet<>(g.members);
				r.gameUids.remove(uid);
				g.phase = "rush";
				for (String id : g.members) {
					if (!id.equals(uid)) push(id, "2001", nick(uid) + "发了豆包", m("method", method, "punish", "red", "serial", r.serial, "uid", uid));
				}
				return new String[] {"0", "豆包已发出"};
			case "/game/red/exit/":
			case "/game/hit/exit/":
				pending.remove(uid);
				if (g == null) {
					push(uid, "2001", "游戏已结束", m("method", method, "status", "over", "msg", "游戏已结束", "uid", uid, "run", ""));
					return new String[] {"0", "游戏已结束"};
				}
				leave(g, uid, true);
				return new String[] {"0", "已退出游戏"};
			case "/game/hit/run/":
				String err = g == null ? "你不在游戏中" : !uid.equals(g.runner) ? "还没轮到你" : g.members.size() < 2 ? "等待其他玩家碰杯加入"
						: "playing".equals(g.phase) ? "游戏正在进行" : null;
				if (err != null) {
					push(uid, "2004", err, m("method", method, "msg", err));
					return new String[] {"2004", err};
				}
				g.round++;
				g.scores.clear();
				g.phase = "playing";
				pushAll(g, "游戏开始", m("method", method, "times", String.valueOf(g.round)));
				return new String[] {"0", "游戏开始"};
			case "/game/hit/score/":
				if (g == null || !"playing".equals(g.phase)) return new String[] {"2006", "本轮游戏已结束"};
				g.scores.put(uid, String.valueOf(StubServer.toInt(s(data.get("score")), 0)));
				rankIfDone(g);
				return new String[] {"0", "成绩已提交"};
			default:
				return new String[] {"4000003", "未知的方法"};
		}
	}

	/** Pushes that must follow the reply (the shaker hears "shaken" before the catch). */
	private void afterReply(String method, String uid) {
		Game g = uid == null ? null : gameOf(uid, "red");
		if (!"/game/red/run/".equals(method) || g == null) return;
		List<String> others = new ArrayList<>(g.members);
		others.remove(uid);
		String victim = others.get(server.random.nextInt(others.size()));
		g.victim = victim;
		g.runner = victim;
		g.phase = "punish";
		pushAll(g, nick(victim) + "被抓到了", m("method", "/game/red/hit/", "hit", victim, "nick", nick(victim)));
	}

	/** A clink brings a player who asked to join into the game of the cup's owner. */
	private boolean join(String joiner, String member) {
		String kind = pending.get(joiner);
		Game g = gameOf(member, kind);
		if (kind == null || g == null || g.members.size() >= 8 || "playing".equals(g.phase) || "punish".equals(g.phase) || "rush".equals(g.phase)) return false;
		pending.remove(joiner);
		g.members.add(joiner);
		Map<String, Object> d = m("method", "/game/" + g.kind + "/join/", "user", players(g));
		if ("hit".equals(g.kind)) d.put("run", nick(g.runner));
		pushAll(g, nick(joiner) + "加入了游戏", d);
		return true;
	}

	void leave(Game g, String uid, boolean tellLeaver) {
		g.members.remove(uid);
		g.scores.remove(uid);
		boolean over = g.members.size() < 2;
		if (uid.equals(g.victim)) { g.victim = null; g.phase = "play"; }
		if (uid.equals(g.runner)) g.runner = g.members.isEmpty() ? "" : g.members.get(0);
		String msg = nick(uid) + "退出了游戏" + (over ? ",游戏结束" : "");
		Map<String, Object> d = m("method", "/game/" + g.kind + "/exit/", "status", over ? "over" : "continue", "msg", msg, "uid", uid, "run", over ? "" : g.runner);
		if (tellLeaver) push(uid, "2001", msg, d);
		pushAll(g, msg, d);
		if (over) games.remove(g);
		else if ("hit".equals(g.kind)) rankIfDone(g);
		else for (StubServer.Red r : server.reds.values()) if (r.game == g) rushed(r);
	}

	private void rankIfDone(Game g) {
		if (!"playing".equals(g.phase) || !g.scores.keySet().containsAll(g.members)) return;
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String id : g.members) {
			rows.add(m("uid", id, "nick", nick(id), "val", g.scores.get(id), "avatar_thumb", server.brief(server.users.get(id)).get("avatar_thumb")));
		}
		rows.sort((a, b) -> Integer.parseInt((String) b.get("val")) - Integer.parseInt((String) a.get("val")));
		g.runner = (String) rows.get(0).get("uid");
		g.phase = "ranked";
		pushAll(g, "本轮排名", m("method", "/game/hit/ranking/", "score", rows));
	}

	/** After a grab of a game's red packet: once every other player has one (or none is left), the sender shakes next. */
	void rushed(StubServer.Red r) {
		Game g = r.game;
		if (!games.contains(g) || !"rush".equals(g.phase) || !g.members.contains(r.sender)) return;
		Set<String> waiting = new HashSet<>(r.gameUids);
		waiting.retainAll(g.members);
		for (Map<String, Object> grab : r.grabs) waiting.remove(grab.get("uid"));
		if (!waiting.isEmpty() && r.grabs.size() < r.num) return;
		g.phase = "play";
		g.victim = null;
		g.runner = r.sender;
		push(r.sender, "2001", "豆包已被抢完", m("method", "/game/red/rush-over/"));
	}

	/** For tests: the members of the game a user is in, the runner first. */
	public List<String> players(String uid) {
		synchronized (server) {
			Game g = gameOf(uid, null);
			if (g == null) return Collections.emptyList();
			List<String> r = new ArrayList<>(g.members);
			r.remove(g.runner);
			r.add(0, g.runner);
			return r;
		}
	}
	public boolean connected(String uid) { return byUser.containsKey(uid); }
	/** For tests: the service goes down (each link drops, new ones are refused), and comes back up on its port. */
	public void down() { stop(); }
	public void up() throws IOException { start(listener.getLocalPort()); }
	/** For tests: the JSON of the last frame read, as many bytes as its length field said. */
	public String lastFrame() { return lastFrame; }
}
