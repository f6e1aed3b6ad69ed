/*
 * Result of a share-link query, parsed by fromJson from a JSON string holding msg, code,
 * landingPageUrl and data. Unlike InstallData, the fields have no defaults. Any key absent from
 * the JSON stays null, and all four fields stay null for null or empty input.
 */
package com.elrotec.odininstall.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareData {
    public String msg;
    public String code;
    public String landingPageUrl;
    public String userId;




    /**
     * json转ShareData
     */
    public static ShareData fromJson(String jsonStr) throws JSONException {
        ShareData shareData =new ShareData();
        if (TextUtils.isEmpty(jsonStr)) {
            return shareData;
        }
        // Malformed non-empty text throws JSONException to the caller.
        JSONObject jsonObject  = new JSONObject(jsonStr);
        if(jsonObject.has("msg")){
            shareData.setMsg(jsonObject.optString("msg"));
        }
        if(jsonObject.has("code")){
            shareData.setCode(jsonObject.optString("code"));
        }
        if(jsonObject.has("landingPageUrl")){
            shareData.setLandingPageUrl(jsonObject.optString("landingPageUrl"));
        }
        // The user id comes from the "data" key, not from a "userId" key; for example,
        // {"data":"u1"} sets userId to u1.
        if(jsonObject.has("data")){
            shareData.setUserId(jsonObject.optString("data"));
        }
        return shareData;
    }


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public void setLandingPageUrl(String landingPageUrl) {
        this.landingPageUrl = landingPageUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
