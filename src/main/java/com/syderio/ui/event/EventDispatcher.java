/*
 * Keeps a listener list for each event type string and delivers each dispatched event to that
 * type's listeners in the order they were added. Changes to the lists, and the snapshot taken for
 * delivery, happen under one lock. The listener calls themselves run outside the lock. Each event
 * is stamped with currentTarget, which is the dispatcher itself by default or the dispatcher
 * passed to the public constructor.
 */
package com.syderio.ui.event;

import com.syderio.ui.IDisposable;
import com.syderio.ui.Identifyable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class EventDispatcher implements  IEventDispatcher,Identifyable,IDisposable{
	private Object lock = new Object();

	protected String id = "Dispatcher"; 

	private Hashtable<String, ArrayList<IEventListener>> listeners = new Hashtable<String, ArrayList<IEventListener>>();

	private IEventDispatcher currentTarget;
	
	protected EventDispatcher(){
		this.currentTarget= this; 
	}
	
	public EventDispatcher(IEventDispatcher dispatcher){
		this.currentTarget= dispatcher; 
	}
	

	public void removeAllListeners() {
		synchronized (lock) {
			Iterator<ArrayList<IEventListener>> iterator = listeners.values()
					.iterator();
			while (iterator.hasNext()) {
				List<IEventListener> list = iterator.next();
				list.clear();
			}
			listeners.clear();
		}
	}
	
	@Override
	public void dispose(){
		removeAllListeners();
	}

	@Override
	public String getIdentity() {
		return this.id;
	}

	public void setIdentity(String id) {
		this.id = id;
	}

	public void addEventListener(String type, IEventListener listener) {
		if (listener == null) {
			throw new NullPointerException("Listener can't be null");
		}
		// An existing list ignores a listener that is already in it; a new list starts with just
		// this one. The lookup and the change are one step under the lock.
		synchronized (lock) {
			ArrayList<IEventListener> list = listeners.get(type);
			if (list == null) {
				ArrayList<IEventListener> newList = new ArrayList<IEventListener>();
				newList.add(listener);
				listeners.put(type, newList);
			} else if (!list.contains(listener)) {
				list.add(listener);
			}
		}
	}

	public boolean dispatchEvent(Event event) {
		boolean dispatched = false;
		// A quick check without the lock: for a type with no entry it returns false and leaves the
		// event untouched.
		if (!listeners.containsKey(event.getType())) {
			return false;
		}

		event.currentTarget = currentTarget;

		IEventListener[] arrays = null;

		// Copying the list lets listeners run after the lock is released, so adding or removing
		// listeners during delivery only affects later dispatches.
		synchronized (lock) {
			ArrayList<IEventListener> list = listeners.get(event.getType());
			if (list != null && list.size() > 0) {
				arrays = new IEventListener[list.size()];
							
				list.toArray(arrays);
				
			}
		}

		if (arrays != null) {
			for (IEventListener listener : arrays) {

				listener.onReceivingEvent(event);
			}
			dispatched = true;
		}

		return dispatched;
	}

	public boolean hasEventListener(String type) {
		return listeners.get(type) == null ? false : true;
	}

	public boolean removeEventListener(String type, IEventListener listener) {

		ArrayList<IEventListener> list = listeners.get(type);

		if (list == null) {
			return false;
		} else {
			synchronized (lock) {
				boolean removed = list.remove(listener);
				// An empty list is dropped, so hasEventListener reports false for that type again.
				if (list.size() == 0) {
					listeners.remove(type);
				}
				return removed;
			}

		}
	}

}
