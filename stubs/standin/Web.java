// A stand-in for the game's server (loopback only): its HTTP side. The config file, userinfo.json,
// invite_friends.json, generated PNG avatars and gift images, and plain pages under /mobile/
// (paypalbuy never credits: billing answers unpaid; forgotPassword sends no mail; mycard_list sells nothing).
package standin;

import static standin.Store.obj;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import standin.Store.User;

class Web implements HttpHandler {
	private static final int[] COLOURS = {0x3b82f6, 0xef4444, 0x10b981, 0xf59e0b, 0x8b5cf6, 0xec4899, 0x14b8a6, 0x6b7280};
	private final StandinServer srv;

	Web(StandinServer srv) {
		this.srv = srv;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			route(ex);
		} catch (Exception e) {
			reply(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private static Map<String, List<String>> params(String q) throws IOException {
		Map<String, List<String>> m = new HashMap<String, List<String>>();
		if (q != null)
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.computeIfAbsent(URLDecoder.decode(kv.substring(0, i), "UTF-8"), k -> new ArrayList<String>())
							.add(URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return m;
	}

	private static String one(Map<String, List<String>> q, String k) {
		return q.containsKey(k) ? q.get(k).get(0) : null;
	}

	private void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		Map<String, List<String>> q = params(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod()))
			q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Store st = srv.store;
		User me = st.bySession(one(q, "sessid"));
		String[] seg = path.split("/");
		if (path.equals("/poker.pk")) {
			StringBuilder sb = new StringBuilder();
			synchronized (srv.conf) {
				for (Map.Entry<String, String> e : srv.conf.entrySet())
					sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			}
			reply(ex, 200, "text/plain; charset=utf-8", sb.toString());
		} else if (path.equals("/api/userinfo.json")) {
			User u = st.get(num(one(q, "user")));
			JSONObject r = u == null ? obj("result", 0) : st.userJson(u, me);
			r.put("result", u == null ? 0 : 1);
			reply(ex, 200, "application/json; charset=utf-8", r.toJSONString());
		} else if (path.equals("/api/invite_friends.json")) {
			int n = q.containsKey("email") ? q.get("email").size() : 0;
			if (me != null && n > 0)
				synchronized (st) {
					me.invited.addAll(q.get("email"));
				}
			reply(ex, 200, "application/json; charset=utf-8", obj("result", me == null ? 0 : 1, "count", n).toJSONString());
		} else if (path.startsWith("/img/head/") && seg.length == 4) {
			png(ex, 64, COLOURS[(int) (Math.abs(num(seg[3])) % COLOURS.length)]);
		} else if (path.startsWith("/img/gift/") && seg.length == 4 && seg[3].endsWith(".png")) {
			png(ex, 48, COLOURS[(int) (Math.abs(num(seg[3].replace(".png", "")) * 3) % COLOURS.length)]);
		} else if (path.startsWith("/mobile/paypalbuy/") && seg.length >= 4) {
			JSONObject o = null;
			for (int i = 0; i < st.offers.size(); i++)
				if (st.offers.getJSONObject(i).getString("id").equals(seg[3]))
					o = st.offers.getJSONObject(i);
			String s = "?sessid=" + (me == null ? "" : one(q, "sessid")), cancel = "/mobile/notify/cancel/" + seg[3] + s;
			if (o == null || me == null)
				page(ex, 404, "Buy chips", "<p>" + (me == null ? "Please sign in again." : "This offer does not exist.") + "</p><p><a href=\"" + cancel + "\">Back to the game</a></p>");
			else if (seg.length == 5 && seg[4].equals("confirm"))
				page(ex, 200, "Payment not completed", "<p>Billing is not available on this server: nothing was charged and no chips were credited.</p><p>"
						+ esc(me.name) + " still has " + me.coins + " coins.</p><p><a href=\"" + cancel + "\">Back to the game</a></p>");
			else
				page(ex, 200, "Buy chips", "<p>Player: " + esc(me.name) + "</p><p>Offer: " + describe(o) + "</p><p>Price: $" + o.getString("money")
						+ "</p><p><a href=\"/mobile/paypalbuy/" + seg[3] + "/confirm" + s + "\">Confirm</a> &nbsp; <a href=\"" + cancel + "\">Cancel</a></p>");
		} else if (path.startsWith("/mobile/notify/cancel/")) {
			page(ex, 200, "Cancelled", "<p>The purchase was cancelled.</p>");
		} else if (path.equals("/mobile/forgotPassword")) {
			String email = one(q, "email");
			if (email == null)
				page(ex, 200, "Forgot password", "<form method=\"get\" action=\"/mobile/forgotPassword\"><p>E-mail: <input name=\"email\" type=\"email\"></p><p><input type=\"submit\" value=\"Send\"></p></form>");
			else
				page(ex, 200, "Forgot password", st.byEmail(email.trim()) == null ? "<p>No account uses " + esc(email) + ".</p>"
						: "<p>This server sends no mail: the password of " + esc(email) + " stays as it is.</p>");
		} else if (path.equals("/mobile/mycard_list")) {
			StringBuilder sb = new StringBuilder("<p>MyCard payment is not available on this server: nothing can be bought here.</p><ul>");
			for (int i = 0; i < st.offers.size(); i++)
				sb.append("<li>").append(describe(st.offers.getJSONObject(i))).append(" &ndash; $").append(st.offers.getJSONObject(i).getString("money")).append("</li>");
			page(ex, me == null ? 404 : 200, "MyCard", me == null ? "<p>Please sign in again.</p>" : sb.append("</ul>").toString());
		} else
			reply(ex, 404, "text/plain", "not found: " + path);
	}

	private static String describe(JSONObject o) {
		if (o.containsKey("code"))
			return o.getString("code").replace("dayvip", " days VIP");
		int bonus = o.getIntValue("bonus");
		return (o.getIntValue("coin") - bonus) + " chips + " + bonus + " bonus chips";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static void page(HttpExchange ex, int code, String title, String body) throws IOException {
		reply(ex, code, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>");
	}

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	/** A plain PNG built by code: a square of one colour with a darker border. */
	private static void png(HttpExchange ex, int size, int rgb) throws IOException {
		int dark = rgb >> 1 & 0x7f7f7f;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < size; y++) {
				z.write(0); // filter: none
				for (int x = 0; x < size; x++) {
					int c = x < 3 || y < 3 || x >= size - 3 || y >= size - 3 ? dark : rgb;
					z.write(new byte[] {(byte) (c >> 16), (byte) (c >> 8), (byte) c});
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", raw.toByteArray());
		chunk(d, "IEND", new byte[0]);
		send(ex, 200, "image/png", out.toByteArray());
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
