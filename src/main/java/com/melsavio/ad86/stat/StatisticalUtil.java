package com.melsavio.ad86.stat;

import com.melsavio.ad86.App;
import com.melsavio.statisticsconfig.IStatsLogger;
import com.melsavio.statisticsconfig.StatisticsManager;

/**
 * Logs app actions through the local-file logger that StatisticsManager uploads.
 */
public class StatisticalUtil {

    /**
     * An empty name, not null, is logged when the caller gives none.
     */
    public static void onEvent(String action) {
        onEvent(action, "");
    }

    /**
     * Commits at once, so an upload that follows sees the event.
     */
    public static void onEvent(String action, String name) {
        // The logger is fetched on every call rather than kept in a field.
        IStatsLogger logger = StatisticsManager.getStatsLogger(App.mApp,
                StatisticsManager.LOGGER_PREF_USE_LOCAL_FILE_LOGGER_EXPLICITELY);
        logger.logAction(action, name);
        logger.commit();
    }
}
