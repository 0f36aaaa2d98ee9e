package com.ly.adpoymer.manager;

/**
 * The caller's banner handle, handed along the waterfall.
 */
public class BannerManager {
}
