package com.syderio.pokerking;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import com.syderio.host.DecodingImagesMedia;
import com.syderio.host.Device;
import com.syderio.network.TXSocketManager;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.widget.HorizontalPager;
import com.syderio.pokerkingprovip.R;
import com.syderio.ui.GameUi;
import com.syderio.ui.PkGroup;
import com.syderio.ui.PkSprite;
import com.syderio.ui.Player;

import standin.StandinServer;

/**
 * Drives GameActivityOld as a person on an 854x480 landscape phone (PkResouceMng's LARGE tier) would: the
 * launcher's auto-login with stored credentials, the lobby, then the table. The test does the device's part for
 * the SurfaceView (surfaceCreated/surfaceChanged) and reads the table through GameUi's sprite tree.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w854dp-h480dp-land-mdpi", shadows = DecodingImagesMedia.class)
public abstract class GameOldTableTest {
	static StandinServer server;
	/** The server this test logs in to. */
	StandinServer srv = server;
	final Device d = new Device();
	GameActivityOld game;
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

	/** What leaving a table does (closeGame: LEAVE, the table's socket callbacks dropped), then the launcher's reset. */
	@After
	public void leave() {
		TXSocketManager.getInstance().userLeaveTable();
		TXSocketManager.getInstance().closeSystem();
		TableListTest.leave();
	}

	/** Stored credentials of a seeded account ("bob" is bob@example.com, bob123), then the launcher's auto-login. */
	MainMenuActivity login(String who) {
		System.setProperty("pokerking.config.url", srv.configUrl());
		HoldemServerApi.getInstance().setEmail(who + "@example.com");
		HoldemServerApi.getInstance().setPasswd(who + "123");
		d.start(PokerKingActivity.class);
		assertTrue("main menu", run(60000, () -> d.top() instanceof MainMenuActivity));
		return (MainMenuActivity) d.top();
	}

	/** Logs in, opens the table list (Tiny tab) and taps the row of the table. */
	GameActivityOld fromList(String who, int tableId) {
		return fromList(who, 0, tableId);
	}

	/** Logs in, opens the table list on this tab and taps the row of the table. */
	GameActivityOld fromList(String who, int tab, int tableId) {
		TableListTest.click(login(who), R.string.holdem_table);
		assertTrue("table list", d.waitForTop(60000, HoldemTableActivity.class));
		HoldemTableActivity list = (HoldemTableActivity) d.top();
		((ViewGroup) list.findViewById(R.id.TabWidget)).getChildAt(tab).performClick();
		ListView l = (ListView) ((ViewGroup) ((HorizontalPager) list.findViewById(R.id.TabHolder)).getChildAt(tab)).findViewById(R.id.holdem_tables);
		assertTrue(d.waitFor(20000, () -> row(l, tableId) >= 0));
		l.performItemClick(null, row(l, tableId), 0);
		return table();
	}

	private static int row(ListView l, int tableId) {
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			if (((com.alibaba.fastjson.JSONObject) l.getAdapter().getItem(i)).getIntValue("tableId") == tableId)
				return i;
		return -1;
	}

	/** Waits for the table screen, then gives it the surface as a device would once its layout is up. */
	GameActivityOld table() {
		assertTrue("table screen", d.waitForTop(30000, GameActivityOld.class));
		game = (GameActivityOld) d.top();
		ViewGroup cv = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		SurfaceView sv = null;
		for (int i = 0; i < cv.getChildCount(); i++)
			if (cv.getChildAt(i) instanceof SurfaceView)
				sv = (SurfaceView) cv.getChildAt(i);
		SurfaceView s = sv;
		d.waitFor(5000, () -> s.getWidth() > 0);
		for (SurfaceHolder.Callback cb : shadowOf(s).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(s.getHolder());
			cb.surfaceChanged(s.getHolder(), 0, s.getWidth(), s.getHeight());
			if (cb instanceof GameUi)
				ui = (GameUi) cb;
		}
		assertNotNull(ui);
		return game;
	}

	/** Waits as d.waitFor does, letting the clock run as on a device (the table's frames and animations are timed). */
	boolean run(long ms, BooleanSupplier condition) {
		return d.waitFor(ms, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			return condition.getAsBoolean();
		});
	}

	/** Taps the first free seat, then the buy-in slider's OK: seated with chips. Returns the seat. */
	int sit() {
		String select = game.getString(R.string.gametable_tips_pleaseselectaseat);
		assertTrue("seats drawn", run(20000, () -> free() != null && labels().contains(select)));
		Player p = free();
		tap(p);
		PkSprite slider = get(get(ui, "commandBar"), "sliderBar");
		assertTrue("buy-in slider", run(20000, () -> slider.isVisible));
		run(500, () -> false); // the bar slides in
		tap(get(slider, "mOk"));
		int seat = get(p, "seatId");
		assertTrue("chips", run(20000, () -> p.getProfileData() != null && p.getProfileData().chips > 0));
		return seat;
	}

	/** When the table asks this player to act: taps the bet bar's third button (check, call or all-in). */
	boolean act() {
		Object bar = get(ui, "commandBar");
		PkSprite bet = get(bar, "betCmd");
		if ((Boolean) get(bar, "isHidden") || !bet.isVisible)
			return false;
		tap(get(bet, "mUiBtn3"));
		return true;
	}

	Player free() {
		Player[] ps = get(ui, "players");
		for (Player p : ps == null ? new Player[0] : ps)
			if (p != null && !p.isExist())
				return p;
		return null;
	}

	/** The seated player with this name. */
	Player player(String name) {
		Player[] ps = get(ui, "players");
		for (Player p : ps == null ? new Player[0] : ps)
			if (p != null && p.isExist() && name.equals(p.getProfileData().userName))
				return p;
		return null;
	}

	/** Picks the item of the options menu at this order, as a finger on the menu would. */
	boolean menu(int order) {
		RoboMenu m = new RoboMenu(game);
		game.onCreateOptionsMenu(m);
		game.onPrepareOptionsMenu(m);
		if (!m.getItem(order).isEnabled())
			return false;
		game.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.getItem(order));
		d.step();
		return true;
	}

	/** The first view of exactly this class placed straight on the table screen (chat: ImageButton, back: Button). */
	<T extends View> T onScreen(Class<T> cls) {
		ViewGroup cv = get(game, "__svg");
		for (int i = 0; i < cv.getChildCount(); i++)
			if (cv.getChildAt(i).getClass() == cls)
				return cls.cast(cv.getChildAt(i));
		return null;
	}

	/** Waits for a dialog whose texts contain this text and returns its texts. */
	String dialog(String text) {
		assertTrue(text, d.waitFor(30000, () -> d.dialog() != null && Device.texts(d.dialog().getWindow().getDecorView()).contains(text)));
		return Device.texts(d.dialog().getWindow().getDecorView());
	}

	String screen() {
		return Device.texts(game.getWindow().getDecorView());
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
				// up
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		throw new IllegalArgumentException(name);
	}

	/** The visible sprites with this identity under a sprite (depth first). */
	static List<PkSprite> find(PkSprite root, String identity) {
		List<PkSprite> out = new ArrayList<PkSprite>();
		if (root instanceof PkGroup)
			for (int i = 0; i < ((PkGroup) root).numOfChildren(); i++) {
				PkSprite s = ((PkGroup) root).getChildAt(i);
				if (!s.isVisible)
					continue;
				if (identity.equals(s.getIdentity()))
					out.add(s);
				out.addAll(find(s, identity));
			}
		return out;
	}

	/** Texts of the visible labels on the table. */
	List<String> labels() {
		return labels(get(ui, "stage"));
	}

	static List<String> labels(PkSprite root) {
		List<String> out = new ArrayList<String>();
		if (root instanceof PkGroup)
			for (int i = 0; i < ((PkGroup) root).numOfChildren(); i++) {
				PkSprite s = ((PkGroup) root).getChildAt(i);
				if (!s.isVisible)
					continue;
				if (s instanceof com.syderio.ui.PkLabel && get(s, "text") != null)
					out.add(get(s, "text"));
				out.addAll(labels(s));
			}
		return out;
	}

	/** A finger on the table at the middle of the sprite. */
	void tap(PkSprite s) {
		float x = s.rect.x + s.rect.width / 2 + ui.getScreenHorizontalOffset(), y = s.rect.y + s.rect.height / 2;
		View v = get(ui, "surfaceView");
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		d.step();
	}

	/** Draws the table as the game loop does and writes it under target/screens/. */
	void draw(String name) {
		View v = get(ui, "surfaceView");
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		new java.io.File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/old-" + name + ".png")) {
			Method m = GameUi.class.getDeclaredMethod("onDraw", Canvas.class);
			m.setAccessible(true);
			m.invoke(ui, new Canvas(b));
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
