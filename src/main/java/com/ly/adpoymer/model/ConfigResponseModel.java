/*
 * Models a configuration response: a status code, a message and a list of Config entries. Each
 * JsonKey annotation names the JSON key that a field is bound to. The key can differ from the
 * field name, as status feeds code and message feeds msg. Config objects are the settings other
 * types here keep and pass on. ApkBean stores one as mConfig, and LyNativeADInfo stores one as
 * mBean and hands it to AdDisplayHelper.reportEvent and NativeAdBinder.bindAd. Both keep the
 * reference rather than copying fields out of it.
 */
package com.ly.adpoymer.model;

import com.ly.adpoymer.json.JsonKey;

import java.util.List;

public class ConfigResponseModel {

    @JsonKey(name = "status")
    private int code;

    @JsonKey(name = "message")
    private String msg;

    /**
     * The data key holds a list whose elements are bound to Config, so each element needs the keys
     * declared on that class.
     */
    @JsonKey(name = "data")
    private List<Config> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Config> getData() {
        return data;
    }

    public void setData(List<Config> data) {
        this.data = data;
    }

    /**
     * One entry of the data list. Every field is a plain value with a getter and setter. Nothing
     * validates a range or derives one field from another, so by Java defaults an unset int reads
     * 0, an unset boolean false and an unset String null. Callers that treat 0 or false as
     * meaningful cannot tell it apart from a value that was never filled.
     */
    public static class Config {
        @JsonKey(name = "priority")
        private int priority;

        @JsonKey(name = "shake")
        private  boolean shake;


        @JsonKey(name = "deliveryWeight")
        private int deliveryWeight;

        @JsonKey(name = "platformId")
        private String platformId;

        @JsonKey(name = "appId")
        private String appId;

        /**
         * VideoUserId, VideoRewardName, VideoType and VideoRewardAmount carry no JsonKey, unlike
         * most fields here, and keep capitalised names. Their setters assign without this because
         * Java names are case sensitive, so a parameter such as videoType does not shadow the
         * field.
         */
        private String VideoUserId;

        private String VideoRewardName;

        private int VideoType;


        /**
         * height and width are bound to JSON keys. viewWidth and viewHeight further down are
         * separate fields with no JsonKey, so the two size pairs are stored independently and can
         * hold different values.
         */
        @JsonKey(name = "height")
        private int height;

        @JsonKey(name = "width")
        private int width;

        private int VideoRewardAmount;

        @JsonKey(name = "adSpaceId")
        private String adSpaceId;

        @JsonKey(name = "spaceId")
        private String spaceId;

        @JsonKey(name = "adxPlatformId")
        private String adxPlatformId;

        @JsonKey(name = "status")
        private int status;

        /**
         * id is an int, while platformId, appId, adSpaceId, spaceId and adxPlatformId are Strings,
         * so code matching one against another must respect the type.
         */
        @JsonKey(name = "id")
        private int id;

        /**
         * circleRate is the only double in Config. period is the only long, and every other
         * numeric setting is an int.
         */
        @JsonKey(name = "circleRate")
        private double circleRate;


        @JsonKey(name = "uid")
        private String uid;

        @JsonKey(name = "tct")
        private int tct;

        @JsonKey(name = "rt")
        private int rt;

        @JsonKey(name = "rc")
        private int rc;

        /**
         * Accessed through getSc and setSc, but its JsonKey name is data, the same key the outer
         * class uses for its list, so the key does not follow the field name.
         */
        @JsonKey(name = "data")
        private int sc;

        /**
         * Read through isTcr, following the is prefix that every boolean getter in Config uses,
         * from isShake to isTemplatePlatformSwitch.
         */
        @JsonKey(name = "tcr")
        private boolean tcr;


        @JsonKey(name = "craType")
        private int craType;

        @JsonKey(name = "packageName")
        private String packageName;

        @JsonKey(name = "templateDrawType")
        private int templateDrawType;

        @JsonKey(name = "templateDrawSwitch")
        private boolean templateDrawSwitch;

        @JsonKey(name = "packageVerification")
        private boolean packageVerification;

        /**
         * Stored as a single String; nothing in Config splits it into separate keywords, so any
         * splitting is up to the code that reads it.
         */
        @JsonKey(name = "shieldKeywords")
        private String shieldKeywords;

        /**
         * viewWidth, viewHeight and period have no JsonKey annotation. Neither do pageNumber and
         * channelId further down, so none of these five has an explicit key name.
         */
        private int viewWidth;
        private int viewHeight;
        private long period;

        /**
         * Kept as a String, so any ordering or comparison of versions is up to the caller.
         */
        @JsonKey(name = "zxrVersion")
        private String zxrVersion;

        public String getZxrVersion() {
            return zxrVersion;
        }

