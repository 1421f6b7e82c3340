// Stand-in for the APICloud engine's HTTP answer (host program).
package com.uzmap.pkg.uzkit.request;

public class HttpResult {

    public final String data;

    HttpResult(String data) {
        this.data = data;
    }
}
