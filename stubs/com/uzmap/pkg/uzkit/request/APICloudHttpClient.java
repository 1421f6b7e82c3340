// Stand-in for the APICloud engine's HTTP client (host program): a real form POST through
// HttpURLConnection; a file: URL is read from the local file instead.
package com.uzmap.pkg.uzkit.request;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class APICloudHttpClient {

    private static APICloudHttpClient instance;

    public static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new APICloudHttpClient();
        }
    }

    public static synchronized APICloudHttpClient instance() {
        return instance;
    }

    public HttpResult doRequest(HttpPost post) throws IOException {
        URLConnection connection = new URL(post.url).openConnection();
        connection.setConnectTimeout(post.timeoutSeconds * 1000);
        connection.setReadTimeout(post.timeoutSeconds * 1000);
        if (!(connection instanceof HttpURLConnection)) {
            try (InputStream in = connection.getInputStream()) {
                return new HttpResult(read(in));
            }
        }
        HttpURLConnection http = (HttpURLConnection) connection;
        StringBuilder form = new StringBuilder();
        if (post.params != null) {
            for (Map.Entry<String, String> e : post.params.values.entrySet()) {
                form.append(form.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        for (Map.Entry<String, String> e : post.headers.entrySet()) {
            http.setRequestProperty(e.getKey(), e.getValue());
        }
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        int code = http.getResponseCode();
        InputStream in = code < 400 ? http.getInputStream() : http.getErrorStream();
        try {
            return new HttpResult(in == null ? "" : read(in));
        } finally {
            http.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
