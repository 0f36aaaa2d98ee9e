package com.melsavio.updateconfig;

/**
 * HTTP status and body of one protocol call.
 */
public class ReturnParams {
    /**
     * Public and mutable; callers read the fields directly.
     */
    public int mRetCode;
    public byte[] mRetData;

    public ReturnParams(int code, byte[] data) {
        mRetCode = code;
        mRetData = data;
    }
}
