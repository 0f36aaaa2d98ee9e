/*
 * Renders one native ad, held as an SDK object whose class is picked by the adType string, in a
 * one-picture or picture-and-text layout, and passes display and click events to a BannerListener
 * while reporting them through AdDisplayHelper. The constructor inflates the layout and installs
 * the click and touch listeners; bindData must follow, as it fills the views, binds a "zxr" object
 * to its container and records the impression. Touch listeners store the last gesture's
 * coordinates and times in shared fields that every report sends, and the exposed flag stops later
 * bindData calls from repeating the display path.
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
import com.ly.adpoymer.interfaces.BannerListener;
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
 * 信息流的视图类
 */

public class BannerAdView extends RelativeLayout {
    /**
     * Returned by inflate with this view as parent, so it is this view itself; it carries the
     * click and touch listeners and holds the layout's holder as its tag.
     */
    private View rootView;
    private Context context;
    /**
     * 1 selects the one-picture layout and 2 the picture-and-text one; initView inflates nothing
     * for any other value.
     */
    private int layoutType;
    /**
     * Must be "zxr", "bdzxr", "fmobizxr", "xfzxr" or "zxrold" and match adData's class, since
     * every branch casts adData by this value and a mismatch throws ClassCastException.
     */
    private String adType;//广告类型 ，哪个渠道的广告
    /**
     * Copy of config.getSc() taken in the constructor and written back into config by bindData.
     */
    private int sc;
    private ConfigResponseModel.Config config;
    private Object adData;
    private BannerListener listener;
    /**
     * Set once the impression is recorded; volatile, so a write made in the SDK's exposure
     * callback is seen by a later bindData even on another thread.
     */
    private volatile boolean exposed = false;
    private BannerOnePicHolder onePicHolder;
    private BannerPicTextHolder picTextHolder;
    private String title;
    private String desc;
    private String imageUrl;
    private String iconUrl;
    /**
     * Down and up positions of the latest gesture, in view coordinates (getX/getY) and screen
     * coordinates (getRawX/getRawY); every touch listener here overwrites them and every report
     * sends them, so a display report sent before any touch carries zeros.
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
     * Press and release times from System.currentTimeMillis; the click listener sends their
     * difference as the gesture duration.
     */
    private long downTime;
    private long upTime;

    /**
     * Reads sc from config at once, so config must not be null, and inflates the layout before
     * returning; bindData fills it later.
     */
    public BannerAdView(Context context, ConfigResponseModel.Config config, String adType, Object adData, BannerListener callback, int layoutType) {
        super(context);
        this.context = context;
        this.adType = adType;
        this.config = config;
        this.adData = adData;
        listener = callback;
        sc = config.getSc();
        this.layoutType = layoutType;
        initView();
    }

    private void initView() {
        // Only cases 1 and 2 assign rootView, which the listener set-up below dereferences, so
        // layoutType must be one of them.
        switch (layoutType) {
            case 1:
                if (rootView == null) {
                    // inflate with a non-null parent attaches the layout to this view and returns
                    // the parent, so the holder's views are found by id within it.
                    rootView = LayoutInflater.from(context).inflate(R.layout.ly_banner_one_pic, this);
                    onePicHolder = new BannerOnePicHolder();
                    onePicHolder.image = rootView.findViewById(R.id.img_one_t);
                    onePicHolder.icon = rootView.findViewById(R.id.img_icon);
                    onePicHolder.container = rootView.findViewById(R.id.ly_native_ad_container);
                    rootView.setTag(onePicHolder);
                } else {
                    onePicHolder = (BannerOnePicHolder) rootView.getTag();
                }
                break;

            case 2:
                if (rootView == null) {
                    rootView = LayoutInflater.from(context).inflate(R.layout.ly_banner_pic_text, this);
                    picTextHolder = new BannerPicTextHolder();
                    picTextHolder.image = rootView.findViewById(R.id.ly_img_banner_pic);
                    picTextHolder.title = rootView.findViewById(R.id.ly_txt_banner_title);
                    picTextHolder.desc = rootView.findViewById(R.id.ly_txt_banner_desc);
                    picTextHolder.textRoot = rootView.findViewById(R.id.ly_rel_banner);
                    picTextHolder.container = rootView.findViewById(R.id.ly_native_ad_container);
                    rootView.setTag(picTextHolder);
                } else {
                    picTextHolder = (BannerPicTextHolder) rootView.getTag();
                }

                break;
        }
        // A "zxr" ad gets no click listener: the SDK tracks its taps through the views handed to
        // bindAdToView and reports them in onADClicked.
        if (!adType.equals("zxr")) {
            rootView.setOnClickListener(new OnClickListener() {
                // Tells the listener, hands the tap to the SDK object, then sends a report with
                // code 3, rootView and the press duration; a press at downTime 1000 released at
                // upTime 1180 sends 180.
                @Override
                public void onClick(View view) {
                    // The fast-click check is skipped only for "xfzxr". A suppressed tap is
                    // neither forwarded nor reported.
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
                        return;
                    }
                    // The down and up fields are current here because the touch listener sees
                    // ACTION_UP before the view's own handling performs the click.
                    AdDisplayHelper.report(context, config, 3, 0, downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, upTime - downTime, rootView);
                }
            });
        }

