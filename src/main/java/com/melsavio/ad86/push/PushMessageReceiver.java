/*
 * Handles MiPush callbacks. A pass-through message is parsed from JSON into PushMsgBean. It is
 * shown in PushWindow when the navigation bar is showing and the message's channel, version and
 * language filters all match this device. A successful registration result triggers
 * MiPushManager.setPushAccount, command results are only logged, and permission requests open
 * PermissionActivity.
 */
package com.melsavio.ad86.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.melsavio.ad86.App;
import com.melsavio.ad86.util.MelsaVioUtils;
import com.melsavio.ad86.util.Util;
import com.melsavio.ad86.widget.PushWindow;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

/**
 * 小米推送消息接收器
 */

public class PushMessageReceiver extends com.xiaomi.mipush.sdk.PushMessageReceiver {
    private String mRegId;
    private String mStartTime;
    private String mEndTime;
    private String mAlias;
    private String mAccount;
    private String mTopic;

    @Override
    public void onReceivePassThroughMessage(final Context context, final MiPushMessage message) {
        // doInBackground does nothing; the task serves to run onPostExecute on the main thread,
        // where the window is shown.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // When the navigation bar is not showing, the message is dropped.
                if (Util.isNavigationBarShow()) {
                    try {
                        if (message == null || TextUtils.isEmpty(message.getContent())) {
                            return;
                        }
                        String content = message.getContent();
                        // JSON fields that are missing stay null, and malformed JSON throws into
                        // the catch below.
                        PushMsgBean pushMsgBean = new Gson().fromJson(content, PushMsgBean.class);
                        Logger.v(pushMsgBean.toString() + "\n" + MelsaVioUtils.getSystemMainChannel("") + MelsaVioUtils.getOsVersion() + Util.getLang());
                        // An empty or missing filter matches any device. Example: an empty channel
                        // and a version equal to getOsVersion(), but a lang different from
                        // Util.getLang(), gives langOk false, so nothing is shown.
                        boolean channelOk = TextUtils.isEmpty(pushMsgBean.channel) ? true : pushMsgBean.channel.equals(MelsaVioUtils.getSystemMainChannel(""));
                        boolean versionOk = TextUtils.isEmpty(pushMsgBean.version) ? true : pushMsgBean.version.equals(MelsaVioUtils.getOsVersion());
                        boolean langOk = TextUtils.isEmpty(pushMsgBean.lang) ? true : pushMsgBean.lang.equals(Util.getLang());
                        if (versionOk && channelOk && langOk) {
                            PushWindow.getInstance().show(App.get()).setData(pushMsgBean.pushUrl, pushMsgBean.imgUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(e.toString());
                    }
                }
            }
        }.execute();

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Logger.v("onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are optional; each missing one becomes null so the log line still builds.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        Logger.w(cmdArg1 + " == commend = " + cmdArg2);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

        Logger.v("onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only a register command with result code 0 and a non-empty first argument sets the
            // account, so a failed registration leaves it unset.
            if (message.getResultCode() == 0L && !TextUtils.isEmpty(cmdArg1)) {
                MiPushManager.setPushAccount();
            }
        }
        Logger.w(cmdArg1 + " == onReceiveRegisterResult = ");
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);

        // 启动用于申请权限的activity
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)
        {
            Intent intent = new Intent();
            intent.putExtra("permissions", permissions);
            intent.setComponent(new ComponentName(context.getPackageName(), PermissionActivity.class.getCanonicalName()));
            // NEW_TASK is required to start an activity from a non-activity context, and the
            // screen is kept out of recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }
}
