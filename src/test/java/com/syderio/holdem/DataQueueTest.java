package com.syderio.holdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syderio.pokerengin.HoldemApplication;
import com.syderio.ui.event.DataObject;
import com.syderio.ui.event.DataObject.DataTypes;
import com.syderio.ui.event.IDataListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The application's data-object queue between the socket thread and the table screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.syderio.pokerengin.HoldemApplication.class)
public class DataQueueTest {

	private static class Sink implements IDataListener {
		final List<DataObject> got = new ArrayList<DataObject>();

		@Override
		public boolean dataObjectReceiver(DataObject d) {
			got.add(d);
			return true;
		}
	}

	private HoldemApplication app;

	@Before
	public void emptyQueue() {
		app = HoldemApplication.getInst();
		app.setActivateProtocolData(false, null);
		app.setActivateProtocolData(true, null);
	}

	private static List<DataObject> await(Sink sink, int count) throws InterruptedException {
		for (int i = 0; i < 200 && sink.got.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
		return sink.got;
	}

	private static DataObject[] objects(int n) {
		DataObject[] d = new DataObject[n];
		for (int i = 0; i < n; i++)
			d[i] = new DataObject(DataTypes.UPDATE_GAME_VIEW);
		return d;
	}

	@Test
	public void keepsTheLatest100UntilSomeoneSubscribes() throws Exception {
		DataObject[] d = objects(105);
		app.listenerDataObjectReciver(d);
		shadowOf(Looper.getMainLooper()).idle();
		Sink sink = new Sink();
		app.subscribeListener(sink);
		List<DataObject> got = await(sink, 100);
		assertEquals(100, got.size());
		assertSame(d[5], got.get(0));
		assertSame(d[104], got.get(99));
	}

	@Test
	public void forwardObjectGoesAheadOfAFullQueue() throws Exception {
		DataObject[] d = objects(100);
		DataObject first = new DataObject(DataTypes.TABLE_DATA);
		app.listenerDataObjectReciver(d);
		app.addForwardDataObject(first);
		Sink sink = new Sink();
		app.subscribeListener(sink);
		List<DataObject> got = await(sink, 101);
		assertEquals(101, got.size());
		assertSame(first, got.get(0));
		assertSame(d[0], got.get(1));
	}

	@Test
	public void nothingDeliveredTwiceOrAfterUnsubscribe() throws Exception {
		DataObject[] d = objects(2);
		Sink sink = new Sink();
		app.subscribeListener(sink);
		app.listenerDataObjectReciver(new DataObject[] { d[0] });
		await(sink, 1);
		app.unSubscribeListener(sink);
		app.listenerDataObjectReciver(new DataObject[] { d[1] });
		await(sink, 2);
		assertEquals(1, sink.got.size());

		Sink next = new Sink();
		app.subscribeListener(next);
		await(next, 1);
		assertEquals(1, next.got.size());
		assertSame(d[1], next.got.get(0));
		assertSame(d[0], sink.got.get(0));
	}

	/** The listener is dropped from another thread while the main thread takes an object off the queue for it. */
	@Test
	public void anUnsubscribeFromAnotherThreadWhileDrainingIsNoCrash() throws Exception {
		final Sink sink = new Sink();
		final Thread other = new Thread(() -> app.unSubscribeListener(sink));
		Field f = HoldemApplication.class.getDeclaredField("listenerDataQueue");
		f.setAccessible(true);
		Object kept = f.get(null);
		f.set(null, new Vector<DataObject>() {
			@Override
			public synchronized DataObject remove(int index) {
				if (other.getState() == Thread.State.NEW) { // the first take: the other thread drops the listener meanwhile
					other.start();
					try {
						other.join(200);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				return super.remove(index);
			}
		});
		try {
			app.subscribeListener(sink);
			DataObject[] d = objects(1);
			app.listenerDataObjectReciver(d);
			await(sink, 1);
			other.join();
			assertEquals(1, sink.got.size());
			assertSame(d[0], sink.got.get(0));
		} finally {
			f.set(null, kept);
		}
	}
}
