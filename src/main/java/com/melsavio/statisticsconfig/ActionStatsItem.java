/*
 * Stats record that holds an action and a name beside the timestamp; a failed put is logged and
 * leaves the record partly filled.
 */
package com.melsavio.statisticsconfig;

import android.util.Log;

public class ActionStatsItem extends AbstractStatsDataItem {
    public ActionStatsItem(String action, String name) {
        try {
            put("action", action);
            put("name", name);
        } catch (Exception exception) {
            Log.e(Constants.TAG, "Error filling data to stats data item:", exception);
        }
    }
}
