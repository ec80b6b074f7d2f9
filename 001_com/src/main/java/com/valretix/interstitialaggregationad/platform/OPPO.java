/*
 * Accepts preload and show calls but only logs them, so its status stays at the initial value and
 * no listener is ever called. It also holds two private helpers. initView builds a full-screen
 * transparent layout, hidden at first, that removes itself from the window when clicked. showView
 * makes that layout visible and adds it to the window through the window manager.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * Description: OPPO插屏广告，预加载与显示暂未实现
 */
public class OPPO extends BasePlatform {

    private static final String TAG = "InterstitialAd_Oppo";
    /**
     * Assigned only here, so getStatusCode always returns the initial status.
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;// 0 未准备,1 准备中,2 准备完毕,3 已展示
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private String mOurBlockId = "";
    private RelativeLayout mRelativeLayout;
    private Activity mActivity;
    private WindowManager mWindowManager;
    private Context mContext;
    private String mAppkey;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
            InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        Log.v(TAG, "Oppo preload： " + appKey + " " + blockId + " " + ourBlockId);
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        Log.v(TAG, "Oppo show:  " + ourBlockId);
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "Oppo getStatusCode： " + statusCode);
        return statusCode;
    }

    /**
     * 创建全屏透明覆盖层，点击后隐藏并移除
     */
    private void initView() {
        // mActivity must be set before this runs.
        mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Built from mActivity, so the layout is tied to that activity's context; showView relies
        // on this layout and on mWindowManager both being set here.
        mRelativeLayout = new RelativeLayout(mActivity);

        mRelativeLayout.setFocusable(true);
        mRelativeLayout.requestFocus(View.FOCUS_DOWN);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRelativeLayout.setLayoutParams(params);
        mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        // Stays hidden until showView makes it visible.
        mRelativeLayout.setVisibility(View.GONE);
        mRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Hides first, then removes the layout from the window; the catch absorbs the
                    // exception removeView throws when the layout is not attached.
                    mRelativeLayout.setVisibility(View.GONE);
                    if (null != mWindowManager) {
                        mWindowManager.removeView(mRelativeLayout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 将覆盖层添加到窗口
     */
    private void showView() {
        Log.v(TAG, "showView");
        // initView must have run first, or mRelativeLayout and mWindowManager are null here.
        mRelativeLayout.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT);
        // The fullscreen flag hides the status bar while the layout is shown; watching outside
        // touches lets the window be told of touches outside its bounds.
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Translucent format lets the transparent background show the content beneath.
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.CENTER;
        // The layout can be in the window only once at a time; after a click removes it, showView
        // can add it again.
        mWindowManager.addView(mRelativeLayout, params);
    }
}
