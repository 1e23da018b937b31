// A stand-in for the game's server (loopback only): its in-memory store, seeded at start.
// Users, sessions, friends, messages, gifts, sit-and-go types and PayPal offers; replies are built from it.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class Store {
	static final long DAY = 86400000L;

	static class User {
		long uid;
		String email, pwd, name, location = "", bestHand = "None";
		long coins, vipUntil;
		int xp, played, won, bestPot, sngPlayed, sngWon, giftId, starter, bonusDay = -1;
		int bestKind = -1; // with bestScore: the best showdown hand so far (utils.Hand type, then score)
		double bestScore;
		boolean bot;
		volatile int table; // table id while seated, 0 when not
		volatile long lost; // when the last game connection was lost; the seat waits a while for a reconnect
		final Set<Long> friends = new LinkedHashSet<Long>();
		final List<JSONObject> notes = new ArrayList<JSONObject>(); // shown once, in the next login reply
		final List<String> invited = new ArrayList<String>(); // addresses sent to invite_friends.json

		/** Integer part = level, first decimal = progress to the next level (100 xp per level). */
		double level() {
			return (100 + xp / 100 * 100 + xp % 100 / 10 * 10 + 5) / 100.0;
		}

		boolean vip() {
			return vipUntil > System.currentTimeMillis();
		}
	}

	static class Msg {
		long id, to, from;
		int type; // 1 text, 3 friend request, 5 request accepted
		String content;
		boolean read;
	}

	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	final Map<String, Long> sessions = new HashMap<String, Long>();
	final List<Msg> msgs = new ArrayList<Msg>();
	final Set<Long> online = ConcurrentHashMap.newKeySet();
	final JSONArray categories = new JSONArray(), gifts = new JSONArray(), sngTypes = new JSONArray(), offers = new JSONArray();
	private long nextUid = 1100, nextBot = 2001, nextMsg = 1;
	private static final String[] BOT_NAMES = {"Ann", "Ben", "Cid", "Dot", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jon", "Kit", "Lou"};

	Store() {
		User a = user(1001, "alice@example.com", "alice123", "Alice", 25000, 340, false);
		a.played = 812; a.won = 203; a.bestPot = 18400; a.sngPlayed = 12; a.sngWon = 3; a.giftId = 3;
		a.location = "38.722, -9.139"; a.vipUntil = System.currentTimeMillis() + 30 * DAY;
		a.bestKind = 4; a.bestHand = "4|STRAIGHT|12H|11S|10D|9C|8S";
		User b = user(1002, "bob@example.com", "bob123", "Bob", 3000, 120, false);
		b.played = 150; b.won = 31; b.bestPot = 900;
		User c = user(1003, "carol@example.com", "carol123", "Carol", 150000, 980, false);
		c.played = 4020; c.won = 1100; c.bestPot = 96000; c.sngPlayed = 40; c.sngWon = 11;
		c.bestKind = 6; c.bestHand = "6|FULL_HOUSE|14S|14H|14D|9C|9S";
		User d = user(1004, "dave@example.com", "dave123", "Dave", 800, 20, false);
		int today = (int) (System.currentTimeMillis() / DAY); // two players who had today's bonus: their coins stay
		user(1005, "erin@example.com", "erin123", "Erin", 30, 0, false).bonusDay = today; // quick game: only full tables
		user(1006, "finn@example.com", "finn123", "Finn", 10, 0, false).bonusDay = today; // quick game: no table affordable
		befriend(a, b);
		befriend(a, c);
		befriend(b, c);
		send(a.uid, 0, 1, "Welcome to the tables, <b>Alice</b>!").read = true;
		send(a.uid, c.uid, 5, "Carol accepted your friend request.").read = true;
		send(a.uid, d.uid, 3, "Dave wants to be your friend.");
		send(b.uid, 0, 1, "Sit-and-go weekend: <b>double prizes</b> on every table.");
		User g = user(1007, "gina@example.com", "gina123", "Gina", 5000, 250, false); // unread: accepted, request, text
		send(g.uid, c.uid, 5, "Carol accepted your friend request.");
		send(g.uid, d.uid, 3, "Dave wants to be your friend.");
		send(g.uid, 0, 1, "Free-roll on <b>Friday</b> at 20:00!");
		g.notes.add(obj("title", "News", "text", "The VIP tables have new seats."));

		String[][] cats = {{"1", "Drinks"}, {"2", "Food"}, {"3", "Luxury"}, {"4", "Seasonal"}}; // Seasonal has no gifts now
		for (String[] ct : cats)
			categories.add(obj("id", Integer.parseInt(ct[0]), "name", ct[1]));
		Object[][] gs = {{"Coffee", 20, 1}, {"Beer", 50, 1}, {"Cocktail", 120, 1}, {"Pizza", 80, 2}, {"Cake", 150, 2},
				{"Rose", 300, 3}, {"Watch", 2000, 3}, {"Car", 50000, 3}};
		for (int i = 0; i < gs.length; i++)
			gifts.add(obj("id", i + 1, "name", gs[i][0], "price", gs[i][1], "classifyId", gs[i][2]));
		int[][] sng = {{1, 100, 10, 20}, {2, 500, 25, 50}, {3, 2000, 100, 200}};
		for (int[] s : sng) // five seats: first place takes 3 fees, second 1.5 fees
			sngTypes.add(obj("type", s[0], "fee", s[1], "smallBlind", s[2], "bigBlind", s[3], "prize", s[1] * 3));
		Object[][] of = {{"1.99", 2200, 200, null}, {"4.99", 6000, 1000, null}, {"19.99", 30000, 8000, null},
				{"9.99", 0, 0, "30dayvip"}, {"16.99", 0, 0, "60dayvip"}, {"39.99", 0, 0, "180dayvip"}};
		for (int i = 0; i < of.length; i++) {
			JSONObject o = obj("id", i + 1, "money", of[i][0], "coin", of[i][1], "bonus", of[i][2]);
			if (of[i][3] != null)
				o.put("code", of[i][3]);
			offers.add(o);
		}
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private User user(long uid, String email, String pwd, String name, long coins, int xp, boolean bot) {
		User u = new User();
		u.uid = uid; u.email = email; u.pwd = pwd; u.name = name; u.coins = coins; u.xp = xp; u.bot = bot;
		users.put(uid, u);
		return u;
	}

	synchronized User newBot() {
		int i = (int) (nextBot - 2001), n = BOT_NAMES.length;
		return user(nextBot++, null, null, "Bot " + BOT_NAMES[i % n] + (i < n ? "" : " " + (i / n + 1)), 500000, i * 37 % 900, true);
	}

	synchronized User get(long uid) {
		return users.get(uid);
	}

	synchronized User byEmail(String email) {
		for (User u : users.values())
			if (u.email != null && u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	synchronized User bySession(String sessid) {
		Long uid = sessid == null ? null : sessions.get(sessid);
		return uid == null ? null : users.get(uid);
	}

	synchronized String newSession(User u) {
		String s = UUID.randomUUID().toString().replace("-", "");
		sessions.put(s, u.uid);
		return s;
	}

	/** New account; null when the e-mail is taken. New players get 2000 coins and three starter bonuses. */
	synchronized User signup(String email, String pwd, String name) {
		if (byEmail(email) != null)
			return null;
		User u = user(nextUid++, email, pwd, name, 2000, 0, false);
		u.starter = 3;
		return u;
	}

	synchronized void befriend(User a, User b) {
		a.friends.add(b.uid);
		b.friends.add(a.uid);
	}

	synchronized void unfriend(User a, User b) {
		a.friends.remove(b.uid);
		b.friends.remove(a.uid);
	}

	synchronized Msg send(long to, long from, int type, String content) {
		Msg m = new Msg();
		m.id = nextMsg++; m.to = to; m.from = from; m.type = type; m.content = content;
		msgs.add(m);
		return m;
	}

	synchronized int unread(long uid) {
		int n = 0;
		for (Msg m : msgs)
			if (m.to == uid && !m.read)
				n++;
		return n;
	}

	/** The newest unread message, or null. */
	synchronized Msg last(long uid) {
		for (int i = msgs.size() - 1; i >= 0; i--)
			if (msgs.get(i).to == uid && !msgs.get(i).read)
				return msgs.get(i);
		return null;
	}

	synchronized void read(long uid, long id) {
		for (Msg m : msgs)
			if (m.to == uid && m.id == id)
				m.read = true;
	}

	/** Daily bonus: first login of a day credits 200 + 100 per level, announced in the login reply. */
	synchronized JSONObject loginReply(User u, String sessid, String base) {
		JSONArray messages = new JSONArray();
		int day = (int) (System.currentTimeMillis() / DAY);
		if (u.bonusDay != day) {
			u.bonusDay = day;
			int bonus = 200 + 100 * (int) u.level();
			u.coins += bonus;
			messages.add(obj("title", "Daily bonus", "text", "You received " + bonus + " chips for coming back today."));
		}
		messages.addAll(u.notes);
		u.notes.clear();
		return obj("result", 1, "uid", u.uid, "sessid", sessid, "screenName", u.name, "coin", u.coins, "level", u.level(),
				"vip", u.vip(), "giftid", u.giftId, "sv", 2000, "headImageServer", base + "/img/head/",
				"giftImageServer", base + "/img/gift/", "messages", messages, "sitNGoTypes", sngTypes);
	}

	/** One shape for profiles, friend rows, search rows and rank rows (each reader picks its fields). */
	synchronized JSONObject userJson(User u, User viewer) {
		boolean on = u.bot ? u.table != 0 : online.contains(u.uid);
		JSONObject o = obj("userId", u.uid, "uid", u.uid, "screenName", u.name, "name", u.name, "level", u.level(),
				"coin", u.coins, "played", u.played, "wined", u.won, "bestPotWin", u.bestPot, "location", u.location,
				"sitAGoRate", u.sngPlayed == 0 ? 0.0 : (double) u.sngWon / u.sngPlayed, "bestHand", u.bestHand,
				"friend", viewer != null && viewer.friends.contains(u.uid), "status", on ? 1 : 0);
		if (on && u.table != 0) {
			o.put("tid", "" + u.table);
			o.put("server", StandinServer.SERVER_ID);
		}
		if (u.vip())
			o.put("vip", (u.vipUntil - System.currentTimeMillis()) / DAY + 1);
		return o;
	}

	synchronized JSONArray rows(Iterable<Long> ids, User viewer) {
		JSONArray a = new JSONArray();
		for (Long id : ids)
			if (users.containsKey(id))
				a.add(userJson(users.get(id), viewer));
		return a;
	}

	synchronized JSONObject gift(int id) {
		for (int i = 0; i < gifts.size(); i++)
			if (gifts.getJSONObject(i).getIntValue("id") == id)
				return gifts.getJSONObject(i);
		return null;
	}
}
