/*
 * Channel code and bound data from an install or a wake-up. It is Serializable, so it can be put
 * into a Bundle.
 */
package com.elrotec.odininstall.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 安装或唤起得到的渠道码与绑定数据
 */
public class AppData implements Serializable {
    public String channel;
    public String data;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * True when neither a channel nor data is set.
     */
    public boolean isEmpty() {
        // TextUtils.isEmpty treats both null and "" as empty, so a channel of "" with null data
        // counts as empty.
        return TextUtils.isEmpty(channel) && TextUtils.isEmpty(data);
    }
}
