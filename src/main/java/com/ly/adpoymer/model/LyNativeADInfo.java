/*
 * Wraps one native ad from the source named by the ration string behind the LyNativeAdData
 * interface. It holds the ad's text and image fields plus the raw origin object. When ration is
 * zxrold, origin is cast to NativeUnifiedADData, and binding, resume, destroy and event callbacks
 * go straight to it. Otherwise binding is deferred to a NativeAdBinder. bindAdToView should run
 * before setNativeInfoListener, because it stores the context, container and views that the
 * listener setup uses in both branches.
 */
package com.ly.adpoymer.model;

import android.content.Context;
import android.view.View;

import com.ly.adpoymer.interfaces.NativeInfoListener;
import com.ly.adpoymer.manager.NativeAdBinder;
import com.ly.adpoymer.view.AdDisplayHelper;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class LyNativeADInfo implements LyNativeAdData {

    private String title;
    private String desc;
    private String iconUrl;
    private String imgUrl;
    private ConfigResponseModel.Config mBean;
    private String link;
    /**
     * Selects the code path in each interface method. It must be set first, because every one of
     * those methods calls ration.equals, which throws NullPointerException on a null value.
     */
    private String ration;
    /**
     * The raw ad object. When ration is zxrold it must be a NativeUnifiedADData, or the casts
     * below throw ClassCastException.
     */
    private Object origin;
    private boolean isAppAd;
    private List<String> imgUrlList;
    private NativeInfoListener infoListener;
    private List<View> views;
    private Context context;
    private NativeAdContainer nativeAdContainer;
    private int mPosition;
    private boolean isShow;
    private String AdLogoUrl;

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public String getAdLogoUrl() {
        return AdLogoUrl;
    }

    public void setAdLogoUrl(String adLogoUrl) {
        AdLogoUrl = adLogoUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public NativeInfoListener getInfoListener() {
        return infoListener;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getRation() {
        return ration;
    }

    public void setRation(String ration) {
        this.ration = ration;
    }

    public Object getOrigin() {
        return origin;
    }

    public void setOrigin(Object origin) {
        this.origin = origin;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public List<String> getImgUrlList() {
        return imgUrlList;
    }

    public void setImgUrlList(List<String> imgUrlList) {
        this.imgUrlList = imgUrlList;
    }

    public ConfigResponseModel.Config getmBean() {
        return mBean;
    }

    public void setmBean(ConfigResponseModel.Config mBean) {
        this.mBean = mBean;
    }

    public void setAppAd(boolean appAd) {
        isAppAd = appAd;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getImgUrl() {
        return imgUrl;
    }

    @Override
    public List<String> getImgList() {
        return imgUrlList;
    }

    @Override
    public boolean isAppAd() {
        return isAppAd;
    }

    @Override
    public void setNativeInfoListener(NativeInfoListener nativeInfoListener) {
        // Stored before branching, so both the anonymous listener and the NativeAdBinder forward
        // events to this listener.
        this.infoListener = nativeInfoListener;
        if (ration.equals("zxrold")) {
            ((NativeUnifiedADData) origin).setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    // Each callback reports first and then forwards. The int passed to reportEvent
                    // distinguishes events: 2 for exposure, 1 for error and 3 for click. The
                    // context comes from the last bindAdToView call.
                    AdDisplayHelper.reportEvent(context, mBean, 2, "0", null);
                    infoListener.onADExposed();
                }

                @Override
                public void onADStatusChanged() {

                }

                @Override
                public void onADError(AdError adError) {
                    // For error code 6000 the message text is reported. For any other code the
                    // code itself is sent as a string, so code 4001 is reported as "4001".
                    AdDisplayHelper.reportEvent(context, mBean, 1, adError.getErrorCode() == 6000 ? adError.getErrorMsg() : adError.getErrorCode() + "", null);
                    infoListener.onADError(adError.getErrorMsg());
                }

                @Override
                public void onADClicked() {
                    AdDisplayHelper.reportEvent(context, mBean, 3, "0", null);
                    infoListener.onADClicked();
                }
            });
        } else {
            // A new binder is made on each call, so setting a listener twice binds the ad a second
            // time.
            NativeAdBinder nativeAdBinder = new NativeAdBinder();
            nativeAdBinder.setListener(infoListener);
            // Passes this object along with the stored context, container and views. Those three
            // are null if bindAdToView has not run yet.
            nativeAdBinder.bindAd(context, nativeAdContainer, views, ration, origin, LyNativeADInfo.this, mBean);
        }
    }

    @Override
    public void bindAdToView(Context context, NativeAdContainer nativeAdContainer, List<View> list) {

        this.context = context;
        this.nativeAdContainer = nativeAdContainer;
        this.views = list;
        // Only zxrold binds at once. Other sources just keep the arguments until
        // setNativeInfoListener hands them to NativeAdBinder.
        if (ration.equals("zxrold")) {
            ((NativeUnifiedADData) origin).bindAdToView(context, nativeAdContainer, null, list);
        }
    }

    @Override
    public void resume() {
        // resume and destroy do nothing when ration is anything other than zxrold.
        if (ration.equals("zxrold")) {
            ((NativeUnifiedADData) origin).resume();
        }
    }

    @Override
    public void destroy() {
        if (ration.equals("zxrold")) {
            ((NativeUnifiedADData) origin).destroy();
        }
    }
}
