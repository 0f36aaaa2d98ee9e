/*
 * Sends one signed POST to the update server and returns its status code and body. The body is
 * optionally encrypted with AES/CBC/PKCS5Padding. A signature over a timestamp parameter and the
 * final body bytes then goes into the query string. Host, API key and secret come from
 * UploadParams or, when null, from SDKConfig. A 200 reply is decrypted with the same key, any
 * other status returns the raw error body, and any exception along the way returns null.
 */
package com.melsavio.updateconfig;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class CZUpdateHelper {
    private static final String TAG = "CZUpdateHelper";

    @SuppressLint("SimpleDateFormat")
    public static ReturnParams update(final UploadParams uploadParams) {
        String tempAPI;
        // A null API path posts to the host itself. Host, key and secret fall back to SDKConfig
        // when null.
        if (uploadParams.mAPI == null) {
            tempAPI = "";
        } else {
            tempAPI = uploadParams.mAPI;
        }

        byte[] sendData = uploadParams.mSendData;
        HttpURLConnection conn = null;
        try {
            // 加密
            if (uploadParams.mIsNeedEncrypt) {
                // Encryption runs before signing, so the signature covers the encrypted bytes that
                // are actually sent.
                sendData = CZUpdateCryptUtil.encrypt(sendData, (uploadParams.mSecretKey == null) ?
                        SDKConfig.getsInstance().getSECRET_KEY() : uploadParams.mSecretKey, "AES/CBC/PKCS5Padding");
            }


            Map<String, String> params = new HashMap<>();
            // Two-digit year and second resolution in the device's default time zone. The same
            // string is both signed and sent as the timestamp parameter, so the two must stay
            // identical.
            SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            String timeStamp = formatter.format(new Date(System.currentTimeMillis()));
            params.put("timestamp", timeStamp);
            String pSign = "sign=" + URLEncoder.encode(CZUpdateCryptUtil.sign(params, (uploadParams.mSecretKey == null) ? SDKConfig.getsInstance().getSECRET_KEY() : uploadParams.mSecretKey, sendData), "UTF-8");
            String pTimeStamp = "timestamp=" + URLEncoder.encode(timeStamp, "UTF-8");


            // Query string is "?sign=...&timestamp=..." with both values URL-encoded, appended
            // directly to host + API.
            URL url = new URL((uploadParams.mHost == null ? SDKConfig.getsInstance().getHOST() : uploadParams.mHost) + tempAPI + "?" + pSign + "&" + pTimeStamp);
            conn = (HttpURLConnection) url.openConnection();
            // 10 s to connect and 30 s per read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("X-ApiKey", (uploadParams.mApiKey == null) ? SDKConfig.getsInstance().getAPI_KEY() : uploadParams.mApiKey);
            conn.setRequestProperty("X-ApiEncoding", "cbc");
            //header部分的添加
            if (uploadParams.mHeader != null && uploadParams.mHeader.size() > 0) {
                // Applied after the default headers, so an entry with the same name, such as
                // X-ApiKey, replaces the default value.
                for (Map.Entry<String, String> entry : uploadParams.mHeader.entrySet()) {
                    if (entry != null) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        conn.setRequestProperty(key, value);
                    }
                }
            }


            conn.connect();

            OutputStream outStream = conn.getOutputStream();
            outStream.write(sendData);
            outStream.flush();
            outStream.close();

            // If the first getResponseCode throws an IOException, it is called once more. An
            // exception from that second call reaches the outer catch and a null result.
            int retCode = 0;
            try {
                retCode = conn.getResponseCode();
            } catch (IOException e) {
                retCode = conn.getResponseCode();
            }
            if (retCode == HttpURLConnection.HTTP_OK) {
                byte[] retData = readInputStream(conn.getInputStream());
                try {
                    // If decryption fails, the undecrypted bytes are returned with status 200, so
                    // ReturnParams alone does not show which form the data is in.
                    retData = CZUpdateCryptUtil.decrypt(retData, (uploadParams.mSecretKey == null) ?
                            SDKConfig.getsInstance().getSECRET_KEY() : uploadParams.mSecretKey, "AES/CBC/PKCS5Padding");
                } catch (Exception ex) {
                    Log.d(TAG, "error decrypt return data" + ex);
                    return new ReturnParams(retCode, retData);
                }
                return new ReturnParams(retCode, retData);
            } else {
                // Error bodies are not decrypted. A null error stream makes readInputStream throw,
                // which yields null.
                byte[] retData = readInputStream(conn.getErrorStream());
                return new ReturnParams(retCode, retData);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // Runs on every path, including the returns inside the try.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Reads 1024-byte chunks until read returns -1, then closes both streams before returning the
     * collected bytes.
     */
    private static byte[] readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }
}
