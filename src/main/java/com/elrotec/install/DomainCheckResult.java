/*
 * Carries one request's outcome from ApiClient or ResultTask to the handlers.
 */
package com.elrotec.install;

import java.util.Map;
import java.util.TreeMap;

/**
 * Result of a request: SUCCESS with a body, ERROR with the server's status or an SDK code, FAIL
 * when no answer came.
 */
public class DomainCheckResult {
    public enum Status { SUCCESS, FAIL, ERROR }

    public final Status status;
    /**
     * The HTTP status, or -1 when the request threw, or -2 when ResultTask's wait timed out.
     */
    public final int code;
    /**
     * On ERROR or FAIL, holds the error body or the exception text; body is set only on SUCCESS.
     */
    public String message;
    public String body;
    /**
     * Case-insensitive, so "x-wakeup-stats" finds X-Wakeup-Stats. Filled by ApiClient.send.
     */
    public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DomainCheckResult(Status status, int code) {
        this.status = status;
        this.code = code;
    }

    public Status getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
