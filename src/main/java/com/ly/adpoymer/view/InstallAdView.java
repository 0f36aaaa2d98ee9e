/*
 * Shows one native ad, held as an SDK object whose class the adType string names, either as a
 * single picture or as icon, picture, title and description, notifying an InsertListener of
 * display and clicks and reporting them through AdDisplayHelper. The constructor inflates the
 * layout and wires click and touch handling; bindData, called afterwards, fills the views, binds a
 * "zxr" object to its container and records the impression. Every click that gets through also
 * reaches a ClickCallback after its report. Gesture coordinates and times live in shared fields
 * written by the touch listeners and sent with each report.
 */
package com.ly.adpoymer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.iflytek.voiceads.conn.NativeDataRef;
import com.ly.adpoymer.R;
import com.ly.adpoymer.util.DensityUtil;
import com.ly.adpoymer.util.ImageLoader;
import com.ly.adpoymer.interfaces.InsertListener;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.NativeInfo;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * 插屏广告类型的view
 */

public class InstallAdView extends RelativeLayout {
    /**
     * This view itself, as returned by inflate with this as parent; the holder is stored as its
     * tag and the click and touch listeners sit on it.
     */
    private View rootView;
    private Context context;
    /**
     * 1 is the single-picture layout, 2 the icon, picture and text layout; other values inflate
     * nothing.
     */
    private int layoutType;
    /**
     * Must be one of the five values bindData tests and match adData's class, or the casts throw
     * ClassCastException.
     */
    private String adType;//广告类型 ，哪个渠道的广告
    /**
     * Snapshot of config.getSc() from the constructor, restored into config by bindData.
     */
    private int sc;
    private ConfigResponseModel.Config config;
    private Object adData;
    private InsertListener listener;
    /**
     * Guards the display path; volatile, so a value set in the "zxr" exposure callback is visible
     * to bindData even if the two run on different threads.
     */
    private volatile boolean exposed = false;
    private InstallOnePicHolder onePicHolder;
    private InstallPicTextHolder picTextHolder;
    private String title;
    private String desc;
    private String imageUrl;
    private String iconUrl;

    /**
     * Latest gesture's press and release positions, view-local and on screen, overwritten by every
     * touch listener and read by every report; zero until the first touch.
     */
    private float downX;
    private float downRawX;
    private float downY;
    private float downRawY;

    private float upX;
    private float upRawX;
    private float upY;
    private float upRawY;

    /**
     * Millisecond timestamps whose difference the click listener reports as the press duration.
     */
    private long downTime;
    private long upTime;
    /**
     * Invoked after the click report on both click paths, without a null check.
     */
    private ClickCallback clickCallback;

    /**
     * config is read straight away for sc and the layout inflated before returning, so config must
     * be non-null and bindData comes afterwards.
     */
    public InstallAdView(Context context, ConfigResponseModel.Config config, String adType, Object adData, InsertListener callback, int layoutType, ClickCallback clickCallback) {
        super(context);
        this.context = context;
        this.adType = adType;
        this.config = config;
        this.adData = adData;
        listener = callback;
        sc = config.getSc();
        this.layoutType = layoutType;
        this.clickCallback = clickCallback;
        initView();
    }

