/*
 * Names the handler type for calls whose reply is text.
 */
package com.syderio.common.http;

public interface QAsyncStringHandler extends QAsyncHandler<String> {
}
