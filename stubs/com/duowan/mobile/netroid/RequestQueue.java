/*
 * Stand-in for Netroid's RequestQueue (a Volley-like HTTP library), which is not served. add(request)
 * sends a request on a background thread, and its listener hears the answer on the main thread.
 */
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.duowan.mobile.netroid.request.StringRequest;

public class RequestQueue {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void add(StringRequest request) {
        executor.execute(() -> {
            try {
                String body = get(request.url);
                mainHandler.post(() -> request.listener.onSuccess(body));
            } catch (IOException e) {
                NetroidError error = new NetroidError(request.url + ": " + e.getMessage());
                mainHandler.post(() -> request.listener.onError(error));
            }
        });
    }

    /** A GET; any answer other than 200 is an error. */
    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int status = connection.getResponseCode();
            // Any status other than 200, even another 2xx, is treated as an error.
            if (status != 200) {
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
