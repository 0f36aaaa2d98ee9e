/*
 * A stats record whose toString gives the text that is written to storage.
 */
package com.melsavio.statisticsconfig;

public interface IStatsDataItem {
    String toString();
}
