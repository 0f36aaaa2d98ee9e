/*
 * Lazily starts one process-wide HandlerThread and a Handler on its looper. get and getHandler
 * both pass through the synchronized ensureThread, so concurrent first calls create only one
 * thread.
 */
package com.melsavio.updateconfig;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Process-wide background looper, started on first use.
 */
public class BackgroundThread extends HandlerThread {
    private static BackgroundThread sInstance;
    private static Handler sHandler;

    private BackgroundThread() {
        super("BackgroundThread");
    }

    private static synchronized void ensureThread() {
        if (sInstance == null) {
            sInstance = new BackgroundThread();
            sInstance.start();
            // getLooper waits until the new thread has its looper, so the Handler never receives a
            // null looper.
            sHandler = new Handler(sInstance.getLooper());
        }
    }

    public static BackgroundThread get() {
        ensureThread();
        return sInstance;
    }

    public static Handler getHandler() {
        ensureThread();
        return sHandler;
    }
}
