/*
 * Sends a JSON POST and turns the HTTP answer into a DomainCheckResult. request may repeat send
 * once, send maps the outcome of post onto SUCCESS, ERROR or FAIL, and post does the network work
 * on a fresh HttpURLConnection, with read draining the response stream. The only state a client
 * keeps is the retryOnFail flag, fixed when it is built.
 */
package com.elrotec.install;

import com.elrotec.odininstall.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * POSTs JSON to the service.
 */
public class ApiClient {
    /**
     * Used for both the connect timeout and the read timeout, so a silent server can hold one
     * attempt for about 10 s to connect plus up to 10 s for each read.
     */
    public static final int TIMEOUT_MILLIS = 10000;
    /**
     * When set, a request that got no answer is sent once more. Callers that repeat FAIL
     * themselves leave it unset.
     */
    public final boolean retryOnFail;

    public ApiClient(boolean retryOnFail) {
        this.retryOnFail = retryOnFail;
    }

    public static ApiClient create(boolean retryOnFail) {
        return new ApiClient(retryOnFail);
    }

    /**
     * A 2xx answer is SUCCESS with the body, another status ERROR with that status and the body as
     * message, no answer FAIL.
     */
    public DomainCheckResult request(String url, Map<String, String> headers, Map<String, Object> data) {
        DomainCheckResult result = send(url, headers, data);
        // At most two attempts. Only FAIL, meaning no HTTP answer, is repeated; ERROR means the
        // server did answer, so it is returned as it is.
        if (retryOnFail && result.getStatus() == DomainCheckResult.Status.FAIL) {
            result = send(url, headers, data);
        }
        return result;
    }

    public DomainCheckResult send(String url, Map<String, String> headers, Map<String, Object> data) {
        HttpResponse response;
        try {
            response = post(url, headers, data);
        } catch (IOException e) {
            // Code -1 marks that no status was received, and the exception text becomes the
            // message.
            DomainCheckResult result = new DomainCheckResult(DomainCheckResult.Status.FAIL, -1);
            result.setMessage(e.toString());
            return result;
        }
        // Only 200 to 299 counts as success. For example, 204 gives SUCCESS with an empty body,
        // while 404 gives ERROR with code 404 and the error body as its message.
        boolean success = response.status >= 200 && response.status < 300;
        DomainCheckResult result = new DomainCheckResult(
                success ? DomainCheckResult.Status.SUCCESS : DomainCheckResult.Status.ERROR, response.status);
        if (success) {
            result.setBody(response.body);
        } else {
            result.setMessage(response.body);
        }
        // Headers are copied for both SUCCESS and ERROR, so handleHeaders can read the server's
        // config from either kind of answer.
        result.getHeaders().putAll(response.headers);
        return result;
    }

    public HttpResponse post(String url, Map<String, String> headers, Map<String, Object> data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Set before the caller's headers, so a caller header named Content-Type replaces it.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // A null value is skipped rather than sent, so a missing device value just leaves
                // that header out.
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // JSONObject turns String[] values into arrays and null into JSON null.
            byte[] json = new JSONObject(data).toString().getBytes(StandardCharsets.UTF_8);
            // The body must be written before getResponseCode, because getResponseCode sends the
            // request.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json);
            }
            int status = connection.getResponseCode();
            // From 400 up, the body is on the error stream, and getInputStream would throw.
            // getErrorStream may give null, which read turns into an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            HttpResponse response = new HttpResponse(status, read(in));
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The null key holds the status line. Only the first value of a repeated header is
                // kept.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    response.headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    public static String read(InputStream in) throws IOException {
        // A null stream gives an empty string instead of an exception.
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are gathered first and decoded once, so a UTF-8 character split across two
            // 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
