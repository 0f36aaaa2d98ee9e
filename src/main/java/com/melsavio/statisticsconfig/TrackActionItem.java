/*
 * Fills one tracking record with action, name, sid, the optional event fields e_c, e_a, e_n and
 * e_v, and the custom variables converted to JSON under extra.
 */
package com.melsavio.statisticsconfig;

import android.util.Log;

import com.melsavio.updateconfig.SDKUtils;

import java.util.Map;

import org.json.JSONException;

public class TrackActionItem extends AbstractStatsDataItem{
    public TrackActionItem(String action,
                           String name,
                           String sid,
                           String eventCategory,
                           String eventAction,
                           String eventName,
                           float eventValue,
                           Map<String, String> customVariableKeys) {

        try {
            put("action", action);
            put("name", name);

            put("sid", sid);

            // optional info. might empty.
            put("e_c", eventCategory);
            put("e_a", eventAction);
            put("e_n", eventName);
            put("e_v", eventValue);

            put("extra", SDKUtils.mapToJson(customVariableKeys));

        } catch (JSONException e) {
            Log.e(Constants.TAG, "Error filling data to stats data item:", e);
        }
    }
}
