package com.melsavio.ad86;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.button.MaterialButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.melsavio.ad86.event.EventFinish;
import com.melsavio.ad86.event.GooglePlusPurchResult;
import com.melsavio.ad86.event.VipFeatureBean;
import com.melsavio.ad86.stat.StatisticalUtil;
import com.melsavio.ad86.util.AppUtil;
import com.melsavio.ad86.util.CZSDKConfig;
import com.melsavio.ad86.util.GoogleBillingUtils;
import com.melsavio.ad86.util.LoginUtil;
import com.melsavio.ad86.util.PreferencesUtils;
import com.melsavio.ad86.util.Util;
import com.melsavio.ad86.widget.CommonAdapter;
import com.melsavio.ad86.widget.ViewHolder;
import com.melsavio.statisticsconfig.StatisticsManager;
import com.hubcloud.adhubsdk.AdHub;
import com.hubcloud.adhubsdk.AdListener;
import com.hubcloud.adhubsdk.SplashAd;
import com.orhanobut.logger.Logger;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.ads.splash.SplashHideListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.common.model.AdPreferences;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * This screen offers the VIP purchase, a free trial and a login. A splash ad may run before it
 * appears.
 */
public class PromoteActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_PKG = "extra_pkg";
    public static String CHECK_VIP = "checkVip";
    ConstraintLayout mRoot;
    TextView mTvGoLogin;
    MaterialButton mPurch, mPurchFree, mNoThanks;
    ImageView mClose;
    String mPkg;
    ListView mLv;
    List<VipFeatureBean> mData = new ArrayList<>();

    SplashAd splashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promote);
        // The splash ad is set up before the views are looked up. The StartApp hide callback
        // checks mRoot for null because it may fire before mRoot has been assigned.
        showStartApp(savedInstanceState);
        mRoot = findViewById(R.id.root);
        mTvGoLogin = findViewById(R.id.plus_home_go_login);
        mClose = findViewById(R.id.close);
        mPurch = findViewById(R.id.plus_home_buy);
        mPurchFree = findViewById(R.id.plus_home_free);
        mNoThanks = findViewById(R.id.plus_no_thanks);
        mLv = findViewById(R.id.lv_feature);

        mNoThanks.setOnClickListener(this);
        mPurchFree.setOnClickListener(this);
        mTvGoLogin.setOnClickListener(this);
        mPurch.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mPkg = getIntent().getStringExtra(EXTRA_PKG);
        handLoginTv();

        StatisticalUtil.onEvent("app_launch", "PromoteActivity");

        StatisticsManager.getInstance(this).forceUpload();

        PreferencesUtils.putInt(App.mApp, "version_code", Util.getVersionCode());
        register();
        // The close button stays hidden, so this screen can only be left through its buttons or an
        // EventFinish.
        mClose.setVisibility(View.GONE);
    }


    /**
     * The appPkg argument is not put on the intent, so mPkg is null when the screen is opened this
     * way.
     */
    public static void start(Context context, String appPkg) {
        Logger.w("VIp start");
        Intent intent = new Intent(context, PromoteActivity.class);
        context.startActivity(intent);
    }

    /**
     * A separate task that stays out of Recents lets the service open this screen from a
     * non-activity context.
     */
    public static void startNewTask(Context context) {
        Logger.w("VIp start New");
        Intent intent = new Intent(context, PromoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Back is ignored on purpose, so the user must choose one of the offered actions.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plus_home_free:
                goPurchFreeUse();
                break;
            case R.id.plus_no_thanks:
                GoogleAdActivity.start(this);
                finish();
                break;
            case R.id.close:
                finish();
                break;
            case R.id.plus_home_buy:
                StatisticalUtil.onEvent("click_sub");
                if (isGooglePay()) {
                    if (!GoogleBillingUtils.get().isServiceConnected()) {
                        CheckGooglePlay();
                    } else {
                        GooglePlusActivity.start(this);
                    }
                } else {
                    Util.startBroswer(this, CZSDKConfig.getVipUrl());
                }
                break;
            case R.id.plus_home_go_login:
                // When Google billing is connected, the login text only labels the Google account
                // and does nothing on tap.
                if (isGooglePay() && GoogleBillingUtils.get().isServiceConnected()) {
                    //已连接google支付时不处理
                } else {
                    LoginActivity.start(this);
                }
                break;
        }
    }


    //领取七日体验
    private void goPurchFreeUse() {
        StatisticalUtil.onEvent("click_free_vip");
        if (isGooglePay()) {
            if (!GoogleBillingUtils.get().isServiceConnected()) {
                if (Util.isZH()) {
                    FreeVipActivity.start(this);
                } else {
                    // Play Store is opened in the hope that signing in there lets billing connect.
                    // The free-VIP page is only a fallback when the store cannot be opened.
                    boolean isHaveGoogle = Util.openApp(this, "com.android.vending");
                    GoogleBillingUtils.get().init(this);
                    if (!isHaveGoogle) {
                        FreeVipActivity.start(this);
                    }
                }
            } else {
                List<SkuDetails> skuDetailsList = GoogleBillingUtils.get().getSkuDetailsList();

                // The free trial is bought only if a "vip_7d" SKU has been loaded. If it is
                // absent, or the list is empty, the tap does nothing.
                for (SkuDetails bean : skuDetailsList) {

                    if (bean.getSku().equals("vip_7d")) {
                        GoogleBillingUtils.get().purchaseSubs(this, "vip_7d", "");
                        break;
                    }
                }

            }
        } else {
            FreeVipActivity.start(this);
        }
    }


    @Subscribe()
    public void googlePlusPurchResult(GooglePlusPurchResult result) {
        Logger.e("purch result = " + result);
        // After a successful purchase the whole task is cleared and the main screen starts fresh.
        // Failures leave this screen open.
        if (result.isSuccess) {
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Subscribe
    public void finishActivity(EventFinish finish) {
        finish();
    }

    private boolean isGooglePay() {
        // Google Play billing is used unless the preference has been set to false.
        return PreferencesUtils.getBoolean(this, "sp_google_pay", true);
    }

    void CheckGooglePlay() {
        GoogleBillingUtils utils = GoogleBillingUtils.get().init(this);
        GoogleBillingUtils.OnGooglePayListener listener = new GoogleBillingUtils.OnGooglePayListener() {
            @Override
            public void onInitListener(boolean isSuccess) {
                if (isSuccess) {
                    GooglePlusActivity.start(PromoteActivity.this);
                } else {
                    // When billing fails to connect, the service is asked to force a VIP check in
                    // three minutes, in case the user pays through the browser or store instead.
                    delayCheckVip();
                    if (Util.isZH()) {
                        Util.startBroswer(PromoteActivity.this, CZSDKConfig.getVipUrl());
                    } else {
                        boolean isHaveGoogle = Util.openApp(PromoteActivity.this, "com.android.vending");
                        if (!isHaveGoogle) {
                            Util.startBroswer(PromoteActivity.this, CZSDKConfig.getVipUrl());
                        }
                    }
                }
            }

            @Override
            public void onPurchResultListener(boolean isSuccess) {
            }

            @Override
            public void onPurchRecordListener(boolean isSuccess) {
            }

            @Override
            public void onProductListener(boolean isSuccess) {
            }
        };
        utils.addGoogleListener(listener);
        // The same listener is added and then removed right away on the shared instance. Whether
        // onInitListener still fires depends on GoogleBillingUtils.
        GoogleBillingUtils.get().init(this).removeOnQueryFinishedListener(listener);
    }

    void handLoginTv() {
        Logger.v(isGooglePay() + "<>" + GoogleBillingUtils.get().isServiceConnected());
        if (isGooglePay() && GoogleBillingUtils.get().isServiceConnected()) {
            mTvGoLogin.setText(R.string.plus_login_google);
            mTvGoLogin.setVisibility(View.VISIBLE);
            mTvGoLogin.setTextColor(getResources().getColor(R.color.colorAccent));
        } else {
            // Outside Google billing, the login prompt only shows to users who are not logged in.
            mTvGoLogin.setVisibility(LoginUtil.isLogin() ? View.GONE : View.VISIBLE);
            mTvGoLogin.setText(R.string.plus_login_cz);
            mTvGoLogin.setTextSize(16);
            mTvGoLogin.setTextColor(getResources().getColor(R.color.colorAccent));
        }
        // The list is cleared before it is filled, so a second call does not duplicate the feature
        // rows.
        mData.clear();
        mData.add(new VipFeatureBean(R.drawable.ic_done_black_24dp, R.string.vip_service_no_ad));
        mData.add(new VipFeatureBean(R.drawable.ic_done_black_24dp, R.string.vip_service_frame));
        mData.add(new VipFeatureBean(R.drawable.ic_done_black_24dp, R.string.vip_service_fake));
        mData.add(new VipFeatureBean(R.drawable.ic_done_black_24dp, R.string.vip_service_install));
        mData.add(new VipFeatureBean(R.drawable.ic_more_horiz_black_24dp, R.string.vip_service_more));
        mLv.setAdapter(new CommonAdapter<VipFeatureBean>(this, mData, R.layout.item_vip_feture) {
            @Override
            public void convert(ViewHolder helper, VipFeatureBean item) {
                helper.setImageResource(R.id.item_icon, item.icon);
                helper.setText(R.id.item_name, item.name);
            }
        });
    }

    private void showStartApp(Bundle savedInstanceState) {

        boolean isShow = PreferencesUtils.getBoolean(this, "sp_start_app", true);
        Logger.w("isSHow = " + isShow);
        if (isShow) {
            boolean isAdHub = PreferencesUtils.getBoolean(this, "isZhAdHub", true);
            // Chinese-locale users get the AdHub splash unless "isZhAdHub" is false. Everyone else
            // gets the StartApp splash.
            if (Util.isZH() && isAdHub) {
                AdHub.init(this, AppUtil.ADHUB_APPID);
                final FrameLayout hubAd = findViewById(R.id.hubAd);
                splashAd = new SplashAd(this, hubAd, new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Logger.d("onAdFailedToLoad->" + errorCode);
                        // The ad container is hidden on failure or close so that it no longer
                        // covers the screen.
                        hubAd.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClosed() {
                        Logger.d("onAdClosed");
                        hubAd.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdShown() {
                    }
                }, AppUtil.ADHUB_START_SCREEN);
            } else {
                StartAppSDK.init(this, AppUtil.START_APP_ID, true);
                StartAppAd.showSplash(this, savedInstanceState,
                        new SplashConfig()
                                .setOrientation(SplashConfig.Orientation.PORTRAIT)
                                .setMaxAdDisplayTime(SplashConfig.MaxAdDisplayTime.SHORT),
                        new AdPreferences(),
                        new SplashHideListener() {
                            @Override
                            public void splashHidden() {
                                Logger.v("Hidden");
                                if (mRoot != null) {
                                    mRoot.setVisibility(View.VISIBLE);
                                }

                            }
                        });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void delayCheckVip() {
        Intent intent = new Intent(this, PlusService.class);
        // This extra tells the service to schedule its delayed forced VIP check and do nothing
        // else.
        intent.putExtra("extra_intent", CHECK_VIP);
        startService(intent);
    }
}
