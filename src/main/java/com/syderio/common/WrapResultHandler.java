package com.syderio.common;

import com.syderio.common.http.QAsyncHandler;

import java.io.IOException;

/**
 * Turns a 200 reply into the wrapped handler's result type through doSuccess. A failed doSuccess
 * or any other status reaches the wrapped handler's onThrowable.
 */
public abstract class WrapResultHandler<S, R> implements QAsyncHandler<S> {
	private QAsyncHandler<R> cb;

	public WrapResultHandler(QAsyncHandler<R> cb) {
		this.cb = cb;
	}

	public abstract R doSuccess(S content, Object cookie) throws Exception;

	public void onCompleted(int statusCode, S content, Object cookie) {
		if (statusCode != 200) {
			onThrowable(new IOException("HTTP " + statusCode), cookie);
			return;
		}
		R result;
		try {
			result = doSuccess(content, cookie);
		} catch (Exception e) {
			onThrowable(e, cookie);
			return;
		}
		cb.onCompleted(statusCode, result, cookie);
	}

	public void onThrowable(Throwable t, Object cookie) {
		cb.onThrowable(t, cookie);
	}
}
