package com.syderio.pokerking;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import com.syderio.host.BackFinishes;
import com.syderio.host.DecodingImagesMedia;
import com.syderio.host.Device;
import com.syderio.network.TXSocketManager;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.ui.GameUi;
import com.syderio.ui.PkGroup;
import com.syderio.ui.PkLabel;
import com.syderio.ui.PkSprite;

import standin.StandinServer;

/**
 * Base of the tests that run the app against the stand-in server (one a class, its table pauses short) on a
 * 1280x800 landscape tablet: a person's hands on the device (start, log in, click by label, answer dialogs,
 * tap the table), and the app's static state reset as a new process has it before and after each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = { DecodingImagesMedia.class, BackFinishes.class })
public abstract class ServerTest {
	static StandinServer server;
	/** The stand-in the app is pointed at (the class's server unless a test starts its own). */
	StandinServer pointedAt = server;
	final Device device = new Device() {
		@Override
		public void step() {
			super.step();
			stepped();
		}
	};
	/** The table's drawing, once the table screen has its surface. */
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

	/** The app as a new process has it: no table's socket events, logged out, no version read or checked. */
	@Before
	@After
	public void resetTheApp() throws Exception {
		Device.allowExit();
		if (TXSocketManager.getInstance() != null)
			TXSocketManager.getInstance().closeSystem();
		HoldemServerApi.getInstance().logout(null, null);
		System.clearProperty("pokerking.config.url");
		server.pace = 0.05;
		server.conf.put("android_last", "1");
		server.conf.put("android_available", "1");
		HoldemServerApi.lastVersionCode = -1;
		HoldemServerApi.availableVersionCode = -1;
		setStatic(MainMenuActivity.class, "checkVersion", false);
		setStatic(HoldemSocketApi.class, "mloginAnotherDevice", false);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Called after each step of the device (the table tests note what the table shows). */
	void stepped() {
	}

	/** Starts the app from the launcher, with this login stored on the device as an earlier sign-in leaves it (none if null). */
	PokerKingActivity start(String email, String password) {
		System.setProperty("pokerking.config.url", pointedAt.configUrl());
		if (email != null) {
			HoldemServerApi.getInstance().setEmail(email);
			HoldemServerApi.getInstance().setPasswd(password);
		}
		return (PokerKingActivity) device.start(PokerKingActivity.class);
	}

	/** A seeded account's stored login, then the launcher's auto-login up to the main menu. */
	MainMenuActivity login(String email, String password) {
		start(email, password);
		until("main menu", 60000, () -> device.top() instanceof MainMenuActivity);
		return (MainMenuActivity) device.top();
	}

	void until(String what, long ms, BooleanSupplier condition) {
		assertTrue(what, device.waitFor(ms, condition));
	}

	boolean waitFor(BooleanSupplier condition) {
		return device.waitFor(15000, condition);
	}

	/** Runs posted work and lets a second pass on the looper's clock at once (a pager's slide, delayed posts). */
	void settle() {
		device.step();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		device.step();
	}

	/** Runs the main looper until the app starts an activity; the intent is taken, not brought up. */
	static Intent started() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null)
				return i;
		}
		return null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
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

	/** Clicks the button with this text and waits for the screen it opens. */
	<T extends Activity> T open(Activity from, int button, Class<T> cls) {
		click(from, button);
		until(cls.getSimpleName(), 20000, () -> cls.isInstance(device.top()));
		return cls.cast(device.top());
	}

	/** Waits for a dialog in front whose texts contain this text, and returns its texts. */
	String dialog(String text) {
		until(text, 30000, () -> device.dialog() != null && Device.texts(device.dialog()).contains(text));
		return Device.texts(device.dialog());
	}

	String dialog(int text, Object... args) {
		return dialog(RuntimeEnvironment.getApplication().getString(text, args));
	}

	/** The showing dialog (in front or under another) whose texts contain s, or null. */
	static Dialog showing(String s) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && Device.texts(d).contains(s))
				return d;
		return null;
	}

	/** Waits for the dialog showing s and clicks its button labelled label. */
	void press(String s, String label) {
		assertTrue("a dialog shows " + s, waitFor(() -> showing(s) != null));
		click(showing(s).getWindow().getDecorView(), label);
		device.step();
	}

	// ---- the table (its sprite fields are package-private in com.syderio.ui) ----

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

	/** Gives the table screen its surface as a device does once its layout is up; the drawing goes to ui. */
	void surface(Activity game) {
		ViewGroup cv = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		SurfaceView found = null;
		for (int i = 0; i < cv.getChildCount(); i++)
			if (cv.getChildAt(i) instanceof SurfaceView)
				found = (SurfaceView) cv.getChildAt(i);
		SurfaceView sv = found;
		until("layout", 5000, () -> sv.getWidth() > 0);
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
			cb.surfaceChanged(sv.getHolder(), 0, sv.getWidth(), sv.getHeight());
			ui = cb instanceof GameUi ? (GameUi) cb : ui;
		}
		assertNotNull(ui);
	}

	/** Chooses an item of the table's options menu (by its order, as the activity tells them apart). */
	boolean menu(Activity game, int order) {
		RoboMenu m = new RoboMenu(game);
		game.onCreateOptionsMenu(m);
		game.onPrepareOptionsMenu(m);
		if (!m.getItem(order).isEnabled())
			return false;
		game.onMenuItemSelected(0, m.getItem(order));
		device.step();
		return true;
	}

	PkSprite stage() {
		return get(ui, "stage");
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

	/** A finger on the table: down at the middle of the sprite, moved by dx, up. */
	void drag(PkSprite s, float dx) {
		float x = s.rect.x + s.rect.width / 2 + ui.getScreenHorizontalOffset(), y = s.rect.y + s.rect.height / 2;
		View v = get(ui, "surfaceView");
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dx != 0)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
		device.step();
	}

	void tap(PkSprite s) {
		drag(s, 0);
	}

	/** Draws the table as the game loop does (GameUi.onDraw) into a PNG under target/screens/. */
	void draw(String name) {
		View v = get(ui, "surfaceView");
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			Method m = GameUi.class.getDeclaredMethod("onDraw", Canvas.class);
			m.setAccessible(true);
			m.invoke(ui, new Canvas(b));
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
