/*
 * Sends the app's requests to its backend through CZUpdateHelper and turns the replies into beans
 * for callers. Each public request method starts an AsyncTask: doInBackground builds the body and
 * calls the synchronous uploadApi, and onPostExecute parses the reply with Gson on the main thread
 * and calls the caller's CZCallBack. Bodies are JSON built by a CZUpdateQuery subclass whose
 * injectExtraData adds fields, except on the token path, which gets form-encoded fields from
 * getRequestData. uploadApi adds the stored bearer token and hands every reply to handTokenVoid,
 * which may refresh that token. getConfig saves ad settings to preferences through saveConfig, and
 * updateConfig later copies two of them into the static fields.
 */
package com.melsavio.ad86.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Base64;

import com.melsavio.ad86.App;
import com.melsavio.ad86.event.AccessTokenInfoBean;
import com.melsavio.ad86.event.ConfigBean;
import com.melsavio.ad86.event.OnLineConfigBean;
import com.melsavio.ad86.event.RequestLogin;
import com.melsavio.ad86.event.RequestPhoneToken;
import com.melsavio.ad86.event.UserInfoBean;
import com.melsavio.ad86.widget.UpdateWindow;
import com.melsavio.updateconfig.CZUpdateCryptUtil;
import com.melsavio.updateconfig.CZUpdateHelper;
import com.melsavio.updateconfig.CZUpdateQuery;
import com.melsavio.updateconfig.ReturnParams;
import com.melsavio.updateconfig.SDKConfig;
import com.melsavio.updateconfig.UploadParams;
import com.melsavio.utils.ui.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/* 网络请求工具类 */
public class HttpService {

    /**
     * Created on the first getInstance call and returned by each later call.
     */
    private static HttpService mInstance;
    /**
     * Preference key under which saveConfig stores the isZhAdHub flag of ConfigBean.
     */
    public final static String SP_AD_HUB = "isZhAdHub";

    /**
     * Stores ConfigBean.freeTime after saveConfig converts it from hours to milliseconds.
     */
    public final static String SP_FREE_TIME = "sp_free_time";

    /**
     * Each of these five keys holds one per-placement ad switch that saveConfig copies from
     * ConfigBean.
     */
    public final static String AD_HOME = "ad_home";
    public final static String AD_LAUNCH = "ad_launch";
    public final static String AD_NOTIFY = "ad_notify";
    public final static String AD_START = "ad_start";
    public final static String AD_MOUSE = "ad_right_mouse";



    /**
     * Written by saveConfig and read back by updateConfig into isShowAd and adFrequency.
     */
    public final static String SP_AD_IS_SHOW = "sp_ad_is_show";
    public final static String SP_AD_FREQUENCY = "sp_ad_frwquency";

    /**
     * These defaults hold until updateConfig runs. saveConfig stores a frequency of at least 1 and
     * updateConfig's read default is 1, so adFrequency stays at 1 or above.
     */
    public static boolean isShowAd = true;
    public static int adFrequency = 1;


    /**
     * More saveConfig flags, each stored under the key named here.
     */
    public final static String SP_START_APP = "sp_start_app";
    public final static String SP_LIMITED_FREE = "sp_limited_free";
    public final static String SP_GOOGLE_AD = "sp_google_ad";
    public final static String SP_GOOGLE_PAY = "sp_google_pay";






    /**
     * uploadApi checks for this path: it turns off mIsNeedEncrypt and logs only the status code.
     * getLogin and refreshGetToken both post to it.
     */
    public final static String URI_LOGIN = "/oauth2/access_token";
    /**
     * getPhoneToken picks URI_GET_EMAIL instead when the input contains '@'.
     */
    public final static String URI_GET_TOKEN = "/v1/user/mobile_token";
    public final static String URI_GET_EMAIL = "/v1/user/email_token";

    public final static String URI_GET_USER = "/v1/user/profile/info";


    public final static String URI_INVITATION = "/v1/user/plus-invite";


    public final static String URI_UPLOAD_GOOGLE = "/v1/app/plus-google";


    private HttpService() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static HttpService getInstance() {
        if (mInstance == null) {
            synchronized (HttpService.class) {
                if (mInstance == null) {
                    mInstance = new HttpService();
                }
            }
        }
        return mInstance;
    }


