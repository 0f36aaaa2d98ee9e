package com.ly.adpoymer.manager;

/**
 * Set once a request of that kind has settled, shown or failed for good.
 */
public class AdRequestState {
    /**
     * Static, so there is one flag per kind for the whole process.
     */
    public static boolean isNotRequestInsert;
    public static boolean isNotRequestBanner;
    public static boolean isNotRequestVideo;
}
