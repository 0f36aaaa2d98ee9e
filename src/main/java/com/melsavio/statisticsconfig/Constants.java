/*
 * Shared log tag, feature switches and event category names used by the statistics code.
 */
package com.melsavio.statisticsconfig;

public class Constants {
    public static final String TAG = "CZStatisticsManager";
    public static final boolean DEBUG = false;

    public static final boolean FEATURE_ENABLED = true;

    public static final String EVENT_CATEGORY_APP_USAGE = "App Usage";
    public static final String EVENT_CATEGORY_MULTIWINDOW = "Multi Window";
}
