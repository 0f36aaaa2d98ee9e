/*
 * Stand-in for the Baidu ad SDK's banner listener (see AdView).
 */
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdShow(JSONObject info);

    void onAdFailed(String reason);

    void onAdReady(AdView adView);

    void onAdClose(JSONObject info);

    void onAdClick(JSONObject info);

    void onAdSwitch();
}
