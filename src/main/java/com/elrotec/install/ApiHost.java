/*
 * Holds the app key and secret that buildHeaders sends with every request, and names the default
 * base URL.
 */
package com.elrotec.install;

import android.content.Context;

/**
 * 服务地址与应用凭证，请求头中携带 appKey 与 appSecret
 */
public class ApiHost {
    /**
     * volatile, so a key set by init on one thread is seen by the request threads.
     */
    public static volatile String appKey;
    public static volatile String appSecret;

    public static void init(Context context, String appKey, String appSecret) {
        ApiHost.appKey = appKey;
        ApiHost.appSecret = appSecret;
    }

    /**
     * The service's default base URL; ChannelUrls.channelAppUrl can be pointed elsewhere.
     */
    public static String getBaseUrl() {
        return "https://api.odininstall.io";
    }
}
