/*
 * Static helpers for converting dp to pixels, firing a creative's tracking URLs by event through
 * AdCache, checking whether a package is installed, and throttling clicks process-wide.
 */
package com.ly.adpoymer.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ly.adpoymer.helper.AdCache;
import com.ly.adpoymer.model.FalEntry;

import java.util.List;

public class DensityUtil {
    private static final long FAST_CLICK_MILLIS = 500;
    private static long sLastClick;

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Calls the URLs of the trackings whose event is the given type.
     */
    public static void reportTracking(List<FalEntry.DataBean.AdspaceBean.CreativeBean.Tracking> trackings, String type, Context context) {
        if (trackings == null) {
            return;
        }
        for (FalEntry.DataBean.AdspaceBean.CreativeBean.Tracking tracking : trackings) {
            // Events must match exactly, and trackings without a URL list are skipped. Every URL
            // is sent as its own GET with no listeners, so its outcome is dropped.
            if (type.equals(tracking.getTracking_event()) && tracking.getTracking_url() != null) {
                for (String url : tracking.getTracking_url()) {
                    AdCache.getInstance(context).send(url, null, null, null);
                }
            }
        }
    }

    public static boolean isInstalled(Context context, String pkg) {
        try {
            // Succeeds only for an installed package; otherwise NameNotFoundException gives false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True for a second click within half a second of the last one.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // One timestamp is shared by all callers and updated even when the click is fast. Clicks
        // at 0 and 300 ms make the second one fast, and clicks every 400 ms stay fast after the
        // first. The first call is never fast, because sLastClick starts at 0.
        boolean fast = now - sLastClick < FAST_CLICK_MILLIS;
        sLastClick = now;
        return fast;
    }
}
