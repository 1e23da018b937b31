/*
 * Wraps a listener under an event name, registers itself on the game socket when constructed and
 * forwards each event to the wrapped listener until unarm removes the registration.
 */
package com.syderio.pokerking.api;

public class Notification implements GameListener {
    private String name;
    private GameListener listener;

    public Notification(String name, GameListener listener) {
        this.name = name;
        this.listener = listener;
        // Registration happens as a side effect of construction, so creating one is enough to
        // subscribe.
        HoldemSocketApi.getInst().getGameSocket().addListener(name, this);
    }

    public GameListener getListener() {
        return listener;
    }

    public String getName() {
        return name;
    }

    @Override
    public void on(GameEvent evt) {
        listener.on(evt);
    }

    public void unarm() {
        HoldemSocketApi.getInst().getGameSocket().removeListener(name, this);
    }

}
