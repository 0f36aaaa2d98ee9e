/*
 * Keeps login and user state as serialized objects through PreferencesUtils and derives membership
 * from them. A user counts as logged in while the stored token is non-empty. A user counts as a
 * member while the server plan's expiry is in the future or GoogleBillingUtils reports a Play
 * purchase. Use time grows by a minute on each saveUseTime call, and isNewUser compares it with
 * the server's free time.
 */
package com.melsavio.ad86.util;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.billingclient.api.Purchase;
import com.melsavio.ad86.App;
import com.melsavio.ad86.event.AccessTokenInfoBean;
import com.melsavio.ad86.event.UserInfoBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login state, the user and the membership checks.
 */
public class LoginUtil {
    private static final String SP_LOGIN_INFO = "sp_login_info";
    private static final String SP_USER_INFO = "sp_user_info";
    private static final String SP_USE_TIME = "sp_use_time";

    public static boolean isLogin() {
        // Empty and null both count as logged out, so a missing login record and one without a
        // token read the same.
        return !TextUtils.isEmpty(getAccessToken());
    }

    public static String getAccessToken() {
        AccessTokenInfoBean info = getLoginInfo();
        return info == null ? null : info.access_token;
    }

    public static AccessTokenInfoBean getLoginInfo() {
        // This is null when nothing is stored or the stored bytes cannot be read back.
        return (AccessTokenInfoBean) PreferencesUtils.getObject(App.mApp, SP_LOGIN_INFO);
    }

    public static void saveLoginInfo(AccessTokenInfoBean info) {
        PreferencesUtils.putObject(App.mApp, SP_LOGIN_INFO, info);
    }

    public static void saveUser(UserInfoBean user) {
        PreferencesUtils.putObject(App.mApp, SP_USER_INFO, user);
    }

    public static UserInfoBean getUserInfo() {
        return (UserInfoBean) PreferencesUtils.getObject(App.mApp, SP_USER_INFO);
    }

    public static void exitLogin() {
        // Passing null makes PreferencesUtils remove both keys, so isLogin and isCZPlus turn false
        // and getUserInfo returns null afterwards.
        saveLoginInfo(null);
        saveUser(null);
    }

    /**
     * The server's "yyyy-MM-dd HH:mm:ss" time in milliseconds, or 0 when it does not parse.
     */
    public static long strToDateLong(String date) {
        try {
            // A new formatter is made on each call and parses in the default time zone. A null
            // date throws NullPointerException, which is caught below, so a missing expiry reads
            // as 0 and is never in the future.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * The server plan counts while its expiry is after now.
     */
    public static boolean isCZPlus() {
        UserInfoBean user = getUserInfo();
        return user != null && strToDateLong(user.plus_expire_at) > System.currentTimeMillis();
    }

    public static boolean isVip() {
        return isCZPlus() || GoogleBillingUtils.get().mGooglePlus;
    }

    /**
     * Called once a minute: adds a minute of use.
     */
    public static void saveUseTime() {
        // After three calls the stored value is 180000 ms.
        PreferencesUtils.putLong(App.mApp, SP_USE_TIME, PreferencesUtils.getLong(App.mApp, SP_USE_TIME, 0) + 60 * 1000L);
    }

    /**
     * New while the use time is below the free time that the server config gives.
     */
    public static boolean isNewUser() {
        // With no free time stored the limit is 0, so nobody counts as new until it is saved.
        return PreferencesUtils.getLong(App.mApp, SP_USE_TIME, 0) < PreferencesUtils.getLong(App.mApp, HttpService.SP_FREE_TIME, 0);
    }

    public static void uploadGoogleVip(List<Purchase> purchases) {
        JSONArray array = new JSONArray();
        try {
            for (Purchase purchase : purchases) {
                // A JSONException keeps the entries added before it and still uploads that partial
                // array.
                array.put(new JSONObject().put("sku", purchase.getSku()).put("purchase_token", purchase.getPurchaseToken()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("url", HttpService.URI_UPLOAD_GOOGLE);
        map.put("purchases", array);
        HttpService.getInstance().startRequest(map, new HttpService.CZCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFail(String code) {
            }
        });
    }
}
