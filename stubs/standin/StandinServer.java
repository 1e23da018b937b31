// A stand-in for the game's server, bound to 127.0.0.1 only: the config file and pages over HTTP (Web),
// the CMD dispatcher and the game socket (handshake, login, lobby commands, tables). Not the real server.
//   StandinServer s = StandinServer.start(httpPort, cmdPort, gamePort); // 0 = a free port
//   s.configUrl(); ... s.stop();
package standin;

import static standin.Store.obj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpServer;
import com.syderio.network.Packet;
import com.syderio.pokerking.api.AES;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;

import standin.Store.Msg;
import standin.Store.User;

public class StandinServer {
	static final String SERVER_ID = "1", HOST = "127.0.0.1";
	/** The client's placeholder initial salt (HoldemSocketApi), used for WELCOME only. */
	static final String INITIAL_SALT = "YOUR_INITIAL_SALT";
	private static final List<String> ACTIONS = Arrays.asList("FOLD", "CHECK", "RAISE", "CALL", "BET", "ALLIN");

	/** The config file's keys; a test may change them (e.g. drop cmd_servers) before the app reads the file. */
	public final Map<String, String> conf = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** Scales the table's pauses (bot thinking, streets, showing winners); 1 = normal. */
	public volatile double pace = 1;
	/** Commands (e.g. GETFRIENDS) whose next reply is one the client cannot read, as a failed load; a test adds them. */
	public final Set<String> failOnce = ConcurrentHashMap.newKeySet();

	final Store store = new Store();
	final Map<Integer, Table> tables = new ConcurrentSkipListMap<Integer, Table>();
	final Set<Conn> conns = ConcurrentHashMap.newKeySet();
	private final Map<Long, Conn> byUid = new ConcurrentHashMap<Long, Conn>();
	private HttpServer http;
	private ServerSocket cmd, game;
	private volatile boolean stopped;
	private int nextSng = 101;

