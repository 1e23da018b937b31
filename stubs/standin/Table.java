// A stand-in for the game's server (loopback only): one plain hold'em table engine with bot players.
// Seats, buy-in, blinds (GAME 258/259), dealing, betting with menu types, streets, showdown, pots, sit-and-go.
package standin;

import static standin.Store.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syderio.utils.Hand;
import com.syderio.utils.PokerCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

import standin.Store.User;

class Table implements Runnable {
	static final int FOLD = 1, CHECK = 2, RAISE = 3, CALL = 4, BET = 5, ALLIN = 6;

	static class P {
		final User u;
		final int seat;
		int chips, bet, total; // stack, bet this street, put in this hand
		boolean inHand, folded, allIn, acted;
		PokerCard c1, c2;

		P(User u, int seat, int chips) {
			this.u = u; this.seat = seat; this.chips = chips;
		}
	}

	final StandinServer srv;
	final Store store;
	final int id, room, max, minBuy, maxBuy, speed, sngType, fee;
	final boolean vip;
	int sb, bb;
	final P[] seats;
	private final List<P> hand = new ArrayList<P>();
	private final List<PokerCard> board = new ArrayList<PokerCard>();
	private int pot, dealer = -1, sbSeat = -1, bbSeat = -1, actor = -1, currentBet, minRaise, hands;
	private P waiting;
	private int pendingCmd = -1, pendingChips;
	private volatile boolean closed, hadHuman;
	private final Random rnd = new Random();

	Table(StandinServer srv, int id, int room, int max, int sb, int minBuy, int maxBuy, int speed, boolean vip, int sngType, int fee, int bots) {
		this.srv = srv; this.store = srv.store; this.id = id; this.room = room; this.max = max; this.sb = sb; this.bb = 2 * sb;
		this.minBuy = minBuy; this.maxBuy = maxBuy; this.speed = speed; this.vip = vip; this.sngType = sngType; this.fee = fee;
		seats = new P[max];
		for (int i = 0; i < bots; i++) {
			User b = store.newBot();
			b.table = id;
			seats[i * max / bots] = new P(b, i * max / bots, sngType != 0 ? minBuy : (minBuy + maxBuy) / 2);
		}
		Thread t = new Thread(this, "standin-table-" + id);
		t.setDaemon(true);
		t.start();
	}

	static JSONObject card(PokerCard c) {
		return c == null ? obj("style", 0, "num", 0) : obj("style", c.getSuit(), "num", c.getCard());
	}

	static JSONArray cards(List<PokerCard> cs) {
		JSONArray a = new JSONArray();
		for (PokerCard c : cs)
			a.add(card(c));
		return a;
	}

	void broadcast(int code, JSONObject o) {
		for (StandinServer.Conn c : srv.watchers(this))
			c.game(this, code, o);
	}

	synchronized int seatOf(long uid) {
		for (P p : seats)
			if (p != null && p.u.uid == uid)
				return p.seat;
		return -1;
	}

	synchronized int seated() {
		int n = 0;
		for (P p : seats)
			n += p == null ? 0 : 1;
		return n;
	}

	synchronized int freeSeat() {
		List<Integer> free = new ArrayList<Integer>();
		for (int i = 0; i < max; i++)
			if (seats[i] == null)
				free.add(i);
		return free.isEmpty() ? -1 : free.get(rnd.nextInt(free.size()));
	}

	synchronized JSONObject row() {
		return obj("tableId", id, "seatMax", max, "seating", seated(), "speed", speed < 15000 ? "Fast" : "Normal",
				"smallBlind", sb, "bigBlind", bb, "minBuyin", minBuy, "maxBuyin", maxBuy);
	}

