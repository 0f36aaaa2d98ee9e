package com.ly.adpoymer.manager;

import com.ly.adpoymer.adapter.BaseAdapter;

/**
 * Holds the adapter whose ad is ready, so that the caller can show it.
 */
public class InsertManager {
    /**
     * A single slot: assigning a later ready adapter replaces the earlier one.
     */
    public BaseAdapter adapter;
}
