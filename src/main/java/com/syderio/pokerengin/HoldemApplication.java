/*
 * Buffers data objects in a shared static queue and delivers them, through a Handler built in
 * onCreate, to the single subscribed listener. listenerDataObjectReciver appends items and posts
 * message 4; the handler then drains the queue into protocolListener one item at a time under
 * listenerSyncObj. subscribeListener installs a listener, re-enables queuing and triggers a
 * dispatch if items are already waiting. A deactivate call from the current listener stops queuing
 * and drops pending items. onCreate must run before any queuing, since apiHandler is created
 * there.
 */
package com.syderio.pokerengin;

import android.os.Handler;
import android.os.Message;

import com.syderio.common.PKApplication;
import com.syderio.ui.event.DataObject;
import com.syderio.ui.event.IDataListener;
import com.syderio.ui.utils.PokerSoundMng;

import java.util.Vector;

public class HoldemApplication extends PKApplication {

	public static HoldemApplication getInst() {
		return (HoldemApplication)app;
	}

	private static Vector<DataObject> listenerDataQueue = new Vector<DataObject>();
	private static Object listenerSyncObj = new Object();
	private Handler apiHandler;
	
	private volatile IDataListener protocolListener;
	private IDataListener dataListener;
	
	private boolean isActivateProtocolData;
	
	@Override
	public void onCreate() {
		super.onCreate();
		isActivateProtocolData = true;
		
		apiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// request to dispatch the queued data objects
				case 4:
					dispatchQueToListener();
					break;
				default:
					
					if (msg.obj == null){
						break;
					}
					protocolListener.dataObjectReceiver((DataObject)msg.obj);
					break;
				}
			}
		};
		
		PokerSoundMng.init(this);
	}
	
	/**
	 * Queues the data objects (keeping at most 100) and asks the handler to dispatch them.
	 * @param data
	 */
	public void listenerDataObjectReciver(DataObject[] data) {
		if (data != null && isActivateProtocolData) {
			int length = data.length;
			for (int k = 0; k < length; k++) {
				synchronized (listenerSyncObj) {
					listenerDataQueue.add(data[k]);
					// Trims from the front: with 100 queued, a new arrival makes 101 and the
					// oldest item is dropped.
					if (listenerDataQueue.size() > 100) {
						listenerDataQueue.remove(0);
					}
				}
			}
			// One message is posted per call, even for an empty array, which is how
			// subscribeListener starts a dispatch.
			Message.obtain(apiHandler, 4).sendToTarget();
		}
	}

	public void addForwardDataObject(DataObject dataObject) {
		synchronized (listenerSyncObj) {
			// Head insertion makes this object the next one dispatched, ahead of everything
			// already queued; the 100-item cap is not applied here.
			listenerDataQueue.add(0, dataObject);
		}
	}

	void dispatchQueToListener() {
		if (protocolListener == null || listenerDataQueue.isEmpty()) {
			return;
		}
		while (true) {
			synchronized (listenerSyncObj) {
				// Rechecked under the lock because unSubscribeListener can null the listener
				// between items; the lock is taken per item so producers can keep adding while the
				// queue drains.
				if (protocolListener == null || listenerDataQueue.isEmpty()) {
					break;
				}
				DataObject dataObject = listenerDataQueue.remove(0);
				if (dataObject != null && protocolListener.dataObjectReceiver(dataObject)) {
				}
				if (protocolListener != null) {
				}
			}
		}
	}

	public void setActivateProtocolData(boolean activate, IDataListener listener) {
		if (activate) {
			isActivateProtocolData = true;
		} else if (listener == protocolListener) {
			isActivateProtocolData = false;
			synchronized (listenerSyncObj) {
				listenerDataQueue.clear();
			}
		}
	}

	/**
	 * 订阅消息
	 * 
	 * @param listener
	 */
	public void subscribeListener(IDataListener listener) {
		protocolListener = listener;
		setActivateProtocolData(true, listener);

		synchronized (listenerSyncObj) {
			if (!listenerDataQueue.isEmpty()) {
				new Thread() {
					@Override
					public void run() {
						// An empty array adds nothing but still posts message 4, so the pending
						// items are dispatched.
						listenerDataObjectReciver(new DataObject[] {});
					}
				}.start();
			}
		}
	}

	/**
	 * 取消订阅
	 * 
	 * @param listener
	 */
	public void unSubscribeListener(IDataListener listener) {
		if (listener != null) {
			synchronized (listenerSyncObj) {
				if (protocolListener == listener) {
					protocolListener = null;
				}
			}
		}
	}
}
