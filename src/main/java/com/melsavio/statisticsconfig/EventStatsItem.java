package com.melsavio.statisticsconfig;

/**
 * Event record stamped now; "e_n" is left out when the name is empty.
 */
public class EventStatsItem extends EventStatsTimeStampItem {
    public EventStatsItem(String category, String action, String name, float value) {
        // Stamped when constructed, not when the event is sent.
        super(category, action, name, value, System.currentTimeMillis());
    }
}
