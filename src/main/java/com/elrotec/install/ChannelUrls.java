/*
 * Holds the channel-app endpoint, built once from ApiHost's base URL.
 */
package com.elrotec.install;

public class ChannelUrls {
    public static volatile String channelAppUrl = ApiHost.getBaseUrl() + "/api/channel/odin/channel-app";
}