        // Returns false, so recording the gesture never consumes the event and the click listener
        // still fires.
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
     * Copies title, description, image URL and icon URL from the SDK object, fills the layout's
     * views, then runs the display path unless exposed is set; an adType matching no branch leaves
     * the four strings as they were, null on a first call.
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

        // Uses the holder initView created for the same layoutType; any other value skips filling
        // the views, but the display path below still runs.
        switch (layoutType) {
            case 1:
                // Loading is asynchronous, so the picture appears only once ImageLoader reports
                // success.
                loadImage(imageUrl, onePicHolder.image);
                // Until the SDK reports an exposure, each bindData call binds the "zxr" ad to the
                // container with the picture as its only clickable view and puts a gesture
                // recorder on that picture, since taps there are handled by the SDK rather than by
                // rootView's click listener.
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
                            // false lets the tap go on to the view's own handling.
                            return false;
                        }
                    });
                }
                break;

            case 2:
                // In this layout the icon URL, not the image URL, goes into the holder's image
                // view, next to title and description.
                loadImage(iconUrl, picTextHolder.image);
                picTextHolder.title.setText(title);
                picTextHolder.desc.setText(desc);
                // For "zxr" the whole text block, textRoot, is the single clickable view handed to
                // the SDK, and its touches feed the same gesture fields.
                if (adType.equals("zxr") && !exposed) {
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(picTextHolder.textRoot);
                    ((NativeUnifiedADData) adData).bindAdToView(context, picTextHolder.container, null, clickableViews);
                    picTextHolder.textRoot.setOnTouchListener(new OnTouchListener() {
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

        // Writes back the sc read in the constructor, so config holds that value again before any
        // report below is sent.
        config.setSc(sc);
        // A "zxr" ad only registers the SDK event listener here and sets exposed when onADExposed
        // fires, so bindData calls before then register it again; the other four types set exposed
        // at once, tell their SDK object about the impression on rootView, send a report with code
        // 2 and call listener.onAdDisplay, in that order.
        if (adType.equals("zxr") && !exposed) {
            ((NativeUnifiedADData) adData).setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    exposed = true;
                    AdDisplayHelper.report(context, config, 2, 0, downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, 0, null);
                    listener.onAdDisplay("");
                }

                @Override
                public void onADClicked() {
                    // Unlike the click listener's report, this one sends zero duration; the
                    // coordinates are those the touch listener on the clickable view recorded.
                    AdDisplayHelper.report(context, config, 3, 0, downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, 0, rootView);
                    listener.onAdClick("");
                }

                @Override
                public void onADError(AdError adError) {
                    // Errors are reported with code 1; the listener is not told.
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

    public class BannerOnePicHolder {
        ImageView image, icon;
        NativeAdContainer container;
    }

    /**
     * View references for layout 2; container is what bindAdToView receives and textRoot its
     * clickable view.
     */
    public class BannerPicTextHolder {
        ImageView image;
        NativeAdContainer container;
        TextView title, desc;
        RelativeLayout textRoot;
    }

    /**
     * Starts an asynchronous load through the shared ImageLoader; a null drawable or a failure
     * leaves the view as it was.
     */
    public void loadImage(String url, ImageView imageView) {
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
