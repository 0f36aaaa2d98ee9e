/*
 * Binds a native ad to caller views when it comes from one of three sources: an ad-server
 * creative, a Baidu NativeResponse or an iFlytek NativeDataRef. The impression is recorded through
 * the source's own call, event code 2 is reported and the listener is told. Then every given view
 * is wired so that a click goes to the same source, reports code 3 and tells the listener. Any
 * other origin reports code 1, ends with onADError and leaves the views unwired. setListener must
 * come before bindAd, because the listener is called without a check.
 */
package com.ly.adpoymer.manager;

import android.content.Context;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.iflytek.voiceads.conn.NativeDataRef;
import com.ly.adpoymer.interfaces.NativeInfoListener;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.FalEntry;
import com.ly.adpoymer.model.LyNativeADInfo;
import com.ly.adpoymer.model.NativeInfo;
import com.ly.adpoymer.view.AdDisplayHelper;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/**
 * Binds a native ad that the caller draws to its container and views: the exposure is reported
 * at once, and clicks go to the ad's network and are reported.
 */
public class NativeAdBinder {
    private NativeInfoListener mListener;

    public void setListener(NativeInfoListener listener) {
        mListener = listener;
    }

    public void bindAd(final Context context, final NativeAdContainer container, List<View> views, String ration,
                       final Object origin, LyNativeADInfo info, final ConfigResponseModel.Config config) {
        // The creative is wrapped once, and the click listeners reuse that same NativeInfo for
        // their trackers.
        final NativeInfo fmobi = origin instanceof FalEntry.DataBean.AdspaceBean.CreativeBean
                ? NativeInfo.fromCreative((FalEntry.DataBean.AdspaceBean.CreativeBean) origin, config) : null;
        if (fmobi != null) {
            fmobi.onDisplay(context, container);
        } else if (origin instanceof NativeResponse) {
            ((NativeResponse) origin).recordImpression(container);
        } else if (origin instanceof NativeDataRef) {
            ((NativeDataRef) origin).onExposure(container);
        } else {
            AdDisplayHelper.reportEvent(context, config, 1, "unsupported " + ration, null);
            mListener.onADError("unsupported " + ration);
            return;
        }
        // Reached only after one of the three impression calls succeeded without throwing.
        AdDisplayHelper.reportEvent(context, config, 2, "0", null);
        mListener.onADExposed();
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler is chosen by the same type tests as the impression. The
                    // last branch can only be a NativeDataRef, since any other origin returned
                    // before the views were wired.
                    if (fmobi != null) {
                        fmobi.onClick(context, v);
                    } else if (origin instanceof NativeResponse) {
                        ((NativeResponse) origin).handleClick(v);
                    } else {
                        ((NativeDataRef) origin).onClick(v);
                    }
                    AdDisplayHelper.reportEvent(context, config, 3, "0", null);
                    mListener.onADClicked();
                }
            });
        }
    }
}
