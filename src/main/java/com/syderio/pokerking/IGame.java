package com.syderio.pokerking;

/**
 * Marks the game table screens; HoldemSocketApi shows no lost-connection prompt of its own while
 * one of them is the current activity.
 */
public interface IGame {
}
