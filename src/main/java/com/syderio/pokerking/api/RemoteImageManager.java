/*
 * Supplies the base image manager with head images: the URL is the head-image server address plus
 * the cookie, fetched asynchronously through the shared HTTP client.
 */
package com.syderio.pokerking.api;

import com.syderio.common.PKRemoteImageManager;
import com.syderio.common.http.QAsyncHandler;

public class RemoteImageManager extends PKRemoteImageManager {
	@Override
	protected void asynLoadImage(QAsyncHandler<?> callback, String url, Object cookie) {
		HoldemServerApi.getInstance().getHttpClient().httpGet(url, null, callback, cookie, 2);
	}

	@Override
	protected String getUrl(Object cookie) {
		return HoldemServerApi.getInstance().getHeadImageServer() + cookie;
	}
}
