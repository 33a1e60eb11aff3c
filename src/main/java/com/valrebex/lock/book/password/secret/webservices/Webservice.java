/*
 * A single blocking GET helper that reads the whole response body into memory; since it blocks, it
 * belongs off the main thread, where Android refuses network calls.
 */
package com.valrebex.lock.book.password.secret.webservices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Webservice {

    /**
     * Plain GET; returns the response body as text (UTF-8).
     */
    public static String GET(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("GET");
            // Separate 15 s limits for connecting and for each read; hitting one throws
            // SocketTimeoutException, an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // For an HTTP error status, getInputStream throws an IOException, so error bodies are
            // never returned.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Disconnecting in finally releases the connection on success and on every exception.
            connection.disconnect();
        }
    }
}
