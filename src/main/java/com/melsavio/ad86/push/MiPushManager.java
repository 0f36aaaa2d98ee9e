/*
 * Registers the app with the MiPush service and sets its user account. initPush registers only
 * from the main process, while reInitPush registers from any process that calls it.
 * PushMessageReceiver calls setPushAccount after a successful registration, and it uses a system
 * property value as the account.
 */
package com.melsavio.ad86.push;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.melsavio.ad86.App;
import com.melsavio.utils.device.SystemPropertyUtils;
import com.orhanobut.logger.Logger;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * xiaomi push 管理器
 */

public class MiPushManager {

    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    public static final String TAG = "com.xiaomi.mipushdemo";


    /**
     * The main process is the one whose name equals the package name; matching on the current pid
     * makes this false in any other process of the app, so initPush skips registration there.
     */
    private static boolean shouldInit() {
        ActivityManager am = ((ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = App.get().getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static void initPush(Context ctx) {
        if (shouldInit()) {
            MiPushClient.registerPush(ctx.getApplicationContext(), APP_ID, APP_KEY);
        }
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Logger.d(content, t);
            }

            @Override
            public void log(String content) {
                Logger.v(content);
            }
        };

    }

    public static void reInitPush(Context ctx) {
        MiPushClient.registerPush(ctx.getApplicationContext(), APP_ID, APP_KEY);
    }


    /**
     * 设置推送账号:版本号划分
     */
    public static void setPushAccount() {
        String version = SystemPropertyUtils.getSystemProperty("ro.phoenix.version.code");

        Logger.v("Version = " + version);
        // A missing or empty property leaves the account unset; otherwise the same value is passed
        // for both arguments.
        if (!TextUtils.isEmpty(version)) {
            MiPushClient.setUserAccount(App.get(), version, version);
        }
    }
}