	/** The table as the client parses it after JOINTABLE, QUICK and JOINSITANDGO; "me" holds the viewer's own cards. */
	synchronized JSONObject snapshot(User viewer) {
		JSONArray users = new JSONArray();
		JSONObject me = null;
		for (P p : seats) {
			if (p == null)
				continue;
			boolean in = p.inHand && !p.folded;
			users.add(obj("name", p.u.name, "uid", p.u.uid, "device", 1, "level", p.u.level(), "coin", p.u.coins, "chip", p.chips,
					"bet", p.bet, "seat", p.seat, "gps", p.u.location, "status", !in ? 0 : actor == p.seat ? 2 : 1,
					"gift", p.u.giftId, "vip", p.u.vip()));
			if (in && p.u == viewer)
				me = obj("card1", card(p.c1), "card2", card(p.c2));
		}
		JSONObject o = obj("result", 1, "tid", "" + id, "users", users, "cards", cards(board), "tablechip", pot, "sb", sb,
				"bb", bb, "smaller", sbSeat, "bigger", bbSeat, "dealer", dealer, "maxplayer", max, "speed", speed,
				"style", sngType == 0 ? 1 : 2);
		if (me != null)
			o.put("me", me);
		return o;
	}

	/** JOIN (a seat) or QUICK (a snapshot with "myseat"): seats the user without chips, then asks for a buy-in (112). */
	synchronized void join(StandinServer.Conn c, int reqId, int seat, boolean quick) {
		User u = c.user;
		JSONObject r;
		if (seat < 0 || seat >= max || seats[seat] != null || seatOf(u.uid) >= 0)
			r = obj("result", 2, "seat", seat, "error", "This seat is taken.");
		else if (sngType == 0 && u.coins < minBuy)
			r = obj("result", 3, "seat", seat, "error", "Not enough coins for this table.");
		else {
			seats[seat] = new P(u, seat, sngType != 0 ? minBuy : 0);
			u.table = id;
			hadHuman = true;
			r = quick ? snapshot(u) : obj("result", 1);
			r.put("seat", seat);
			r.put("myseat", seat);
		}
		c.send(reqId, r);
		if (r.getIntValue("result") != 1)
			return;
		JSONObject sat = obj("name", u.name, "uid", u.uid, "device", 1, "level", u.level(), "coin", u.coins, "seat", seat,
				"gift", u.giftId, "gps", u.location, "vip", u.vip());
		for (StandinServer.Conn o : srv.watchers(this))
			if (o.user != u) // the sitter has its own seat from the reply
				o.game(this, 97, sat);
		if (sngType == 0)
			c.game(this, 112, obj("min", minBuy, "max", maxBuy, "coin", u.coins));
		notifyAll();
	}

	synchronized void buyin(StandinServer.Conn c, int reqId, int amount) {
		User u = c.user;
		int s = seatOf(u.uid);
		P p = s < 0 ? null : seats[s];
		if (p == null || u.coins < minBuy && p.chips == 0) {
			c.send(reqId, obj("result", p == null ? 0 : 3));
			return;
		}
		int a = p.chips == 0 && sngType == 0 && !(p.inHand && !p.folded) ? (int) Math.max(minBuy, Math.min(amount, Math.min(maxBuy, u.coins))) : 0;
		c.send(reqId, obj("result", 1, "seat", s, "chip", p.chips + a));
		if (a > 0) { // one buy-in while the stack is empty
			synchronized (store) {
				u.coins -= a;
			}
			p.chips = a;
			broadcast(114, obj("seat", s, "chip", a, "coin", u.coins, "uid", u.uid));
			notifyAll();
		}
	}

	/** Stand up, leave or a lost player: folds a live hand, returns the chips to the account (a sit-and-go forfeits them). */
	synchronized boolean standUp(User u) {
		int s = seatOf(u.uid);
		if (s < 0)
			return false;
		P p = seats[s];
		if (p.inHand && !p.folded) {
			p.folded = true;
			broadcast(104, obj("cmd", FOLD, "chip", p.bet, "seat", s, "uid", u.uid, "leftchip", p.chips));
		}
		seats[s] = null;
		u.table = 0;
		synchronized (store) {
			if (sngType == 0)
				u.coins += p.chips;
			else if (!u.bot && p.chips > 0)
				u.sngPlayed++;
		}
		p.chips = 0;
		broadcast(133, obj("seat", s, "uid", u.uid));
		notifyAll();
		return true;
	}

