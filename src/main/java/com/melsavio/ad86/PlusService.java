package com.melsavio.ad86;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.melsavio.ad86.event.UserInfoBean;
import com.melsavio.ad86.util.GoogleBillingUtils;
import com.melsavio.ad86.util.HttpService;
import com.melsavio.ad86.util.LoginUtil;
import com.melsavio.ad86.util.PreferencesUtils;
import com.melsavio.ad86.util.Util;
import com.orhanobut.logger.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 1.前台启动主Activity
 */
public class PlusService extends Service {
    private static final String PREF_TIME = "Time";
    private static final int QUERY_VIP = 110;
    //用户信息查询已返回（成功或失败）
    public static boolean isQuery = false;
    private AtomicInteger mAdTime = new AtomicInteger(0);

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_VIP:
                    try {
                        // The reply carries the caller's Bundle with "isVip" added, so any other
                        // keys the client sent come back to it.
                        Message message = Message.obtain();
                        Bundle data = msg.getData();
                        data.putBoolean("isVip", LoginUtil.isVip());
                        message.setData(data);
                        // The reply is only delivered if the client set replyTo on its message.
                        if (msg.replyTo != null) {
                            msg.replyTo.send(message);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };
    private Messenger mMessenger = new Messenger(mHandler);

    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadCast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String from = null;
        if (intent != null) {
            String startIntent = intent.getStringExtra("extra_intent");
            from = intent.getStringExtra("extra_from");
            // A "Main" request only opens the main screen. It skips the VIP refresh and the ad
            // logic below.
            if (startMainActivity(startIntent)) return super.onStartCommand(intent, flags, startId);

            if (PromoteActivity.CHECK_VIP.equals(startIntent)) {
                //三分钟后强制检查vip
                mHandler.removeCallbacks(forceCheckVip);
                mHandler.postDelayed(forceCheckVip, 3 * 60 * 1000);
                return super.onStartCommand(intent, flags, startId);
            }


        }
        updatePlusInfo(false);
        handShowAD2OpenApp(from);

        return super.onStartCommand(intent, flags, startId);
    }

    //处理打开应用时对广告的展示
    private void handShowAD2OpenApp(String from) {
        HttpService.getInstance().updateConfig();
        Logger.w(from + " <-> " + mAdTime.get() + " ** " + HttpService.adFrequency + " show = " + HttpService.isShowAd + "\n vip = " + LoginUtil.isVip() + "- isinit = " + isQuery);
        // The promotion needs all of these: ads enabled by config, billing initialised, a
        // user-info reply received, and a user who is neither VIP nor new.
        if (HttpService.isShowAd
                && GoogleBillingUtils.get().mIsGooglInit
                && isQuery

                && !LoginUtil.isVip()

                && !LoginUtil.isNewUser()) {
            // An adFrequency of 0 shows the promotion on every qualifying start. Otherwise it
            // shows on every adFrequency-th start, counting from the first: with a frequency of 3,
            // starts 0, 3 and 6 show it.
            if (HttpService.adFrequency == 0 || mAdTime.get() % HttpService.adFrequency == 0) {
                // The caller's "extra_from" value is used as the preference key, so each entry
                // point can switch the promotion off on its own. Keys that are absent default to
                // showing it.
                boolean isShow = PreferencesUtils.getBoolean(App.mApp, from, true);
                if (isShow)
                    PromoteActivity.startNewTask(this);
            }
            // The counter advances on every start that passes the gate above, whether or not the
            // promotion was shown. This keeps the modulo spacing even when a source has turned the
            // promotion off.
            mAdTime.incrementAndGet();
        }
    }

    private boolean startMainActivity(String startIntent) {
        if ("Main".equals(startIntent)) {//启动主页应用
            MainActivity.start(this, true);
            return true;
        }
        return false;
    }

    private void registerBroadCast() {
        IntentFilter filterNet = new IntentFilter();
        filterNet.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filterNet.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(mNetStateReceiver, filterNet);

        Intent intent = new Intent();
        intent.setAction("com.qyxc.vip.plusserivice");
        intent.setPackage("com.qyxc.vip");
    }

    BroadcastReceiver mNetStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i("初始化支付" + intent);

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Billing is re-initialised on every connectivity change, including a loss of
                // connection.
                GoogleBillingUtils.get().init(PlusService.this);

                if (Util.isNetworkConnected(context)) {
                    //网络连接后刷新token，再强制检查vip
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            HttpService.getInstance().refreshGetToken();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // This runs on the main thread after the token refresh, so the forced
                            // VIP check uses the new token.
                            forceCheckVip.run();
                        }
                    }.execute();
                }
            } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                // Time ticks arrive once a minute while the receiver is registered, and each one
                // records usage time.
                LoginUtil.saveUseTime();
            }

        }
    };

    private Runnable forceCheckVip = new Runnable() {
        @Override
        public void run() {
            updatePlusInfo(true);
        }
    };

    //距上次更新超过30分钟或强制时才更新
    private void updatePlusInfo(boolean isForce) {
        long lastTime = PreferencesUtils.getLong(this, PREF_TIME, 0);
        // The stored time is epoch milliseconds. A missing value of 0 always counts as stale, so
        // the first run refreshes. 30 * 60 * 1000L is 1,800,000 ms.
        if (isForce || System.currentTimeMillis() - lastTime > 30 * 60 * 1000L) {
            // The timestamp is saved before the requests are sent. A failed refresh therefore
            // still waits 30 minutes unless it is forced.
            PreferencesUtils.putLong(this, PREF_TIME, System.currentTimeMillis());
            GoogleBillingUtils.get().init(this);
            GoogleBillingUtils.get().queryPurchasesSubs();
            HttpService.getInstance().getConfig();
            HttpService.getInstance().getUserInfo(new HttpService.CZCallBack<UserInfoBean>() {
                @Override
                public void onSuccess(UserInfoBean userInfoBean) {
                    //无论vip不vip
                    isQuery = true;
                }

                @Override
                public void onFail(String msg) {
                    isQuery = true;
                }
            });
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind to exchange QUERY_VIP messages through this Messenger.
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetStateReceiver);
        mHandler.removeCallbacks(forceCheckVip);
        mAdTime.set(0);
        GoogleBillingUtils.get().stopConnection();
        // The flag and the ad counter are reset, so a restarted service waits for a fresh
        // user-info reply and begins the frequency cycle again.
        isQuery = false;
        Logger.e("service ondestory");
    }
}
