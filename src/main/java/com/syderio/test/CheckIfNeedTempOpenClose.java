package com.syderio.test;

/**
 * An overlay on the game table. It is closed for a while when the player must act and reopened
 * after the player's action; back closes it when it is open.
 */
public interface CheckIfNeedTempOpenClose {
	void checkIfNeedTempClose();

	void checkIfNeedTempOpen();

	boolean isOpen();

	void close();
}