	synchronized void action(User u, int cmd, int chips) {
		if (waiting != null && waiting.u == u) {
			pendingCmd = cmd;
			pendingChips = chips;
			notifyAll();
		}
	}

	synchronized void chat(User u, String text) {
		broadcast(117, obj("uid", u.uid, "seat", seatOf(u.uid), "text", text, "name", u.name));
	}

	synchronized void gift(User from, User to, int giftId) {
		broadcast(150, obj("sender", from.uid, "sseat", seatOf(from.uid), "receiver", to.uid, "rseat", seatOf(to.uid), "gift", giftId));
	}

	synchronized void wake() {
		notifyAll();
	}

	synchronized void close() {
		closed = true;
		notifyAll();
	}

	public void run() {
		synchronized (this) {
			try {
				while (!closed) {
					if (!ready()) {
						wait(500);
						continue;
					}
					pause(1200);
					if (ready())
						try {
							playHand();
						} catch (RuntimeException e) { // report and go on with the next hand
							e.printStackTrace();
							afterHand();
						}
				}
			} catch (InterruptedException e) {
				// closed
			}
		}
		if (sngType != 0)
			srv.tables.remove(id);
	}

	/** A hand needs a connected human with chips and two players with chips; humans lost for 15 s are stood up first. */
	private boolean ready() {
		boolean human = false, anyHuman = false;
		int n = 0;
		for (P p : seats) {
			if (p == null || !p.u.bot && !srv.live(p.u) && System.currentTimeMillis() - p.u.lost > 15000 && standUp(p.u))
				continue;
			anyHuman |= !p.u.bot;
			if (p.chips > 0) {
				n++;
				human |= !p.u.bot;
			}
		}
		if (sngType != 0 && hadHuman && !anyHuman) // a sit-and-go ends with its player
			closed = true;
		return human && n >= 2;
	}

	/** Waits the given time (scaled by the server's pace) while letting other calls in. */
	private void pause(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + (long) (ms * srv.pace);
		for (long w; (w = end - System.currentTimeMillis()) > 0;) {
			if (closed)
				throw new InterruptedException();
			wait(w);
		}
		if (closed)
			throw new InterruptedException();
	}

	private P at(int seat) {
		for (P p : hand)
			if (p.seat == seat)
				return p;
		return null;
	}

	private int next(int seat) {
		for (int i = 1; i <= max; i++) {
			P p = at((seat + i + max) % max);
			if (p != null)
				return p.seat;
		}
		return -1;
	}

	private int alive() {
		int n = 0;
		for (P p : hand)
			n += p.folded ? 0 : 1;
		return n;
	}

	private void pay(P p, int n) {
		p.chips -= n;
		p.bet += n;
		p.total += n;
		p.allIn = p.chips == 0;
	}

	private void collect() {
		for (P p : hand) {
			pot += p.bet;
			p.bet = 0;
		}
	}

