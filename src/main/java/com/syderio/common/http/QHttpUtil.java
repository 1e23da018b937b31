package com.syderio.common.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

public class QHttpUtil {
	private static final QAsyncHttpClient asyncHttpClient = new QAsyncHttpClient();

	/**
	 * The one client the API classes share.
	 */
	public static QAsyncHttpClient getAsycHttpClient() {
		return asyncHttpClient;
	}

	/**
	 * Splits on '&' and the first '='; values stay as given (PostMethod encodes them).
	 */
	public static List<NameValuePair> splitQuery(String query) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (QParameter qp : getQueryParameters(query)) {
			list.add(new NameValuePair(qp.mName, qp.mValue));
		}
		return list;
	}

	public static List<QParameter> getQueryParameters(String query) {
		List<QParameter> list = new ArrayList<QParameter>();
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int i = pair.indexOf('=');
			if (i < 0) {
				list.add(new QParameter(pair, ""));
			} else {
				list.add(new QParameter(pair.substring(0, i), pair.substring(i + 1)));
			}
		}
		return list;
	}

	/**
	 * Decodes a URL-encoded UTF-8 form value.
	 */
	public static String formParamDecode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static String getContentType(File file) {
		return getContentType(file.getName());
	}

	/**
	 * MIME type from the file name's extension, e.g. "upfile.png" gives "image/png".
	 */
	public static String getContentType(String fileName) {
		String type = URLConnection.guessContentTypeFromName(fileName);
		return type == null ? "application/octet-stream" : type;
	}
}
