/*
 * Decides where usage statistics are kept and periodically sends them to the server.
 * getStatsLogger picks between a content-provider logger and a local-file logger, and caches one
 * instance of each in static fields guarded by sLock. The singleton manager always uses the
 * provider logger when running as the package "android" and the file logger otherwise.
 * checkForUpload or forceUpload posts at most one background job at a time. That job reads all
 * buffered records, wraps them as a JSON array under "actions" in a CZUpdateQuery body and posts
 * it through CZUpdateHelper. When the server replies with success true, the job stores the upload
 * time and clears the buffer.
 */
package com.melsavio.statisticsconfig;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melsavio.updateconfig.BackgroundThread;
import com.melsavio.updateconfig.CZUpdateHelper;
import com.melsavio.updateconfig.CZUpdateQuery;
import com.melsavio.updateconfig.ReturnParams;
import com.melsavio.updateconfig.UploadParams;
import com.melsavio.utils.net.DataConnectionManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本类的目的是向服务器上传自定义统计数据<br>
 *
 * wifi下每次检查都会上传；非wifi时，距上次上传不足8小时则不上传。<br>
 */
public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    static final boolean DEBUG = false;

    static final String API = "/v1/track";
    /**
     * 8 h × 3600 s × 1000 ms = 28,800,000 ms, compared against millisecond wall-clock differences
     * in checkUploadInterval.
     */
    public static final int UPDATE_INTERVAL = 28800000; // 8 hours

    /**
     * Created lazily by getInstance; sLock also guards creation of the two logger singletons
     * below.
     */
    private static StatisticsManager sInstance = null;
    private static Object sLock = new Object();

    /**
     * 检测设备上是否存在系统的Content Provider且其版本可用<br>
     * 可用时使用系统统计方案，否则使用本地文件统计方案<br>
     */
    public static final int LOGGER_PREF_USE_SYSTEM_PROVIDER_IF_AVAILABLE = 1;
    /**
     * 无论什么应用都将使用系统统计方案<br>
     * 此模式不适用于制作供其他厂商，平台使用的apk
     */
    public static final int LOGGER_PREF_USE_SYSTEM_PROVIDER_EXPLICITELY = 2;
    /**
     * 无论什么应用都将使用本地文件统计方案<br>
     * 此模式不适合于系统应用
     */
    public static final int LOGGER_PREF_USE_LOCAL_FILE_LOGGER_EXPLICITELY = 3;

    private static SystemProviderLogger sSPLogger = null;
    private static LocalFileLogger sLFLogger = null;

    /**
     * Only the first call's context is used, and later calls return the same instance whatever
     * context they pass. The outer null check avoids taking the lock once the instance exists.
     */
    public static StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new StatisticsManager(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Returns -1 if the query throws, 0 if the provider gives no cursor, no row or a non-positive
     * value, otherwise the version in column 0 of the first row.
     */
    private static int getSystemProviderVersion(Context context) {
        int version = -1;

        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse("content://com.melsavio.provider.statistics/get_version");
            Cursor c = resolver.query(uri, null, null, null, null);

            if (c == null)
                version = 0;
            else {
                version = c.moveToFirst() ? c.getInt(0) : 0;
                c.close();

                if (version <= 0)
                    version = 0;
            }
        } catch (Exception e) {
            version = -1;
        }

        return version;
    }

    /**
     * True only when the package manager knows the provider component; NameNotFoundException
     * leaves false. Unlike getSystemProviderVersion, this does not query the provider itself.
     */
    private static boolean isSystemProviderAvailable(Context context) {
        boolean state = false;
        final PackageManager pm = context.getPackageManager();

        //check for system provider.
        ComponentName name = new ComponentName("com.melsavio.provider.statistics",
                "com.melsavio.provider.statistics.CZStatisticsProvider");

        try {
            ProviderInfo pi = pm.getProviderInfo(name, 0);
            state = (pi != null);
        } catch (PackageManager.NameNotFoundException e) {

        }

        return state;
    }

    /**
     * Returns null only in explicit system-provider mode when the provider component is missing;
     * the other two modes always yield a logger.
     */
    public static IStatsLogger getStatsLogger(Context context, int loggerSelectionPreference) {
        IStatsLogger ret = null;

        // Unknown values fall back to mode 1; for example, 0 or 4 both behave like
        // LOGGER_PREF_USE_SYSTEM_PROVIDER_IF_AVAILABLE.
        if (loggerSelectionPreference < LOGGER_PREF_USE_SYSTEM_PROVIDER_IF_AVAILABLE ||
                loggerSelectionPreference > LOGGER_PREF_USE_LOCAL_FILE_LOGGER_EXPLICITELY)
            loggerSelectionPreference = LOGGER_PREF_USE_SYSTEM_PROVIDER_IF_AVAILABLE;

        switch (loggerSelectionPreference) {
            case LOGGER_PREF_USE_SYSTEM_PROVIDER_IF_AVAILABLE: {
                // The provider must be installed and also answer with a positive version. A
                // version of 0 (no answer) or -1 (query threw) also selects the file logger.
                if (!isSystemProviderAvailable(context)) {
                    // system provider is not available. currently fall back to the local file solution.
                    if (DEBUG) {
                        Log.d(TAG, "system provider is not available. Currently fall back to local file logger...");
                    }
                    ret = initLFLogger(context);
                } else if (getSystemProviderVersion(context) <= 0) {
                    // api not supported.
                    if (DEBUG) {
                        Log.d(TAG, "API to System Provider is not supported. Currently fall back to local file logger...");
                    }
                    ret = initLFLogger(context);
                } else {
                    // api supported.
                    if (DEBUG) {
                        Log.d(TAG, "Best locally available usable API. Currently use system provider...");
                    }
                    ret = initSPLogger(context);
                }

                break;
            }

            // Checks only that the provider is installed, not its version, and leaves ret null
            // otherwise.
            case LOGGER_PREF_USE_SYSTEM_PROVIDER_EXPLICITELY: {
                if (isSystemProviderAvailable(context)) {
                    // api supported.
                    if (DEBUG) {
                        Log.d(TAG, "Use System Provider explicitely...");
                    }
                    ret = initSPLogger(context);
                }

                break;
            }

            case LOGGER_PREF_USE_LOCAL_FILE_LOGGER_EXPLICITELY: {
                if (DEBUG) {
                    Log.d(TAG, "Use Local File explicitely...");
                }
                ret = initLFLogger(context);

                break;
            }

            default:
                break;
        }

        return ret;
    }

    /**
     * 本地文件统计方案的单例
     */
    private static IStatsLogger initLFLogger(Context context) {
        // Each logger type is created once per process, so the context of later calls is ignored.
        if (sLFLogger == null) {
            synchronized (sLock) {
                if (sLFLogger == null)
                    sLFLogger = new LocalFileLogger(context);
            }
        }

        return sLFLogger;
    }

    /**
     * 系统统计方案的单例
     */
    private static IStatsLogger initSPLogger(Context context) {
        if (sSPLogger == null) {
            synchronized (sLock) {
                if (sSPLogger == null)
                    sSPLogger = new SystemProviderLogger(context);
            }
        }

        return sSPLogger;
    }

    /**
     * Taken from getApplicationContext, so the long-lived singleton holds the application-wide
     * context rather than the caller's.
     */
    private final Context mAppContext;
    /**
     * True when running as the package named "android"; it decides which logger
     * getAppropriateLoggerForUpload returns.
     */
    private final boolean isSystemPackage;

    /**
     * Set by startUpload before posting the job and cleared in the job's finally block, so at most
     * one upload job is pending or running.
     */
    private final AtomicBoolean mUpdateInProcess = new AtomicBoolean(false);
    /**
     * Cached last upload time in milliseconds; -1 or 0 means not yet known, so readLastUploadTime
     * asks the logger again.
     */
    private long mLastUpdateTime = -1;

    private StatisticsManager(Context context) {
        mAppContext = context.getApplicationContext();

        this.isSystemPackage = "android".equals(context.getPackageName());
    }

    /**
     * 检查是否需要上传统计数据。如符合条件则开始上传
     */
    public void checkForUpload() {
        // The get() check is a cheap early exit; startUpload's compareAndSet is what actually
        // stops a second job.
        if (!mUpdateInProcess.get() && mAppContext != null && checkUploadInterval())
            startUpload();
    }

    /**
     * 强制上传，无论上次上传的时间距离现在有多长
     */
    public void forceUpload() {
        if (!mUpdateInProcess.get() && mAppContext != null) {
            startUpload();
        }
    }

    /**
     * 检查之前上传数据的时间，如果没有达到要求，不上传本次数据<br>
     * 规则：wifi下直接上传，非wifi时距上次上传8小时以内不上传
     *
     * @return true为上传，false为不上传
     */
    private boolean checkUploadInterval() {
        boolean result = true;
        // A negative value means no upload was ever recorded, so the first check always uploads.
        long lastUpdateTime = readLastUploadTime();

        if (lastUpdateTime >= 0) {
            final long now = System.currentTimeMillis();
            // 非wifi时，距上次上传不足UPDATE_INTERVAL则不上传
            if (!DataConnectionManager.isConnected(mAppContext) || DataConnectionManager.isMobileConnected(mAppContext)) {
                // Example: with the last upload at T, now = T+3h gives 10,800,000 ≤ 28,800,000, so
                // there is no upload. At T+9h the difference of 32,400,000 exceeds the interval
                // and the upload proceeds. A clock set before T makes now < T, which also allows
                // the upload.
                if (now >= lastUpdateTime && now - lastUpdateTime <= UPDATE_INTERVAL) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * 开始上传
     */
    private void startUpload() {
        // Only the caller that flips the flag false→true posts a job. The job itself resets the
        // flag when it ends, however it ends.
        if (mUpdateInProcess.compareAndSet(false, true)) {
            // Posted to BackgroundThread's handler below; everything inside, including the network
            // request, runs there rather than on the caller's thread.
            Runnable update = new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        Log.d(TAG, "Statistics upload. STARTRD...");
                    }

                    try {
                        // In explicit system mode this may return null when the provider is
                        // missing, which makes readAll throw here; the flag is reset all the same.
                        final IStatsLogger logger = getAppropriateLoggerForUpload();
                        String data = logger.readAll();

                        // previous unsent data exists.
                        if (!TextUtils.isEmpty(data) && data.endsWith(",")) {
                            data = data.substring(0, data.length() - 1);

                            final String fData = "[" + data + "]";

                            CZUpdateQuery query = new CZUpdateQuery() {
                                @Override
                                protected void injectExtraData(JSONObject jsonObj) {
                                    try {
                                        // Parsing happens inside toJsonString. If fData is not
                                        // valid JSON, the error is logged and the body is sent
                                        // without "actions".
                                        JSONArray ja = new JSONArray(fData);
                                        jsonObj.put("actions", ja);
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error conposing upload data!", e);
                                    }
                                }
                            };
                            String uploadString = query.toJsonString(mAppContext);

                            UploadParams uploadParams = new UploadParams();
                            uploadParams.mAPI = API;
                            // getBytes() uses the platform default charset.
                            uploadParams.mSendData = uploadString.getBytes();

                            ReturnParams returnParams = CZUpdateHelper.update(uploadParams);

                            // The time is stored and the buffer cleared only on a reply with
                            // success true; any failure keeps the records for the next attempt.
                            boolean success = handleUploadResult(returnParams);
                            if (success) {
                                // update upload time.
                                storeLastUploadTime(System.currentTimeMillis());

                                // wipe off what has been written to the local cache
                                logger.deleteAll();
                            }
                        }
                    } finally {
                        // all done, also when the job failed.
                        mUpdateInProcess.set(false);
                    }
                }
            };

            BackgroundThread.getHandler().post(update);
        } else if (DEBUG) {
            Log.d(TAG, "Already in updating, wait...");
        }
    }

    /**
     * 解析返回结果
     */
    private boolean handleUploadResult(ReturnParams returnParams) {
        boolean result = false;

        if (returnParams != null) {
            // Decoded with the platform default charset. A null reply (CZUpdateHelper caught an
            // exception), unparseable text or a missing success key all give false.
            String strRet = new String(returnParams.mRetData);

            try {
                JSONObject json = new JSONObject(strRet);
                result = json.getBoolean("success");
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "Error parsing ret data!!!", e);
                }
            }
        }

        return result;
    }

    /**
     * Only positive values are cached, so while the logger reports -1, every check queries it
     * again.
     */
    private synchronized long readLastUploadTime() {
        if (mLastUpdateTime <= 0)
            mLastUpdateTime = getAppropriateLoggerForUpload().readLastUploadTime();

        return mLastUpdateTime;
    }

    /**
     * Updates the in-memory cache first, then the logger's persistent copy.
     */
    private synchronized void storeLastUploadTime(long time) {
        mLastUpdateTime = time;
        getAppropriateLoggerForUpload().storeLastUploadTime(time);
    }

    /**
     * Looked up on each call; getStatsLogger hands back the same cached logger once it exists.
     */
    private IStatsLogger getAppropriateLoggerForUpload() {
        IStatsLogger ret = null;

        if (isSystemPackage)
            ret = getStatsLogger(mAppContext, StatisticsManager.LOGGER_PREF_USE_SYSTEM_PROVIDER_EXPLICITELY);
        else
            ret = getStatsLogger(mAppContext, StatisticsManager.LOGGER_PREF_USE_LOCAL_FILE_LOGGER_EXPLICITELY);

        return ret;
    }
}
