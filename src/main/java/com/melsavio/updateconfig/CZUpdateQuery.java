/*
 * Builds the JSON request body sent to the update server. Each toJsonString variant puts the same
 * fields into a JSON object: mid, version, channel, device_info and the SDKConfig custom variables
 * under extra. It then calls injectExtraData, the hook a subclass overrides to add its own
 * payload, as StatisticsManager does with actions. The variants differ in where the object comes
 * from: a new one, one parsed from a string, or the caller's own object, which is changed in
 * place.
 */
package com.melsavio.updateconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.melsavio.utils.app.Version;
import com.melsavio.utils.device.DeviceInfoUtils;
import com.melsavio.utils.net.DataConnectionManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CZUpdateQuery {
    private static final String TAG = "CZUpdateQuery";

    public String toJsonString(Context context) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("mid", CZUpdateUtils.getMid(context));

            // As the package "android", the system version and channel are used and version_code
            // is left out; any other package reports its own version name, code and channel.
            if ("android".equals(context.getPackageName())) {
                obj.put("version", CZUpdateUtils.getSystemVersion());
                obj.put("channel", CZUpdateUtils.getSystemChannelInfo());
            } else {
                obj.put("version", Version.getAppVersionName(context));
                obj.put("version_code", Version.getAppVersionCode(context));
                obj.put("channel", CZUpdateUtils.getAppChannelInfo(context));
            }

            // A JSONException in any earlier put skips the remaining fields, but injectExtraData
            // still runs below.
            obj.put("device_info", getDeviceInfo(context));
            obj.put("extra", SDKUtils.mapToJson(SDKConfig.getsInstance().getCustomVariables()));
        } catch (JSONException e) {
            Log.e(TAG, "Error to json String", e);
        }

        injectExtraData(obj);

        return obj.toString();
    }

    @SuppressLint("DefaultLocale")
    private boolean isPhoenixOSX86() {
        return Build.PRODUCT.toLowerCase(Locale.ENGLISH).startsWith("android_x86");
    }

    /**
     * 组装json数据
     */
    public String toJsonString(Context context, String appendJson) {
        // With a null appendJson this delegates to the base version. Either way injectExtraData
        // runs last. Invalid appendJson returns null.
        String result = null;

        try {
            if (appendJson == null) {
                result = toJsonString(context);
            } else {
                // Fields in appendJson named like those put below, such as mid or version, are
                // overwritten; its other fields pass through unchanged.
                JSONObject obj = new JSONObject(appendJson);
                obj.put("mid", CZUpdateUtils.getMid(context));

                if ("android".equals(context.getPackageName())) {
                    obj.put("version", CZUpdateUtils.getSystemVersion());
                    obj.put("channel", CZUpdateUtils.getSystemChannelInfo());
                } else {
                    obj.put("version", Version.getAppVersionName(context));
                    obj.put("version_code", Version.getAppVersionCode(context));
                    obj.put("channel", CZUpdateUtils.getAppChannelInfo(context));
                }

                obj.put("device_info", getDeviceInfo(context));
                obj.put("extra", SDKUtils.mapToJson(SDKConfig.getsInstance().getCustomVariables()));

                injectExtraData(obj);
                result = obj.toString();
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error to json String", e);
        }

        return result;
    }

    /**
     * Adds the fields to obj itself, so the caller sees them after the call. A null obj throws
     * from the first put, which the JSONException catch does not handle.
     */
    public String toJsonString(Context context, JSONObject obj) {
        try {
            obj.put("mid", CZUpdateUtils.getMid(context));

            if ("android".equals(context.getPackageName())) {
                obj.put("version", CZUpdateUtils.getSystemVersion());
                obj.put("channel", CZUpdateUtils.getSystemChannelInfo());
            } else {
                obj.put("version", Version.getAppVersionName(context));
                obj.put("version_code", Version.getAppVersionCode(context));
                obj.put("channel", CZUpdateUtils.getAppChannelInfo(context));
            }

            obj.put("device_info", getDeviceInfo(context));
            obj.put("extra", SDKUtils.mapToJson(SDKConfig.getsInstance().getCustomVariables()));
        } catch (JSONException e) {
            Log.e(TAG, "Error to json String", e);
        }

        injectExtraData(obj);

        return obj.toString();
    }

    /**
     * Empty by default. It runs after the standard fields are put, so an override can read or
     * replace them.
     */
    protected void injectExtraData(JSONObject jsonObj) {
    }

    private JSONObject getDeviceInfo(Context context) {
        JSONObject jDeviceInfo = new JSONObject();

        try {
            jDeviceInfo.put("manufacturer", Build.MANUFACTURER);
            jDeviceInfo.put("brand", Build.BRAND);
            jDeviceInfo.put("model", Build.MODEL);
            jDeviceInfo.put("device", Build.DEVICE);
            jDeviceInfo.put("product", Build.PRODUCT);
            jDeviceInfo.put("sdk_int", Build.VERSION.SDK_INT);

            // Wifi takes precedence over mobile when both report connected; if neither is
            // connected, the value is "unknown".
            String netType = DataConnectionManager.isWifiConnected(context) ? "wifi" :
                    DataConnectionManager.isMobileConnected(context) ? "mobile" : "unknown";
            jDeviceInfo.put("net_type", netType);

            jDeviceInfo.put("lang", DeviceInfoUtils.getCurLanguage());
            jDeviceInfo.put("resolution", DeviceInfoUtils.getScreenSize(context));
            jDeviceInfo.put("density", DeviceInfoUtils.getDeviceDpiInfo(context));
        } catch (JSONException e) {
            Log.e(TAG, "Error reading device info", e);
        }

        return jDeviceInfo;
    }
}
