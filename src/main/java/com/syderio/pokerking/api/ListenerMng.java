/*
 * Contract for a registry that keeps game listeners grouped by name, with registration, removal
 * per listener or per name, lookup of a name's listeners and clearing everything.
 */
package com.syderio.pokerking.api;

public interface ListenerMng {
    public abstract void addListener(GameListenerAdapter listener);

    public abstract void addListener(String name, GameListener listener);

    public abstract void removeListener(String name, GameListener listener);

    public abstract void removeListener(String name);

    public abstract boolean hasListener(String name);

    public abstract GameListener[] getListeners(String name);

    /**
     * clear all the game listener
     */
    public abstract void clearListener();

}