    private void initView() {

        // rootView is set only for 1 or 2; any other layoutType leaves it null for the listener
        // calls below.
        switch (layoutType) {
            case 1:
                if (rootView == null) {
                    // Layout 1 inflates R.layout.ly_banner_one_pic, the same resource BannerAdView
                    // uses; inflating into this returns this, so ids are looked up in this view.
                    rootView = LayoutInflater.from(context).inflate(R.layout.ly_banner_one_pic, this);
                    onePicHolder = new InstallOnePicHolder();
                    onePicHolder.image = rootView.findViewById(R.id.img_one_t);
                    onePicHolder.container = rootView.findViewById(R.id.ly_native_ad_container);
                    rootView.setTag(onePicHolder);
                } else {
                    onePicHolder = (InstallOnePicHolder) rootView.getTag();
                }
                break;

            case 2:
                if (rootView == null) {
                    // Layout 2 has its own resource with root block, icon, title, description and
                    // large picture.
                    rootView = LayoutInflater.from(context).inflate(R.layout.ly_instal_pic_text, this);
                    picTextHolder = new InstallPicTextHolder();
                    picTextHolder.root = rootView.findViewById(R.id.ly_rel_instal);
                    picTextHolder.icon = rootView.findViewById(R.id.ly_img_instal_icon_pic);
                    picTextHolder.title = rootView.findViewById(R.id.ly_txt_instal_title);
                    picTextHolder.desc = rootView.findViewById(R.id.ly_txt_instal_desc);
                    picTextHolder.image = rootView.findViewById(R.id.ly_img_instal_pic);
                    picTextHolder.container = rootView.findViewById(R.id.ly_native_ad_container);
                    rootView.setTag(picTextHolder);
                } else {
                    picTextHolder = (InstallPicTextHolder) rootView.getTag();
                }

                break;
        }
        // No click listener for "zxr": the SDK handles taps on the views passed to bindAdToView
        // and calls onADClicked.
        if (!adType.equals("zxr")) {
            rootView.setOnClickListener(new OnClickListener() {
                // A tap that passes goes to the listener and the SDK object, then is reported with
                // code 3, rootView and upTime - downTime, e.g. down at 5000 and up at 5240 gives
                // 240.
                @Override
                public void onClick(View view) {
                    // The fast-click check is skipped only for "xfzxr". Suppressed taps reach
                    // neither the report nor clickCallback.
                    if (adType.equals("bdzxr") && !DensityUtil.isFastClick()) {
                        listener.onAdClick("");
                        ((NativeResponse) adData).handleClick(view);
                    } else if (adType.equals("fmobizxr") && !DensityUtil.isFastClick()) {
                        listener.onAdClick("");
                        ((NativeInfo) adData).onClick(context, view);
                    } else if (adType.equals("xfzxr")) {
                        listener.onAdClick("");
                        ((NativeDataRef) adData).onClick(view);
                    } else if (adType.equals("zxrold") && !DensityUtil.isFastClick()) {
                        listener.onAdClick("");
                        ((NativeADDataRef) adData).onClicked(view);
                    } else {
                        // Any adType outside the four listed ends here too, unreported.
                        return;
                    }
                    AdDisplayHelper.report(context, config, 3, 0, downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, upTime - downTime, rootView);
                    // Runs after the report on every tap that was forwarded.
                    clickCallback.onAdClicked();
                }
            });
        }
        // Records the gesture and returns false, so the event continues and the click listener
        // still fires, after ACTION_UP has been stored.
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获得按下时屏幕坐标
                        downX = event.getX();
                        downRawX = event.getRawX();
                        downY = event.getY();
                        downRawY = event.getRawY();
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 获得离开时屏幕坐标
                        upX = event.getX();
                        upRawX = event.getRawX();
                        upY = event.getY();
                        upRawY = event.getRawY();
                        upTime = System.currentTimeMillis();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Reads the four strings from the SDK object chosen by adType, fills the layout, then runs the
     * display path if exposed is still false; with an unmatched adType the strings keep their
     * earlier values.
     */
    public void bindData() {
        if (adType.equals("zxr")) {
            NativeUnifiedADData nd = (NativeUnifiedADData) adData;
            title = nd.getTitle();
            desc = nd.getDesc();
            imageUrl = nd.getImgUrl();
            iconUrl = nd.getIconUrl();
        } else if (adType.equals("bdzxr")) {
            NativeResponse nd = (NativeResponse) adData;
            title = nd.getTitle();
            desc = nd.getDesc();
            imageUrl = nd.getImageUrl();
            iconUrl = nd.getIconUrl();
        } else if (adType.equals("fmobizxr")) {
            NativeInfo nd = (NativeInfo) adData;
            title = nd.getTitle();
            desc = nd.getDescription();
            imageUrl = nd.getImgUrl();
            iconUrl = nd.getIconUrl();
        } else if (adType.equals("xfzxr")) {
            NativeDataRef nd = (NativeDataRef) adData;
            title = nd.getTitle();
            desc = nd.getDesc();
            imageUrl = nd.getImgUrl();
            iconUrl = nd.getIconUrl();
        } else if (adType.equals("zxrold")) {
            NativeADDataRef nd = (NativeADDataRef) adData;
            title = nd.getTitle();
            desc = nd.getDesc();
            imageUrl = nd.getImgUrl();
            iconUrl = nd.getIconUrl();

        }

        // Other layoutType values fill nothing, but the display path below still runs.
        switch (layoutType) {
            case 1:
                // Only the large picture is loaded for layout 1; ImageLoader sets it
                // asynchronously.
                loadImage(imageUrl, onePicHolder.image);
                // For "zxr" not yet exposed, binds the ad to the container with the picture as its
                // clickable view and records touches on it, since the SDK, not rootView's click
                // listener, handles those taps; this repeats on each bindData until onADExposed.
                if (adType.equals("zxr") && !exposed) {
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(onePicHolder.image);
                    ((NativeUnifiedADData) adData).bindAdToView(context, onePicHolder.container, null, clickableViews);
                    onePicHolder.image.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // 获得按下时屏幕坐标
                                    downX = event.getX();
                                    downRawX = event.getRawX();
                                    downY = event.getY();
                                    downRawY = event.getRawY();
                                    downTime = System.currentTimeMillis();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // 获得离开时屏幕坐标
                                    upX = event.getX();
                                    upRawX = event.getRawX();
                                    upY = event.getY();
                                    upRawY = event.getRawY();
                                    upTime = System.currentTimeMillis();
                                    break;
                            }
                            // false keeps the event available to the view's own handling.
                            return false;
                        }
                    });
                }
                break;

            case 2:
                // Both images load independently, the icon URL into the small view and the image
                // URL into the large one.
                loadImage(iconUrl, picTextHolder.icon);
                loadImage(imageUrl, picTextHolder.image);
                picTextHolder.title.setText(title);
                picTextHolder.desc.setText(desc);
                // Here the root block of the text layout is the clickable view handed to the SDK.
                if (adType.equals("zxr") && !exposed) {
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(picTextHolder.root);
                    ((NativeUnifiedADData) adData).bindAdToView(context, picTextHolder.container, null, clickableViews);
                    picTextHolder.root.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // 获得按下时屏幕坐标
                                    downX = event.getX();
                                    downRawX = event.getRawX();
                                    downY = event.getY();
                                    downRawY = event.getRawY();
                                    downTime = System.currentTimeMillis();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // 获得离开时屏幕坐标
                                    upX = event.getX();
                                    upRawX = event.getRawX();
                                    upY = event.getY();
                                    upRawY = event.getRawY();
                                    upTime = System.currentTimeMillis();
                                    break;
                            }
                            return false;
                        }
                    });
                }

                break;
        }

        // Restores the constructor's sc into config before any report below.
        config.setSc(sc);
        // Only "zxr" waits for the SDK to set exposed in onADExposed; the other types set it at
        // once, report the impression to their SDK object with rootView, send code 2 and call
        // onAdDisplay.
        if (adType.equals("zxr") && !exposed) {
            ((NativeUnifiedADData) adData).setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    exposed = true;
                    // Display reports carry zero duration and no view.
                    AdDisplayHelper.report(context, config, 2, 0, downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, 0, null);
                    listener.onAdDisplay("");
                }

                @Override
                public void onADClicked() {
                    // Order here: click report with zero duration and rootView, then
                    // clickCallback, then listener.onAdClick.
                    AdDisplayHelper.report(context, config, 3, 0, downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, 0, rootView);
                    clickCallback.onAdClicked();
                    listener.onAdClick("");
                }

                @Override
                public void onADError(AdError adError) {
                    // Only reported, with code 1; neither listener nor clickCallback hears of it.
                    AdDisplayHelper.report(context, config, 1, 0, downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, 0, null);
                }

                @Override
                public void onADStatusChanged() {

                }
            });
        } else if (adType.equals("bdzxr") && !exposed) {
            exposed = true;
            ((NativeResponse) adData).recordImpression(rootView);
            AdDisplayHelper.report(context, config, 2, 0, downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, 0, null);
            listener.onAdDisplay("");
        } else if (adType.equals("fmobizxr") && !exposed) {
            exposed = true;
            ((NativeInfo) adData).onDisplay(context, rootView);
            AdDisplayHelper.report(context, config, 2, 0, downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, 0, null);
            listener.onAdDisplay("");
        } else if (adType.equals("xfzxr") && !exposed) {
            exposed = true;
            ((NativeDataRef) adData).onExposure(rootView);
            AdDisplayHelper.report(context, config, 2, 0, downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, 0, null);
            listener.onAdDisplay("");
        } else if (adType.equals("zxrold") && !exposed) {
            exposed = true;
            ((NativeADDataRef) adData).onExposured(rootView);
            AdDisplayHelper.report(context, config, 2, 0, downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, 0, null);
            listener.onAdDisplay("");
        }
    }

    /**
     * Views of layout 1, looked up once and kept as rootView's tag.
     */
    public class InstallOnePicHolder {
        ImageView image;
        NativeAdContainer container;
    }

    /**
     * Views of layout 2; root is the clickable view and container the view passed to bindAdToView
     * for "zxr".
     */
    public class InstallPicTextHolder {
        RelativeLayout root;
        ImageView icon, image;
        TextView title, desc;
        NativeAdContainer container;
    }

    /**
     * Loads asynchronously via the ImageLoader singleton; null drawables and failures leave the
     * view unchanged.
     */
    public void loadImage(String url, final ImageView imageView) {
        ImageLoader.getInstance().load(url, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoadSuccess(Drawable drawable) {
                if (drawable != null) imageView.setImageDrawable(drawable);
            }

            @Override
            public void onLoadFailed(Exception e) {
            }
        });
    }
}
