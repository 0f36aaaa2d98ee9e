/*
 * Stand-in for the Unity Ads metadata (see com.unity3d.ads.UnityAds): values are kept, not sent.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MediationMetaData {
    private final Map<String, Object> mValues = new HashMap<>();

    public MediationMetaData(Context context) {
    }

    public void setName(String name) {
        mValues.put("name", name);
    }

    public void setVersion(String version) {
        mValues.put("version", version);
    }

    public void setOrdinal(int ordinal) {
        mValues.put("ordinal", ordinal);
    }

    public void commit() {
    }
}
