/*
 * Buffers stats records in memory and flushes them in batches to storage that a subclass provides.
 * Each log call adds one item under the list lock and then schedules a flush: at once when 100
 * items are waiting, or otherwise after 10 seconds if no flush is pending. The flush runs on the
 * shared background thread. It copies and clears the list under the lock, joins the items' text
 * with trailing commas and passes the string to storeStatisticsData. commit does the same work on
 * the calling thread.
 */
package com.melsavio.statisticsconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melsavio.updateconfig.BackgroundThread;

import java.util.ArrayList;
import java.util.Map;

public abstract class AbstractStatsLogger implements IStatsLogger {
    protected Context mAppContext = null;

    private static final int MSG_COMMIT_STATS_DATA = 1;
    /**
     * Reaching this count triggers an immediate flush instead of waiting for the delay.
     */
    private static final int MAX_CACHED_ITEMS_COUNT = 100;
    private static final int MAX_STATS_DATA_COMMIT_DELAY = 10000;// in millisecond
    /**
     * Shared by the callers and the background handler; every access locks on this list.
     */
    private ArrayList<IStatsDataItem> mStatsDataItemList = new ArrayList<IStatsDataItem>();
    /**
     * Bound to the BackgroundThread looper, so timed and size-triggered flushes run on that thread
     * and not on the logging thread.
     */
    private Handler mHandler = new Handler(BackgroundThread.get().getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_COMMIT_STATS_DATA) {
                ArrayList<IStatsDataItem> dataList = null;
                // Copying and clearing happen under the lock, but the write happens outside it, so
                // slow storage does not block new log calls.
                synchronized(mStatsDataItemList) {
                    if (mStatsDataItemList.size() > 0) {
                        dataList = new ArrayList<IStatsDataItem>(mStatsDataItemList);
                        mStatsDataItemList.clear();
                    }
                }

                //实际做超过记数或者超时后的工作
                if (dataList != null) {
                    doCommit(dataList);
                }
            }
        }
    };

    /**
     * Keeps only the application context, so the logger holds no reference to the caller's own
     * context.
     */
    AbstractStatsLogger(Context context) {
        this.mAppContext = context.getApplicationContext();
    }

    @Override
    abstract public String readAll();

    @Override
    abstract public boolean deleteAll();

    @Override
    abstract public long readLastUploadTime();

    @Override
    abstract public void storeLastUploadTime(long time);

    @Override
    public void logAction(String action, String name) {
        synchronized(mStatsDataItemList) {
            mStatsDataItemList.add(createActionDataItem(action, name));
            checkNeedToCommit();
        }
    }

    @Override
    public void logEvent(String category, String action, String name, float value) {
        synchronized(mStatsDataItemList) {
            mStatsDataItemList.add(createEventDataItem(category, action, name, value));
            checkNeedToCommit();
        }
    }

    @Override
    public void logEvent(String category, String action, String name, float value, long stampTime) {
        synchronized(mStatsDataItemList) {
            mStatsDataItemList.add(createEventDataTimeStampItem(category, action, name, value, stampTime));
            checkNeedToCommit();
        }
    }


    @Override
    public void logTrackAction(String type, String appid, String app_name, String category, String label, String action, float libtime, Map<String, String> extra){
        synchronized(mStatsDataItemList) {
            mStatsDataItemList.add(createTrackActionItem(type, appid, app_name, category, label, action,libtime,extra));
            checkNeedToCommit();
        }
    }

    /**
     * Flushes on the caller's thread while holding the lock. A delayed message that is already
     * queued still fires later, finds the list empty and writes nothing.
     */
    @Override
    public void commit() {
        synchronized (mStatsDataItemList) {
            if (mStatsDataItemList.size() > 0) {
                doCommit(mStatsDataItemList);
                mStatsDataItemList.clear();
            }
        }
    }

    /**
     * Receives one batch, with each item followed by a comma, for example {...},{...}, with no
     * surrounding brackets.
     */
    abstract void storeStatisticsData(String data);

    protected ActionStatsItem createActionDataItem(String action, String name) {
        return new ActionStatsItem(action, name);
    }

    protected EventStatsItem createEventDataItem(String category, String action, String name, float value) {
        return new EventStatsItem(category, action, name, value);
    }

    protected EventStatsTimeStampItem createEventDataTimeStampItem(String category, String action, String name, float value, long stampTime) {
        return new EventStatsTimeStampItem(category, action, name, value, stampTime);
    }
    protected TrackActionItem createTrackActionItem(String type, String appid, String app_name, String category, String label, String action, float libtime, Map<String, String> extra){
        return new TrackActionItem(type, appid, app_name, category, label, action, libtime,extra);
    }

    /**
     * Entered with the lock already held, which is fine because Java locks are reentrant. Example:
     * the 100th item cancels any pending delayed flush and sends one now. The first item into an
     * empty list with nothing queued schedules a flush 10000 ms later, and items 2 to 99 add no
     * further messages.
     */
    private void checkNeedToCommit() {
        synchronized (mStatsDataItemList) {
            int sizeCount = mStatsDataItemList.size();
            if (sizeCount >= MAX_CACHED_ITEMS_COUNT) {
                mHandler.removeMessages(MSG_COMMIT_STATS_DATA);
                mHandler.sendEmptyMessage(MSG_COMMIT_STATS_DATA);
            } else if (sizeCount > 0 && !mHandler.hasMessages(MSG_COMMIT_STATS_DATA)) {
                mHandler.sendEmptyMessageDelayed(MSG_COMMIT_STATS_DATA, MAX_STATS_DATA_COMMIT_DELAY);
            }
        }
    }

    /**
     * A null or empty list writes nothing.
     */
    private void doCommit(ArrayList<IStatsDataItem> dataList) {
        if (dataList != null && dataList.size() > 0) {
            StringBuilder buff = new StringBuilder();
            for (IStatsDataItem item : dataList) {
                buff.append(item.toString()).append(',');
            }
            this.storeStatisticsData(buff.toString());
        }
    }
}
