/*
 * A multipart file part whose Content-Type header leaves out the charset parameter, even though
 * the charset is still passed to FilePart.
 */
package com.syderio.common.http;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.PartSource;

/**
 * A file part whose Content-Type header carries no "; charset=".
 */
public class FilePartNoCharset extends FilePart {
	public FilePartNoCharset(String name, PartSource partSource, String contentType, String charset) {
		super(name, partSource, contentType, charset);
	}

	@Override
	public String getCharSet() {
		return null;
	}
}
