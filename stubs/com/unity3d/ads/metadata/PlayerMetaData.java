/*
 * Stand-in for the Unity Ads metadata (see com.unity3d.ads.UnityAds): values are kept, not sent.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlayerMetaData {
    private final Map<String, Object> mValues = new HashMap<>();

    public PlayerMetaData(Context context) {
    }

    public void setServerId(String serverId) {
        mValues.put("server_id", serverId);
    }

    public void commit() {
    }
}
