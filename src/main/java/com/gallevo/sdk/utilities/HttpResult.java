/*
 * Pairs an HTTP status code with the raw response body bytes.
 */
package com.gallevo.sdk.utilities;

public final class HttpResult {
    public int statusCode;
    public byte[] bytes;

    public HttpResult(int statusCode, byte[] bytes) {
        this.statusCode = statusCode;
        this.bytes = bytes;
    }
}
