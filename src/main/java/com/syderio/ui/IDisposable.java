package com.syderio.ui;

/**
 * Something that releases its listeners and resources when done.
 */
public interface IDisposable {
	void dispose();
}
