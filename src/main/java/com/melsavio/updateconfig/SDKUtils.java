/*
 * Converts a string map to a flat JSON object with one field per entry.
 */
package com.melsavio.updateconfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtils {

    /**
     * A null map gives an empty object.
     */
    public static JSONObject mapToJson(Map<String, String> map) throws JSONException {
        JSONObject obj = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // With a null value, JSONObject.put removes the key, so that entry is left out.
                obj.put(entry.getKey(), entry.getValue());
            }
        }
        return obj;
    }
}
