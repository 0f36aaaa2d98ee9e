/*
 * Stand-in for the Tencent (GDT) ad SDK: only the types and members that the ad library names.
 * No GDT ad is loaded here; the library's layouts use this container.
 */
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {

    public NativeAdContainer(Context context) {
        super(context);
    }

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
