// Stand-in for the APICloud engine's HTTP answer (host program).
package com.uzmap.pkg.uzkit.request;

public class HttpResult {

    public final int statusCode;
    public final String data;

    HttpResult(int statusCode, String data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
