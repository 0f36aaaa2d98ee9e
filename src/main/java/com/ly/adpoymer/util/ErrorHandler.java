/*
 * A lazily created singleton that writes an exception's full stack trace as text through
 * LogUtil.logError.
 */
package com.ly.adpoymer.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs what an adapter could not handle.
 */
public class ErrorHandler {
    private static ErrorHandler sInstance;

    public static synchronized ErrorHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ErrorHandler();
        }
        return sInstance;
    }

    public void handleException(Exception e) {
        LogUtil.logError(Log.getStackTraceString(e));
    }
}
