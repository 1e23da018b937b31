package com.syderio.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device's part of running the app under Robolectric: it runs the main looper, brings up each activity
 * the app starts (pausing the one it covers, resuming the one a finished screen uncovers), and shows what is
 * on screen (the activity, a dialog's text, a PNG under target/screens/).
 */
public class Device {
	public final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
	/** Intents for other apps (web pages, mail): a device would leave the app for them. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private final File dir = new File("target/screens");
	private int shots;
	/** When the main looper's clock last caught up with the real time. */
	private long clockTime = System.currentTimeMillis();

	public Activity start(Class<? extends Activity> cls) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	@SuppressWarnings("unchecked")
	public Activity launch(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			Activity below = top();
			if (below != null && below.isResumed())
				controller(below).pause(); // the screen it covers pauses first
			controllers.add(c);
			return c.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper, bringing up started activities, until the condition holds or ms pass. */
	public boolean waitFor(long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			step();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Lets the main looper's clock catch up with the real time (a device's clock runs: timed frames, animations
	 * and delayed posts go on), runs it, brings up the started activities and ends the finished ones.
	 */
	public void step() {
		idle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null)
				launch(next);
			else
				outside.add(next);
			idle();
		}
		for (ActivityController<? extends Activity> c : controllers)
			if (c.get().isFinishing() && !c.get().isDestroyed())
				c.pause().stop().destroy(); // a finished screen is destroyed, as the system does
		Activity front = top();
		if (front != null && !front.isResumed())
			controller(front).resume(); // the screen that comes back to the front resumes
	}

	private void idle() {
		try {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, Math.min(now - clockTime, 200))));
			clockTime = now;
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			if (exited == null)
				throw e;
		}
	}

	/** The status the app passed to System.exit while blockExit() is on, else null. */
	public volatile Integer exited;

	/**
	 * A device ends the process on System.exit; here the call is stopped (it throws SecurityException, which
	 * step() drops) and its status kept in exited, so the test goes on. The test undoes it with allowExit().
	 */
	public void blockExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exited = status;
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
	}

	public static void allowExit() {
		System.setSecurityManager(null);
	}

	/** The activity in front: the last one started that is not finishing. */
	public Activity top() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity a = controllers.get(i).get();
			if (!a.isFinishing())
				return a;
		}
		return null;
	}

	private ActivityController<? extends Activity> controller(Activity a) {
		for (ActivityController<? extends Activity> c : controllers)
			if (c.get() == a)
				return c;
		throw new IllegalStateException(a + " was not started here");
	}

	public <T extends Activity> boolean waitForTop(long ms, final Class<T> cls) {
		return waitFor(ms, () -> cls.isInstance(top()));
	}

	/** The dialog in front: the last shown of those still showing (one may open over another). */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** The texts of the visible TextViews (buttons included) under a view, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	public static String texts(Dialog d) {
		return texts(d.getWindow().getDecorView());
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Writes a PNG of a window (an activity's or a dialog's) as drawn. */
	public File shoot(Window w, String name) throws IOException {
		return shoot(w.getDecorView(), name);
	}

	/**
	 * Writes a PNG of a view as drawn (native graphics) at the frame's time, as a device draws (a direct draw has
	 * time 0, so a running slide would show its start), and returns its file.
	 */
	public File shoot(View v, String name) throws IOException {
		dir.mkdirs();
		try {
			Field info = View.class.getDeclaredField("mAttachInfo"), time = info.getType().getDeclaredField("mDrawingTime");
			info.setAccessible(true);
			time.setAccessible(true);
			if (info.get(v) != null)
				time.setLong(info.get(v), SystemClock.uptimeMillis());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File(dir, String.format("%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
