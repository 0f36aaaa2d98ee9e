/*
 * Turns one ad-server creative into a title, description, icon and image, then acts for it.
 * onDisplay calls the creative's display trackers. onClick calls its click trackers, then either
 * starts an app download or opens the click address. fromCreatives builds one per creative and
 * numbers them from 1 in list order. The creative and config are kept so that these event methods
 * can read the trackers and pass the config to the download.
 */
package com.ly.adpoymer.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ly.adpoymer.helper.ApkAdHelper;
import com.ly.adpoymer.util.DensityUtil;
import com.ly.adpoymer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One creative of the ad server, drawn by the library's own views.
 */
public class NativeInfo {
    private String title;
    private String description;
    private String iconUrl;
    private String imgUrl;
    private String ration;
    private FalEntry.DataBean.AdspaceBean.CreativeBean origin;
    private int mPosition;
    private ConfigResponseModel.Config mBean;

    /**
     * The native elements of a creative: title, description, icon and image.
     */
    public static NativeInfo fromCreative(FalEntry.DataBean.AdspaceBean.CreativeBean creative, ConfigResponseModel.Config config) {
        NativeInfo info = new NativeInfo();
        // Every element is visited in order, so a repeated name is overwritten: with two "title"
        // entries, the second wins.
        for (FalEntry.DataBean.AdspaceBean.CreativeBean.AdNativeBean bean : creative.getAd_native()) {
            String value = bean.getRequired_value();
            // A null index_value throws here, since a switch on a null String fails; unknown names
            // are skipped.
            switch (bean.getIndex_value()) {
                case "title":
                    info.setTitle(value);
                    break;
                case "description":
                    info.setDescription(value);
                    break;
                case "icon":
                    info.setIconUrl(value);
                    break;
                case "img":
                // Both spellings fill the same image field.
                case "image":
                    info.setImgUrl(value);
                    break;
                default:
                    break;
            }
        }
        // Matches the platform id that BaseAdapter.requestAds routes to FmobiZxrAdapter.
        info.setRation("fmobizxr");
        info.setOrigin(creative);
        info.setmBean(config);
        return info;
    }

    public static List<NativeInfo> fromCreatives(List<FalEntry.DataBean.AdspaceBean.CreativeBean> creatives, ConfigResponseModel.Config config) {
        List<NativeInfo> infos = new ArrayList<>();
        for (int i = 0; i < creatives.size(); i++) {
            NativeInfo info = fromCreative(creatives.get(i), config);
            // Positions start at 1, so three creatives get 1, 2 and 3.
            info.setmPosition(i + 1);
            infos.add(info);
        }
        return infos;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setRation(String ration) {
        this.ration = ration;
    }

    public void setOrigin(FalEntry.DataBean.AdspaceBean.CreativeBean origin) {
        this.origin = origin;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public void setmBean(ConfigResponseModel.Config mBean) {
        this.mBean = mBean;
    }

    /**
     * Calls the creative's display trackers.
     */
    public void onDisplay(Context context, View view) {
        // Event "0" selects the display trackers; the view is not needed for them.
        DensityUtil.reportTracking(origin.getTracking(), "0", context);
    }

    /**
     * Calls the click trackers, then downloads the creative's app, or opens its page.
     */
    public void onClick(Context context, View view) {
        // The click trackers fire first, so they are counted even when the page below fails to
        // open.
        DensityUtil.reportTracking(origin.getTracking(), "2", context);
        // A package name takes precedence over the click address; when both are empty, only the
        // trackers fire.
        if (!TextUtils.isEmpty(origin.getPackage_name())) {
            ApkAdHelper.downloadApk(context, new ApkBean(origin.getPackage_name(), origin.getApp_name(),
                    origin.getClick_url(), mBean, origin.getTracking()));
        } else if (!TextUtils.isEmpty(origin.getClick_url())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(origin.getClick_url()));
            // Required to start an activity from a context that is not an activity, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A device with nothing to handle the address throws ActivityNotFoundException, which
            // is logged instead of crashing the click.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil.logError("no page for " + origin.getClick_url());
            }
        }
    }
}
