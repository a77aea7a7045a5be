/*
 * Turns a url plus optional RequestParams into OkHttp Requests. GET appends the pairs as query
 * parameters and POST sends them as a form body, and both add headers built from a second
 * RequestParams. Pairs are added in the map's iteration order.
 */
package com.norbelor.sdk.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Builds the OkHttp requests; params and headers may each be null.
 */
public class CommonRequest {

    /**
     * GET with the params in the query string.
     */
    public static Request createGetRequest(String url, RequestParams params, RequestParams headers) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                // addQueryParameter percent-encodes names and values, so callers pass plain text.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder().url(urlBuilder.build()).headers(createHeaders(headers)).get().build();
    }

    /**
     * POST with the params as a form body.
     */
    public static Request createPostRequest(String url, RequestParams params, RequestParams headers) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                // FormBody encodes pairs as application/x-www-form-urlencoded.
                bodyBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder().url(url).headers(createHeaders(headers)).post(bodyBuilder.build()).build();
    }

    private static Headers createHeaders(RequestParams headers) {
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.urlParams.entrySet()) {
                // Headers.Builder.add checks names and values and throws on characters not allowed
                // in a header.
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        // With null headers, the request gets an empty header set.
        return headerBuilder.build();
    }
}
