/*
 * Shows a full-screen overlay window holding an update image that is chosen by language. It uses a
 * shared-instance lifecycle: getInstance creates the object, show inflates the layout and adds it
 * to the WindowManager once, and dismiss removes it and clears the shared instance. Clicks on the
 * root and on the image reach one listener.
 */
package com.melsavio.ad86.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melsavio.ad86.R;
import com.melsavio.ad86.util.Util;

public class UpdateWindow {
    private static final String TAG = "DockSearchWindow";
    private static final boolean DEBUG = false;
    /**
     * Public shared instance; dismiss resets it to null.
     */
    public static UpdateWindow sInstance;
    private WindowManager mWindowManager;
    /**
     * Keeps repeated show calls from adding the window twice and keeps dismiss from removing a
     * window that was never added.
     */
    private boolean mShowing = false;
    private ConstraintLayout mContainerLayout;
    private LayoutInflater mInflater;
    private Context mContext;
    private ImageView mIvShow;


    /**
     * Creates the shared instance lazily on first use, or again after dismiss has cleared it.
     */
    public static UpdateWindow getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateWindow();
        }
        return sInstance;
    }


    /**
     * Inflates view_update with no parent and registers the listener on both the root and the
     * image view.
     */
    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        mContainerLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.view_update, null);
        mContainerLayout.setOnClickListener(mOnClickListener);
        mIvShow = mContainerLayout.findViewById(R.id.update_iv);
        mIvShow.setOnClickListener(mOnClickListener);
    }

    /**
     * When the window is already showing, only the stored context changes and the existing window
     * stays.
     */
    public UpdateWindow show(final Context context) {
        mContext = context;
        if (!mShowing) {
            init(context);
            addWindow(context);
            mShowing = true;
        }
        return sInstance;
    }


    /**
     * Removes child views, then the window itself; clearing sInstance means the next getInstance
     * returns a new object.
     */
    public void dismiss() {
        if (mShowing) {
            mContainerLayout.removeAllViews();
            mWindowManager.removeView(mContainerLayout);
            mShowing = false;
            mContainerLayout = null;
            sInstance = null;
        }
    }

    public boolean isShowing() {
        return mShowing;
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.update_iv:
                    break;
            }
        }
    };


    /**
     * Adds the container as a full-screen system-alert overlay, then picks the Chinese or English
     * update image through Util.isZH(). The choice is made each time the window is added, so it
     * follows the current language.
     */
    @SuppressWarnings("deprecation")
    private void addWindow(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // 设置window type
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mWindowManager.addView(mContainerLayout, layoutParams);
        mIvShow.setBackgroundResource(Util.isZH() ? R.drawable.update_zh : R.drawable.update_en);
    }


}
