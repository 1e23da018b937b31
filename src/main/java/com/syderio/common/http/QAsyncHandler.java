package com.syderio.common.http;

/**
 * Result callback of the HTTP and socket calls. QAsyncHttpClient calls it on its pool thread.
 */
public interface QAsyncHandler<T> {
	public void onCompleted(int statusCode, T content, Object cookie);

	public void onThrowable(Throwable t, Object cookie);
}
