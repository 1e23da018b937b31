/*
 * Names the handler type for calls whose reply is raw bytes.
 */
package com.syderio.common.http;

public interface QAsyncBytesHandler extends QAsyncHandler<byte[]> {
}
