package com.syderio.common.http;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Synchronous counterpart of QAsyncHttpClient's GET, run on the caller's thread.
 */
public class QHttpClient {
	private static final int CONNECTION_TIMEOUT = 20000;

	/**
	 * Appends the query unencoded, as QAsyncHttpClient does, and returns the body of a 200 reply;
	 * any other status throws.
	 */
	public String httpGet(String url, String queryString) throws Exception {
		if (queryString != null && !queryString.equals("")) {
			url += "?" + queryString;
		}
		HttpClient httpclient = new HttpClient();
		GetMethod httpget = new GetMethod(url);
		httpget.setFollowRedirects(true);
		httpget.getParams().setParameter("http.socket.timeout", new Integer(CONNECTION_TIMEOUT));
		httpget.setRequestHeader("Connection", "close");
		httpget.getParams().setContentCharset("utf-8");
		SessionUtil.attachSession(httpclient, httpget);
		try {
			int statusCode = httpclient.executeMethod(httpget);
			if (statusCode != HttpStatus.SC_OK) {
				throw new HttpException("HttpMethod failed: " + httpget.getStatusLine());
			}
			String result = httpget.getResponseBodyAsString();
			SessionUtil.restoreSession(httpclient);
			return result;
		} finally {
			httpget.releaseConnection();
		}
	}
}
