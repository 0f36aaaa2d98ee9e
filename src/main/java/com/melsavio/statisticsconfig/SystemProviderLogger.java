/*
 * Implements the stats logger on top of a content provider, with each operation mapped to a URI
 * path under one authority. Records are inserted through add_stats, read back as one string
 * through read_all and cleared through delete_all. The upload time is kept through read_time and
 * store_time. Items created here also get a "sid" field from a system property, read through
 * reflection.
 */
package com.melsavio.statisticsconfig;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melsavio.utils.basic.ReflectionUtils;

public class SystemProviderLogger extends AbstractStatsLogger{
    public static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";

    public SystemProviderLogger(Context context) {
        super(context);
    }

    @Override
    protected ActionStatsItem createActionDataItem(String category, String action) {
        ActionStatsItem item = super.createActionDataItem(category, action);

        addSidToStatsDataItem(item);

        return item;
    }

    @Override
    protected EventStatsItem createEventDataItem(String eventCategory, String eventAction, String eventName, float eventValue) {
        EventStatsItem item = super.createEventDataItem(eventCategory, eventAction, eventName, eventValue);

        addSidToStatsDataItem(item);

        return item;
    }

    /**
     * Calls SystemProperties.get through ReflectionUtils because that class is not in the public
     * SDK. Any failure or an empty value leaves the item without sid.
     */
    private void addSidToStatsDataItem(AbstractStatsDataItem item) {
        try {
            String sid = (String) ReflectionUtils.invokeStaticMethod(SYSTEM_PROPERTIES_CLASS_NAME, "get",
                    new Object[] { "persist.sys.phoenix.sid" });

            if (!TextUtils.isEmpty(sid)) {
                item.put("sid", sid);
            }
        } catch (Exception e) {

        }
    }

    @Override
    void storeStatisticsData(String newRecord) {
        // Empty or null records are dropped rather than inserted.
        if (!TextUtils.isEmpty(newRecord)) {

            ContentResolver resolver = mAppContext.getContentResolver();
            Uri uri = Uri.parse("content://com.melsavio.provider.statistics/add_stats");
            ContentValues values = new ContentValues();
            values.put("data", newRecord);
            resolver.insert(uri, values);
        }
    }

    @Override
    public String readAll() {
        try {
            ContentResolver resolver = mAppContext.getContentResolver();
            Uri uri = Uri.parse("content://com.melsavio.provider.statistics/read_all");
            Cursor c = resolver.query(uri, null, null, null, null);

            // A null or empty cursor yields null, which StatisticsManager treats as "nothing to
            // upload".
            if (c != null) {
                // The whole buffer is taken from column 0 of the first row; no row gives null.
                String data = c.moveToFirst() ? c.getString(0) : null;
                c.close();
                return data;
            }

        } catch (Exception e) {
            Log.e(Constants.TAG, "Error reading stats for system provider", e);
        }

        return null;
    }

    @Override
    public boolean deleteAll() {
        boolean result = false;

        try {
            ContentResolver resolver = mAppContext.getContentResolver();
            Uri uri = Uri.parse("content://com.melsavio.provider.statistics/delete_all");
            int ret = resolver.delete(uri, null, null);

            // True when the provider reports at least one deleted row. An empty buffer or an
            // exception gives false, which StatisticsManager does not check.
            result = ret != 0;

        } catch (Exception e) {
            Log.e(Constants.TAG, "Error deleting stats for system provider", e);
        }

        return result;
    }

    @Override
    public long readLastUploadTime() {
        long result = -1;

        try {
            ContentResolver resolver = mAppContext.getContentResolver();
            Uri uri = Uri.parse("content://com.melsavio.provider.statistics/read_time");
            Cursor c = resolver.query(uri, null, null, null, null);

            if (c != null) {
                // No row gives -1, the same as a missing cursor or an exception, and
                // StatisticsManager reads that as never uploaded.
                long time = c.moveToFirst() ? c.getLong(0) : result;
                c.close();
                return time;
            }

        } catch (Exception e) {
            Log.e(Constants.TAG, "Error reading last upload time for system provider", e);
        }

        return result;
    }

    @Override
    public void storeLastUploadTime(long time) {
        // Zero or negative times are ignored, leaving the stored time unchanged. Errors from
        // update are not caught here and reach the caller.
        if (time > 0) {
            ContentResolver resolver = mAppContext.getContentResolver();
            Uri uri = Uri.parse("content://com.melsavio.provider.statistics/store_time");
            ContentValues values = new ContentValues();
            values.put("time", time);
            resolver.update(uri, values, null, null);
        }
    }
}
