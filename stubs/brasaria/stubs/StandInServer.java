/*
 * Stand-in server: plays the SDK's user centre (palm.platform.ucenter.*) and its push server
 * (palm.platform.push.*), which can't be had here. JDK only. Requests and answers use the SDK's wire
 * format: E(json, k) + E(k, "CHANGEME"), E being DES with a text key, zero padding and hex output.
 *
 * Start: java stubs/brasaria/stubs/StandInServer.java [port] [messages.json] [limitedDeviceId ...]
 * (port 18080 by default, the one brasaria.cfg's initPushUrl names; messages.json maps a pCode to
 * the list of push messages waiting for it; the limited devices get data.limit on speedyLogin).
 */
package brasaria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StandInServer {
	public static final String KKEY = "CHANGEME";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final HttpServer server;
	private final Set<String> devices = ConcurrentHashMap.newKeySet();
	private final Map<String, Map<String, Object>> accounts = new ConcurrentHashMap<>();
	private final AtomicInteger nextUserId = new AtomicInteger(10001);
	private final Set<String> limited;
	private final Map<?, ?> messages;

	public StandInServer(int port, String messagesFile, Collection<String> limitedDevices) throws IOException {
		limited = new HashSet<>(limitedDevices);
		messages = messagesFile == null ? Map.of()
				: (Map<?, ?>) new Json(new String(Files.readAllBytes(Paths.get(messagesFile)), StandardCharsets.UTF_8)).value();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		String file = args.length > 1 ? args[1] : null;
		List<String> limitedIds = args.length > 2 ? Arrays.asList(args).subList(2, args.length) : List.of();
		System.out.println("stand-in server on port " + new StandInServer(port, file, limitedIds).getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] out;
		int status = 200;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int split = body.length() - 16;
			String json = des(false, body.substring(0, split), des(false, body.substring(split), KKEY));
			String key = randomText(8, "abcdefghijklmnopqrstuvwxyz0123456789");
			out = (des(true, Json.write(answer((Map<?, ?>) new Json(json).value())), key) + des(true, key, KKEY))
					.getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 400;
			out = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	Map<String, Object> answer(Map<?, ?> req) {
		String service = String.valueOf(req.get("service"));
		Map<String, Object> data = new LinkedHashMap<>();
		if (service.startsWith("palm.platform.ucenter.") && isEmpty(req.get("sessionId"))) {
			return fail("1001", "sessionId is missing");
		}
		switch (service) {
		case "palm.platform.ucenter.createRandomDeviceId":
			String id;
			do {
				id = randomText(32, "0123456789abcdef");
			} while (!devices.add(id));
			data.put("randomDeviceId", id);
			break;
		case "palm.platform.ucenter.speedyLogin":
			String deviceId = (String) req.get("deviceId");
			if (isEmpty(deviceId)) {
				return fail("1003", "deviceId is missing");
			}
			Map<String, Object> account = accounts.get(deviceId);
			data.put("loginType", account == null ? "speedyRegister" : "speedyLogin");
			if (account == null) {
				int userId = nextUserId.getAndIncrement();
				account = new LinkedHashMap<>();
				account.put("userId", String.valueOf(userId));
				account.put("userName", "guest" + userId);
				account.put("token", randomText(32, "0123456789abcdef"));
				accounts.put(deviceId, account);
			}
			data.putAll(account);
			if (limited.contains(deviceId)) {
				Map<String, Object> limit = new LinkedHashMap<>();
				limit.put("isLimit", "1");
				limit.put("limitDesc", "This device may not log in.");
				data.put("limit", limit);
			}
			break;
		case "palm.platform.push.androidPollData":
			Object waiting = messages.get(req.get("pCode"));
			data.put("messages", waiting == null ? List.of() : waiting);
			break;
		default:
			return fail("1002", "unknown service " + service);
		}
		Map<String, Object> res = fail("0", "");
		res.put("status", "1");
		res.put("data", data);
		return res;
	}

	private static Map<String, Object> fail(String code, String desc) {
		Map<String, Object> res = new LinkedHashMap<>();
		res.put("status", "0");
		res.put("errorCode", code);
		res.put("errorDesc", desc);
		return res;
	}

	private static boolean isEmpty(Object value) {
		return value == null || value.toString().isEmpty();
	}

	private static String randomText(int length, String chars) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			text.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return text.toString();
	}

	static String des(boolean encrypt, String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8))));
		if (encrypt) {
			byte[] plain = text.getBytes(StandardCharsets.UTF_8);
			StringBuilder hex = new StringBuilder();
			for (byte b : cipher.doFinal(Arrays.copyOf(plain, (plain.length + 7) / 8 * 8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		byte[] in = new byte[text.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] plain = cipher.doFinal(in);
		int length = plain.length;
		while (length > 0 && plain[length - 1] == 0) {
			length--;
		}
		return new String(plain, 0, length, StandardCharsets.UTF_8);
	}

	/** A small JSON reader and writer: objects, arrays, strings, numbers, true, false, null. */
	static class Json {
		private final String text;
		private int pos;

		Json(String text) {
			this.text = text;
		}

		Object value() {
			skip();
			char c = text.charAt(pos);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				pos++;
				while (!next('}')) {
					String name = (String) value();
					skip();
					pos++; // ':'
					map.put(name, value());
					next(',');
				}
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				pos++;
				while (!next(']')) {
					list.add(value());
					next(',');
				}
				return list;
			}
			if (c == '"') {
				StringBuilder s = new StringBuilder();
				for (pos++; (c = text.charAt(pos++)) != '"';) {
					if (c == '\\') {
						c = text.charAt(pos++);
						if (c == 'u') {
							c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
							pos += 4;
						} else if ("bfnrt".indexOf(c) >= 0) {
							c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
						}
					}
					s.append(c);
				}
				return s.toString();
			}
			int start = pos;
			while (pos < text.length() && ",]} \t\r\n".indexOf(text.charAt(pos)) < 0) {
				pos++;
			}
			String word = text.substring(start, pos);
			return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word) : Double.valueOf(word);
		}

		private boolean next(char c) {
			skip();
			if (text.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		private void skip() {
			while (Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		static String write(Object value) {
			if (value instanceof Map) {
				StringBuilder s = new StringBuilder("{");
				for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
					s.append(s.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
				}
				return s.append('}').toString();
			}
			if (value instanceof List) {
				StringBuilder s = new StringBuilder("[");
				for (Object item : (List<?>) value) {
					s.append(s.length() > 1 ? "," : "").append(write(item));
				}
				return s.append(']').toString();
			}
			if (value instanceof String) {
				StringBuilder s = new StringBuilder("\"");
				for (char c : ((String) value).toCharArray()) {
					s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
				}
				return s.append('"').toString();
			}
			if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
				return String.valueOf(((Double) value).longValue());
			}
			return String.valueOf(value);
		}
	}
}
