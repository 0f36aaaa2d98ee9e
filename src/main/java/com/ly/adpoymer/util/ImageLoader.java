/*
 * A process-wide loader that downloads and decodes an image on one of two pool threads. It hands
 * the result or the failure to the listener on the main thread, so listeners may touch views. At
 * most two downloads run at once, and later ones wait in the pool's queue.
 */
package com.ly.adpoymer.util;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images on a worker thread and answers on the main thread.
 */
public class ImageLoader {
    private static final ImageLoader sInstance = new ImageLoader();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public interface ImageLoadListener {
        void onLoadSuccess(Drawable drawable);

        void onLoadFailed(Exception e);
    }

    public static ImageLoader getInstance() {
        return sInstance;
    }

    public void load(final String url, final ImageLoadListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream on both the success and the failure path.
                try (InputStream in = new URL(url).openStream()) {
                    // Data that cannot be decoded gives a null bitmap rather than an exception, so
                    // it still arrives through onLoadSuccess.
                    final Drawable drawable = new BitmapDrawable(null, BitmapFactory.decodeStream(in));
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadSuccess(drawable);
                        }
                    });
                } catch (final Exception e) {
                    // Malformed URLs, unknown hosts and read errors reach onLoadFailed, also on
                    // the main thread.
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadFailed(e);
                        }
                    });
                }
            }
        });
    }
}
