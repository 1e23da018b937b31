/*
 * Sends text commands and routes server replies to listeners. sendEx numbers each request, builds
 * a '$'-prefixed packet and queues it, and records the number against the request name. onResponse
 * decodes replies and matches type 241 replies back to that name by the number, or tags them by
 * their "notify" field. Decoded events and connection events go through onEvent onto a shared
 * queue. Two daemon threads drain the send and event queues one item at a time, pausing 30 ms
 * between items, so listeners are always called off the socket thread and in arrival order.
 */
package com.syderio.pokerking.api;

import android.util.Log;

import com.syderio.common.StringUtils;
import com.syderio.network.Packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class GameSocket extends SocketServer {
	public static final String EVENT_CONNECT = "CONNECT", EVENT_CLOSE = "CLOSE",
			EVENT_IO_ERROR = "IO_ERROR", EVENT_TABLE = "GAME";
	/**
	 * Shared by all instances and increased before use, so the first request gets id 1; onResponse
	 * treats a reply id of 0 or less as unsolicited.
	 */
	private static final AtomicInteger packet_id = new AtomicInteger();

	/**
	 * Static, so events from every GameSocket and tasks from addTask share the single "game event
	 * task" thread.
	 */
	private static final LinkedBlockingQueue<Runnable> eventQueue = new LinkedBlockingQueue<Runnable>();

	private static final LinkedBlockingQueue<Packet> sendQueue = new LinkedBlockingQueue<Packet>();

	/**
	 * Filled by sendEx and emptied as replies match or on disconnect; a reply that never arrives
	 * leaves its entry here until then.
	 */
	private ConcurrentHashMap<Integer, String> queue = new ConcurrentHashMap<Integer, String>();// 待响应请求: 包id -> 请求名

	// 后台事件处理器
	static {
		Thread t = new Thread(new TaskExecutor());
		t.setName("game event task");
		t.setDaemon(true);
		t.start();

		Thread sentTh = new Thread(new SendExecutor());
		sentTh.setName("game send task");
		sentTh.setDaemon(true);
		sentTh.start();
	}

	private ListenerMng listenerMng = new ListenerMngImp();

	private String sessid;

	public GameSocket() {
		super();
	}

	public GameSocket(String host, int port) {
		super(host, port);
	}

	public static void addTask(Runnable task) {
		eventQueue.offer(task);
	}

	private static class TaskExecutor implements Runnable {
		@Override
		public void run() {
			try {
				while (true) {
					Runnable task = null;
					// take() blocks until a task arrives; only an interrupt ends the loop.
					task = eventQueue.take();
					try {
						// A failing task is swallowed so one bad listener cannot stop later
						// events.
						task.run();
					} catch (Throwable e) {

					}
					Thread.sleep(30);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();

			}
		}

	}

	// 发送事件
	private static class SendExecutor implements Runnable {
		@Override
		public void run() {
			GameSocket gs = null;
			try {
				// Looked up once when the thread starts, so every queued packet is written through
				// this socket, whichever instance queued it.
				gs = HoldemSocketApi.getInst().getGameSocket();
				while (true) {
					Packet p = null;
					p = sendQueue.take();

					try {
						gs.write(p.getPacket());

					} catch (Throwable e) {

					}
					Thread.sleep(30);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();

			}
		}
	}

	public void setSessid(String sessid) {
		this.sessid = sessid;
	}

	public void addListener(GameListenerAdapter listener) {
		listenerMng.addListener(listener);
	}

	public void addListener(String type, GameListener listener) {
		listenerMng.addListener(type, listener);
	}

	private void clearListener() {
		listenerMng.clearListener();
	}

	public void removeListener(String type, GameListener listener) {
		listenerMng.removeListener(type, listener);
	}

	public void removeListener(String type) {
		listenerMng.removeListener(type);
	}

	public boolean hasListener(String type) {
		return listenerMng.hasListener(type);
	}

	public void sendEx(String name, Map<String, String> params,
					   GameListener listener) {
		// When not connected, the request is dropped without any error, and no pending entry or
		// listener is added.
		if (isConnected()) {
			Integer pid = packet_id.incrementAndGet();
			StringBuilder sb = new StringBuilder();
			sb.append(name);
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each parameter is appended as " -" plus key plus value with no separator,
					// e.g. name "login", {u: bob} and id 5 give "login -ubob -x5".
					sb.append(" -" + entry.getKey() + entry.getValue());
				}
			}
			sb.append(" -x" + pid);

			Packet p = new Packet();
			p.writeByte((byte) '$');// 命令符

			p.writeInt(80);// 80 发包

			// The session field is an int 0 before setSessid is called and a string afterwards.
			if (sessid == null) {
				int sess_id = 0;
				p.writeInt(sess_id);
			} else {
				p.writeString(sessid);
			}

			p.writeString(sb.toString());// 需要发送的信息

			if (HoldemSocketApi.DEBUG) {
				HoldemSocketApi.dLog("Request:" + sb.toString());
				Log.d("Request", sb.toString());
			}

			p.finishPacket();

			// Recorded before queueing so the reply can be matched even if it arrives quickly.
			queue.put(pid, name);
			if (listener != null) {
				addListener(name, listener);
			}

			sendQueue.offer(p);
		}
	}

	public void sendEx(String name, Map<String, String> params) {
		sendEx(name, params, null);
	}

	@Override
	public void onResponse(byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			byte prefix = dis.readByte();
			if (prefix != '$') {
				onPacketErr();
				return;
			}
			int msgType = dis.readInt();

			GameEvent evt = new GameEvent();
			evt.setMsgType(msgType);
			int id = -1;
			// Only type 241 carries a request id after the type; all remaining bytes become the
			// event data.
			if (msgType == 241) {
				id = dis.readInt();
			}
			byte[] p = new byte[dis.available()];
			dis.read(p);
			evt.setData(p);

			if (msgType == 241) {
				String notify = evt.getJsonObj().getString("notify");
				// A positive id names the request whose name becomes the event type; otherwise a
				// non-blank "notify" field gives the type and marks it as a notification.
				if (id > 0) {
					for (Integer pid : queue.keySet()) {
						if (id == pid.intValue()) {
							evt.setType(queue.get(pid));
							queue.remove(pid);
						}
					}
				} else if (StringUtils.isNotBlank(notify)) {
					evt.setType(notify);
					evt.setNotify(true);
				}
			}

			onEvent(evt);
		} catch (IOException e) {
			onPacketErr();
		} catch (Throwable t) {
			Log.e("GAME_SOCKET", t.getMessage(), t);
		}
	}

	public void onPacketErr() {

	}

	public void onEvent(final GameEvent evt) {
		eventQueue.offer(new Runnable() {
			@Override
			public void run() {
				doEvent(evt);
			}
		});
	}

	private void doEvent(final GameEvent evt) {
		if (HoldemSocketApi.DEBUG) {
			if (evt.getMsgType() == 241) {
				HoldemSocketApi.dLog("Event:" + evt.getType() + ">>"
						+ evt.getJson());
			} else if (evt.getType() == null) {
				HoldemSocketApi.dLog("Event:" + evt.getJson());
			} else {
				HoldemSocketApi.dLog("Event:" + evt.getType());
			}
		}

		// Events that reach here without a type, such as non-241 messages, fall back to a "notify"
		// field if the JSON has one.
		if (evt.getType() == null
				&& evt.getJsonObj().containsKey("notify")) {
			evt.setType(evt.getJsonObj().getString("notify"));
			evt.setNotify(true);
		}

		GameListener[] listeners = listenerMng.getListeners(evt.getType());

		for (GameListener gl : listeners) {
			gl.on(evt);
		}
	}

	@Override
	public void onConnected() {
		GameEvent evt = new GameEvent();
		evt.setType(EVENT_CONNECT);
		onEvent(evt);
	}

	@Override
	public void onConnectError() {
		GameEvent evt = new GameEvent();
		evt.setType(EVENT_IO_ERROR);
		onEvent(evt);
	}

	@Override
	public void onLostConnectError() {
		GameEvent evt = new GameEvent();
		evt.setType(EVENT_CLOSE);
		onEvent(evt);
	}

	@Override
	public void disconnect() {
		super.disconnect();
		// Pending ids are dropped but listeners stay registered.
		queue.clear();
	}
}
