/*
 * Contract for stats loggers: record actions and events, flush buffered records with commit, read
 * or delete everything stored, and keep the last upload time.
 */
package com.melsavio.statisticsconfig;

import java.util.Map;

public interface IStatsLogger {
    void logAction(String action, String id);
    void logEvent(String category, String action, String name, float value);
    void logEvent(String category, String action, String name, float value,long stampTime);
    void logTrackAction(String type, String appid, String app_name, String category, String label, String action, float libtime, Map<String, String> extra);
    void commit();
    String readAll();
    boolean deleteAll();
    long readLastUploadTime();
    void storeLastUploadTime(long time);
}
