/*
 * Stand-in for the attribution service that the SDK talks to, which can't be had here. It is not
 * that server: it serves only the five endpoints the SDK calls, on a free loopback port, and keeps
 * its shares, wake-up counts and users in memory. Tests and the example start it in-process.
 */
package com.elrotec.stubs;

import com.elrotec.install.BaseInstallHandler;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OdinServerStub {
    public static final String PATH = "/api/channel/odin/channel-app";

    public final String appKey;
    public final String appSecret;
    public final boolean wakeupStatsEnabled;
    public final HttpServer server;
    /** Each share: channelCode, userId, data and its landingPageUrl. */
    public final List<JSONObject> shares = new CopyOnWriteArrayList<>();
    public final List<JSONObject> users = new CopyOnWriteArrayList<>();
    public final Map<String, Integer> wakeUpReports = new ConcurrentHashMap<>();

    interface Endpoint {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    public OdinServerStub(String appKey, String appSecret, boolean wakeupStatsEnabled) throws IOException {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.wakeupStatsEnabled = wakeupStatsEnabled;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        route("/init", this::init);
        route("/rouse", this::rouse);
        route("/wake-up-the-report", this::wakeUpReport);
        route("/app-share-get-url", this::shareUrl);
        route("/register-report", this::registerReport);
        server.start();
    }

    /** The value for ChannelUrls.channelAppUrl. */
    public String channelAppUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + PATH;
    }

    public int wakeUpReports(String channelCode) {
        return wakeUpReports.getOrDefault(channelCode, 0);
    }

    public void stop() {
        server.stop(0);
    }

    void route(String name, Endpoint endpoint) {
        server.createContext(PATH + name, exchange -> {
            Headers headers = exchange.getRequestHeaders();
            int status = 200;
            String body;
            if (!appKey.equals(headers.getFirst("appKey")) || !appSecret.equals(headers.getFirst("appSecret"))) {
                status = 403;
                body = "appKey or appSecret is wrong";
            } else {
                try (InputStream in = exchange.getRequestBody()) {
                    body = endpoint.answer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))).toString();
                } catch (JSONException e) {
                    status = 400;
                    body = e.getMessage();
                }
            }
            if (name.equals("/init")) {
                exchange.getResponseHeaders().set(BaseInstallHandler.HEADER_WAKEUP_STATS, String.valueOf(wakeupStatsEnabled));
            }
            reply(exchange, status, body);
        });
    }

    /** Sends the status and the body as UTF-8, and ends the exchange. */
    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String text(JSONObject request, String key) {
        return request.isNull(key) ? "" : request.optString(key);
    }

    /** A share's link is a wake-up link that the SDK decodes itself. A sharer without a channel shares in the app's own. */
    JSONObject shareUrl(JSONObject request) throws JSONException {
        String channelCode = text(request, "channelCode").isEmpty() ? appKey : text(request, "channelCode");
        String data = text(request, "data");
        String link = "https://odinlink.cc/c?channelCode=" + URLEncoder.encode(channelCode, StandardCharsets.UTF_8)
                + "&bind=" + URLEncoder.encode(Base64.getUrlEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        shares.add(new JSONObject().put("channelCode", channelCode).put("userId", text(request, "userId"))
                .put("data", data).put("landingPageUrl", link));
        return new JSONObject().put("code", 0).put("msg", "ok").put("landingPageUrl", link).put("data", text(request, "userId"));
    }

    /** The newest share whose link stands in the clipboard text that the landing page copied. */
    JSONObject sharedIn(JSONObject request) {
        String clipboard = text(request, "pbHtml");
        for (int i = shares.size() - 1; i >= 0; i--) {
            if (clipboard.contains(shares.get(i).optString("landingPageUrl"))) {
                return shares.get(i);
            }
        }
        return null;
    }

    /** The wake-up answer, plus the sharer as channelUserId. */
    JSONObject init(JSONObject request) throws JSONException {
        JSONObject share = sharedIn(request);
        return share == null ? new JSONObject() : rouse(request).put("channelUserId", share.getString("userId"));
    }

    JSONObject rouse(JSONObject request) throws JSONException {
        JSONObject share = sharedIn(request);
        if (share == null) {
            return new JSONObject();
        }
        return new JSONObject().put("channelCode", share.getString("channelCode")).put("bind", share.getString("data"));
    }

    JSONObject wakeUpReport(JSONObject request) throws JSONException {
        int count = wakeUpReports.merge(text(request, "channelCode"), 1, Integer::sum);
        return new JSONObject().put("code", 0).put("count", count);
    }

    /** The user's upline is the sharer named by id, the channelUserId of the install, if known. */
    JSONObject registerReport(JSONObject request) throws JSONException {
        users.add(new JSONObject().put("userId", text(request, "userId")).put("email", text(request, "email"))
                .put("phone", text(request, "phone")).put("channelCode", text(request, "channelCode"))
                .put("id", text(request, "id")));
        String id = text(request, "id");
        String upUserId = "";
        for (JSONObject share : shares) {
            if (!id.isEmpty() && id.equals(share.optString("userId"))) {
                upUserId = id;
            }
        }
        return new JSONObject().put("code", 0).put("msg", "ok").put("upUserId", upUserId);
    }
}
