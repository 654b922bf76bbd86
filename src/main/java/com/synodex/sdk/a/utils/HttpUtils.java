package com.synodex.sdk.a.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    /**
     * Where ad events are posted. By default the log server stand-in on this machine
     * (stubs/logserver); a game points it at its own log server.
     */
    public static String LOG_SERVER_URL = "http://127.0.0.1:18080/adlog";

    /**
     * POSTs the JSON message to the log server and returns its answer.
     */
    public static String doRequest(String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(LOG_SERVER_URL).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("log server answered " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }
}