        public void setZxrVersion(String zxrVersion) {
            this.zxrVersion = zxrVersion;
        }

        public long getPeriod() {
            return period;
        }

        public void setPeriod(long period) {
            this.period = period;
        }

        public boolean isShake() {
            return shake;
        }

        public void setShake(boolean shake) {
            this.shake = shake;
        }


        public String getShieldKeywords() {
            return shieldKeywords;
        }

        public void setShieldKeywords(String shieldKeywords) {
            this.shieldKeywords = shieldKeywords;
        }

        /**
         * adFormatMatch, templatePlatformSwitch and drawType are declared between methods, but
         * they are mapped by JsonKey just like the fields above. Where a field is declared does
         * not change how the class behaves.
         */
        @JsonKey(name = "adFormatMatch")
        private boolean adFormatMatch;
        private int pageNumber;
        private int channelId;

        public int getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public boolean isAdFormatMatch() {
            return adFormatMatch;
        }

        public void setAdFormatMatch(boolean adFormatMatch) {
            this.adFormatMatch = adFormatMatch;
        }

        public int getViewWidth() {
            return viewWidth;
        }

        public void setViewWidth(int viewWidth) {
            this.viewWidth = viewWidth;
        }

        public int getViewHeight() {
            return viewHeight;
        }

        public void setViewHeight(int viewHeight) {
            this.viewHeight = viewHeight;
        }

        @JsonKey(name = "templatePlatformSwitch")
        private boolean templatePlatformSwitch;

        public boolean isTemplatePlatformSwitch() {
            return templatePlatformSwitch;
        }

        public void setTemplatePlatformSwitch(boolean templatePlatformSwitch) {
            this.templatePlatformSwitch = templatePlatformSwitch;
        }

        public int getCraType() {
            return craType;
        }

        public void setCraType(int craType) {
            this.craType = craType;
        }

        public boolean isPackageVerification() {
            return packageVerification;
        }

        public void setPackageVerification(boolean packageVerification) {
            this.packageVerification = packageVerification;
        }

        public int getRt() {
            return rt;
        }

        public void setRt(int rt) {
            this.rt = rt;
        }

        public int getRc() {
            return rc;
        }

        public void setRc(int rc) {
            this.rc = rc;
        }

        public int getSc() {
            return sc;
        }

        public void setSc(int sc) {
            this.sc = sc;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public boolean isTcr() {
            return tcr;
        }

        public void setTcr(boolean tcr) {
            this.tcr = tcr;
        }

        public int getTct() {
            return tct;
        }

        public void setTct(int tct) {
            this.tct = tct;
        }

        public int getTemplateDrawType() {
            return templateDrawType;
        }

        public void setTemplateDrawType(int templateDrawType) {
            this.templateDrawType = templateDrawType;
        }

        public boolean isTemplateDrawSwitch() {
            return templateDrawSwitch;
        }

        public void setTemplateDrawSwitch(boolean templateDrawSwitch) {
            this.templateDrawSwitch = templateDrawSwitch;
        }

        public String getAdxPlatformId() {
            return adxPlatformId;
        }

        public void setAdxPlatformId(String adxPlatformId) {
            this.adxPlatformId = adxPlatformId;
        }

        public String getSpaceId() {
            return spaceId;
        }

        public void setSpaceId(String spaceId) {
            this.spaceId = spaceId;
        }

        @JsonKey(name = "drawType")
        private int drawType;

        public int getDrawType() {
            return drawType;
        }

        public void setDrawType(int drawType) {
            this.drawType = drawType;
        }

        public int getVideoRewardAmount() {
            return VideoRewardAmount;
        }

        public void setVideoRewardAmount(int videoRewardAmount) {
            VideoRewardAmount = videoRewardAmount;
        }



        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getVideoRewardName() {
            return VideoRewardName;
        }

        public void setVideoRewardName(String videoRewardName) {
            VideoRewardName = videoRewardName;
        }

        public String getVideoUserId() {
            return VideoUserId;
        }

        public void setVideoUserId(String videoUserId) {
            VideoUserId = videoUserId;
        }

        public int getVideoType() {
            return VideoType;
        }

        public void setVideoType(int videoType) {
            VideoType = videoType;
        }



        public double getCircleRate() {
            return circleRate;
        }

        public void setCircleRate(double circleRate) {
            this.circleRate = circleRate;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPlatformId() {
            return platformId;
        }

        public void setPlatformId(String platformId) {
            this.platformId = platformId;
        }

        public int getDeliveryWeight() {
            return deliveryWeight;
        }

        public void setDeliveryWeight(int deliveryWeight) {
            this.deliveryWeight = deliveryWeight;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAdSpaceId() {
            return adSpaceId;
        }

        public void setAdSpaceId(String adSpaceId) {
            this.adSpaceId = adSpaceId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

}
