/*
 * Serializable holder for install attribution fields, filled either by the four-argument
 * constructor or by fromJson from a JSON string. Fields start as empty strings, so a value never
 * set reads as "" rather than null.
 */
package com.elrotec.odininstall.data;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallData implements Serializable {


    /**
     * fromJson never sets market; only the constructor or setMarket fill it.
     */
    public String market="";
    /**
     * Odin 渠道码
     */
    public String channelCode="";
    /**
     * Odin 绑定数据
     */
    public String bind="";
    /**
     * 渠道用户id
     */
    public String channelUserId="";

    public InstallData() {
    }

    public InstallData(String market, String channelCode, String bind, String channelUserId) {
        this.market = market;
        this.channelCode = channelCode;
        this.bind = bind;
        this.channelUserId = channelUserId;
    }


    /**
     * json转InstallData
     */
    public static InstallData fromJson(String jsonStr) throws JSONException {
        InstallData installData =new InstallData();
        // Null or empty input gives an object with all fields "". Malformed non-empty text makes
        // the JSONObject constructor throw JSONException to the caller.
        if (TextUtils.isEmpty(jsonStr)) {
            return installData;
        }
        JSONObject jsonObject  = new JSONObject(jsonStr);
        // Each key is copied only if present, so a missing key keeps the "" default. For example,
        // {"bind":"x"} yields bind x and leaves channelCode and channelUserId empty.
        if(jsonObject.has("channelCode")){
            installData.setChannelCode(jsonObject.optString("channelCode"));
        }
        if(jsonObject.has("bind")){
            installData.setBind(jsonObject.optString("bind"));
        }
        if(jsonObject.has("channelUserId")){
            installData.setChannelUserId(jsonObject.optString("channelUserId"));
        }
        return installData;
    }


    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }
}
