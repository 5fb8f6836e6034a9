/*
 * Stand-in for the product's account server (sign-in, register, SMS code, bind) and its media server
 * (firmware for VersionActivity). Neither can be had; this answers, on 127.0.0.1, what the activities
 * post and parse: JSON with "err" "0", or "1" and "msg"; "token" on login and register. Accounts and
 * codes live in memory; the SMS code is printed and read with code(phone). The firmware it offers is
 * set with setFirmware. Point the app at it with the system properties belrivia.server and
 * belrivia.media (see com.belrivia.net.HttpURL), set to url() before HttpURL is first used.
 */
package com.belrivia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountServer implements HttpHandler {

	private static final String LIST = "/media/interface_noScreen/mediaList.html";
	private static final String VERSION = "/media/version.txt";
	private static final String FIRMWARE = "/media/firmware.bin";

	private final Map<String, String> pwds = new HashMap<String, String>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private String firmware;
	private byte[] firmwareBytes;

	/** Starts on 127.0.0.1, on a free port. */
	public void start() throws IOException {
		start(0);
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** "http://127.0.0.1:PORT", for belrivia.server and belrivia.media. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The last code issued to the phone, or null. */
	public synchronized String code(String phone) {
		return codes.get(phone);
	}

	/** Registers an account directly, as if done before. */
	public synchronized void addAccount(String phone, String pwd) {
		pwds.put(phone, pwd);
	}

	/** The password an account has now, or null if there is none. */
	public synchronized String password(String phone) {
		return pwds.get(phone);
	}

	/** The phone a token was issued to, or null. */
	public synchronized String phoneOf(String token) {
		return tokens.get(token);
	}

	/**
	 * The firmware offered: version as the device counts it (4 digits, e.g. "1114"), name shown,
	 * model (4 characters), bytes downloaded. Until set, the media list is empty.
	 */
	public synchronized void setFirmware(String version, String name, String model, byte[] bytes) {
		firmware = version + "@" + name + "@" + model + "@" + url() + FIRMWARE;
		firmwareBytes = bytes;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		form(new String(read(ex.getRequestBody()), "UTF-8"), p);
		byte[] body;
		String type = "application/json; charset=UTF-8";
		synchronized (this) {
			if (path.equals(LIST)) {
				body = (firmware == null || p.get("mName") == null ? "[]"
						: "[{\"mPath\":\"" + VERSION + "\"}]").getBytes("UTF-8");
			} else if (path.equals(VERSION) && firmware != null) {
				type = "text/plain; charset=GB2312";
				body = firmware.getBytes("GB2312");
			} else if (path.equals(FIRMWARE) && firmwareBytes != null) {
				type = "application/octet-stream";
				body = firmwareBytes;
			} else {
				String json = account(path, p);
				body = json == null ? null : json.getBytes("UTF-8");
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private String account(String path, Map<String, String> p) {
		String phone = p.get("phone"), pwd = p.get("pwd"), code = p.get("code");
		boolean known = phone != null && pwds.containsKey(phone);
		boolean codeOk = code != null && code.equals(codes.get(phone));
		if (path.equals("/register-v1/check-phone")) {
			return known ? err("该手机号已注册") : ok(null);
		} else if (path.equals("/code-v1/get-code")) {
			if (phone == null || phone.isEmpty()) {
				return err("请输入手机号");
			}
			String c = String.valueOf(100000 + random.nextInt(900000));
			codes.put(phone, c);
			System.out.println("AccountServer: SMS code " + c + " for " + phone);
			return ok(null);
		} else if (path.equals("/register-v1/register")) {
			if (phone == null || phone.isEmpty() || pwd == null || pwd.isEmpty()) {
				return err("请输入手机号和密码");
			} else if (known) {
				return err("该手机号已注册");
			} else if (!codeOk) {
				return err("验证码错误");
			}
			pwds.put(phone, pwd);
			return ok(token(phone));
		} else if (path.equals("/login-v1/login")) {
			if (!known || !pwds.get(phone).equals(pwd)) {
				return err("手机号或密码错误");
			}
			return ok(token(phone));
		} else if (path.equals("/user-v1/forget-pwd")) {
			if (!known) {
				return err("该手机号未注册");
			} else if (!codeOk) {
				return err("验证码错误");
			} else if (pwd == null || pwd.isEmpty()) {
				return err("请输入新密码");
			}
			pwds.put(phone, pwd);
			return ok(null);
		} else if (path.equals("/bind-v1/bind-client")) {
			String token = p.get("token");
			if (token == null || !tokens.containsKey(token)) {
				return err("登录已失效，请重新登录");
			}
			return "{\"err\":\"0\",\"msg\":\"绑定成功：" + esc(p.get("clientId")) + "\"}";
		}
		return null;
	}

	private String token(String phone) {
		String t = UUID.randomUUID().toString();
		tokens.put(t, phone);
		return t;
	}

	private static String ok(String token) {
		return token == null ? "{\"err\":\"0\"}" : "{\"err\":\"0\",\"token\":\"" + token + "\"}";
	}

	private static String err(String msg) {
		return "{\"err\":\"1\",\"msg\":\"" + esc(msg) + "\"}";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
						URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