	private void playHand() throws InterruptedException {
		hands++;
		if (sngType != 0 && hands % 5 == 0) { // sit-and-go blinds double every five hands
			sb *= 2;
			bb *= 2;
		}
		hand.clear();
		board.clear();
		pot = 0;
		for (P p : seats)
			if (p != null && p.chips > 0) {
				p.inHand = true;
				p.folded = p.allIn = false;
				p.bet = p.total = 0;
				hand.add(p);
			}
		dealer = next(dealer);
		sbSeat = hand.size() == 2 ? dealer : next(dealer);
		bbSeat = next(sbSeat);
		P small = at(sbSeat), big = at(bbSeat);
		JSONArray ids = new JSONArray();
		for (P p : hand)
			ids.add(p.seat);
		broadcast(258, obj("seat", sbSeat, "uid", small.u.uid, "time", speed / 1000, "timestamp",
				(int) (System.currentTimeMillis() / 1000), "players", ids, "dealer", dealer));
		pause(500);
		for (P p : new P[] {small, big})
			if (!p.folded) {
				pay(p, Math.min(p == small ? sb : bb, p.chips));
				broadcast(259, obj("seat", p.seat, "uid", p.u.uid, "chip", p.bet, "type", p == small ? 1 : 2));
			}
		currentBet = Math.max(small.bet, big.bet);
		minRaise = bb;
		List<PokerCard> deck = new ArrayList<PokerCard>();
		for (int s = 1; s <= 4; s++)
			for (int r = 2; r <= 14; r++)
				deck.add(new PokerCard(r, s));
		Collections.shuffle(deck, rnd);
		for (P p : hand) {
			p.c1 = deck.remove(0);
			p.c2 = deck.remove(0);
		}
		for (StandinServer.Conn c : srv.watchers(this)) { // each player sees only their own hole cards
			P mine = null;
			for (P p : hand)
				if (p.u == c.user && !p.folded)
					mine = p;
			c.game(this, 100, obj("card1", card(mine == null ? null : mine.c1), "card2", card(mine == null ? null : mine.c2),
					"bb", bb, "sb", sb, "dealer", dealer, "bigger", bbSeat, "smaller", sbSeat, "players", ids));
		}
		pause(1000);
		for (int street = 0; street < 4 && alive() > 1; street++) {
			if (street > 0) {
				collect();
				List<PokerCard> dealt = new ArrayList<PokerCard>(deck.subList(0, street == 1 ? 3 : 1));
				deck.removeAll(dealt);
				board.addAll(dealt);
				broadcast(102, obj("type", street, "cards", cards(dealt), "tablechip", pot));
				pause(800);
			}
			betting(street);
		}
		collect();
		award();
		afterHand();
	}

	private void betting(int street) throws InterruptedException {
		if (street > 0) {
			currentBet = 0;
			minRaise = bb;
		}
		for (P p : hand)
			p.acted = false;
		int from = street == 0 ? bbSeat : dealer;
		while (alive() > 1) {
			List<P> can = new ArrayList<P>();
			for (P p : hand)
				if (!p.folded && !p.allIn)
					can.add(p);
			if (can.isEmpty() || can.size() == 1 && can.get(0).bet >= currentBet)
				return;
			P p = null;
			for (int i = 1; i <= max && p == null; i++) {
				P q = at((from + i) % max);
				if (q != null && can.contains(q) && (!q.acted || q.bet < currentBet))
					p = q;
			}
			if (p == null)
				return;
			act(p);
			from = p.seat;
		}
	}

	/** GAME 103 with the menu type and slider bounds (bet-to amounts), then the bot's or the player's answer. */
	private void act(P p) throws InterruptedException {
		int toCall = currentBet - p.bet, all = p.bet + p.chips, fullRaise = currentBet + minRaise;
		boolean others = false;
		for (P q : hand)
			others |= q != p && !q.folded && !q.allIn;
		int menu;
		if (toCall <= 0)
			menu = all < fullRaise ? 6 : currentBet == 0 ? 4 : 5;
		else if (p.chips <= toCall)
			menu = 3;
		else if (!others)
			menu = 7;
		else
			menu = all < fullRaise ? 2 : 1;
		actor = p.seat;
		int bets = 0;
		for (P q : hand)
			bets += q.bet;
		broadcast(103, obj("seat", p.seat, "uid", p.u.uid, "totalbet", pot + bets, "chip", p.chips, "cmd", menu,
				"min", Math.min(fullRaise, all), "max", all));
		int cmd, chips = 0;
		if (p.u.bot) { // the bot checks or calls
			pause(900);
			cmd = toCall > 0 ? CALL : CHECK;
		} else {
			waiting = p;
			pendingCmd = -1;
			long end = System.currentTimeMillis() + speed + 2000;
			for (long w; pendingCmd < 0 && !p.folded && srv.live(p.u) && (w = end - System.currentTimeMillis()) > 0;) {
				if (closed)
					throw new InterruptedException();
				wait(w);
			}
			waiting = null;
			cmd = pendingCmd >= 0 ? pendingCmd : toCall > 0 ? FOLD : CHECK;
			chips = pendingChips;
		}
		actor = -1;
		if (!p.folded)
			apply(p, cmd, chips);
	}

