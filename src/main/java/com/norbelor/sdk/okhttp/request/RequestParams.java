package com.norbelor.sdk.okhttp.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String key/value pairs for a request: query or form params, or headers.
 */
public class RequestParams {

    /**
     * Insertion order is kept. Putting a key again replaces its value in place.
     */
    public Map<String, String> urlParams = new LinkedHashMap<>();

    public RequestParams() {
    }

    /**
     * A null key or value leaves the params empty.
     */
    public RequestParams(String key, String value) {
        put(key, value);
    }

    /**
     * A null value is left out, since OkHttp takes no null param or header.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    @Override
    public String toString() {
        return urlParams.toString();
    }
}
