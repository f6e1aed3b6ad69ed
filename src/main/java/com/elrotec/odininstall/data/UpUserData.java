/*
 * Result of a register report, parsed by fromJson from a JSON string with msg, code and upUserId
 * keys. Fields default to null. fromJson leaves null any key the JSON lacks, and all three fields
 * when the input is null or empty; malformed text throws JSONException.
 */
package com.elrotec.odininstall.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpUserData {
    public String msg;
    public String code;
    public String upUserId;


    /**
     * json转UpUserData
     */
    public static UpUserData fromJson(String jsonStr) throws JSONException {
        UpUserData upUserData =new UpUserData();
        if (TextUtils.isEmpty(jsonStr)) {
            return upUserData;
        }
        JSONObject jsonObject  = new JSONObject(jsonStr);
        if(jsonObject.has("msg")){
            upUserData.setMsg(jsonObject.optString("msg"));
        }
        if(jsonObject.has("code")){
            upUserData.setCode(jsonObject.optString("code"));
        }
        // upUserId is read from a key of the same name, unlike ShareData, which fills userId from
        // "data".
        if(jsonObject.has("upUserId")){
            upUserData.setUpUserId(jsonObject.optString("upUserId"));
        }
        return upUserData;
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

    public String getUpUserId() {
        return upUserId;
    }

    public void setUpUserId(String upUserId) {
        this.upUserId = upUserId;
    }
}