	public static StandinServer start(int httpPort, int cmdPort, int gamePort) throws IOException {
		StandinServer s = new StandinServer();
		InetAddress lo = InetAddress.getByName(HOST);
		s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		s.http.createContext("/", new Web(s));
		s.http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "standin-http")));
		s.cmd = new ServerSocket(cmdPort, 50, lo);
		s.game = new ServerSocket(gamePort, 50, lo);
		s.conf.put("cmd_servers", HOST + ":" + s.cmdPort());
		s.conf.put("android_last", "1"); // the manifest's versionCode is 1: neither key asks for an update
		s.conf.put("android_available", "1");
		s.conf.put("play_min", "20");
		s.conf.put("level_min", "1.0"); // levels start at 1.05: every player gets the PayPal tab (the pay screen needs one)
		s.conf.put("tj_init", "1");
		int[][] seed = { // room, seats, small blind, min buy-in, max buy-in, turn ms, bots
				{1, 5, 1, 40, 200, 15000, 2}, {1, 9, 1, 40, 200, 8000, 4}, {1, 5, 2, 80, 400, 15000, 0},
				{2, 5, 5, 200, 1000, 15000, 5}, {2, 9, 10, 400, 2000, 15000, 1},
				{3, 5, 25, 1000, 5000, 15000, 1}, {3, 9, 25, 1000, 5000, 8000, 6},
				{4, 5, 100, 4000, 20000, 15000, 3}, {4, 9, 200, 8000, 40000, 15000, 2},
				{5, 5, 500, 20000, 100000, 15000, 2}, {5, 9, 1000, 40000, 200000, 15000, 3},
				{1, 5, 1, 20, 100, 15000, 5}}; // 12: full, the only table a 20..39-coin player can afford
		for (int i = 0; i < seed.length; i++) {
			int[] t = seed[i];
			s.tables.put(i + 1, new Table(s, i + 1, t[0], t[1], t[2], t[3], t[4], t[5], t[0] == 5, 0, 0, t[6]));
		}
		s.store.befriend(s.store.get(1001), s.store.get(2001)); // a friend seated at table 1
		s.http.start();
		s.accept(s.cmd, s::dispatch);
		s.accept(s.game, so -> new Conn(s, so).run());
		return s;
	}

	public static void main(String[] args) throws Exception {
		int[] p = new int[3];
		for (int i = 0; i < Math.min(3, args.length); i++)
			p[i] = Integer.parseInt(args[i]);
		StandinServer s = start(p[0], p[1], p[2]);
		System.out.println(s.configUrl());
		Thread.currentThread().join();
	}

	public String configUrl() {
		return base() + "/poker.pk";
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int cmdPort() {
		return cmd.getLocalPort();
	}

	public int gamePort() {
		return game.getLocalPort();
	}

	/** The addresses a player has invited through invite_friends.json (for a test to check). */
	public List<String> invited(long uid) {
		synchronized (store) {
			return new ArrayList<String>(store.get(uid).invited);
		}
	}

	/** Sends a notification (e.g. SERVERSTOP, LOGININANOTHER, MESSAGE) to the player's game connection, or with
	 *  a null name closes it as a lost network would; false when the player is not connected (for a test). */
	public boolean push(String email, String name, JSONObject o) {
		User u = store.byEmail(email);
		Conn c = u == null ? null : connOf(u);
		if (c != null && name != null)
			c.notify(name, o);
		else if (c != null)
			c.close();
		return c != null;
	}

	/** Opens one more empty table in a room with this many seats (for a test, e.g. more than a screen lays out); its id. */
	public synchronized int addTable(int room, int seats) {
		int id = 1;
		while (tables.containsKey(id))
			id++;
		tables.put(id, new Table(this, id, room, seats, 1, 40, 200, 15000, room == 5, 0, 0, 0));
		return id;
	}

	String base() {
		return "http://" + HOST + ":" + httpPort();
	}

	public void stop() {
		stopped = true;
		http.stop(0);
		for (ServerSocket ss : new ServerSocket[] {cmd, game})
			try {
				ss.close();
			} catch (IOException e) {
				// closing
			}
		for (Conn c : conns)
			c.close();
		for (Table t : tables.values())
			t.close();
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private interface SocketTask {
		void run(Socket s) throws IOException;
	}

	private void accept(ServerSocket ss, SocketTask task) {
		daemon(() -> {
			while (!stopped)
				try {
					Socket so = ss.accept();
					daemon(() -> {
						try {
							task.run(so);
						} catch (IOException e) {
							// the peer went away
						}
					}, "standin-conn").start();
				} catch (IOException e) {
					// closed by stop()
				}
		}, "standin-accept-" + ss.getLocalPort()).start();
	}

	static byte[] frame(int msgType, int reqId, byte[] payload) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		try {
			d.writeInt(9 + payload.length);
			d.writeByte('$');
			d.writeInt(msgType);
			d.writeInt(reqId);
			d.write(payload);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b.toByteArray();
	}

	/** Reads one client frame: '$', int 80, session (int 0 or string), command line; returns {session, line}. */
	static String[] readFrame(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n <= 0 || n > 1 << 20)
			throw new IOException("bad frame length " + n);
		byte[] body = new byte[n];
		in.readFully(body);
		Packet p = new Packet();
		p.setPacket(body);
		if (p.readByte() != '$')
			throw new IOException("bad frame");
		p.readInt();
		return new String[] {p.readString(), p.readString()};
	}

	/** CMD dispatcher: one request frame in, one plain-JSON frame out naming the game socket and the HTTP base. */
	private void dispatch(Socket so) throws IOException {
		try (Socket s = so) {
			s.setSoTimeout(10000);
			readFrame(new DataInputStream(new BufferedInputStream(s.getInputStream())));
			JSONObject r = obj("result", 1, "sid", SERVER_ID, "ip", HOST, "port", gamePort(), "api", base());
			s.getOutputStream().write(frame(241, 1, r.toJSONString().getBytes(StandardCharsets.UTF_8)));
			s.getOutputStream().flush();
		}
	}

	List<Conn> watchers(Table t) {
		List<Conn> l = new ArrayList<Conn>();
		for (Conn c : conns)
			if (c.table == t && c.user != null)
				l.add(c);
		return l;
	}

	Conn connOf(User u) {
		Conn c = byUid.get(u.uid);
		return c == null || c.closed ? null : c;
	}

	boolean live(User u) {
		return connOf(u) != null;
	}

	/** One game-socket connection: WELCOME with its salt, then one reply per command (241 + request id, AES JSON). */
	static class Conn {
		final StandinServer srv;
		final Socket s;
		final String salt = UUID.randomUUID().toString().substring(0, 16);
		volatile User user;
		volatile Table table;
		volatile boolean closed;

		Conn(StandinServer srv, Socket s) {
			this.srv = srv;
			this.s = s;
		}

		void run() {
			srv.conns.add(this);
			try {
				s.setTcpNoDelay(true);
				send(0, obj("notify", "WELCOME", "salt", salt), INITIAL_SALT);
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				while (!closed) {
					String[] f = readFrame(in);
					srv.command(this, f[0], f[1]);
				}
			} catch (IOException e) {
				// closed
			} finally {
				close();
			}
		}

		void send(int reqId, JSONObject o) {
			send(reqId, o, salt);
		}

		private void send(int reqId, JSONObject o, String key) {
			byte[] json = JSON.toJSONString(o, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
			byte[] f = frame(241, reqId, AES.encrypt(json, key));
			try {
				OutputStream out = s.getOutputStream();
				synchronized (this) {
					out.write(f);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void notify(String name, JSONObject o) {
			o.put("notify", name);
			send(0, o);
		}

		void game(Table t, int code, JSONObject o) {
			o.put("code", code);
			o.put("tid", "" + t.id);
			notify("GAME", o);
		}

		void setUser(User u) {
			user = u;
			srv.byUid.put(u.uid, this);
			srv.store.online.add(u.uid);
		}

		void close() {
			if (closed)
				return;
			closed = true;
			try {
				s.close();
			} catch (IOException e) {
				// closing
			}
			srv.conns.remove(this);
			User u = user;
			if (u != null && srv.byUid.remove(u.uid, this)) {
				srv.store.online.remove(u.uid);
				u.lost = System.currentTimeMillis();
			}
			Table t = table;
			if (t != null)
				t.wake();
		}
	}

	private static String dec(String s) {
		if (s == null || "null".equals(s))
			return null;
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** "NAME -kVALUE -kVALUE -x<id>": one-letter keys, pairs split on " -". */
	void command(Conn c, String sess, String line) {
		String[] parts = line.split(" -");
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 1; i < parts.length; i++)
			if (!parts[i].isEmpty())
				p.put(parts[i].substring(0, 1), parts[i].substring(1));
		int id = (int) Math.max(0, num(p.get("x")));
		User bySession = sess == null || sess.isEmpty() ? null : store.bySession(sess);
		if (bySession != null && c.user != bySession) {
			c.setUser(bySession);
			c.table = c.table != null ? c.table : tables.get(bySession.table); // reconnected: the table goes on
		}
		if (failOnce.remove(parts[0].trim())) {
			c.send(id, obj("result", 0, "data", "unavailable"));
			return;
		}
		JSONObject r;
		try {
			r = handle(c, parts[0].trim(), p, id);
		} catch (RuntimeException e) {
			r = obj("result", 0, "error", String.valueOf(e));
		}
		if (r != null)
			c.send(id, r);
	}

	private void moveTo(Conn c, Table n) {
		Table old = tables.get(c.user.table);
		if (old != null && old != n)
			old.standUp(c.user);
		c.table = n;
	}

	/** Computes the reply to one command; null when the reply was already sent (it must precede notifications). */
	private JSONObject handle(Conn c, String cmd, Map<String, String> p, int id) throws RuntimeException {
		switch (cmd) {
		case "PROTOCOL":
		case "GETTIME":
			return obj("result", 1, "time", System.currentTimeMillis());
		case "LOGIN":
			return login(c, p, id);
		case "LOGINFACEBOOK":
			return obj("result", 0, "errorMsg", obj("error", "Facebook sign-in is not available here"));
		case "SIGNUP": {
			String email = p.get("u"), pw = p.get("p"), name = dec(p.get("n"));
			if (email == null || !email.contains("@") || pw == null || pw.isEmpty())
				return obj("result", 0, "errorMsg", obj("error", "invalid"));
			User n = store.signup(email.trim(), pw, name == null || name.trim().isEmpty() ? email.substring(0, email.indexOf('@')) : name.trim());
			return n == null ? obj("result", 0, "errorMsg", obj("email", "This e-mail is registered already.")) : obj("result", 1, "uid", n.uid);
		}
		case "GETGIFTLIST":
			return obj("result", 1, "categorys", store.categories, "gifts", store.gifts);
		case "PAYPALLIST":
			return obj("result", 1, "data", store.offers);
		case "GETONLINE": {
			int bots = 0;
			for (Table t : tables.values())
				for (Table.P b : t.seats)
					bots += b != null && b.u.bot ? 1 : 0;
			return obj("result", 1, "count", store.online.size() + bots);
		}
		case "GGINAPP": // billing answers unpaid
			return obj("result", 0, "error", "In-app billing is not available on this server.");
		}
		User u = c.user;
		if (u == null)
			return obj("result", 0, "errorMsg", obj("error", "Not logged in."));
		Table t = c.table;
		switch (cmd) {
		case "GETTABLES": {
			JSONArray rows = new JSONArray();
			for (Table x : tables.values())
				if (x.sngType == 0 && String.valueOf(x.room).equals(p.get("r")))
					rows.add(x.row());
			return obj("result", 1, "room", p.get("r"), "data", rows);
		}
		case "GETTABLEINFO": {
			Table x = tables.get((int) num(p.get("t")));
			return x == null ? obj("result", 0, "style", 1, "id", num(p.get("t")), "max", 5, "vip", false)
					: obj("result", 1, "style", x.sngType == 0 ? 1 : 2, "id", x.id, "max", x.max, "vip", x.vip);
		}
		case "JOINTABLE": {
			Table x = tables.get((int) num(p.get("t")));
			if (x == null)
				return obj("result", 0, "errorMsg", obj("error", "00001"));
			if (x.vip && !u.vip())
				return obj("result", 0, "errorMsg", obj("error", "00033"));
			moveTo(c, x);
			return x.snapshot(u);
		}
		case "QUICK": { // a table with a free seat: one the player can buy into fully first, then the busiest
			long m = num(p.get("m"));
			Table best = null;
			boolean affordable = false;
			for (Table x : tables.values())
				if (x.sngType == 0 && x.max <= m && (!x.vip || u.vip()) && u.coins >= x.minBuy) {
					affordable = true;
					if (x.freeSeat() >= 0 && (best == null || Long.compare(u.coins >= x.maxBuy ? 1 : 0, u.coins >= best.maxBuy ? 1 : 0) * 100 + x.seated() - best.seated() > 0))
						best = x;
				}
			if (best == null)
				return obj("result", affordable ? 2 : 3);
			moveTo(c, best);
			best.join(c, id, best.freeSeat(), true);
			return null;
		}
		case "JOINSITANDGO": {
			JSONObject type = null;
			for (int i = 0; i < store.sngTypes.size(); i++)
				if (store.sngTypes.getJSONObject(i).getLongValue("type") == num(p.get("f")))
					type = store.sngTypes.getJSONObject(i);
			if (type == null)
				return obj("result", 2);
			int fee = type.getIntValue("fee");
			synchronized (store) {
				if (u.coins < fee)
					return obj("result", 3);
				u.coins -= fee;
			}
			int tid;
			synchronized (this) {
				tid = nextSng++;
			}
			Table x = new Table(this, tid, 0, 5, type.getIntValue("smallBlind"), 1500, 1500, 10000, false, type.getIntValue("type"), fee, 4);
			tables.put(tid, x);
			moveTo(c, x);
			x.join(c, id, x.freeSeat(), true);
			return null;
		}
		case "RECONNECT": {
			Table x = tables.get(u.table);
			if (x == null)
				return obj("result", 0, "seat", -1);
			c.table = x;
			return obj("result", 1, "seat", x.seatOf(u.uid));
		}
		case "JOIN":
			if (t == null)
				return obj("result", 0, "error", "Open a table first.");
			t.join(c, id, (int) num(p.get("s")), false);
			return null;
		case "BUYIN":
			if (t == null)
				return obj("result", 0);
			t.buyin(c, id, (int) num(p.get("c")));
			return null;
		case "STANDUP":
			if (t != null)
				t.standUp(u);
			return obj("result", 1);
		case "LEAVE": {
			Table x = t != null ? t : tables.get(u.table);
			if (x != null)
				x.standUp(u);
			c.table = null;
			return obj("result", 1);
		}
		case "FOLD":
		case "CHECK":
		case "CALL":
		case "BET":
		case "RAISE":
		case "ALLIN":
			c.send(id, obj("result", 1));
			if (t != null)
				t.action(u, ACTIONS.indexOf(cmd) + 1, (int) num(p.get("c")));
			return null;
		case "CHAT":
			c.send(id, obj("result", 1));
			if (t != null)
				t.chat(u, dec(p.get("c")));
			return null;
		case "BUYGIFT": {
			JSONObject g = store.gift((int) num(p.get("g")));
			User to = store.get(num(p.get("u")));
			if (g == null || to == null)
				return obj("result", 0);
			synchronized (store) {
				if (u.coins < g.getIntValue("price"))
					return obj("result", 3, "coin", u.coins);
				u.coins -= g.getIntValue("price");
				to.giftId = g.getIntValue("id");
			}
			c.send(id, obj("result", 1, "coin", u.coins));
			if (t != null)
				t.gift(u, to, g.getIntValue("id"));
			return null;
		}
		case "GETMYCOIN":
			return obj("result", 1, "coin", u.coins);
		case "GETUSERINFO": {
			User o = store.get(num(p.get("u")));
			if (o == null)
				return obj("result", 0);
			JSONObject r = store.userJson(o, u);
			r.put("result", 1);
			return r;
		}
		case "GETFRIENDS":
			synchronized (store) {
				return obj("result", 1, "data", store.rows(new ArrayList<Long>(u.friends), u));
			}
		case "SEARCHFRIENDS": { // pages of 20 matches, page "n" (1 when absent)
			String k = String.valueOf(dec(p.get("k"))).toLowerCase(Locale.ROOT);
			int n = (int) Math.max(1, num(p.get("n")));
			List<Long> ids = new ArrayList<Long>();
			synchronized (store) {
				for (User o : store.users.values())
					if (o != u && ids.size() < n * 20 && (o.name.toLowerCase(Locale.ROOT).contains(k) || o.email != null && o.email.toLowerCase(Locale.ROOT).contains(k)))
						ids.add(o.uid);
			}
			return obj("result", 1, "pageNo", n, "pageSize", 20, "data", store.rows(ids.subList(Math.min(ids.size(), (n - 1) * 20), ids.size()), u));
		}
		case "GETTOPRANK": {
			List<User> all = new ArrayList<User>();
			synchronized (store) {
				for (User o : store.users.values())
					if (!o.bot)
						all.add(o);
				all.sort((a, b) -> Long.compare(b.coins, a.coins));
			}
			List<Long> ids = new ArrayList<Long>();
			for (User o : all.subList(0, Math.min(20, all.size())))
				ids.add(o.uid);
			return obj("result", 1, "data", store.rows(ids, u));
		}
		case "NEWMESSAGECOUNT":
			return obj("result", 1, "count", store.unread(u.uid));
		case "LASTMESSAGE": {
			Msg m = store.last(u.uid);
			return obj("result", 1, "msg", m == null ? null : obj("id", m.id, "type", m.type, "content", m.content, "fromUser", m.from),
					"count", store.unread(u.uid));
		}
		case "READMESSAGE":
			store.read(u.uid, num(p.get("m")));
			return obj("result", 1, "count", store.unread(u.uid));
		case "REQUESTFRIEND":
		case "ACCEPTFRIEND":
		case "REMOVEFRIEND": {
			User o = store.get(num(p.get("f")));
			if (o == null || o == u)
				return obj("result", 0);
			if (cmd.equals("REMOVEFRIEND"))
				store.unfriend(u, o);
			else if (cmd.equals("ACCEPTFRIEND")) {
				store.befriend(u, o);
				store.send(o.uid, u.uid, 5, u.name + " accepted your friend request.");
			} else if (!u.friends.contains(o.uid))
				store.send(o.uid, u.uid, 3, u.name + " wants to be your friend.");
			Conn oc = byUid.get(o.uid);
			if (oc != null && !cmd.equals("REMOVEFRIEND"))
				oc.notify("NEWMSG", obj("unread", store.unread(o.uid)));
			return obj("result", 1);
		}
		case "MODIFYINFO": {
			String name = dec(p.get("n")), pw = p.get("p");
			synchronized (store) {
				if (!u.pwd.equals(p.get("o")))
					return obj("result", 2, "name", u.name);
				if (name != null && !name.trim().isEmpty())
					u.name = name.trim();
				if (pw != null && !pw.isEmpty() && !"null".equals(pw))
					u.pwd = pw;
				return obj("result", 1, "name", u.name);
			}
		}
		case "POSTGPS":
			try {
				u.location = String.format(Locale.ROOT, "%.3f, %.3f", Double.parseDouble(p.get("a")), Double.parseDouble(p.get("n")));
			} catch (RuntimeException e) {
				return obj("result", 0);
			}
			return obj("result", 1, "location", u.location);
		case "CLEARGPS":
			u.location = "";
			return obj("result", 1);
		case "CLEARGIFT":
			u.giftId = 0;
			return obj("result", 1);
		default: // ANTE and anything else: blinds are posted by the table itself
			return obj("result", 1);
		}
	}

	/** LOGIN by e-mail/password or by session; a new account's first logins bring a starter bonus (MESSAGE type 1). */
	private JSONObject login(Conn c, Map<String, String> p, int id) {
		String sess = p.get("s");
		User u = sess != null ? store.bySession(sess) : store.byEmail(String.valueOf(p.get("u")).trim());
		if (u == null || u.bot || sess == null && !u.pwd.equals(p.get("p")))
			return obj("result", 0, "errorMsg", obj("error", "Wrong e-mail or password."));
		if (sess == null) { // a new login ends a seat kept for a lost connection
			sess = store.newSession(u);
			u.lost = 0;
			Table t = tables.get(u.table);
			if (t != null)
				t.wake();
		}
		c.setUser(u);
		int starter = 0;
		synchronized (store) {
			if (u.starter > 0 && p.get("s") == null) {
				starter = 4 - u.starter--;
				u.coins += 1000;
			}
		}
		c.send(id, store.loginReply(u, sess, base()));
		if (starter > 0)
			c.notify("MESSAGE", obj("title", "Starter bonus", "text", "Starter bonus " + starter + " of 3: 1000 chips.", "type", 1, "chip", 1000));
		return null;
	}
}
