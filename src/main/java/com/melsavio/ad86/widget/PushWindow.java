/*
 * Shows a full-screen overlay window, added straight to the WindowManager as a system-alert
 * window, that holds an image loaded from a URL. Tapping the image closes the overlay and opens a
 * link in the browser, and tapping the close view just closes it. A single shared instance comes
 * from getInstance. show inflates the layout and adds the window once, setData fills the image,
 * and dismiss removes the window and clears the shared instance. setData loads into the image view
 * that show creates, so show must run before setData.
 */
package com.melsavio.ad86.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsavio.ad86.R;
import com.melsavio.ad86.util.AppUtil;
import com.squareup.picasso.Picasso;

public class PushWindow {
    private Context mContext;
    private static final String TAG = "DockSearchWindow";
    private static final boolean DEBUG = false;
    /**
     * Shared instance; dismiss sets it back to null, so the next getInstance builds a new object.
     */
    public static PushWindow sInstance;
    private WindowManager mWindowManager;
    /**
     * Guards show and dismiss so each show adds the window once and the matching dismiss removes
     * it once.
     */
    private boolean mShowing = false;
    private ConstraintLayout mContainerLayout;
    private LayoutInflater mInflater;
    private ImageView mIvShow;
    private ImageView mIvClose;
    private String mAdUrl;
    private String mImgUrl;

    public static PushWindow getInstance() {
        if (sInstance == null) {
            sInstance = new PushWindow();
        }
        return sInstance;
    }


    /**
     * Inflates a new layout with no parent and wires the same click listener to the root, the
     * image and the close view; each call replaces the previous view tree.
     */
    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        mContainerLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.view_push, null);
        mContainerLayout.setOnClickListener(mOnClickListener);
        mIvShow = mContainerLayout.findViewById(R.id.push_iv);
        mIvShow.setOnClickListener(mOnClickListener);
        mIvClose = mContainerLayout.findViewById(R.id.close);
        mIvClose.setOnClickListener(mOnClickListener);
    }

    /**
     * Keeps the context for the later image load. If the window is already showing, nothing is
     * inflated or added again.
     */
    public PushWindow show(final Context context) {
        mContext = context;
        if (!mShowing) {
            init(context);
            addWindow(context);
            mShowing = true;
        }
        return sInstance;
    }

    /**
     * Empty or null arguments are replaced by built-in link and image addresses before Picasso
     * loads the image; a failed load shows the shape_main_bg drawable instead.
     */
    public void setData(String pushUrl, String imgUrl) {
        mAdUrl = pushUrl;
        mImgUrl = imgUrl;
        if(TextUtils.isEmpty(mAdUrl)){
            mAdUrl="http://www.vendor.example/os";
        }
        if(TextUtils.isEmpty(mImgUrl)){
            mImgUrl="http://cdn.vendor.example/img/os/os_useage_491d3b3.png";
        }
        Picasso.with(mContext).load(mImgUrl).error(R.drawable.shape_main_bg).into(mIvShow);
    }

    /**
     * Does nothing unless showing. After removal it drops the view tree and the shared instance,
     * so a later getInstance().show(...) starts from a fresh object.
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


    /**
     * Both branches dismiss first. The image branch still reads mAdUrl after dismiss, because
     * dismiss clears only the layout and the shared instance.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.push_iv:
                    dismiss();
                    AppUtil.openBrowser(mAdUrl);
                    break;
                case R.id.close:
                    dismiss();
                    break;
            }
        }
    };



    /**
     * Adding a TYPE_SYSTEM_ALERT window needs the overlay permission; the RGBA_8888 format lets
     * the window background be transparent.
     */
    @SuppressWarnings("deprecation")
    private void addWindow(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = mWindowManager.getDefaultDisplay().getWidth();
        int height = mWindowManager.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // 设置window type
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        // MATCH_PARENT in both directions plus FLAG_FULLSCREEN makes the overlay cover the whole
        // screen and hide the status bar.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Needs mContainerLayout to be set already; show calls init before addWindow for this
        // reason.
        mWindowManager.addView(mContainerLayout, layoutParams);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                //宽度为屏幕的3/4
                width * 3 / 4,
                //高度为屏幕的3/4
                height * 3 / 4);
        if (mContainerLayout == null) init(context);
        //设置view居父布局的正中间
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
    }


}
