package com.melsavio.updateconfig;

import java.util.Map;

/**
 * One protocol request. Null host, key and secret fall back to SDKConfig.
 */
public class UploadParams {
    public String mAPI;
    public byte[] mSendData;
    /**
     * Encrypted unless a caller turns it off.
     */
    public boolean mIsNeedEncrypt = true;
    public String mSecretKey;
    public String mHost;
    public String mApiKey;
    public Map<String, String> mHeader;
}
