/*
 * Keeps listeners in per-name lists like the other registry, but holds each one through a
 * SoftReference. A listener that nothing else references can then be reclaimed by the garbage
 * collector under memory pressure and silently stop receiving events. Cleared references stay in
 * their list until getListeners walks that list and removes them.
 */
package com.syderio.pokerking.api;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerMngSoft implements ListenerMng {
    private ConcurrentHashMap<String, ArrayList<SoftReference<GameListener>>> listenerMap = new ConcurrentHashMap<String, ArrayList<SoftReference<GameListener>>>();

    @Override
    public void addListener(GameListenerAdapter listener) {
        if (listener.getHandler() != null) {
            addListener(listener.getName(), listener);
        }
    }

    @Override
    public void addListener(String name, GameListener listener) {
        ArrayList<SoftReference<GameListener>> list = listenerMap.get(name);
        if (list == null) {
            ArrayList<SoftReference<GameListener>> fresh = new ArrayList<SoftReference<GameListener>>();
            list = listenerMap.putIfAbsent(name, fresh);
            if (list == null)
                list = fresh;
        }
        // Identity check against live referents; an entry whose referent was collected never
        // matches a non-null listener.
        synchronized (list) {
            for (SoftReference<GameListener> item : list) {
                if (item.get() == listener) {
                    return;
                }
            }
            list.add(new SoftReference<GameListener>(listener));
        }
    }

    @Override
    public void clearListener() {
        listenerMap.clear();
    }

    @Override
    public void removeListener(String name, GameListener listener) {
        if (listenerMap.containsKey(name)) {
            ArrayList<SoftReference<GameListener>> list = listenerMap.get(name);
            synchronized (list) {
                int size = list.size();
                // Reverse index walk keeps positions valid while removing; since a cleared
                // reference yields null, passing null removes every collected entry for this name.
                for (int i = size - 1; i >= 0; i--) {
                    SoftReference<GameListener> item = list.get(i);
                    if (item.get() == listener) {
                        list.remove(i);
                    }
                }
            }
        }
    }

    @Override
    public void removeListener(String name) {
        if (listenerMap.containsKey(name)) {
            ArrayList<SoftReference<GameListener>> list = listenerMap.get(name);
            synchronized (list) {
                list.clear();
            }
        }
    }

    @Override
    public boolean hasListener(String name) {
        // Counts cleared references as well, so this can return true although getListeners would
        // return an empty array.
        return listenerMap.containsKey(name) && listenerMap.get(name).size() > 0 ? true : false;
    }

    @Override
    public GameListener[] getListeners(String name) {
        ArrayList<SoftReference<GameListener>> list = listenerMap.get(name);
        List<GameListener> tmp = new ArrayList<GameListener>();
        if (list != null) {
            synchronized (list) {
                // Collected references are dropped while iterating.
                Iterator<SoftReference<GameListener>> iterator = list.iterator();
                while (iterator.hasNext()) {
                    // Each referent is read once into a local, so the null check and the add see
                    // the same value even if the collector clears it in between.
                    GameListener gameListener = iterator.next().get();
                    if (gameListener != null)
                        tmp.add(gameListener);
                    else
                        iterator.remove();
                }
            }
        }
        return tmp.toArray(new GameListener[0]);
    }

}
