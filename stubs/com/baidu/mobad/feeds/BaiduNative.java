/*
 * Stand-in for the Baidu native ads (see com.baidu.mobads.AdView): a request answers one native
 * ad whose texts and image URLs come from the ad place id; the images are served by the ad
 * network stand-in server (AdCache's server).
 */
package com.baidu.mobad.feeds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.mobads.AdView;
import com.ly.adpoymer.helper.AdCache;

import java.util.Collections;
import java.util.List;

public class BaiduNative {
    private final Context mContext;
    private final String mAdPlaceId;
    private final BaiduNativeNetworkListener mListener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        mContext = context;
        mAdPlaceId = adPlaceId;
        mListener = listener;
    }

    /**
     * The request parameters are ignored here, whereas the Baidu SDK applies them to the request.
     */
    public void makeRequest(RequestParameters parameters) {
        AdView.onMain(new Runnable() {
            @Override
            public void run() {
                if (AdView.isKnown(mAdPlaceId)) {
                    mListener.onNativeLoad(Collections.<NativeResponse>singletonList(new Response()));
                } else {
                    mListener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
                }
            }
        });
    }

    /** The one ad of a request. */
    private class Response implements NativeResponse {
        private final String mImageBase = AdCache.getInstance(mContext).getServerUrl() + "/img/" + mAdPlaceId;

        @Override
        public String getTitle() {
            return "Baidu ad " + mAdPlaceId;
        }

        @Override
        public String getDesc() {
            return "Baidu native ad of place " + mAdPlaceId;
        }

        @Override
        public String getImageUrl() {
            return mImageBase + "/image.png";
        }

        @Override
        public String getIconUrl() {
            return mImageBase + "/icon.png";
        }

        @Override
        public String getAdLogoUrl() {
            return mImageBase + "/adlogo.png";
        }

        @Override
        public String getBaiduLogoUrl() {
            return mImageBase + "/logo.png";
        }

        /** Opens the ad's landing page. */
        @Override
        public void handleClick(View view) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobads.baidu.example/landing/" + mAdPlaceId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        /**
         * Records nothing here, whereas the Baidu SDK reports the impression to its ad service.
         */
        @Override
        public void recordImpression(View view) {
        }
    }

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(NativeErrorCode error);
    }
}
