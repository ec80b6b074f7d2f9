/*
 * Shows an ad landing page in a full-screen WebView, fires click-tracking URLs when it opens, and
 * sends dwell-time tracking when it stops. APK links and WebView downloads are handed to
 * DownloadService. When the intent carries "action", onCreate skips the page: it only fires the
 * "track" URLs, starts a download for the "id" extra and finishes. The static isInit_OK and
 * databaseId are reset in onCreate and shared with the WebView client, the key handler and the
 * download listener. databaseId stays 0 until the first download starts, and Back is ignored until
 * isInit_OK turns true.
 */
package com.altavel.adsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class AdActivity extends Activity implements DownloadListener{
    /**
     * Root container that holds the WebView and any close buttons; the delayed handler message
     * adds to it later.
     */
    FrameLayout adLayout;
    ImageButton closeButton;
    private WebView adWebView;
    /**
     * Wall-clock time at page creation; onStop subtracts it to get the whole seconds reported to
     * the kt URLs.
     */
    private long openTime;
    private Activity context;
    /**
     * URLs from the "kt" extra; onStop sends each one with "&time=<seconds>" appended.
     */
    private ArrayList<String> kt=new ArrayList<String>();
    private ArrayList<String> clickTrack = new ArrayList<String>();
    /**
     * Static, so it is shared across instances; onCreate resets it, and it becomes true after the
     * delayed handler message or when an APK link is followed.
     */
    private static volatile boolean isInit_OK=false;
    /**
     * Id of the download record that was started; 0 means none yet, so only the first APK link or
     * download in a session starts DownloadService.
     */
    public static long databaseId = 0L;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        try{
            // Direct-download path: no page is shown. If "track" is absent, the list is null and
            // sendClickTrack catches the failure, but the download still starts.
            if(getIntent().hasExtra("action")){
                ArrayList<String> arrayList = getIntent().getStringArrayListExtra(
                        "track");
                sendClickTrack(arrayList);
                DownloadService.actionDownloadStart(context, "b", getIntent().getLongExtra("id",0));
                Utils.showToast(context, Constants.MSG_DOWNLOADING);
                finish();
                return;
            }

            // Both statics outlive the previous activity instance, so they are cleared before the
            // new page is built.
            isInit_OK=false;
            databaseId = 0L;
            // A window feature must be requested before setContentView, which only runs further
            // down; the progress bar is then driven by onProgressChanged.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
            setProgressBarIndeterminateVisibility(true);
            setProgressBarVisibility(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            String url = getIntent().getStringExtra("url");
            // Delay in seconds before the handler message; for example, st=5 posts message 0 after
            // 5000 ms, and a missing extra gives 0, which means the next loop pass.
            int showTime = getIntent().getIntExtra("st",0);
            // Click tracks are sent as soon as the page opens, before it has loaded.
            if(getIntent().hasExtra("track")){
                clickTrack.addAll(getIntent().getStringArrayListExtra("track"));
                sendClickTrack(clickTrack);
            }
            if(getIntent().hasExtra("kt")){
                kt.addAll(getIntent().getStringArrayListExtra("kt"));
            }
            openTime=System.currentTimeMillis();
            FrameLayout content = new FrameLayout(this);
            adLayout = new FrameLayout(this);
            adLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
            adWebView=new WebView(this);
            adWebView.setAnimationCacheEnabled(true);
            adWebView.setDrawingCacheEnabled(true);
            adWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            adWebView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
            adWebView.setVerticalScrollBarEnabled(true);
            adWebView.setVerticalScrollbarOverlay (true);
            CookieManager.getInstance().setAcceptCookie(true);
            WebSettings webSetting = adWebView.getSettings();
            webSetting.setJavaScriptEnabled(true);
            webSetting.setDefaultTextEncodingName("utf-8");
            webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
            webSetting.setGeolocationEnabled(true);
            webSetting.setAllowFileAccess(true);
            webSetting.setSupportZoom(false);
            webSetting.setBuiltInZoomControls(false);
            webSetting.setSaveFormData(true);
            webSetting.setAppCacheEnabled(true);
            // A cached copy is used whenever one exists, even if it is stale, and the network is
            // used only on a cache miss.
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSetting.setLightTouchEnabled(true);
            webSetting.setLoadWithOverviewMode(true);
            webSetting.setUseWideViewPort(true);
            webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSetting.setDomStorageEnabled(true);
            webSetting.setDatabaseEnabled(true);
            // An explicit database path is set only below KitKat.
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
                webSetting.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
            }
            // 80 * 1024 * 1024 = 83,886,080 bytes.
            webSetting.setAppCacheMaxSize(80 * 1024 * 1024);// 80M
            File cacheDir = getCacheDir();
            if (cacheDir != null){
                String cacheDirPath = cacheDir.getAbsolutePath();
                webSetting.setAppCachePath(cacheDirPath);
            }
            webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                adWebView.setScrollBarSize(2);
            }
            adWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            adWebView.setWebViewClient(new LPGClient());
            adWebView.setWebChromeClient(new LPGWebChromeClient());
            adWebView.setDownloadListener(this);
            adWebView.loadUrl(url);
            ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            adLayout.addView(adWebView, lp);
            //添加右上角的X
            try{
                DisplayMetrics dm = getResources().getDisplayMetrics();
                ImageButton closeButton = new ImageButton(this);
                closeButton.setBackgroundDrawable(PicUtils.getDrawableFromSrc("uniplayad_close.png"));
                float density = dm.density;
                // The size scales with density: 26 dp is 52 px at density 2.0. The margin is
                // always 0, and the 25 values are raw pixels.
                int margin = (int)(0.0 * density);
                int buttonSize = (int)(26.0 * density);
                FrameLayout.LayoutParams buttonLayout = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.RIGHT | Gravity.TOP);
                buttonLayout.setMargins(margin, 25, 25, margin);
                adLayout.addView(closeButton,buttonLayout);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }catch (Exception ignored){}
            content.addView(adLayout);
            setContentView(content);
            // Multiplying by 1000L keeps the delay in long arithmetic, so a large st does not
            // overflow int.
            mHandler.sendEmptyMessageDelayed(0,showTime*1000L);
            enableSystemUIAutoDimming();
        }catch(Throwable e){
            e.printStackTrace();
        }
    }
    /**
     * Appends "&time=" directly, so the URL is expected to already carry a query; for example,
     * "…?a=1" with 7 s becomes "…?a=1&time=7". Each request is queued at the head, ahead of
     * pending tasks.
     */
    public void sendTrack(ArrayList<String> tracks,long seconds){
        try {
            for (String track : tracks) {
                String realUrl = track + "&time=" + seconds;
                HttpUtil.AddTaskToQueueHead(realUrl, Constants.MSG_TRACK,
                        new ClickParser(), null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // onStop can run more than once if the user returns. Each run resends kt with the total
        // seconds since openTime, and integer division truncates, so 12.9 s is reported as 12.
        if(kt.size()>0){
            long seconds=(System.currentTimeMillis()-openTime)/1000;
            sendTrack(kt,seconds);
        }
    }

    /**
     * Queues each URL as-is at the head of the HttpUtil queue; a null list throws inside the try
     * and nothing is sent.
     */
    public void sendClickTrack(ArrayList<String> clickTracks){
        try {
            for (String clickTrack : clickTracks) {
                HttpUtil.AddTaskToQueueHead(clickTrack, Constants.MSG_TRACK,
                        new ClickParser(), null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled=false;
        // Until isInit_OK is true, Back is swallowed without calling super, so the activity stays
        // open. After that, Back walks the web history first and only then falls through to the
        // default handling, which closes the activity.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(isInit_OK){
                if(adWebView.canGoBack()) {
                    adWebView.goBack();
                }else{
                    handled=super.onKeyDown(keyCode, event);
                }
            }
        }else {
            handled=super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    try{
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        float density = dm.density;
                        int margin = (int)(0.0 * density);
                        int buttonSize = (int)(50.0 * density);
                        FrameLayout.LayoutParams buttonLayout = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.LEFT | Gravity.TOP);
                        buttonLayout.setMargins(10, 10, margin, margin);
                        adLayout.addView(closeButton,buttonLayout);
                        adLayout.requestLayout();
                    }catch (Exception ignored){}finally {
                        isInit_OK=true;
                    }
                    break;
            }
        }
    };
    /**
     * Routes each navigation by scheme. http/https pages load in place and .apk paths start a
     * download. tel and sms open an external app and keep this page open; any other scheme opens
     * externally and closes the page.
     */
    private class LPGClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself, so http pages are
            // loaded explicitly below.
            boolean ret = true;
            try {
                SDKLog.e("AdActivity shouldOverrideUrlLoading -------------------", url + " ");
                Uri destinationURI = Uri.parse(url);
                // A URL with no scheme throws here; the catch then falls back to the default
                // WebViewClient decision.
                String endSchema = destinationURI.getScheme().toLowerCase();
                if (endSchema.equals("http") || endSchema.equals("https")) {
                    String endPath = destinationURI.getPath().toLowerCase();
                    SDKLog.e("AdActivity shouldOverrideUrlLoading","" + destinationURI.getScheme() + " " + endPath.endsWith(".apk"));
                    if (endPath.endsWith(".apk")) {
                        // A record is inserted for every APK link, but the download starts only
                        // when databaseId is still 0, so repeated links do not start parallel
                        // downloads.
                        long recordId = insertDownloadRecord(context,url);
                        if (databaseId == 0L) {
                            Utils.showToast(context, Constants.MSG_DOWNLOADING);
                            databaseId = recordId;
                            DownloadService.actionDownloadStart(context, "b", databaseId);
                        }
                        isInit_OK=true;
                        finish();
                        ret = false;
                    } else {
                        // The image-width script runs on the current page just before the new URL
                        // is requested.
                        view.loadUrl("javascript:var imgs = document.getElementsByTagName('img');for(var i = 0; i<imgs.length; i++){" +
                                "imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}");
                        view.loadUrl(url);
                        ret = true;
                    }
                } else if (endSchema.equals("tel")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } else if (endSchema.equals("sms")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    }

    private class LPGWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Log.e("onJsAlert "+isFinishing(), isDestroyed()+ " onJsAlert:" + message);
            if (!isDestroyed() && !isFinishing()){
                new AlertDialog.Builder(AdActivity.this)
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
                result.confirm();
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Log.e("onJsConfirm", "onJsConfirm:" + message);
            // The page's confirm() is answered as accepted without asking the user.
            result.confirm();
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Log.e("onJsPrompt", "onJsPrompt:" + message);
            // The prompt is confirmed at once, without user input.
            result.confirm();
            return super.onJsPrompt(view, url, message, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The title and progress feed the window title and the progress bar feature requested
            // in onCreate.
            AdActivity.this.setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            AdActivity.this.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Every geolocation request is denied and the decision is not retained, so the page is
            // asked again next time.
            callback.invoke(origin, false, false);
        }

    }
    /**
     * Stores a Record holding only the URL and returns the id produced by DatabaseUtils; this id
     * becomes databaseId for DownloadService.
     */
    public long insertDownloadRecord(Context context,String url) {
        Record r=new Record();
        r.setUrl(url);
        return DatabaseUtils.insertRecord(context, r);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void enableSystemUIAutoDimming(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable dimmingRunnable = new Runnable() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            };
            handler.post(dimmingRunnable);

            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                        handler.postDelayed(dimmingRunnable, 2000);
                    }
                }
            });


        }
    }
    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        long recordId = insertDownloadRecord(context, url);
        if (databaseId == 0L) {
            databaseId = recordId;
            DownloadService.actionDownloadStart(context, "b",
                    databaseId);
            Utils.showToast(context, Constants.MSG_DOWNLOADING);
        }
        finish();
    }
}
