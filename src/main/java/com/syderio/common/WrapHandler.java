package com.syderio.common;

import com.syderio.common.http.QAsyncHandler;

import java.io.IOException;

/**
 * Runs doSuccess on a 200 reply, then passes the reply on to the wrapped handler. A failed
 * doSuccess or any other status reaches the wrapped handler's onThrowable. The wrapped handler may
 * be null.
 */
public abstract class WrapHandler<T> implements QAsyncHandler<T> {
	private QAsyncHandler<T> cb;

	public WrapHandler(QAsyncHandler<T> cb) {
		this.cb = cb;
	}

	public abstract void doSuccess(T content, Object cookie) throws Exception;

	public void onCompleted(int statusCode, T content, Object cookie) {
		if (statusCode != 200) {
			onThrowable(new IOException("HTTP " + statusCode), cookie);
			return;
		}
		try {
			doSuccess(content, cookie);
		} catch (Exception e) {
			onThrowable(e, cookie);
			return;
		}
		if (cb != null) {
			cb.onCompleted(statusCode, content, cookie);
		}
	}

	public void onThrowable(Throwable t, Object cookie) {
		if (cb != null) {
			cb.onThrowable(t, cookie);
		}
	}
}