	private void apply(P p, int cmd, int chips) {
		int toCall = currentBet - p.bet, all = p.bet + p.chips, before = currentBet;
		if (cmd == CHECK && toCall > 0)
			cmd = FOLD;
		if (cmd == ALLIN)
			chips = all;
		if ((cmd == BET || cmd == RAISE || cmd == ALLIN) && Math.min(chips, all) <= currentBet || cmd == CALL)
			cmd = toCall <= 0 ? CHECK : CALL;
		if (cmd == FOLD)
			p.folded = true;
		else if (cmd == CALL)
			pay(p, Math.min(toCall, p.chips));
		else if (cmd != CHECK) {
			int to = Math.min(Math.max(chips, currentBet + minRaise), all);
			minRaise = Math.max(minRaise, to - currentBet);
			currentBet = to;
			pay(p, to - p.bet);
			for (P q : hand)
				if (q != p)
					q.acted = false;
			cmd = before == 0 ? BET : RAISE;
		}
		p.acted = true;
		if (p.allIn && cmd != FOLD)
			cmd = ALLIN;
		broadcast(104, obj("cmd", cmd, "chip", p.bet, "seat", p.seat, "uid", p.u.uid, "leftchip", p.chips));
	}

	/** Pots by contribution level (side pots), each to the best utils.Hand among those still in; GAME 105; stats. */
	private void award() throws InterruptedException {
		List<P> live = new ArrayList<P>();
		for (P p : hand)
			if (!p.folded)
				live.add(p);
		if (live.isEmpty())
			return;
		Map<P, Integer> win = new LinkedHashMap<P, Integer>();
		Map<P, Hand> hs = new LinkedHashMap<P, Hand>();
		boolean show = live.size() > 1;
		if (!show)
			win.put(live.get(0), pot);
		else {
			TreeSet<Integer> levels = new TreeSet<Integer>();
			for (P p : live) {
				Hand h = new Hand();
				h.setHandCards(seven(p));
				h.compute();
				hs.put(p, h);
				levels.add(p.total);
			}
			int prev = 0;
			for (int lv : levels) {
				int amount = 0;
				for (P p : hand)
					amount += (lv == levels.last() ? p.total : Math.min(p.total, lv)) - Math.min(p.total, prev);
				List<P> best = new ArrayList<P>();
				double top = -1;
				for (P p : live)
					if (p.total >= lv) {
						double sc = hs.get(p).getScore();
						if (sc > top)
							best.clear();
						if (sc >= top) {
							top = sc;
							best.add(p);
						}
					}
				for (int i = 0; i < best.size(); i++)
					win.put(best.get(i), (win.containsKey(best.get(i)) ? win.get(best.get(i)) : 0) + amount / best.size() + (i < amount % best.size() ? 1 : 0));
				prev = lv;
			}
		}
		JSONArray players = new JSONArray();
		int winners = 0;
		synchronized (store) {
			for (P p : hand) {
				p.u.played++;
				p.u.xp += 5;
			}
			for (P p : show ? live : win.keySet()) {
				int w = win.containsKey(p) ? win.get(p) : 0;
				p.chips += w;
				if (w > 0) {
					winners++;
					p.u.won++;
					p.u.xp += 10;
					p.u.bestPot = Math.max(p.u.bestPot, w);
				}
				JSONObject o = obj("seat", p.seat, "win", w, "leftchip", p.chips, "level", p.u.level());
				if (show) {
					Hand h = hs.get(p);
					List<PokerCard> seven = seven(p), five = best5(h, seven);
					int select = 0, kind = h.getType().ordinal();
					for (int i = 0; i < 7; i++)
						select |= five.contains(seven.get(i)) ? 1 << i : 0;
					o.put("kind", kind);
					o.put("card1", card(p.c1));
					o.put("card2", card(p.c2));
					o.put("select", select);
					if (kind > p.u.bestKind || kind == p.u.bestKind && h.getScore() > p.u.bestScore) {
						p.u.bestKind = kind;
						p.u.bestScore = h.getScore();
						StringBuilder sb = new StringBuilder(kind + "|" + h.getType());
						for (PokerCard c : five)
							sb.append('|').append(c.toCode());
						p.u.bestHand = sb.toString();
					}
				}
				players.add(o);
			}
		}
		broadcast(105, obj("show", show, "total", pot, "players", players));
		pause(1500 + 4000 * Math.max(1, winners)); // the client shows each winner for about 4 s
	}

