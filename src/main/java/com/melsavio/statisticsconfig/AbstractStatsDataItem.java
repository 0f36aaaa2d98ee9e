/*
 * Base stats record: a JSON object that gets a "ts" field holding whole seconds as a string when
 * it is built. Subclasses add their own fields after this constructor runs.
 */
package com.melsavio.statisticsconfig;

import android.util.Log;

import org.json.JSONObject;

public abstract class AbstractStatsDataItem extends JSONObject implements IStatsDataItem {
    public AbstractStatsDataItem() {
        try {
            put("ts", String.valueOf(System.currentTimeMillis()/1000));
        } catch (Exception exception) {
            Log.e(Constants.TAG, "Error filling data to stats data item:", exception);
        }
    }

    /**
     * Takes milliseconds and stores whole seconds, so 1500999 becomes "1500".
     */
    public AbstractStatsDataItem(long timeStamp) {
        try {
            put("ts", String.valueOf(timeStamp/1000));
        } catch (Exception exception) {
            Log.e(Constants.TAG, "Error filling data to stats data item:", exception);
        }
    }
}
