/*
 * Stats logger that appends each batch to the stats file through one FileAccessor. Reads, deletes
 * and upload-time tracking go through the same accessor, using the application context kept by the
 * base class.
 */
package com.melsavio.statisticsconfig;

import android.content.Context;
import android.text.TextUtils;

/**
 * 本类的方法是线程安全的，基于本地文件的日志实现
 */
public class LocalFileLogger extends AbstractStatsLogger {
    private final FileAccessor mWriter;

    public LocalFileLogger(Context context) {
        super(context);
        mWriter = new FileAccessor(context);
    }

    @Override
    void storeStatisticsData(String data) {
        // Skips empty batches so that no empty write reaches the file.
        if (!TextUtils.isEmpty(data)) {
            mWriter.write(data);
        }
    }

    @Override
    public String readAll() {
        return mWriter.readAll();
    }

    @Override
    public boolean deleteAll() {
        return mWriter.deleteAll();
    }

    @Override
    public long readLastUploadTime(){
        return mWriter.readLastUpdateTime(mAppContext);
    }

    @Override
    public void storeLastUploadTime(long time){
        mWriter.storeLastUpdateTime(mAppContext, time);
    }
}
