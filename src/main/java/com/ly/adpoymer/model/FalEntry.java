/*
 * Gson bean tree of the ad server's answer, filled by JsonUtil through the JsonKey names. The top
 * level holds a status and data, data holds the list of ad spaces, and each ad space holds its
 * creatives. Each creative carries its native elements, click target and tracking lists. There are
 * no setters, so Gson fills the fields by reflection, and absent keys leave the Java defaults: 0
 * for ints, null for lists and strings. NativeInfo reads the elements and the click target, and
 * DensityUtil.reportTracking calls the tracking URLs.
 */
package com.ly.adpoymer.model;

import com.ly.adpoymer.json.JsonKey;

import java.util.List;

/**
 * The ad server's answer: status 0 with the ad spaces and their creatives.
 */
public class FalEntry {
    /**
     * An absent status keeps the int default of 0.
     */
    @JsonKey(name = "status")
    private int status;
    /**
     * Null when the answer has no data key.
     */
    @JsonKey(name = "data")
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @JsonKey(name = "adspace")
        private List<AdspaceBean> adspace;

        public List<AdspaceBean> getAdspace() {
            return adspace;
        }

        /**
         * adformat: 1 banner, 2 insert, 3 splash, 5 native.
         */
        public static class AdspaceBean {
            @JsonKey(name = "aid")
            private int aid;
            @JsonKey(name = "adformat")
            private int adformat;
            @JsonKey(name = "creative")
            private List<CreativeBean> creative;

            public int getAid() {
                return aid;
            }

            public int getAdformat() {
                return adformat;
            }

            public List<CreativeBean> getCreative() {
                return creative;
            }

            /**
             * One ad: its native elements, where a click leads (a page, or an app to download) and
             * the URLs to call on each event.
             */
            public static class CreativeBean {
                @JsonKey(name = "cid")
                private int cid;
                /**
                 * NativeInfo.fromCreative iterates this list without a check, so a creative passed
                 * there needs it.
                 */
                @JsonKey(name = "ad_native")
                private List<AdNativeBean> ad_native;
                /**
                 * Used only when package_name is empty, in which case NativeInfo opens it as a
                 * page.
                 */
                @JsonKey(name = "click_url")
                private String click_url;
                /**
                 * A non-empty package name makes NativeInfo.onClick start a download instead of
                 * opening click_url.
                 */
                @JsonKey(name = "package_name")
                private String package_name;
                @JsonKey(name = "app_name")
                private String app_name;
                /**
                 * May be null; DensityUtil.reportTracking then does nothing.
                 */
                @JsonKey(name = "tracking")
                private List<Tracking> tracking;

                public int getCid() {
                    return cid;
                }

                public List<AdNativeBean> getAd_native() {
                    return ad_native;
                }

                public String getClick_url() {
                    return click_url;
                }

                public String getPackage_name() {
                    return package_name;
                }

                public String getApp_name() {
                    return app_name;
                }

                public List<Tracking> getTracking() {
                    return tracking;
                }

                /**
                 * index_value names the element: title, description, icon, img or image.
                 */
                public static class AdNativeBean {
                    @JsonKey(name = "index")
                    private int index;
                    /**
                     * Matched exactly by NativeInfo's switch: unknown names are skipped, and a
                     * null value throws there.
                     */
                    @JsonKey(name = "index_value")
                    private String index_value;
                    /**
                     * The element's content, text for title and description and an address for
                     * icon and image.
                     */
                    @JsonKey(name = "required_value")
                    private String required_value;

                    public int getIndex() {
                        return index;
                    }

                    public String getIndex_value() {
                        return index_value;
                    }

                    public String getRequired_value() {
                        return required_value;
                    }
                }

                /**
                 * The URLs to call for one event: "0" shown, "1" download started, "2" clicked,
                 * "3" installed.
                 */
                public static class Tracking {
                    /**
                     * Compared as a string with the event NativeInfo passes, "0" on display and
                     * "2" on click.
                     */
                    @JsonKey(name = "tracking_event")
                    private String tracking_event;
                    @JsonKey(name = "tracking_url")
                    private List<String> tracking_url;

                    public String getTracking_event() {
                        return tracking_event;
                    }

                    public List<String> getTracking_url() {
                        return tracking_url;
                    }
                }
            }
        }
    }
}
