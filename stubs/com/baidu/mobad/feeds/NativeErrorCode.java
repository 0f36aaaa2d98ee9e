/*
 * Stand-in for the Baidu native error codes (see BaiduNative).
 */
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
