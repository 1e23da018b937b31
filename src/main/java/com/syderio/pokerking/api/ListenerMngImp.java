/*
 * Keeps game listeners in per-name lists held in a concurrent map, each list guarded by locking on
 * itself. Every listener is wrapped with its registration time. getListeners copies a name's
 * listeners out under the lock and then sweeps all lists, dropping one-shot listeners older than a
 * minute. Lists are created on first add and leave the map only through clearListener.
 */
package com.syderio.pokerking.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerMngImp implements ListenerMng {
    private ConcurrentHashMap<String, ArrayList<ItemHold>> listenerMap = new ConcurrentHashMap<String, ArrayList<ItemHold>>();

    @Override
    public void addListener(GameListenerAdapter listener) {
        // An adapter whose handler is null is ignored without error; otherwise it is filed under
        // its own name.
        if (listener.getHandler() != null) {
            addListener(listener.getName(), listener);
        }
    }

    @Override
    public void addListener(String name, GameListener listener) {
        if (listener != null) {
            // Racing callers share whichever list putIfAbsent kept.
            ArrayList<ItemHold> list = listenerMap.get(name);
            if (list == null) {
                ArrayList<ItemHold> fresh = new ArrayList<ItemHold>();
                list = listenerMap.putIfAbsent(name, fresh);
                if (list == null)
                    list = fresh;
            }
            // Duplicates are detected by identity, not equals, so the same instance registered
            // twice under one name appears once.
            synchronized (list) {
                Iterator<ItemHold> iterator = list.iterator();
                while (iterator.hasNext()) {
                    ItemHold item = iterator.next();
                    if (item.listener == listener) {
                        return;
                    }
                }
                list.add(new ItemHold(listener));
            }
        }
    }

    @Override
    public void clearListener() {
        listenerMap.clear();
    }

    @Override
    public void removeListener(String name, GameListener listener) {
        if (listenerMap.containsKey(name)) {
            ArrayList<ItemHold> list = listenerMap.get(name);
            synchronized (list) {
                int size = list.size();
                // Walks from the end so removing index i does not shift entries not yet visited;
                // every identical entry is removed, not just the first.
                for (int i = size - 1; i >= 0; i--) {
                    ItemHold item = list.get(i);
                    if (item.listener == listener) {
                        list.remove(i);
                    }
                }
            }
        }
    }

    @Override
    public void removeListener(String name) {
        if (listenerMap.containsKey(name)) {
            ArrayList<ItemHold> list = listenerMap.get(name);
            synchronized (list) {
                // Empties the list but leaves it in the map, so a later add for this name reuses
                // it.
                list.clear();
            }
        }
    }

    @Override
    public boolean hasListener(String name) {
        return listenerMap.containsKey(name) && listenerMap.get(name).size() > 0 ? true : false;
    }

    @Override
    public GameListener[] getListeners(String name) {
        ArrayList<ItemHold> list = listenerMap.get(name);
        List<GameListener> tmp = new ArrayList<GameListener>();
        if (list != null) {
            synchronized (list) {
                for (ItemHold gl : list) {
                    if (gl.listener != null)
                        tmp.add(gl.listener);
                }
            }
        }
        // The sweep runs after the copy is taken, so an expired one-shot listener can still be
        // returned by this call; expiry happens only when some name is looked up.
        checkTimeout();
        return tmp.toArray(new GameListener[0]);
    }

    // Drops one-shot listeners that were registered more than a minute ago.
    private void checkTimeout() {
        // Cutoff is one minute before now: at now = 200000 ms the cutoff is 140000, so an entry
        // stamped 139999 is removable and one stamped 140000 is kept.
        long timeout = System.currentTimeMillis() - 60000;
        Iterator<ArrayList<ItemHold>> iterator = listenerMap.values().iterator();
        while (iterator.hasNext()) {
            List<ItemHold> itemList = iterator.next();
            synchronized (itemList) {
                for (int i = itemList.size() - 1; i > -1; i--) {
                    ItemHold item = itemList.get(i);
                    if (item.canRemove(timeout)) {
                        itemList.remove(i);
                    }
                }
            }
        }
    }

    private static class ItemHold {
        private GameListener listener;
        private long updateTime;

        public ItemHold(GameListener listener) {
            this.listener = listener;
            updateTime = System.currentTimeMillis();
        }

        public void update() {
            updateTime = System.currentTimeMillis();
        }

        /**
         * Both conditions must hold: only GameListenerOnce instances expire, and ordinary
         * listeners stay regardless of age.
         */
        public boolean canRemove(long timeout) {
            return updateTime < timeout && listener instanceof GameListenerOnce;
        }
    }
}
