// Stand-in for the APICloud engine's HTTP POST request (host program): url, form values, headers
// and a timeout in seconds.
package com.uzmap.pkg.uzkit.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpPost {

    final String url;
    final HttpParams params;
    final Map<String, String> headers = new LinkedHashMap<>();
    int timeoutSeconds = 15;

    public HttpPost(String url, HttpParams params) {
        this.url = url;
        this.params = params;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setTimeout(int seconds) {
        timeoutSeconds = seconds;
    }
}
