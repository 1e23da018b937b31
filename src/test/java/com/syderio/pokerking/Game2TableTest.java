package com.syderio.pokerking;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;
import com.syderio.host.DecodingImagesMedia;
import com.syderio.host.Device;
import com.syderio.network.TXSocketManager;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerking.widget.HorizontalPager;
import com.syderio.pokerkingprovip.R;
import com.syderio.ui.Card;
import com.syderio.ui.CommandBar;
import com.syderio.ui.GameUi;
import com.syderio.ui.LabelButton;
import com.syderio.ui.PkGroup;
import com.syderio.ui.PkLabel;
import com.syderio.ui.PkSprite;
import com.syderio.ui.Player;
import com.syderio.ui.animations.Animation;
import com.syderio.utils.PokerCard;

import standin.StandinServer;

/**
 * Base of the table tests (issue 13): drives Game2Activity as a person with a 1280x800 landscape tablet
 * (XX_LARGE, so Utils.getGameClass() opens Game2Activity): the launcher's auto-login with stored
 * credentials, the lobby, then the table, against the stand-in server and its bots. The test does the
 * device's part: the main looper's clock runs with real time, and the SurfaceView's holder callbacks are
 * called once the layout is up. The table is read through GameUi's sprite tree and drawn with onDraw.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = { DecodingImagesMedia.class, Game2TableTest.BackFinishes.class })
public abstract class Game2TableTest {
	/**
	 * Back as on a device: Activity.onBackPressed ends in the activity's own finish() (Robolectric's shadow
	 * only marks the activity finished, skipping an override such as the table's "leave table?").
	 */
	@Implements(Activity.class)
	public static class BackFinishes extends ShadowActivity {
		@Implementation
		protected void onBackPressed() {
			realActivity.finish();
		}
	}

	static StandinServer server;
	/** Every label seen on the table so far, and as "seat:label" on each seat (taken at each step, so short-lived ones count). */
	final Set<String> seen = new HashSet<String>();
	/** A device whose clock runs (each step lets the main looper's clock catch up with the real time) and that destroys finished screens. */
	final Device d = new Device() {
		private long last = System.currentTimeMillis();

		@Override
		public void step() {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, Math.min(now - last, 200))));
			last = now;
			super.step();
			for (ActivityController<? extends Activity> c : controllers)
				if (c.get().isFinishing() && !c.get().isDestroyed())
					c.pause().stop().destroy(); // a finished screen is destroyed, as the system does
			ui = game != null && game.isDestroyed() ? null : ui;
			Player[] ps = ui == null ? null : get(ui, "players");
			for (int i = 0; ps != null && i < ps.length; i++)
				for (String l : labels(ps[i]))
					seen.add(i + ":" + l);
			if (ps != null)
				seen.addAll(labels(stage()));
		}
	};
	/** The stand-in the app is pointed at (the class's server unless a test starts its own). */
	StandinServer at = server;
	Game2Activity game;
	GameUi ui;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandinServer.start(0, 0, 0);
		server.pace = 0.05;
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Leaves as the table's exit and the launcher do: the table, its callbacks, then the session and the socket. */
	@After
	public void leave() {
		server.pace = 0.05;
		if (game != null && !game.isFinishing()) {
			TXSocketManager.getInstance().userLeaveTable();
			d.waitFor(300, () -> false);
		}
		TXSocketManager.getInstance().closeSystem();
		HoldemSocketApi.getInst().clearSession();
		HoldemSocketApi.getInst().getGameSocket().disconnect();
		System.clearProperty("pokerking.config.url");
	}

	void until(String what, long ms, BooleanSupplier cond) {
		assertTrue(what, d.waitFor(ms, cond));
	}

	/** Stored credentials of a seeded account, then the launcher's auto-login up to the main menu. */
	MainMenuActivity login(String email, String pwd) {
		System.setProperty("pokerking.config.url", at.configUrl());
		HoldemServerApi.getInstance().setEmail(email);
		HoldemServerApi.getInstance().setPasswd(pwd);
		d.start(PokerKingActivity.class);
		until("main menu", 30000, () -> d.top() instanceof MainMenuActivity);
		for (int i = 0; i < 5 && d.waitFor(1000, () -> front() != null); i++)
			front().cancel(); // the day's bonus and the rating prompt: the player closes them
		return (MainMenuActivity) d.top();
	}

	/** Logs in, opens the table list on a tab and taps a row: the table screen comes up with its surface. */
	Game2Activity fromList(String email, String pwd, int tab, int row) {
		login(email, pwd);
		return list(tab, row);
	}

	/** From the main menu: Tables, a tab and a row. */
	Game2Activity list(int tab, int row) {
		click(d.top(), R.string.holdem_table);
		until("table list", 20000, () -> d.top() instanceof HoldemTableActivity);
		HorizontalPager pager = (HorizontalPager) d.top().findViewById(R.id.TabHolder);
		((ViewGroup) d.top().findViewById(R.id.TabWidget)).getChildAt(tab).performClick();
		ListView l = (ListView) ((ViewGroup) pager.getChildAt(tab)).findViewById(R.id.holdem_tables);
		until("rows", 10000, () -> l.getAdapter() != null && l.getAdapter().getCount() > row);
		l.performItemClick(null, row, 0);
		return table();
	}

	/** Waits for the table screen, then gives it the surface as a device does once its layout is up. */
	Game2Activity table() {
		until("table screen", 20000, () -> d.top() instanceof Game2Activity);
		game = (Game2Activity) d.top();
		ViewGroup cv = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		SurfaceView sv = (SurfaceView) cv.getChildAt(0);
		until("layout", 5000, () -> sv.getWidth() > 0);
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
			cb.surfaceChanged(sv.getHolder(), 0, sv.getWidth(), sv.getHeight());
			ui = cb instanceof GameUi ? (GameUi) cb : ui;
		}
		assertNotNull(ui);
		return game;
	}

	/** Waits for the table to be drawn from the server's snapshot. */
	Player[] seats() {
		until("table drawn", 15000, () -> get(ui, "players") != null);
		return get(ui, "players");
	}

	CommandBar bar() {
		return get(ui, "commandBar");
	}

	/** The command bar is up and still (its slide of 200 ms is over). */
	boolean barUp() {
		return !bar().isHidden() && !((Animation) get(bar(), "moveAnimation")).isRunning();
	}

	int freeSeat() {
		Player[] ps = seats();
		for (int i = 0; i < ps.length; i++)
			if (!ps[i].isExist())
				return i;
		throw new AssertionError("no free seat");
	}

	/** Taps a free seat, drags the buy-in slider by dx and presses OK; returns the own seat once its chips show. */
	Player sit(int seat, float dx) {
		Player p = seats()[seat];
		tap(p);
		until("buy-in slider", 10000, () -> bar().isShowBuyin() && barUp());
		PkSprite slider = get(get(bar(), "sliderBar"), "slider");
		if (dx != 0)
			drag(get(slider, "btn"), dx);
		tap(get(get(bar(), "sliderBar"), "mOk"));
		until("chips", 10000, () -> p.getProfileData() != null && p.getProfileData().chips > 0);
		return p;
	}

	/** The command bar's buttons for the own turn, by label. */
	LabelButton button(String label) {
		for (LabelButton b : find(get(bar(), "betCmd"), LabelButton.class))
			if (labels(b).contains(label))
				return b;
		throw new AssertionError(label + " not in " + labels(get(bar(), "betCmd")));
	}

	/** Waits for the own turn with the command bar up, and returns its buttons' labels. */
	List<String> myTurn() {
		until("my turn", 20000, () -> bar().isRequestCMD() && barUp());
		List<String> out = new ArrayList<String>();
		for (LabelButton b : find(get(bar(), "betCmd"), LabelButton.class))
			out.addAll(labels(b));
		return out;
	}

	/** Presses Raise or Bet, slides the amount by dx and confirms it. */
	void amount(String button, float dx) {
		tap(button(button));
		PkSprite slider = get(get(bar(), "betCmd"), "sliderBar");
		until("slider", 3000, () -> slider.isVisible && barUp());
		drag(get(get(slider, "slider"), "btn"), dx);
		tap(get(slider, "mOk"));
	}

	/** The faces of the visible cards under a sprite, e.g. "14S". */
	static List<String> cards(PkSprite root) {
		List<String> out = new ArrayList<String>();
		for (Card c : find(root, Card.class))
			if (c.getCardId() != PokerCard.NULL)
				out.add(c.getCardId().toCode());
		return out;
	}

	/** The stand-in sends a GAME notification of the table on screen to the player, as its table would. */
	void push(String email, int code, Object... kv) {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("tid", get(TXSocketManager.getInstance(), "tableId"));
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		assertTrue(at.push(email, "GAME", o));
	}

	/** Chooses an item of the table's options menu (by its order, as the activity tells them apart). */
	boolean menu(int order) {
		Menu m = new RoboMenu(game);
		game.onCreateOptionsMenu(m);
		game.onPrepareOptionsMenu(m);
		if (!m.getItem(order).isEnabled())
			return false;
		game.onMenuItemSelected(0, m.getItem(order));
		d.step();
		return true;
	}

	/** Clicks the button with this text under the view (an activity's or a dialog's window). */
	static void click(View root, CharSequence text) {
		Button b = button(root, text.toString());
		assertNotNull(text + " in " + Device.texts(root), b);
		b.performClick();
	}

	static void click(Activity a, int text) {
		click(a.getWindow().getDecorView(), a.getString(text));
	}

	static Button button(View v, String text) {
		if (v instanceof Button && v.isShown() && text.contentEquals(((Button) v).getText()))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	/** The dialog in front: the last shown of those still showing (one may open over another). */
	static Dialog front() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** The text of the dialog in front, once one shows. */
	String dialog() {
		until("a dialog", 15000, () -> front() != null);
		return Device.texts(front().getWindow().getDecorView());
	}

	void answer(String button) {
		click(front().getWindow().getDecorView(), button);
		d.step();
	}

	// ---- the sprite tree (its fields are package-private in com.syderio.ui) ----

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		throw new IllegalArgumentException(name);
	}

	/** The visible sprites of a type under a sprite, in drawing order. */
	static <T extends PkSprite> List<T> find(PkSprite root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (root instanceof PkGroup && root.isVisible)
			for (int i = 0; i < ((PkGroup) root).numOfChildren(); i++) {
				PkSprite s = ((PkGroup) root).getChildAt(i);
				if (s.isVisible && type.isInstance(s))
					out.add(type.cast(s));
				out.addAll(find(s, type));
			}
		return out;
	}

	/** Texts of the visible labels under a sprite. */
	static List<String> labels(PkSprite root) {
		List<String> out = new ArrayList<String>();
		for (PkLabel l : find(root, PkLabel.class))
			if (get(l, "text") != null)
				out.add(get(l, "text"));
		return out;
	}

	PkSprite stage() {
		return get(ui, "stage");
	}

	/** A finger on the table: down at the middle of the sprite, moved by dx, up. */
	void drag(PkSprite s, float dx) {
		float x = s.rect.x + s.rect.width / 2 + ui.getScreenHorizontalOffset(), y = s.rect.y + s.rect.height / 2;
		View v = get(ui, "surfaceView");
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dx != 0)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
		d.step();
	}

	void tap(PkSprite s) {
		drag(s, 0);
	}

	/** Draws the table as the game loop does (GameUi.onDraw) into a PNG under target/screens/. */
	void draw(String name) throws Exception {
		View v = get(ui, "surfaceView");
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Method m = GameUi.class.getDeclaredMethod("onDraw", Canvas.class);
		m.setAccessible(true);
		m.invoke(ui, new Canvas(b));
		File f = new File("target/screens/game2-" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
