/*
 * Fixtures shared by the channel tests. configs writes the JSON a server would send for compact
 * entries and parses it through JsonUtil, so the configs come out exactly as the library would
 * build them. Recorder implements every listener interface, so one object can be handed to any
 * adapter. It turns each callback into a short string in heard, and tests assert on the order and
 * count of those strings or poll has while callbacks arrive from other threads.
 */
package com.ly.adpoymer;

import android.view.View;

import com.ly.adpoymer.interfaces.BannerListener;
import com.ly.adpoymer.interfaces.InsertListener;
import com.ly.adpoymer.interfaces.NativeInfoListener;
import com.ly.adpoymer.interfaces.NativeListener;
import com.ly.adpoymer.interfaces.SplashListener;
import com.ly.adpoymer.interfaces.VideoListener;
import com.ly.adpoymer.json.JsonUtil;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.LyNativeADInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A listener of every kind that records what it hears, and configs made from short entries.
 */
public class AdTestSupport {

    /** Configs from entries "platform:adSpaceId:drawType", in waterfall order. */
    public static List<ConfigResponseModel.Config> configs(String... entries) throws Exception {
        // For configs("baidu:5001:1") the text built is
        // {"status":0,"data":[{"platformId":"baidu","appId":"1001","adSpaceId":"5001","id":1,"rc":1,"drawType":1}]},
        // with appId and rc the same for every entry.
        StringBuilder json = new StringBuilder("{\"status\":0,\"data\":[");
        for (int i = 0; i < entries.length; i++) {
            // The split is only on ":", so an adSpaceId may hold commas, as in
            // "6001,6002,6003,6004". An entry with fewer than three parts throws
            // ArrayIndexOutOfBoundsException, and the parts are appended without escaping.
            String[] parts = entries[i].split(":");
            // id is the 1-based position of the entry, so the ids follow the waterfall order of
            // the arguments.
            json.append(i == 0 ? "" : ",").append("{\"platformId\":\"").append(parts[0]).append("\",\"appId\":\"1001\",\"adSpaceId\":\"")
                    .append(parts[1]).append("\",\"id\":").append(i + 1).append(",\"rc\":1,\"drawType\":").append(parts[2]).append("}");
        }
        return JsonUtil.fromJson(json.append("]}").toString(), ConfigResponseModel.class).getData();
    }

    public static class Recorder implements SplashListener, InsertListener, BannerListener, NativeListener, VideoListener, NativeInfoListener {
        /**
         * A synchronized list, because adapters may call back from other threads while the test
         * thread reads it; tests clear it before each new request.
         */
        public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Holds the list from the latest onAdReceived(List) delivery, replaced by each new one;
         * views below works the same way for OnAdViewReceived.
         */
        public List<LyNativeADInfo> ads;
        public List<? extends View> views;

        /**
         * Matches a whole recorded string, so entries with a suffix, such as "failed ...", need a
         * stream check instead.
         */
        public boolean has(String event) {
            return heard.contains(event);
        }

        @Override
        public void onAdClick() {
            // Both click overloads record "click", so a test cannot tell which interface delivered
            // it; onADClicked records the separate "clicked".
            heard.add("click");
        }

        @Override
        public void onAdClose(String msg) {
            heard.add("close");
        }

        @Override
        public void onAdReceived(String msg) {
            heard.add("received");
        }

        @Override
        public void onAdDisplay(String msg) {
            heard.add("display");
        }

        @Override
        public void onAdFailed(String msg) {
            // The message is kept, so a test can wait for one particular failure, such as "failed
            // no ad for bad".
            heard.add("failed " + msg);
        }

        @Override
        public void onAdDismiss(String msg) {
            heard.add("dismiss");
        }

        @Override
        public void onAdClick(String msg) {
            heard.add("click");
        }

        @Override
        public void onAdReady(String msg) {
            heard.add("ready");
        }

        @Override
        public void onAdReceived(List<LyNativeADInfo> ads) {
            this.ads = ads;
            // The size is part of the string, so has("natives 2") waits for a delivery of exactly
            // two ads, not for two deliveries.
            heard.add("natives " + ads.size());
        }

        @Override
        public void OnAdViewReceived(List<? extends View> views) {
            this.views = views;
            heard.add("views " + views.size());
        }

        @Override
        public void onRewardVideoCached() {
            heard.add("cached");
        }

        @Override
        public void onAdShow() {
            heard.add("show");
        }

        @Override
        public void onVideoComplete() {
            heard.add("complete");
        }

        @Override
        public void onRewardVerify(boolean verify, int amount, String name) {
            // Only the verify flag is recorded; the amount and the name are dropped.
            heard.add("reward " + verify);
        }

        @Override
        public void onAdClose() {
            heard.add("close");
        }

        @Override
        public void onADExposed() {
            heard.add("exposed");
        }

        @Override
        public void onADError(String msg) {
            heard.add("error " + msg);
        }

        @Override
        public void onADClicked() {
            heard.add("clicked");
        }
    }
}