    /**
     * The type T is read back by reflection from the callback's generic superclass, so callers
     * must pass an anonymous subclass with a concrete type argument, such as new
     * CZCallBack<UserInfoBean>() {...}. Both methods run on the main thread from onPostExecute.
     * onFail gets an empty string everywhere except in startRequest.
     */
    public abstract static class CZCallBack<T> {


        public abstract void onSuccess(T mData);

        public abstract void onFail(String string);

    }


    public <T> void getPhoneToken(String phone, CZCallBack<T> callBack) {
        new AsyncTask<Void, Void, ReturnParams>() {

            @Override
            protected ReturnParams doInBackground(Void... params) {
                boolean isEmail = false;
                if (phone.contains("@")) {
                    isEmail = true;
                }
                // In the email case, the address travels in the request's mobile field.
                final RequestPhoneToken request = new RequestPhoneToken(phone);

                // An effectively final copy is needed so the anonymous query class can capture the
                // flag.
                final boolean finalIsEmail = isEmail;
                CZUpdateQuery query = new CZUpdateQuery() {
                    @Override
                    protected void injectExtraData(JSONObject jsonObj) {
                        // The base fields are added first and the request-specific keys follow.
                        super.injectExtraData(jsonObj);
                        try {
                            if (finalIsEmail) {
                                jsonObj.put("email", request.mobile);
                            } else {
                                jsonObj.put("country_iso_code", request.country_iso_code);
                                jsonObj.put("country_code", request.country_code);
                                jsonObj.put("mobile", request.mobile);
                            }
                            jsonObj.put("scenario", request.scenario);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                return uploadApi(query, finalIsEmail ? URI_GET_EMAIL : URI_GET_TOKEN);
            }

            @Override
            protected void onPostExecute(ReturnParams returnParams) {
                super.onPostExecute(returnParams);
                // Only 200 counts as success. uploadApi turns a missing response into code 444, so
                // that case lands in onFail.
                if (returnParams != null && returnParams.mRetCode == 200) {
                    // The body is parsed into the callback's concrete class, which getClass finds.
                    T mData = toBean(new String(returnParams.mRetData), HttpService.this.getClass(callBack));
                    if (mData != null) {
                        callBack.onSuccess(mData);
                    } else {
                        callBack.onFail("");
                    }

                } else {
                    callBack.onFail("");
                }
            }
        }.execute();

    }


    /**
     * 根据字符串和 实体javabean 处理获取参数
     *
     * @param t
     * @param <T>
     * @return
     */
    private <T> T toBean(String data, Class<T> t) {
        // Any Gson exception is caught and printed, and null is returned, which callers treat as
        // failure.
        T jsonBean = null;
        try {
            Gson gson = new Gson();
            jsonBean = gson.fromJson(data, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonBean;
    }


    /**
     * 根据字符串和 实体javabean 处理获取参数
     *
     * @param type
     * @param <T>
     * @return
     */
    private <T> T toBean(String data, Type type) {
        // A null type returns null without parsing. getType gives null for a null callback.
        T jsonBean = null;
        try {
            if (type != null) {
                Gson gson = new Gson();
                jsonBean = gson.fromJson(data, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonBean;
    }


    /* 获取登录的回调 */
    public <T> void getLogin(String mobile, String checkCode, CZCallBack<T> callBack) {
        // Posts a form-encoded token request to URI_LOGIN, using the verification code as the
        // token. An '@' in the account selects the email_token grant and anything else selects
        // mobile_token.
        new AsyncTask<Void, Void, ReturnParams>() {

            @Override
            protected ReturnParams doInBackground(Void... params) {
                RequestLogin request = new RequestLogin(mobile, checkCode);
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("grant_type", mobile.contains("@") ? "email_token" : "mobile_token");
                paramMap.put("client_id", request.client_id);

                String secret = null;
                try {
                    // The client secret is AES-CBC encrypted using itself as both content and
                    // password, then Base64-encoded. If that throws, secret stays null and
                    // getRequestData leaves the field out.
                    secret = encryptCBC(request.client_secret.getBytes(), request.client_secret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                paramMap.put("client_secret", secret);
                paramMap.put("account", request.account);
                paramMap.put("token", request.token);
                paramMap.put("scope", request.scope);
                paramMap.put("scenario", request.scenario);
                String sendData = getRequestData(paramMap);
                return uploadApi(sendData, URI_LOGIN);

            }

            @Override
            protected void onPostExecute(ReturnParams returnParams) {
                super.onPostExecute(returnParams);
                // uploadApi never returns null here, because it substitutes a 444 result, so only
                // the body and code are checked.
                if (returnParams.mRetData != null && returnParams.mRetCode == 200) {
                    T t = toBean(new String(returnParams.mRetData), HttpService.this.getClass(callBack));
                    // The cast assumes the callback's T is AccessTokenInfoBean. It is saved before
                    // the callback, whose next request must carry the new token; a body that does
                    // not parse keeps the stored login and fails.
                    if (t != null) {
                        LoginUtil.saveLoginInfo((AccessTokenInfoBean) t);
                        callBack.onSuccess(t);
                    } else {
                        callBack.onFail("");
                    }
                }
                else {
                    callBack.onFail("");
                }

            }
        }.execute();
    }


    /**
     * Builds "key=value&key=value", with each value URL-encoded as UTF-8. For example, {a:"x y",
     * b:null} gives "a=x+y". Field order follows the map's iteration, which HashMap does not fix.
     * An empty map, or one whose values are all null, makes the trailing-'&' removal throw; the
     * exception is caught and an empty string is returned.
     */
    public static String getRequestData(Map<String, String> paramsMap) {
        StringBuffer sb = new StringBuffer();
        try {
            Iterator<Map.Entry<String, String>> it = paramsMap.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> element = it.next();
                // A field without a value is left out.
                if (element.getValue() == null) {
                    continue;
                }
                sb.append(element.getKey());
                sb.append("=");
                sb.append(URLEncoder.encode(element.getValue(), "utf-8"));
                sb.append("&");

            }
            // Removes the '&' appended after the last field.
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * Runs synchronously on the calling thread. handTokenVoid calls it from doInBackground.
     * Without a stored login, or when the refresh fails, it returns an empty bean whose
     * access_token is null, which handTokenVoid reads as no new token. On success the new token is
     * saved before it is returned.
     */
    public AccessTokenInfoBean refreshGetToken() {
        AccessTokenInfoBean loginInfo = LoginUtil.getLoginInfo();

        if (loginInfo == null) {
            return new AccessTokenInfoBean();
        }

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("grant_type", "refresh_token");
        // Client id and secret come from SDKConfig, and the secret is encrypted the same way as in
        // getLogin.
        paramMap.put("client_id", SDKConfig.getsInstance().getAPI_KEY());
        String secret = SDKConfig.getsInstance().getSECRET_KEY();
        String encryptedSecret = null;
        try {
            encryptedSecret = encryptCBC(secret.getBytes(), secret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paramMap.put("client_secret", encryptedSecret);
        paramMap.put("refresh_token", loginInfo.refresh_token);
        String sendData = getRequestData(paramMap);
        // The refresh reply goes through uploadApi, so it is logged and passed to handTokenVoid
        // like any other reply.
        ReturnParams returnParams = uploadApi(sendData, URI_LOGIN);

        AccessTokenInfoBean info = new AccessTokenInfoBean();
        if (returnParams.mRetData != null && returnParams.mRetCode == 200) {
            AccessTokenInfoBean t = toBean(new String(returnParams.mRetData), AccessTokenInfoBean.class);
            if (t != null) {
                info = t;
                LoginUtil.saveLoginInfo(t);
            }
        }
        return info;

    }

    /**
     * The query's toJsonString, given the application context, produces the JSON body posted to
     * url.
     */
    public ReturnParams uploadApi(CZUpdateQuery query, String url) {
        String sendData = query.toJsonString(App.mApp);
        return uploadApi(sendData, url);
    }

    /**
     * Blocks until CZUpdateHelper.update returns. Every caller in this class runs it from
     * doInBackground or from refreshGetToken.
     */
    public ReturnParams uploadApi(String sendData, String url) {
        UploadParams uploadParams = new UploadParams();
        uploadParams.mAPI = url;
        uploadParams.mSendData = sendData.getBytes();
        Map<String, String> header = new HashMap<>();
        // Sent on every request, alongside the client_secret that encryptCBC produces.
        header.put("X-CLIENT-SECRET-ENCRYPT", "cbc");
        // The bearer header is added only when a stored access token exists, so requests made
        // before login go without it.
        if (!TextUtils.isEmpty(LoginUtil.getAccessToken())) {
            header.put("Authorization", "Bearer " + LoginUtil.getAccessToken());
        }
        uploadParams.mHeader = header;
        // Only the login path turns mIsNeedEncrypt off; other paths keep whatever UploadParams
        // sets by default.
        if (url.equals(URI_LOGIN)) {
            uploadParams.mIsNeedEncrypt = false;
        }
        ReturnParams response = CZUpdateHelper.update(uploadParams);
        // A null response becomes code 444 with no data. handTokenVoid treats 444 as a possible
        // network fault, and callers treat it as failure.
        if (response == null) {
            response = new ReturnParams(444, null);
            Logger.e("response = Error" + url);
        } else if (url.equals(URI_LOGIN)) {
            // token responses carry credentials, so only the code is logged
            Logger.i(url + response.mRetCode + " =response");
        } else {
            Logger.i(url + response.mRetCode + " =response = " + new String(response.mRetData));
        }
        // Starts its own AsyncTask, so token and network checks do not hold up this return.
        handTokenVoid(response);
        return response;
    }

    /**
     * A 401 reply whose error_code is "oauth.access_denied" triggers refreshGetToken in the
     * background. If a new token comes back, a toast asks the user to try again; the failed
     * request itself is not resent. A 444 reply shows a network toast only when the device reports
     * no connection. Other codes do nothing.
     */
    public void handTokenVoid(final ReturnParams response) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                if (response.mRetCode == 401) {
                    try {
                        // A body that is not JSON or lacks error_code throws here; the exception
                        // is caught, and msg stays empty so no toast appears.
                        JSONObject obj = new JSONObject(new String(response.mRetData));
                        if ("oauth.access_denied".equals(obj.getString("error_code"))) {
                            AccessTokenInfoBean infoBean = refreshGetToken();
                            if (!TextUtils.isEmpty(infoBean.access_token)) {
                                msg = "token";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.mRetCode == 444) {
                    if (!Util.isNetworkConnected(App.mApp)) {
                        msg = "net_error";
                    }
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String string) {
                super.onPostExecute(string);
                // The marker strings from doInBackground choose the toast, which is shown on the
                // main thread.
                if ("token".equals(string)) {
                    ToastUtils.showToast(App.mApp, "请重新获取");

                } else if ("net_error".equals(string)) {
                    ToastUtils.showToast(App.mApp, "请检查网络");
                }
            }
        }.execute();

    }


    /**
     * Posts client_id to URI_GET_USER and parses the reply into the callback's class.
     */
    public <T> void getUserInfo(CZCallBack<T> callBack) {
        new AsyncTask<Void, Void, ReturnParams>() {

            @Override
            protected ReturnParams doInBackground(Void... params) {
                CZUpdateQuery query = new CZUpdateQuery() {
                    @Override
                    protected void injectExtraData(JSONObject jsonObj) {
                        super.injectExtraData(jsonObj);
                        try {
                            jsonObj.put("client_id", SDKConfig.getsInstance().getAPI_KEY());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                return uploadApi(query, URI_GET_USER);
            }

            @Override
            protected void onPostExecute(ReturnParams returnParams) {
                super.onPostExecute(returnParams);
                if (returnParams != null && returnParams.mRetCode == 200) {
                    T mData = toBean(new String(returnParams.mRetData), HttpService.this.getClass(callBack));
                    if (mData != null) {
                        // Only a UserInfoBean result is saved through LoginUtil before onSuccess.
                        // Other types are passed on untouched.
                        if (mData instanceof UserInfoBean) {
                            LoginUtil.saveUser((UserInfoBean) mData);
                        }
                        callBack.onSuccess(mData);
                    } else {
                        callBack.onFail("");
                    }

                } else {
                    callBack.onFail("");
                }
            }
        }.execute();

    }




    /**
     * Generic request. The map's "url" entry gives the path, and every other entry becomes a
     * top-level JSON field. For example, {url:"/v1/x", a:1} posts a:1, plus the base query fields,
     * to /v1/x.
     */
    public <T> void startRequest(final ArrayMap<String, Object> map, CZCallBack<T> callBack) {
        new AsyncTask<Void, Void, ReturnParams>() {

            @Override
            protected ReturnParams doInBackground(Void... params) {
                CZUpdateQuery query = new CZUpdateQuery() {
                    @Override
                    protected void injectExtraData(JSONObject jsonObj) {
                        super.injectExtraData(jsonObj);
                        try {
                            for (String s : map.keySet()) {
                                if (!s.equals("url")) {
                                    jsonObj.put(s, map.get(s));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                return uploadApi(query, (String) map.get("url"));
            }

            @Override
            protected void onPostExecute(ReturnParams returnParams) {
                super.onPostExecute(returnParams);
                if (returnParams != null && returnParams.mRetCode == 200) {
                    // getType is used here instead of getClass, so T can be a parameterized type
                    // such as a List of beans.
                    T mData = toBean(new String(returnParams.mRetData), getType(callBack));
                    if (mData != null) {
                        callBack.onSuccess(mData);
                    } else {
                        callBack.onFail("");
                    }

                } else {
                    // On failure, the caller gets the error_code from a JSON body when one is
                    // present, and "unknow" otherwise.
                    String error = "unknow";
                    try {
                        if (returnParams != null && returnParams.mRetData != null) {
                            JSONObject object = new JSONObject(new String(returnParams.mRetData));
                            error = object.getString("error_code");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    callBack.onFail(error);
                }
            }
        }.execute();

    }


    /**
     * 使用CBC模式加密
     *
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */

    public static String encryptCBC(byte[] content, String password)
            throws InvalidKeyException, NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException {
        // CZUpdateCryptUtil does the AES/CBC/PKCS5Padding encryption. NO_WRAP keeps the Base64
        // text on one line so it fits in a form field. Crypto exceptions pass to the caller.
        byte[] bytes = CZUpdateCryptUtil.encrypt(content, password, "AES/CBC/PKCS5Padding");
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }


    /**
     * Reads the first type argument of the callback's generic superclass and casts it to Class.
     * This only works when the callback is a subclass declared with a plain class argument.
     */
    private <T> Class<T> getClass(CZCallBack<T> callback) {
        return (Class) ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }


    /**
     * Returns the raw Type, so parameterized arguments survive for Gson. A null callback gives
     * null.
     */
    public <T> Type getType(CZCallBack<T> callback) {
        return callback == null ? null : ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Json反序列化为复杂泛型类对象
     *
     * @param json
     * @param typeToken
     * @return
     */
    public <T> T fromJson(String json, TypeToken<T> typeToken) {
        // On a parse failure, logs the input and the target type's name, then returns null instead
        // of throwing.
        T object;
        Gson gson = new Gson();
        try {
            object = gson.fromJson(json, typeToken.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(json + " 无法转换为 " + typeToken.getRawType().getName() + " 对象!", ex);
            object = null;
        }
        return object;
    }


    /**
     * Holds its own instance, created when Single is first loaded; getInstance returns mInstance,
     * not this one.
     */
    private static class Single {
        private static HttpService instance = new HttpService();
    }

    /**
     * Asks for the ad_control and force_update keys and expects back a list of name/value entries.
     * It has no callback. Settings saved here reach isShowAd and adFrequency only after
     * updateConfig runs.
     */
    public void getConfig() {
        new AsyncTask<Void, Void, ReturnParams>() {
            @Override
            protected ReturnParams doInBackground(Void... params) {

                CZUpdateQuery query = new CZUpdateQuery() {
                    @Override
                    protected void injectExtraData(JSONObject jsonObj) {
                        super.injectExtraData(jsonObj);
                        try {
                            JSONObject keyObj = new JSONObject();
                            keyObj.put("ad_control", 0);
                            keyObj.put("force_update", 0);
                            jsonObj.put("keys", keyObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                return uploadApi(query, "/v1/app/config");
            }

            @Override
            protected void onPostExecute(ReturnParams returnParams) {
                super.onPostExecute(returnParams);
                if (returnParams != null && returnParams.mRetCode == 200) {
                    try {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the List element type that Gson
                        // needs.
                        List<OnLineConfigBean> list = gson.fromJson(new String(returnParams.mRetData),
                                new TypeToken<List<OnLineConfigBean>>() {
                                }.getType());
                        if (list != null && list.size() > 0) {
                            for (OnLineConfigBean configBean : list) {
                                if ("ad_control".equals(configBean.name)) {
                                    saveConfig(configBean);
                                } else if ("force_update".equals(configBean.name)) {
                                    // Forced update is checked only for non-VIP users, for devices
                                    // where MelsaVioUtils.isNuc is false, and when the navigation
                                    // bar shows. Otherwise the loop goes on to the next entry.
                                    if (!LoginUtil.isVip() && !MelsaVioUtils.isNuc() && Util.isNavigationBarShow()) {
                                        // The value is a dash-separated list of OS versions. For
                                        // example, "9-10" shows the update window when
                                        // getOsVersion returns "9" or "10". Each matching item
                                        // calls show once, so "9-9" calls it twice.
                                        String[] split = configBean.value.split("-");
                                        Logger.w(Arrays.toString(split));
                                        for (String s : split) {
                                            if (s.equals(MelsaVioUtils.getOsVersion())) {
                                                UpdateWindow.getInstance().show(App.mApp);
                                            }
                                        }
                                    } else {
                                        continue;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or handling entries stops the loop, so later
                        // entries in the list are skipped.
                        e.printStackTrace();
                    }

                }
            }
        }.execute();

    }


    private void saveConfig(OnLineConfigBean onLineConfigBean) {
        // A null value means there is nothing to parse, so nothing is written.
        if (onLineConfigBean != null && onLineConfigBean.value == null) return;
        // The value is itself a JSON string describing a ConfigBean.
        ConfigBean bean = toBean(onLineConfigBean.value, ConfigBean.class);
        PreferencesUtils.putBoolean(App.mApp, SP_AD_IS_SHOW, bean.isShowAd);
        // A frequency of 0 or below is stored as 1, so ads are never spaced by less than one.
        PreferencesUtils.putInt(App.mApp, SP_AD_FREQUENCY, Math.max(bean.adFrequency, 1));

        PreferencesUtils.putBoolean(App.mApp, AD_HOME, bean.isAdHome);
        PreferencesUtils.putBoolean(App.mApp, AD_LAUNCH, bean.isAdLaunch);
        PreferencesUtils.putBoolean(App.mApp, AD_NOTIFY, bean.isAdNotify);
        PreferencesUtils.putBoolean(App.mApp, AD_START, bean.isAdStart);
        PreferencesUtils.putBoolean(App.mApp, AD_MOUSE, bean.isAdMouse);
        PreferencesUtils.putBoolean(App.mApp, SP_START_APP, bean.isStartApp);
        PreferencesUtils.putBoolean(App.mApp, SP_LIMITED_FREE, bean.isLimitedFree);
        PreferencesUtils.putBoolean(App.mApp, SP_GOOGLE_AD, bean.isGoogleAd);
        PreferencesUtils.putBoolean(App.mApp, SP_GOOGLE_PAY, bean.isGooglePay);
        PreferencesUtils.putBoolean(App.mApp, SP_AD_HUB, bean.isZhAdHub);
        // Hours become milliseconds. For example, 2 gives 2 × 60 × 60 × 1000 = 7,200,000. The 60L
        // makes the product long, so large hour counts do not overflow int.
        PreferencesUtils.putLong(App.mApp, SP_FREE_TIME, bean.freeTime * 60L * 60 * 1000);


    }


    /**
     * Copies the saved settings into the static fields. Before anything is saved, the defaults are
     * true and 1.
     */
    public void updateConfig() {
        isShowAd = PreferencesUtils.getBoolean(App.mApp, SP_AD_IS_SHOW, true);
        adFrequency = PreferencesUtils.getInt(App.mApp, SP_AD_FREQUENCY, 1);
    }
}
