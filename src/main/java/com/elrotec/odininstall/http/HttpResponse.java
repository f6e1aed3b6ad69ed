/*
 * The raw status, body and headers that ApiClient.post builds and send converts into a result.
 */
package com.elrotec.odininstall.http;

import java.util.Map;
import java.util.TreeMap;

/**
 * The raw HTTP answer: status, headers (names in any case) and body.
 */
public class HttpResponse {
    public final int status;
    /**
     * Filled by post after construction, with one value for each name.
     */
    public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public final String body;

    public HttpResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }
}
