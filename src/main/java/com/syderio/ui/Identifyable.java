package com.syderio.ui;

/**
 * Something with an identity string, used to tell event sources apart.
 */
public interface Identifyable {
	String getIdentity();
}
