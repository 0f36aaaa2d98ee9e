/*
 * One shared holder for the protocol's host, api key and secret, which init sets together, plus a
 * mutable map of custom variables. The getters return null until init runs. The map itself is
 * returned, so callers edit the shared copy.
 */
package com.melsavio.updateconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Host, keys and custom variables of the protocol, filled by the app at start.
 */
public class SDKConfig {
    private static final SDKConfig sInstance = new SDKConfig();

    private String mHost;
    private String mApiKey;
    private String mSecretKey;
    private final Map<String, String> mCustomVariables = new HashMap<>();

    public static SDKConfig getsInstance() {
        return sInstance;
    }

    public void init(String host, String apiKey, String secretKey) {
        mHost = host;
        mApiKey = apiKey;
        mSecretKey = secretKey;
    }

    public String getHOST() {
        return mHost;
    }

    public String getAPI_KEY() {
        return mApiKey;
    }

    public String getSECRET_KEY() {
        return mSecretKey;
    }

    public Map<String, String> getCustomVariables() {
        return mCustomVariables;
    }
}
