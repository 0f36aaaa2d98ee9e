/*
 * A singleton that sends HTTP requests to the ad server and to tracking URLs on one background
 * thread. Requests therefore run one at a time, in the order they were submitted. request
 * describes the device, serializes that description with JsonUtil and POSTs it to the server's
 * /ads path through send. send reports the outcome to the given listeners from the worker thread.
 */
package com.ly.adpoymer.helper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ly.adpoymer.R;
import com.ly.adpoymer.json.JsonUtil;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.LyRequestNativeInfo;
import com.ly.adpoymer.net.callback.ErrorListener;
import com.ly.adpoymer.net.callback.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the ad server off the main thread.
 */
public class AdCache {
    /**
     * The ad server's address; when null, the string resource ly_ad_server.
     */
    public static String serverUrl;
    /**
     * Created by the first getInstance call and kept for the process; the first caller's context
     * is the one used.
     */
    private static AdCache sInstance;

    private final Context mContext;
    /**
     * A single worker, so tracking calls and ad requests run strictly in sequence, and a slow host
     * delays every request behind it by up to the timeouts below.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private AdCache(Context context) {
        // The application context is kept so that this long-lived singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized AdCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdCache(context);
        }
        return sInstance;
    }

    public String getServerUrl() {
        // Read on each call, so changing serverUrl affects only later requests.
        return serverUrl != null ? serverUrl : mContext.getString(R.string.ly_ad_server);
    }

    /**
     * The adapters hand over each config's loaded ads; nothing in the library reads them back.
     */
    public void saveNativeAds(Context context, ConfigResponseModel.Config config, List<?> ads) {
    }

    /**
     * Asks the ad server for the ads of one ad space, describing this device.
     */
    public void request(String appId, String adType, Context context, ResponseListener responseListener,
                        ErrorListener errorListener, int requestMode, int configId, String adSpaceId) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        LyRequestNativeInfo info = new LyRequestNativeInfo();
        info.setAid(adSpaceId);
        // isDigitsOnly is true for an empty string, hence the emptiness check: "1024" becomes
        // 1024, while "" or "app1" becomes 0.
        info.setAppid(TextUtils.isDigitsOnly(appId) && !TextUtils.isEmpty(appId) ? Integer.parseInt(appId) : 0);
        info.setBn(Build.BRAND);
        info.setMn(Build.MODEL);
        info.setOs(1);
        info.setOs_version(Build.VERSION.RELEASE);
        info.setDw(dm.widthPixels);
        info.setDh(dm.heightPixels);
        info.setDensity(String.valueOf(dm.density));
        info.setAnid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        info.setPk(context.getPackageName());
        try {
            // A failure to build the body or the address is reported on the calling thread, unlike
            // send's failures, which arrive on the worker.
            send(getServerUrl() + "/ads", JsonUtil.toJson(info), responseListener, errorListener);
        } catch (Exception e) {
            errorListener.onError(e.toString());
        }
    }

    /**
     * GET without a body, POST of JSON with one; the answer of a 200 goes to the response
     * listener, anything else to the error listener. Both may be null.
     */
    public void send(final String url, final String body, final ResponseListener responseListener, final ErrorListener errorListener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // With no body, the request stays the default GET; DensityUtil.reportTracking
                    // sends its tracking calls this way.
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    // Reading the status sends the request. Only exactly 200 counts as success, so
                    // a 204 reaches the error listener as "http 204".
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        String answer = read(conn.getInputStream());
                        if (responseListener != null) {
                            responseListener.onResponse(answer);
                        }
                    } else if (errorListener != null) {
                        errorListener.onError("http " + code);
                    }
                } catch (Exception e) {
                    if (errorListener != null) {
                        errorListener.onError(e.toString());
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Bytes are gathered first and decoded once, so a UTF-8 character split across two
        // 4096-byte reads still decodes correctly.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
