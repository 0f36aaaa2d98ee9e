package com.melsavio.statisticsconfig;

import android.text.TextUtils;
import android.util.Log;

/**
 * Event record stamped now; "e_n" is left out when the name is empty.
 */
public class EventStatsItem extends AbstractStatsDataItem {
    public EventStatsItem(String category, String action, String name, float value) {
        try {
            put("e_c", category);
            put("e_a", action);
            if (!TextUtils.isEmpty(name)) {
                put("e_n", name);
            }
            put("e_v", value);
        } catch (Exception exception) {
            Log.e(Constants.TAG, "Error filling data to stats data item:", exception);
        }
    }
}
