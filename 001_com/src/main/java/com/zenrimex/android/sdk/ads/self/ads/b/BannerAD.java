/*
 * Shows rotating HTML banner ads inside a host container. Each round creates a WebView, exposes
 * this object to its page as CallAppObject, and hands the request to LoadTask. PageClient watches
 * the page load and then promotes loadingView to currentView, either adding it directly on the
 * first round or sliding it in over the previous view. When refreshInterval is between 1 and 998
 * seconds, the next round is queued on the shared Handler. Show, failure and click events go to
 * the BannerListener and are reported through ReportUtils, using the AdInfo stored as the
 * WebView's tag. destory() ends the cycle by clearing running, which pending callbacks check
 * before acting.
 */
package com.zenrimex.android.sdk.ads.self.ads.b;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zenrimex.android.sdk.ads.self.config.DebugSwitch;
import com.zenrimex.android.sdk.ads.self.util.ReportUtils;
import com.zenrimex.android.sdk.ads.self.util.TouchTrackable;
import com.zenrimex.android.sdk.ads.self.common.AdLog;
import com.zenrimex.android.sdk.ads.self.common.action.ActionHandler;
import com.zenrimex.android.sdk.ads.self.common.net.AdRequestTask;
import com.zenrimex.android.sdk.ads.self.common.prefs.ConfigStore;
import com.zenrimex.android.sdk.ads.self.entity.AdInfo;
import com.zenrimex.android.sdk.ads.self.entity.AdSize;
import com.zenrimex.android.sdk.ads.self.entity.Failed;
import com.zenrimex.android.sdk.ads.self.entity.ReportEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class BannerAD {

    /**
     * Pixel bounds the ad must fit into; fitAdSize scales against these, and the constructor
     * converts them from dp when the size unit is 1.
     */
    int bannerWidth;
    int bannerHeight;
    /**
     * Snapshot of bannerWidth and bannerHeight as computed in the constructor.
     */
    int originalWidth;
    int originalHeight;
    String text;
    int slotId;
    /**
     * Starts as FIRST and becomes NEXT in PageClient.onPageFinished once the first ad is displayed
     * with rotation enabled.
     */
    DisplayMode displayMode;
    Activity activity;
    ViewGroup container;
    FrameLayout innerLayout;
    private FrameLayout outerLayout;
    private BannerListener listener;
    /**
     * The three WebViews rotate. loadingView is the one being fetched, currentView the one on
     * screen, and shownView the previous one that slides out. onPageFinished shifts them one step
     * per successful load.
     */
    WebView currentView;
    WebView loadingView;
    WebView shownView;
    private Handler handler;
    /**
     * Rotation period in seconds, read from the "bInterval" setting on every load. Only values
     * from 1 to 998 queue another round, so 0, negatives and 999 or more leave the banner static.
     */
    int refreshInterval;
    /**
     * Set by pause() and resume(). A round that falls due while paused is postponed by another
     * full interval rather than dropped.
     */
    private boolean paused;
    /**
     * Cleared only by destory(). The delayed callbacks in scheduleNextRound and PageClient check
     * it before acting.
     */
    boolean running;
    /**
     * Wall-clock milliseconds at the start of the latest load and at the latest show. Their
     * differences become the durations reported with show and click events.
     */
    private long requestTime;
    private long showTime;

    enum DisplayMode {
        FIRST, NEXT
    }

    /**
     * Validates arguments, builds the hierarchy container → outerLayout → innerLayout (innerLayout
     * receives the ad WebViews), and starts the first round immediately. A null activity,
     * container, adSize or listener throws a RuntimeException; slotId and appKey are not checked.
     */
    public BannerAD(Activity activity, ViewGroup container, AdSize adSize, int slotId, String appKey, BannerListener bannerListener) {
        if (activity == null) {
            throw new RuntimeException("The param \"activity\" should not be null!!");
        }
        if (container == null) {
            throw new RuntimeException("The param \"container\" should not be null!!");
        }
        if (adSize == null) {
            throw new RuntimeException("The param \"size\" should not be null!!");
        }
        if (bannerListener == null) {
            throw new RuntimeException("The param \"listener\" should not be null!!");
        }

        this.activity = activity;
        this.container = container;
        this.text = "";
        this.listener = bannerListener;
        this.paused = false;
        running = true;
        handler = new Handler();
        // Clears whatever the host had placed in the container, so the banner layout is its only
        // child.
        container.removeAllViews();

        this.slotId = slotId;
        // Stored in ConfigStore so the reporting methods can read it back later by key.
        ConfigStore.put(activity, "appkey", appKey);

        // unit 1: size is given in dp
        if (adSize.getUnit() == 1) {
            bannerWidth = ReportUtils.dp2px(activity, adSize.getWidth());
            bannerHeight = ReportUtils.dp2px(activity, adSize.getHeight());
        } else {
            bannerWidth = adSize.getWidth();
            bannerHeight = adSize.getHeight();
        }
        originalWidth = bannerWidth;
        originalHeight = bannerHeight;

        // outerLayout fills the container; innerLayout inside it is the parent of every ad WebView
        // added by PageClient.
        outerLayout = new FrameLayout(activity);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(outerLayout, lp);

        innerLayout = new FrameLayout(activity);
        outerLayout.addView(innerLayout);

        displayMode = DisplayMode.FIRST;

        loadBanner();
    }

    /**
     * Starts one ad round by creating a fresh WebView, making it loadingView and running LoadTask
     * against the request endpoint. The views already on screen stay untouched until the new page
     * finishes loading.
     */
    private void loadBanner() {
        requestTime = System.currentTimeMillis();
        // Reported as a parameter error instead of creating a WebView without an activity; this
        // path also queues a retry when the interval allows.
        if (activity == null) {
            onBannerRequestFailed(Failed.FAILED_REQUEST_PARAMS_ERROR);
            return;
        }

        // Re-read on each round, so a changed setting takes effect on the next load.
        refreshInterval = ConfigStore.getInt(activity, "bInterval");

        WebView webView = ReportUtils.createWebView(activity);
        webView.setWebViewClient(new PageClient());
        loadingView = webView;
        // Exposes this object's @JavascriptInterface methods to the page as CallAppObject. The
        // snippet built in yumi_ad_click(String) calls back through this name.
        webView.addJavascriptInterface(this, "CallAppObject");

        // When AdLog reports debug mode, requests go to the test host.
        String baseUrl = AdLog.isDebug() ? "https://testadservice.example/" : "https://adservice.example/";
        baseUrl += "ad/ssp/2.0/adRequest";

        new LoadTask(this, new AdRequestTask(baseUrl, activity)).execute();
    }

    /**
     * 将广告尺寸按比例缩放到banner区域内
     */
    AdSize fitAdSize(float adWidth, float adHeight) {
        // Keeps the aspect ratio. An ad wider than the box is shrunk to box width, then to box
        // height if still too tall: box 320x50 with ad 640x200 gives 320x100, then 160x50. An ad
        // not wider than the box skips that step and is fitted by ratio, which can enlarge it: ad
        // 200x100 (ratio 2) in the same box gives 100x50.
        AdLog.log("BannerAD", "处理前的banner尺寸为:" + adWidth + ":" + adHeight);
        float maxWidth = bannerWidth;
        float maxHeight = bannerHeight;
        float height;
        float width;
        if (adWidth > maxWidth) {
            height = maxWidth / adWidth * adHeight;
            width = maxWidth;
        } else {
            height = 0.0F;
            width = 0.0F;
        }
        if (height > maxHeight) {
            width *= maxHeight / height;
            height = maxHeight;
        }
        // Zero width and height here means the ad was not wider than the box.
        if (width == 0.0F && height == 0.0F) {
            float ratio = adWidth / adHeight;
            // If the box is relatively wider than the ad, height is the limit; otherwise width is.
            if (maxWidth / maxHeight > ratio) {
                height = (int) maxHeight;
                width = (int) (maxHeight * ratio);
            } else {
                width = (int) maxWidth;
                height = (int) (maxWidth / ratio);
            }
        }
        AdLog.log("BannerAD", "处理后的banner尺寸为:" + width + ":" + height);
        // Fractions are truncated, so a side can come out a pixel short of the box.
        return new AdSize((int) width, (int) height);
    }

    /**
     * Posts one delayed round on the shared handler. If it fires while paused, it re-posts itself
     * with the same delay instead of loading. Example: a banner paused from 0 s to 70 s with a 30
     * s interval is checked at 30 and 60 s and reloads at 90 s.
     */
    void scheduleNextRound(final int seconds) {
        AdLog.logInfo("BannerAD", "距下一轮广告：" + seconds + "秒");
        // handler is null after destory(), so nothing new is queued. Callbacks already queued see
        // running false and do nothing.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (paused && running) {
                        AdLog.logInfo("BannerAD", "暂停中，重新循环");
                        scheduleNextRound(seconds);
                    } else {
                        if (running) {
                            loadBanner();
                        }
                    }
                }
            }, seconds * 1000);
        }
    }

    /**
     * Clears running first so pending handler callbacks and PageClient checks stop. Then it
     * detaches all layouts (emptying the host container too), destroys the WebViews and drops the
     * activity, handler and listener. Nothing sets running back to true, so a new BannerAD is
     * needed to show ads again.
     */
    public void destory() {
        running = false;

        if (innerLayout != null) {
            innerLayout.removeAllViews();
            innerLayout = null;
        }
        if (outerLayout != null) {
            outerLayout.removeAllViews();
            outerLayout = null;
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (shownView != null) {
            shownView.destroy();
            shownView = null;
        }
        if (currentView != null) {
            currentView.destroy();
            currentView = null;
        }
        if (loadingView != null) {
            loadingView.destroy();
            loadingView = null;
        }

        activity = null;
        handler = null;
        listener = null;
    }

    /**
     * Only defers rounds in scheduleNextRound. A load already under way still completes and is
     * displayed.
     */
    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    /**
     * Called by PageClient once the page reaches full progress; mark is not used.
     */
    public void onBannerRequest(String mark) {
        if (listener != null) {
            listener.onRequest();
        }
    }

    /**
     * Tells the listener and queues a retry under the same 1–998 second rule. For codes up to 100
     * it also reports the failure code. Ad fields come from the loadingView tag when present;
     * otherwise they default to empty strings and a back-data JSON with adType 2. Report errors
     * are logged and swallowed after the retry is already queued.
     */
    public void onBannerRequestFailed(Failed fail) {
        if (listener != null) {
            listener.onFailed(fail.getMsg());
        }

        if (refreshInterval > 0 && refreshInterval < 999) {
            scheduleNextRound(refreshInterval);
        }

        // Codes above 100 reach the listener and are retried but not reported.
        if (fail.getCode() <= 100) {
            try {
                AdInfo adInfo = null;
                if (loadingView != null) {
                    Object object = loadingView.getTag();
                    if (object != null)
                        adInfo = (AdInfo) object;
                }

                String appKey = ConfigStore.getString(activity, "appkey");
                String uuid = ConfigStore.getString(activity, "uuid");
                String yumiPrivateId = null == adInfo ? "" : adInfo.getAdId();
                String yumiPrivateSId = null == adInfo ? "" : adInfo.getSspId();
                ConfigStore.getString(activity, "initBackData");
                String adBackData = null == adInfo ? "{\"adPrice\":\"\",\"adChannel\":\"\",\"sspId\":\"\",\"adType\":\"" +
                        "2" + "\",\"adLocationID\":\"\"}" : adInfo.getBackData();
                String adLocationId = null == adInfo ? "" : adInfo.getAdLocationId();
                String adChannel = null == adInfo ? "" : adInfo.getAdChannel();
                // Request failures use event type 9, against 0 for show and show-failure events
                // and 1 for clicks.
                int eventType = 9;
                int errorCode = fail.getCode();

                ReportEvent reportEvent = new ReportEvent(appKey, uuid, yumiPrivateId, yumiPrivateSId,
                        eventType, 1, 9999,
                        1, adBackData, adLocationId, adChannel, null,
                        0L, 0L, 1, errorCode);
                ReportUtils.report(activity, reportEvent);
            } catch (Exception e) {
                AdLog.logError("BannerAD", "onBannerRequestFailed report error", e);
            }
        }
    }

    /**
     * 被展示出来
     */
    public void onBannerShow(String message) {
        // Notifies the listener, records showTime, and reports a type 0 event with the ad's show
        // tracking URLs. The duration is showTime minus requestTime: a request started at 10000 ms
        // and shown at 10850 ms reports 850. A missing currentView or tag throws inside the try
        // and is only logged, after onShow has already been delivered.
        if (listener != null) {
            listener.onShow();
        }

        showTime = System.currentTimeMillis();
        try {
            AdInfo adInfo = (AdInfo) currentView.getTag();

            String appKey = ConfigStore.getString(activity, "appkey");
            String uuid = ConfigStore.getString(activity, "uuid");
            String yumiPrivateId = adInfo.getAdId();
            String yumiPrivateSId = adInfo.getSspId();
            ConfigStore.getString(activity, "initBackData");
            String adBackData = adInfo.getBackData();
            String adLocationId = adInfo.getAdLocationId();
            String adChannel = adInfo.getAdChannel();
            int eventType = 0;
            long using = showTime - requestTime;

            ReportEvent reportEvent = new ReportEvent(appKey, uuid, yumiPrivateId, yumiPrivateSId, eventType,
                    1, 9999, 1,
                    adBackData, adLocationId, adChannel, null,
                    0L, using, 0, 0);
            ReportUtils.reportWithUrls(activity, adInfo.getShowTrackUrls(), adInfo.getSlotInfo(), reportEvent);
        } catch (Exception e) {
            AdLog.logError("BannerAD", "onBannerShow report error", e);
        }
    }

    /**
     * Queues the next round, notifies the listener, and reports a type 0 event whose last two
     * arguments are 1 and the failure code, where the show path passes 0 and 0. The ad comes from
     * loadingView, the page that was loading, falling back to currentView. A null fail skips the
     * listener and ends in a logged exception inside the try.
     */
    public void onBannerShowFailed(Failed fail) {
        if (refreshInterval > 0 && refreshInterval < 999) {
            scheduleNextRound(refreshInterval);
        }

        if (null != listener && fail != null) {
            fail.getMsg();
            listener.onShowFailed();
        }

        try {
            AdInfo adInfo = null;
            if (loadingView != null) {
                adInfo = (AdInfo) loadingView.getTag();
            } else {
                adInfo = (AdInfo) currentView.getTag();
            }

            String appKey = ConfigStore.getString(activity, "appkey");
            String uuid = ConfigStore.getString(activity, "uuid");
            String yumiPrivateId = adInfo.getAdId();
            String yumiPrivateSId = adInfo.getSspId();
            ConfigStore.getString(activity, "initBackData");
            String adBackData = adInfo.getBackData();
            String adLocationId = adInfo.getAdLocationId();
            String adChannel = adInfo.getAdChannel();
            int eventType = 0;
            int errorCode = fail.getCode();

            ReportEvent reportEvent = new ReportEvent(appKey, uuid, yumiPrivateId, yumiPrivateSId,
                    eventType, 1, 9999,
                    1, adBackData, adLocationId, adChannel,
                    null, 0L, 0L, 1, errorCode);
            ReportUtils.reportWithUrls(activity, adInfo.getShowTrackUrls(), adInfo.getSlotInfo(), reportEvent);
        } catch (Exception e) {
            AdLog.logError("BannerAD", "onBannerShowFailed report error", e);
        }
    }

    /**
     * Notifies the listener and reports a type 1 event with the click tracking URLs. The extra map
     * carries the displayed size and last touch point. The duration is clickTime minus showTime.
     */
    public void onBannerClick() {
        if (listener != null) {
            listener.onClick();
        }

        long clickTime = System.currentTimeMillis();
        try {
            AdInfo adInfo = (AdInfo) currentView.getTag();
            // currentView must implement TouchTrackable. Otherwise the cast throws and only the
            // report is lost, since the listener was already notified.
            float[] touch = ((TouchTrackable) currentView).getLastTouch();
            android.view.ViewGroup.LayoutParams lp = currentView.getLayoutParams();
            Map<String, String> map = new HashMap<>();

            // MATCH_PARENT and WRAP_CONTENT are negative constants, so any value that is not
            // positive falls back to the measured on-screen size.
            int showAreaWidth = lp.width;
            int showAreaHeight = lp.height;
            if (showAreaWidth <= 0) {
                showAreaWidth = currentView.getWidth();
            }
            if (showAreaHeight <= 0) {
                showAreaHeight = currentView.getHeight();
            }

            map.put("showAreaWidth", String.valueOf(showAreaWidth));
            map.put("showAreaHeight", String.valueOf(showAreaHeight));
            map.put("clickX", String.valueOf(touch[0]));
            map.put("clickY", String.valueOf(touch[1]));

            String appKey = ConfigStore.getString(activity, "appkey");
            String uuid = ConfigStore.getString(activity, "uuid");
            String yumiPrivateId = adInfo.getAdId();
            String yumiPrivateSId = adInfo.getSspId();
            ConfigStore.getString(activity, "initBackData");
            String adBackData = adInfo.getBackData();
            String adLocationId = adInfo.getAdLocationId();
            String adChannel = adInfo.getAdChannel();
            int eventType = 1;
            long using = clickTime - showTime;

            ReportEvent reportEvent = new ReportEvent(appKey, uuid, yumiPrivateId, yumiPrivateSId,
                    eventType, 1, 9999,
                    1, adBackData, adLocationId, adChannel, map,
                    using, 0L, 0, 0);
            ReportUtils.reportWithUrls(activity, adInfo.getClickTrackUrls(), adInfo.getSlotInfo(), reportEvent);
        } catch (Exception e) {
            AdLog.logError("BannerAD", "onBannerClick report error", e);
        }
    }

    /**
     * The page calls this when its ad is visible. WebView runs bridge calls off the UI thread, so
     * the work is posted to the UI thread. The page's arguments are stored on currentView's AdInfo
     * before the show is reported; with no currentView nothing happens.
     */
    @JavascriptInterface
    public void yumi_ad_show(final String[] arguments) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdLog.logDebug("BannerAD", "javascript:yumi_ad_show");

                // In debug mode the arguments are joined for logging, e.g. {"a","b"} logs a;b;.
                if (AdLog.isDebug()) {
                    String params = "";
                    if (arguments != null) {
                        for (int i = 0; i < arguments.length; i++) {
                            params = params + arguments[i] + ";";
                        }
                    }
                    AdLog.logDebug("BannerAD", "yumi_ad_show(" + params + ")");
                }

                if (currentView != null) {
                    AdInfo adInfo = (AdInfo) currentView.getTag();
                    if (adInfo != null) {
                        adInfo.setArguments(arguments);
                    }
                    onBannerShow("");
                }
            }
        });
    }

    /**
     * brige is only logged. This asks the page to call back the eight-argument yumi_ad_click
     * overload with the fields of window.ADARGUMENTS[0], passing true for isClose. The click
     * itself is handled in that later callback.
     */
    @JavascriptInterface
    public void yumi_ad_click(final String brige) {
        if (AdLog.isDebug()) {
            AdLog.logDebug("BannerAD", "yumi_ad_click brige: " + brige);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If currentView is null here, invokeJSMethod does nothing.
                invokeJSMethod(currentView, "(function() {CallAppObject.yumi_ad_click(window.ADARGUMENTS[0].clickUrl,true, window.ADARGUMENTS[0].isdownload,"
                        + "window.ADARGUMENTS[0].downloadurl, window.ADARGUMENTS[0].openurl,window.ADARGUMENTS[0].packagename, "
                        + "window.ADARGUMENTS[0].version,window.ADARGUMENTS[0].name);})()");
            }
        });
    }

    /** The page's 8-argument click (see above), as the full click. */
    @JavascriptInterface
    public void yumi_ad_click(String clickUrl, boolean isClose, boolean isDownload, String downloadUrl, String openUrl,
                              String packageName, int version, String name) {
        // Maps to the full overload. The single click URL becomes a one-element array and the
        // other tracking lists are empty. openType is 1 for a download and 2 otherwise. The URL
        // passed on is downloadUrl for a download and openUrl otherwise, e.g. isDownload false
        // with openUrl u gives openType 2 and u.
        yumi_ad_click(new String[] {clickUrl}, new String[0], new String[0], new String[0], new String[0],
                isDownload ? 1 : 2, isClose, isDownload ? downloadUrl : openUrl, packageName, version, name);
    }

    /**
     * On the UI thread, copies all click data onto currentView's AdInfo, performs the click action
     * and reports it. Any exception is logged and skips the remaining steps, including a null
     * AdInfo reaching handleClick, so the listener's onClick is not called in that case.
     */
    @JavascriptInterface
    public void yumi_ad_click(final String[] clickUrls, final String[] clickDownloadUrls,
                              final String[] downloadedUrls, final String[] downloadCancelUrls,
                              final String[] activatedUrls, final int openType, final boolean isClose,
                              final String openUrl, final String packageName, final int version, final String name) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AdLog.isDebug()) {
                    AdLog.logDebug("BannerAD", "javascript:yumi_ad_click_url:" + clickUrls);
                    AdLog.logDebug("BannerAD", "javascript:yumi_ad_click_clickDownloadUrl:" + clickDownloadUrls);
                    AdLog.logDebug("BannerAD", "javascript:yumi_ad_click_downloadedUrl:" + downloadedUrls);
                    AdLog.logDebug("BannerAD", "javascript:yumi_ad_click_downloadCancelUrl:" + downloadCancelUrls);
                    AdLog.logDebug("BannerAD", "javascript:yumi_ad_click_activatedUrl:" + activatedUrls);
                    AdLog.logDebug("BannerAD", "javascript:yumi_ad_click_clickType:" + openType);
                    AdLog.logDebug("BannerAD", "javascript:yumi_ad_click_isclose:" + isClose);
                    AdLog.logDebug("BannerAD", "javascript:yumi_ad_click_resUrl:" + openUrl);
                    AdLog.logDebug("BannerAD", "javascript:yumi_ad_click_packagename:" + packageName);
                    AdLog.logDebug("BannerAD", "javascript:yumi_ad_click_version:" + version);
                    AdLog.logDebug("BannerAD", "javascript:yumi_ad_click_name:" + name);
                }

                try {
                    if (currentView != null) {
                        AdInfo adInfo = (AdInfo) currentView.getTag();
                        if (adInfo != null) {
                            adInfo.setClickUrls(clickUrls);
                            adInfo.setClickType(openType);
                            adInfo.setClickedUrl(openUrl);
                            adInfo.setPackageName(packageName);
                            adInfo.setVersion(version);
                            adInfo.setAppName(name);

                            // Each list is stored as JSON text through JSONArray's array
                            // constructor, e.g. {"u1","u2"} becomes ["u1","u2"].
                            adInfo.setDownloadedUrls((new JSONArray(downloadedUrls)).toString());
                            adInfo.setClickDownloadUrls(new JSONArray(clickDownloadUrls).toString());
                            adInfo.setDownloadCancelUrls(new JSONArray(downloadCancelUrls).toString());
                            adInfo.setActivatedUrls(new JSONArray(activatedUrls).toString());
                        }

                        handleClick(adInfo);
                        onBannerClick();
                    }
                } catch (Exception e) {
                    AdLog.logError("BannerAD", "", e);
                }
            }
        });
    }

    /**
     * Performs the action chosen by the ad's action type; types other than 1, 2 and 3 do nothing.
     * Both callers report the click themselves afterwards.
     */
    private void handleClick(final AdInfo adInfo) {
        int clickType = adInfo.getActionType();
        // 1: 下载, 2: 内置网页, 3: 系统浏览器
        if (DebugSwitch.isEnabled() && clickType == 1) {
            // With the debug switch on, downloads are opened in the system browser instead.
            clickType = 3;
        }

        switch (clickType) {
            case 2:
                AdLog.logInfo("BannerAD", "点击打开网页");
                ActionHandler.openWebPage(activity, adInfo, null);
                break;

            case 3:
                AdLog.logInfo("BannerAD", "点击打开系统浏览器");
                Uri uri = Uri.parse(adInfo.getOpenUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // If no activity can handle the URL, startActivity throws and the in-app page is
                // used instead.
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    AdLog.logInfo("BannerAD", "无法调用系统浏览器，改用内置浏览器");
                    ActionHandler.openWebPage(activity, adInfo, null);
                }
                break;

            case 1:
                // If downloads are not allowed yet, permission is requested; a refusal falls back
                // to ActionHandler.openInternal rather than dropping the click.
                if (AdRequestTask.isDownloadAllowed(activity)) {
                    AdLog.logInfo("BannerAD", "点击下载");
                    ReportUtils.download(activity, adInfo, false);
                } else {
                    ActionHandler.requestPermission(activity, new ActionHandler.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {
                                AdLog.logInfo("BannerAD", "点击下载");
                                ReportUtils.download(activity, adInfo, false);
                            } else {
                                ActionHandler.openInternal(activity, adInfo);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Runs a JavaScript snippet in the given WebView; a null view is ignored. On newer releases
     * the returned value is only logged.
     */
    public void invokeJSMethod(WebView webView, String method) {
        if (AdLog.isDebug()) {
            AdLog.logDebug("BannerAD", "invokeJSMethod:" + method);
        }

        if (webView != null) {
            // 在4.4及以上调用js方法，需要使用evaluateJavascript
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AdLog.logDebug("BannerAD", "evaluateJavascript");
                webView.evaluateJavascript(method, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        AdLog.logDebug("BannerAD", "value=" + s);
                    }
                });
            } else {
                webView.loadUrl("javascript:" + method);
            }
        }
    }

    /**
     * Load watcher for one WebView. onPageStarted arms a 4-second timeout, and onPageFinished
     * re-checks progress each second while it is under 100% and then displays the view.
     * onLoadTimeout reports a show failure if the page has not loaded by then. loaded and timedOut
     * make display and timeout mutually exclusive for a page.
     */
    final class PageClient extends WebViewClient {

        private boolean loaded;
        private boolean timedOut;
        private BannerAD owner;

        private PageClient() {
            super();
            this.owner = BannerAD.this;
        }

        /**
         * Resets both flags on each navigation start and arms the timeout on the owner's handler,
         * unless the banner was destroyed.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loaded = false;
            timedOut = false;
            if (BannerAD.this.running) {
                final PageClient self = this;
                final WebView webView = view;
                owner.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            self.onLoadTimeout(webView);
                        }
                    }
                }, 4000L);
            }
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            if (!timedOut && owner.running) {
                // onPageFinished can arrive before progress reaches 100%, so lower values are
                // re-checked a second later in the else branch.
                int progress = view.getProgress();
                AdLog.logInfo("BannerAD", "Banner进度=" + progress + "%");
                if (progress >= 100 && !loaded) {
                    owner.onBannerRequest("");
                    AdLog.logInfo("BannerAD", "banner加载成功");
                    if (BannerAD.this.running) {
                        AdLog.logInfo("BannerAD", "展示Banner");
                        // Rotation step: the on-screen view becomes shownView and the freshly
                        // loaded view becomes currentView.
                        shownView = currentView;
                        currentView = loadingView;

                        // With a previous view, the new one is added alongside and both animate
                        // for 800 ms. The old view moves one full width left while the new one
                        // moves in from one width right.
                        if (shownView != null) {
                            innerLayout.addView(currentView);
                            TranslateAnimation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 0.0f);
                            slideOut.setDuration(800);
                            slideOut.setAnimationListener(new SlideOutListener(owner));
                            TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                    1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                            slideIn.setDuration(800);
                            slideIn.setAnimationListener(new SlideInListener(owner));
                            currentView.setVisibility(View.VISIBLE);
                            shownView.startAnimation(slideOut);
                            currentView.startAnimation(slideIn);

                        } else {
                            // First ad: added without animation.
                            innerLayout.addView(currentView);
                            AdInfo adInfo = (AdInfo) currentView.getTag();
                            if (adInfo != null) {
                                // Type 8 ads get their size in dp through yumi_ad_backshow and no
                                // show is reported here; yumi_ad_show is the bridge method that
                                // reports it.
                                if (adInfo.getAdType() == 8) {
                                    int widthDp = ReportUtils.px2dp(activity, currentView.getLayoutParams().width);
                                    int heightDp = ReportUtils.px2dp(activity, currentView.getLayoutParams().height);
                                    invokeJSMethod(currentView, String.format("yumi_ad_backshow(%s,%s)", widthDp, heightDp));
                                } else {
                                    onBannerShow("展示成功");
                                }
                            }
                            // Only this first-display path queues the next round here, after
                            // switching displayMode to NEXT.
                            if (refreshInterval > 0 && refreshInterval < 999) {
                                displayMode = DisplayMode.NEXT;
                                scheduleNextRound(refreshInterval);
                            } else {
                                AdLog.logInfo("BannerAD", "不轮播");
                            }
                        }
                    }

                    // Marks the page done so later finish callbacks skip display and the pending
                    // timeout does nothing.
                    loaded = true;

                } else {
                    final PageClient self = this;
                    owner.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdLog.logInfo("BannerAD", "过1秒后再次检测进度");
                            // Re-enters the check with the same view and URL; a timeout or a
                            // destroyed banner ends the re-checks.
                            if (view != null && url != null) {
                                self.onPageFinished(view, url);
                            }
                        }
                    }, 1000);
                }
            }
        }

        /**
         * Always returns true, so the WebView never leaves the ad page; a navigation is treated as
         * a click instead. For ad types other than 8, redirect state 0 counts any URL and stores
         * it as the clicked URL. Any other state counts only URLs containing the click flag
         * parameter and silently ignores the rest. For type 8 ads, navigations are blocked without
         * a click.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Requires an AdInfo tag on the view.
            AdInfo adInfo = (AdInfo) view.getTag();
            if (adInfo.getAdType() != 8) {
                if (adInfo.getRedirectState() == 0) {
                    AdLog.logInfo("BannerAD", "服务器无法处理，跳转地址为：" + url);
                    adInfo.setClickedUrl(url);
                } else {
                    if (!url.contains("clickFlag=zplay")) {
                        return true;
                    }
                    AdLog.logInfo("BannerAD", "检测到跳转 url=" + url);
                }
                handleClick(adInfo);
                onBannerClick();
            }
            return true;
        }

        /**
         * Called by the 4-second runnable from onPageStarted. If the page has not loaded and the
         * banner is still running, it sets timedOut to block any later display, stops the load and
         * reports FAILED_SHOW_OUTTIME, which also queues the next round.
         */
        public void onLoadTimeout(WebView webView) {
            if (!loaded && owner.running) {
                timedOut = true;
                if (null != webView) {
                    webView.stopLoading();
                }
                owner.onBannerShowFailed(Failed.FAILED_SHOW_OUTTIME);
            }
        }
    }
}
