/*
 * Fetches a URL with a blocking GET and returns the status code and the whole body as an
 * HttpResult; each call opens and closes its own connection and keeps no state.
 */
package com.gallevo.sdk.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET. A failure to connect gives status -1 and no bytes.
 */
public final class HttpClient {
    private static final int TIMEOUT_MILLIS = 30000;

    public static HttpResult get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int status = connection.getResponseCode();
            // For status 400 and above getInputStream throws, so the body is read from the error
            // stream, which may be null and then leaves bytes null.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] bytes = null;
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                bytes = out.toByteArray();
            }
            return new HttpResult(status, bytes);
        } catch (IOException e) {
            SdkLogger.debug("GET failed: %s", e.toString());
            return new HttpResult(-1, null);
        } finally {
            // Runs on success and failure alike, releasing the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpClient() {
    }
}
