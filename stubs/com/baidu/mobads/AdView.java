/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads, com.baidu.mobad.feeds): only the members that
 * the ad library calls. No ad service is reached. Without an app sid, or with an ad place id that
 * is empty or not all digits, a request fails through the SDK's error callback; otherwise it
 * answers with one plain ad made from the id. Callbacks arrive on the main thread.
 */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class AdView extends RelativeLayout {
    static String sAppSid;
    private final String mAdPlaceId;

    public static void setAppSid(Context context, String appSid) {
        sAppSid = appSid;
    }

    /** The rule of every Baidu stand-in: an app sid, and an ad place id made of digits. */
    public static boolean isKnown(String adPlaceId) {
        return !TextUtils.isEmpty(sAppSid) && !TextUtils.isEmpty(adPlaceId) && TextUtils.isDigitsOnly(adPlaceId);
    }

    /** The plain view of one ad. */
    public static TextView plainAd(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x2B, 0x5C, 0xB8));
        return view;
    }

    public static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public AdView(Context context, String adPlaceId) {
        super(context);
        mAdPlaceId = adPlaceId;
    }

    /** The banner loads once its listener is set. */
    public void setListener(final AdViewListener listener) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!isKnown(mAdPlaceId)) {
                    listener.onAdFailed("no ad for " + mAdPlaceId);
                    return;
                }
                TextView ad = plainAd(getContext(), "Baidu banner " + mAdPlaceId);
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick(new JSONObject());
                    }
                });
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onAdReady(AdView.this);
                listener.onAdShow(new JSONObject());
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
