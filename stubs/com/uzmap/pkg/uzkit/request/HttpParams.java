// Stand-in for the APICloud engine's HTTP form parameters (host program).
package com.uzmap.pkg.uzkit.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

    final Map<String, String> values = new LinkedHashMap<>();

    public void addValue(String key, String value) {
        values.put(key, value);
    }
}
