/*
 * Listener that ignores every game event it receives.
 */
package com.syderio.pokerking.api;

public class IDGameListener implements GameListener {
    @Override
    public void on(GameEvent evt) {
    }
}
