/*
 * Turns a JSON object string into a flat HashMap; nested objects and arrays stay as JSONObject and
 * JSONArray values.
 */
package com.elrotec.install;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * JSON null becomes null. Malformed JSON gives an empty map.
     */
    public HashMap<String, Object> toMap(String json) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.isNull(key) ? null : jsonObject.get(key));
            }
        } catch (JSONException e) {
            // The failure is only logged, so callers cannot tell malformed JSON from an empty
            // object: both give an empty map.
            ErrorLog.logError(e);
        }
        return map;
    }
}
