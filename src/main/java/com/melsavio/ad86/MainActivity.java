/*
 * Serves as the membership home screen, showing the account, the VIP status and VIP-only feature
 * entries. On creation it reads the showMain flag, registers with the Google billing helper and
 * queries subscriptions. It then wires the feature entries and renders the state through
 * showLogin. Billing callbacks drive what happens next: a successful purchase-record result
 * re-renders the screen, while a failed result runs startPromote, and a failed init runs it after
 * a 200 ms delay. startPromote refreshes user info and sends non-VIP users to PromoteActivity
 * unless showMain is true. The frame switch mirrors the system setting "cz_fps_rate_switch", and
 * every VIP render posts EventFinish on EventBus.
 */
package com.melsavio.ad86;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.melsavio.ad86.event.EventFinish;
import com.melsavio.ad86.event.FakeDeviceBean;
import com.melsavio.ad86.event.UserInfoBean;
import com.melsavio.ad86.stat.StatisticalUtil;
import com.melsavio.ad86.util.GoogleBillingUtils;
import com.melsavio.ad86.util.HttpService;
import com.melsavio.ad86.util.LoginUtil;
import com.melsavio.ad86.util.PreferencesUtils;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements GoogleBillingUtils.OnGooglePayListener {
    /**
     * Read in both onCreate and onNewIntent into isShowMain. When true, goAdActivity does not
     * redirect away from this screen.
     */
    public static final String EXTRA_SHOW_MAIN = "extra_show_main";
    public static final int PLUS_STATE_FAIL = -1;
    public static final int PLUS_STATE_CZ = 0;
    // google Play内购
    public static final int PLUS_STATE_GOOGLE = 1;
    private static final boolean DEBUG_MAIN_ACTIVITY = false;
    private Group group;
    private boolean isShowMain = false; // 是否显示会员主界面
    private TextView mTvLogin;
    private TextView mTvPhone;
    private ImageView mIvPlus;
    private TextView mTvExit;
    private ViewGroup mVipGroup;
    private TextView mFakeDevice;
    private TextView mFullScreen;
    /**
     * Mirrors the integer system setting "cz_fps_rate_switch", where 1 means checked.
     */
    private Switch mFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        group = findViewById(R.id.plus_login_group);
        mTvLogin = findViewById(R.id.main_login_state);
        mTvPhone = findViewById(R.id.plus_phone);
        mIvPlus = findViewById(R.id.plus_icon);
        mTvExit = findViewById(R.id.plus_exit);
        mVipGroup = findViewById(R.id.vip_fun_group);
        mFakeDevice = this.findViewById(R.id.tv_fake_content);
        mFullScreen = this.findViewById(R.id.tv_yun_content);
        mFrame = this.findViewById(R.id.tv_frame_content);

        Intent intent = getIntent();
        if (intent != null) {
            // Read before the billing query, whose answer may arrive at once and decide
            // redirection.
            isShowMain = intent.getBooleanExtra(EXTRA_SHOW_MAIN, false);
        }

        StatisticalUtil.onEvent("app_launch", "MainActivity");
        // The listener is added before queryPurchasesSubs is called, so the query's callbacks have
        // a receiver.
        GoogleBillingUtils.get().init(this).addGoogleListener(this);
        GoogleBillingUtils.get().queryPurchasesSubs();
        handLoginState();
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
            }
        });

        // The first render uses the cached login state, before any billing or network answer
        // arrives.
        showLogin();
        finishAllAd();
    }

    public static void start(Context context, boolean showMain) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_SHOW_MAIN, showMain);
        // A non-Activity context has no task to join, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A missing extra resets the flag to false. The redirect decision in startPromote then
            // follows the newest intent.
            isShowMain = intent.getBooleanExtra(EXTRA_SHOW_MAIN, false);
        }
        startPromote.run();
    }

    private void showLogin() {
        // There are three states. A CZ plus member sees the expiry text from getVipTime, any other
        // VIP sees the plain purchased text, and a non-VIP sees the not-purchased text with the
        // plus_no icon.
        if (LoginUtil.isVip()) {
            if (LoginUtil.isCZPlus()) {
                mTvLogin.setText(getVipTime());
                mIvPlus.setImageResource(R.drawable.plus_icon);
            } else {
                mTvLogin.setText(R.string.plus_already_pruch);
                mIvPlus.setImageResource(R.drawable.plus_icon);
            }
        } else {
            mTvLogin.setText(R.string.plus_not_pruch);
            mIvPlus.setImageResource(R.drawable.plus_no);
        }
        setVipUI(LoginUtil.isVip());
    }

    @Override
    public void onInitListener(boolean flag) {
        Logger.e("google init state = " + flag);
        // On success any pending retry is cancelled. On failure initTask is queued through
        // mTvLogin's message queue to run startPromote 200 ms later.
        if (flag) {
            mTvLogin.removeCallbacks(initTask);
        } else {
            mTvLogin.postDelayed(initTask, 200);
        }
    }

    Runnable initTask = new Runnable() {
        @Override
        public void run() {
            startPromote.run();
        }
    };

    private void goAdActivity() {
        // The activity finishes after starting PromoteActivity, so going back does not return
        // here.
        if (!isShowMain) {
            PromoteActivity.start(this, "");
            finish();
        }
    }

    private void handLoginState() {
        if (GoogleBillingUtils.get().isServiceConnected()) {

        }
        mTvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the login and closes the screen.
                LoginUtil.exitLogin();
                finish();
            }
        });

        findViewById(R.id.group_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a non-VIP user the tap is ignored, even if the entry is still clickable.
                if (LoginUtil.isVip()) {
                    VipFunActivity.start(view.getContext(), R.layout.frag_fake_device);
                }
            }
        });

        findViewById(R.id.group_full_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginUtil.isVip()) {
                    VipFunActivity.start(view.getContext(), R.layout.frag_overlord);
                }
            }
        });

        // Returns 0 when the setting has never been written.
        int showFrame = Settings.System.getInt(App.mApp.getContentResolver(), "cz_fps_rate_switch", 0);
        mFrame.setChecked(showFrame == 1);

        mFrame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // For a non-VIP user nothing is stored, so the switch may change visually while
                // the preference and the system setting keep their old values.
                if (LoginUtil.isVip()) {
                    PreferencesUtils.putBoolean(MainActivity.this, "sp_show_frame", isChecked);
                    Settings.System.putInt(App.mApp.getContentResolver(), "cz_fps_rate_switch", isChecked ? 1 : 0);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the same values as setVipUI every time the screen returns to the foreground.
        // Full screen defaults to on when the preference is absent.
        boolean isFull = PreferencesUtils.getBoolean(this, "sp_overlord_switch", true);
        if (mFullScreen != null) {
            mFullScreen.setText(isFull ? R.string.funtion_full_screen_on : R.string.funtion_full_screen_off);
        }
        FakeDeviceBean deviceBean = (FakeDeviceBean) PreferencesUtils.getObject(this, "sp_fake_device_info");
        mFakeDevice.setText(deviceBean == null ? "" : deviceBean.model);
    }

    @Override
    public void onProductListener(boolean flag) {

    }

    @Override
    public void onPurchResultListener(boolean flag) {

    }

    @Override
    public void onPurchRecordListener(boolean flag) {
        Logger.v("pruch List History" + flag);
        if (flag) {
            showLogin();
            finishAllAd();
        } else {
            startPromote.run();
        }
    }

    private Runnable startPromote = new Runnable() {
        @Override
        public void run() {
            // Without cached user info the screen renders immediately. With it, the account group
            // is shown and the user info is fetched again, and both callbacks re-render the
            // screen.
            if (LoginUtil.isLogin() && LoginUtil.getUserInfo() != null) {
                group.setVisibility(View.VISIBLE);
                String email = LoginUtil.getUserInfo().email;
                String mobile = LoginUtil.getUserInfo().mobile;
                // An account with neither email nor mobile is logged out and redirected at once,
                // which skips the network refresh.
                if (TextUtils.isEmpty(email) && TextUtils.isEmpty(mobile)) {
                    LoginUtil.exitLogin();
                    goAdActivity();
                    return;
                } else {
                    // Email takes precedence; mobile is shown only when email is empty.
                    mTvPhone.setText(TextUtils.isEmpty(email) ? mobile : email);
                }

                HttpService.getInstance().getUserInfo(new HttpService.CZCallBack<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean userInfoBean) {
                        showLogin();
                        finishAllAd();
                    }

                    @Override
                    public void onFail(String code) {
                        showLogin();
                        finishAllAd();
                    }
                });
            } else {
                showLogin();
                finishAllAd();
            }
            // This check runs synchronously on the cached state, before the getUserInfo callback
            // above returns.
            if (!LoginUtil.isVip()) {//没有权限的话跳转到付费界面
                goAdActivity();
            }
        }
    };

    private void finishAllAd() {
        // A non-VIP user causes no post at all.
        if (LoginUtil.isVip()) {
            EventBus.getDefault().post(new EventFinish());
        }
    }

    private void setVipUI(boolean isVip) {
        // Read from the system setting, as in handLoginState, so the change listener writes back
        // the same value.
        mFrame.setChecked(Settings.System.getInt(App.mApp.getContentResolver(), "cz_fps_rate_switch", 0) == 1);
        boolean isFull = PreferencesUtils.getBoolean(this, "sp_overlord_switch", true);
        mFullScreen.setText(isFull ? R.string.funtion_full_screen_on : R.string.funtion_full_screen_off);
        FakeDeviceBean deviceBean = (FakeDeviceBean) PreferencesUtils.getObject(this, "sp_fake_device_info");
        mFakeDevice.setText(deviceBean == null ? "" : deviceBean.model);
        // A non-VIP user gets every leaf view inside mVipGroup disabled and the group dimmed to
        // 60% alpha; mFrame is disabled explicitly as well.
        if (!isVip) {
            setEnable(mVipGroup, false);
            mVipGroup.setAlpha(0.6f);
            mFrame.setEnabled(false);
        } else {
            mVipGroup.setAlpha(1.0f);
            mFrame.setEnabled(true);
            setEnable(mVipGroup, true);
        }
    }

    private void setEnable(ViewGroup group, boolean enable) {
        // Recurses into nested groups and changes only leaf views; the ViewGroups themselves keep
        // their enabled state.
        for (int i = 0; i < group.getChildCount(); i++) {
            View childView = group.getChildAt(i);
            if (childView instanceof ViewGroup) {
                setEnable((ViewGroup) childView, enable);
            } else {
                childView.setEnabled(enable);
            }
        }
    }

    /**
     * Builds the label, a newline, then an expiry line. A non-empty expiry is parsed by
     * LoginUtil.strToDateLong into milliseconds and formatted as a date only. An empty expiry
     * leaves the label followed by an empty second line.
     */
    private String getVipTime() {
        int vipInt = LoginUtil.isCZPlus() ? R.string.plus_already_pruch : R.string.plus_not_pruch;
        String vipTime = LoginUtil.isCZPlus() ? LoginUtil.getUserInfo().plus_expire_at : "";
        if (!TextUtils.isEmpty(vipTime)) {
            String dateTime = DateUtils.formatDateTime(this, LoginUtil.strToDateLong(vipTime), DateUtils.FORMAT_SHOW_DATE);
            vipTime = getString(R.string.plus_service_expire, dateTime);
        }
        return getResources().getString(vipInt) + "\n" + vipTime;
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the billing helper so that it receives no callbacks after
        // destruction.
        GoogleBillingUtils.get().removeOnQueryFinishedListener(this);

    }
}
