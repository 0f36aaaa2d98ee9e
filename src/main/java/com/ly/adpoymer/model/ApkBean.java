/*
 * Groups what one app download needs: package and app names, a remote URL, a local path, the ad
 * slot's Config and the creative's tracking list. Instances are plain holders with a getter and
 * setter per field, and no value is checked on the way in.
 */
package com.ly.adpoymer.model;

import java.util.List;

public class ApkBean {
    private String mPkName;
    private String mAppName;
    private String mUrl;
    /**
     * The constructor leaves this null, so getLocalUrl returns null until setLocalUrl has been
     * called.
     */
    private String mLocalUrl;
    private ConfigResponseModel.Config mConfig;
    private List<FalEntry.DataBean.AdspaceBean.CreativeBean.Tracking> trackingList;



    public ApkBean(String pkName, String appName, String url, ConfigResponseModel.Config config, List<FalEntry.DataBean.AdspaceBean.CreativeBean.Tracking> trackingList) {
        this.mPkName = pkName;
        this.mAppName = appName;
        this.mUrl = url;
        this.mConfig = config;
        this.trackingList=trackingList;


    }

    public List<FalEntry.DataBean.AdspaceBean.CreativeBean.Tracking> getTrackingList() {
        return trackingList;
    }

    public void setTrackingList(List<FalEntry.DataBean.AdspaceBean.CreativeBean.Tracking> trackingList) {
        this.trackingList = trackingList;
    }

    public ConfigResponseModel.Config getConfig() {
        return mConfig;
    }

    public void setConfig(ConfigResponseModel.Config config) {
        mConfig = config;
    }

    public String getLocalUrl() {
        return mLocalUrl;
    }

    public void setLocalUrl(String localUrl) {
        mLocalUrl = localUrl;

    }

    public String getPkName() {
        return mPkName;
    }

    public void setPkName(String pkName) {
        mPkName = pkName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    /**
     * Exposes mUrl under another name; setDownLoadUrl writes the same field that the constructor
     * fills from its url argument.
     */
    public String getDownLoadUrl() {
        return mUrl;
    }

    public void setDownLoadUrl(String url) {
        mUrl = url;
    }

}