	private List<PokerCard> seven(P p) {
		List<PokerCard> cs = new ArrayList<PokerCard>();
		cs.add(p.c1);
		cs.add(p.c2);
		cs.addAll(board);
		return cs;
	}

	/** The five cards shown as the hand: the made part first, then Hand's prior cards, then the highest others. */
	private static List<PokerCard> best5(Hand h, List<PokerCard> seven) {
		List<PokerCard> five = new ArrayList<PokerCard>(), rest = new ArrayList<PokerCard>();
		if (h.getMaxCards() != null)
			rest.addAll(h.getMaxCards());
		List<PokerCard> prior = new ArrayList<PokerCard>(h.getPriorCards()), others = new ArrayList<PokerCard>(seven);
		Comparator<PokerCard> high = Collections.reverseOrder();
		Collections.sort(prior, high);
		Collections.sort(others, high);
		rest.addAll(prior);
		rest.addAll(others);
		for (PokerCard c : rest)
			if (five.size() < 5 && !five.contains(c))
				five.add(c);
		return five;
	}

	/** Busted bots buy in again, busted players are asked for a buy-in; a sit-and-go ranks whoever is out (GAME 152). */
	private void afterHand() {
		board.clear();
		pot = 0;
		List<P> out = new ArrayList<P>();
		int left = 0;
		for (P p : hand) {
			p.inHand = false;
			if (p.chips == 0 && seats[p.seat] == p)
				out.add(p);
		}
		for (P p : seats)
			left += p != null && p.chips > 0 ? 1 : 0;
		for (P p : out) {
			int better = 0; // busted together: the bigger stack lost ranks higher, equal stacks share a rank
			for (P q : out)
				better += q.total > p.total ? 1 : 0;
			if (sngType != 0)
				sngOut(p, left + 1 + better);
			else if (p.u.bot) {
				int a = (minBuy + maxBuy) / 2;
				synchronized (store) {
					if (p.u.coins < a)
						p.u.coins = 500000;
					p.u.coins -= a;
				}
				p.chips = a;
				broadcast(114, obj("seat", p.seat, "chip", a, "coin", p.u.coins, "uid", p.u.uid));
			} else {
				StandinServer.Conn c = srv.connOf(p.u);
				if (c != null && c.table == this)
					c.game(this, 112, obj("min", minBuy, "max", maxBuy, "coin", p.u.coins));
			}
		}
		if (sngType != 0 && left == 1)
			for (P p : seats)
				if (p != null)
					sngOut(p, 1);
	}

	/** First place takes three fees, second one and a half. */
	private void sngOut(P p, int rank) {
		int prize = rank == 1 ? fee * 3 : rank == 2 ? fee * 3 / 2 : 0;
		if (!p.u.bot) {
			synchronized (store) {
				p.u.coins += prize;
				p.u.sngPlayed++;
				p.u.sngWon += rank == 1 ? 1 : 0;
			}
			StandinServer.Conn c = srv.connOf(p.u);
			if (c != null)
				c.game(this, 152, obj("result", 1, "rank", rank, "prize", prize));
		}
		p.chips = 0;
		standUp(p.u);
	}
}
