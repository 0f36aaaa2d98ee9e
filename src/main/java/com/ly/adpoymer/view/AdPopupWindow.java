/*
 * PopupWindow that, from Android N on, sets its height to the second value of
 * DisplayUtil.getScreenSize before each showAsDropDown; below N it shows with whatever height it
 * already had.
 */
package com.ly.adpoymer.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

import com.ly.adpoymer.util.DisplayUtil;

public class AdPopupWindow extends PopupWindow {
    Context context;

    public AdPopupWindow(Context context) {
        super(context);
        this.context = context;
    }
    @Override
    public void showAsDropDown(View anchor) {
        int[] metrics = DisplayUtil.getScreenSize(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            //没考虑statusBar
            setHeight(metrics[1]);
        }
        // The height has to be set before this call, which shows the popup with the height current
        // at that moment.
        super.showAsDropDown(anchor);
    }
}
