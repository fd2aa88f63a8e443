// Stand-in for the Qiniu upload host (cloud storage that can't be had here): takes the SDK's form
// upload and its block upload (mkblk/bput/mkfile), stores the file, answers key and hash with the
// X-Reqid header the SDK needs, and serves stored files back so images load. A plain ServerSocket,
// because com.sun.net.httpserver would rename the header to X-reqid.
package com.velsanix.ecup.stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import static com.velsanix.ecup.stubserver.StubServer.m;

public class UploadHost {
	private final StubServer server;
	private final List<ServerSocket> listeners = new ArrayList<>();
	private final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<>();
	private int reqs;

	UploadHost(StubServer server) { this.server = server; }

	void start(int... ports) throws IOException {
		for (int port : ports) {
			ServerSocket l = new ServerSocket();
			l.setReuseAddress(true);
			l.bind(new InetSocketAddress(StubServer.HOST, port));
			listeners.add(l);
			Thread t = new Thread(() -> {
				while (!l.isClosed()) {
					try {
						Socket s = l.accept();
						Thread w = new Thread(() -> serve(s), "stub-upload-conn");
						w.setDaemon(true);
						w.start();
					} catch (IOException e) {
						return;
					}
				}
			}, "stub-upload");
			t.setDaemon(true);
			t.start();
		}
	}

	void stop() {
		for (ServerSocket l : listeners) try { l.close(); } catch (IOException ignored) { }
		listeners.clear();
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
		return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
	}

	private void serve(Socket s) {
		try (s; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
			String start = line(in);
			if (start == null) return;
			String[] rq = start.split(" ");
			Map<String, String> h = new HashMap<>();
			for (String l; (l = line(in)) != null && !l.isEmpty(); ) {
				int i = l.indexOf(':');
				if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(), l.substring(i + 1).trim());
			}
			byte[] body;
			if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) b.write(in.readNBytes(n));
				line(in);
				body = b.toByteArray();
			} else {
				body = in.readNBytes(StubServer.toInt(h.getOrDefault("content-length", "0"), 0));
			}
			String path = rq[1].replaceFirst("^https?://[^/]+", "");
			if ("GET".equals(rq[0])) {
				byte[] f = server.file(URLDecoder.decode(path.split("\\?")[0].substring(1), "UTF-8"));
				answer(out, f == null ? 404 : 200, f == null ? "text/plain" : f.length > 3 && f[1] == 'P' ? "image/png" : "image/jpeg",
						f == null ? "no such file".getBytes() : f);
				return;
			}
			// No upload token is checked anywhere in this stub, so requests pass with any
			// Authorization header or token form field, whereas the real upload host rejects a
			// missing or bad token.
			String[] seg = path.split("\\?")[0].split("/");
			if (path.startsWith("/mkblk/")) {
				String ctx = "ctx" + Long.toHexString(server.random.nextLong() & Long.MAX_VALUE);
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.writeBytes(body);
				blocks.put(ctx, b);
				json(out, 200, chunk(ctx, body, b.size(), h.get("host")));
			} else if (path.startsWith("/bput/")) {
				ByteArrayOutputStream b = blocks.get(seg[2]);
				if (b == null) { json(out, 701, m("error", "unknown ctx")); return; }
				b.writeBytes(body);
				json(out, 200, chunk(seg[2], body, b.size(), h.get("host")));
			} else if (path.startsWith("/mkfile/")) {
				String key = null;
				// Only key is read from the path, starting past the file size in seg[2]; that size
				// and any mimeType parameter are ignored, unlike the real mkfile, which takes
				// both.
				for (int i = 3; i + 1 < seg.length; i += 2) {
					if ("key".equals(seg[i])) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
				}
				ByteArrayOutputStream file = new ByteArrayOutputStream();
				for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
					ByteArrayOutputStream b = blocks.remove(ctx.trim());
					if (b != null) file.writeBytes(b.toByteArray());
				}
				stored(out, key == null ? etag(file.toByteArray()) : key, file.toByteArray());
			} else {
				Map<String, byte[]> parts = multipart(body, h.getOrDefault("content-type", ""));
				byte[] file = parts.get("file");
				if (file == null) { json(out, 400, m("error", "file is missing")); return; }
				byte[] key = parts.get("key");
				stored(out, key == null ? etag(file) : new String(key, StandardCharsets.UTF_8), file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stored(OutputStream out, String key, byte[] file) throws Exception {
		Map<String, Object> r = server.uploaded(key, file);
		r.put("hash", etag(file));
		json(out, 200, r);
	}

	private static Map<String, Object> chunk(String ctx, byte[] body, int offset, String host) {
		CRC32 crc = new CRC32();
		crc.update(body);
		// The checksum field simply repeats the ctx, where the real host returns a SHA-1 of the
		// block.
		return m("ctx", ctx, "checksum", ctx, "crc32", crc.getValue(), "offset", offset, "host", "http://" + (host == null ? "upload.qiniu.com" : host));
	}

	/** Qiniu's hash of a file: 0x16 and the SHA-1 of the data, URL-safe Base64 (files up to 4 MB; larger ones are hashed whole too). */
	static String etag(byte[] data) throws Exception {
		byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
		byte[] r = new byte[21];
		r[0] = 0x16;
		System.arraycopy(sha, 0, r, 1, 20);
		return Base64.getUrlEncoder().encodeToString(r);
	}

	private static Map<String, byte[]> multipart(byte[] body, String type) {
		Map<String, byte[]> parts = new HashMap<>();
		int bi = type.indexOf("boundary=");
		if (bi < 0) return parts;
		byte[] sep = ("--" + type.substring(bi + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int headStart = pos + sep.length + 2, next = indexOf(body, sep, headStart);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(), headStart);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"?([^\";\r\n]+)").matcher(head);
			if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private void json(OutputStream out, int status, Map<String, Object> r) throws IOException {
		answer(out, status, "application/json", StubServer.GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void answer(OutputStream out, int status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nX-Reqid: stub" + (++reqs) + "\r\nX-Log: stub\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
