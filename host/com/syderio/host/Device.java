package com.syderio.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device's part of running the app under Robolectric: it runs the main looper, brings up each activity
 * the app starts, and shows what is on screen (the activity, a dialog's text, a PNG under target/screens/).
 */
public class Device {
	public final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
	/** Intents for other apps (web pages, mail): a device would leave the app for them. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private final File dir = new File("target/screens");
	private int shots;

	public Activity start(Class<? extends Activity> cls) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	@SuppressWarnings("unchecked")
	public Activity launch(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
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
	}

	private void idle() {
		try {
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

	public <T extends Activity> boolean waitForTop(long ms, final Class<T> cls) {
		return waitFor(ms, () -> cls.isInstance(top()));
	}

	/** The dialog shown last, while it is showing. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts of the visible TextViews (buttons included) under a view, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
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

	/** Writes a PNG of a view as drawn (native graphics) and returns its file. */
	public File shoot(View v, String name) throws IOException {
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File(dir, String.format("%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
