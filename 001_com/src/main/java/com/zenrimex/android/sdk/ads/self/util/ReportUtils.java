/*
 * Helps the banner code in four ways: it converts between dp and pixels, builds the WebView that
 * records touches, sends reports and tracking calls, and hands ad files to the system's download
 * manager. Every network call goes through send, which queues it on one background thread. Calls
 * therefore run in the order they were queued and never block the caller. Failures are only
 * logged. The report host depends on whether AdLog is in debug mode.
 */
package com.zenrimex.android.sdk.ads.self.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.zenrimex.android.sdk.ads.self.common.AdLog;
import com.zenrimex.android.sdk.ads.self.common.net.AdRequestTask;
import com.zenrimex.android.sdk.ads.self.entity.AdInfo;
import com.zenrimex.android.sdk.ads.self.entity.ReportEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Event reports, tracking URLs, downloads and the banner's WebView.
 */
public final class ReportUtils {

    private static final String TAG = "ReportUtils";
    /**
     * A single-thread executor runs the sends one at a time, in the order they were submitted, and
     * off the caller's thread.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private ReportUtils() {
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 50 dp at
        // density 2.75 gives 137.5 + 0.5 = 138 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, int px) {
        // This is the reverse of dp2px, also rounded. For example, 138 px at density 2.75 gives
        // 50.18 + 0.5, which becomes 50 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A WebView for an ad page, with JavaScript on, that remembers where it was touched. */
    public static WebView createWebView(Activity activity) {
        TouchWebView view = new TouchWebView(activity);
        view.getSettings().setJavaScriptEnabled(true);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);
        return view;
    }

    /** Sends the event to the report server. */
    public static void report(Context context, ReportEvent event) {
        send(reportUrl(), event.toForm());
    }

    /** Calls the ad's tracking URLs, then sends the event with the ad's slot info. */
    public static void reportWithUrls(Context context, String[] trackUrls, String slotInfo, ReportEvent event) {
        // The tracking URLs are queued before the report, and the executor has one thread, so they
        // go out first, each with no body.
        for (String url : trackUrls) {
            send(url, null);
        }
        try {
            // slotInfo is added after the event's own fields, encoded the same way as those
            // values.
            send(reportUrl(), event.toForm() + "&slotInfo=" + URLEncoder.encode(slotInfo, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the ad's file (its open URL) to the system's download manager. */
    public static void download(Activity activity, AdInfo adInfo, boolean silent) {
        Uri uri = Uri.parse(adInfo.getOpenUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The saved file takes the URL's last path segment as its name, in the public Downloads
        // folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        // A silent download hides the system notification. Otherwise a notification shows while
        // the download runs and after it completes.
        request.setNotificationVisibility(silent ? DownloadManager.Request.VISIBILITY_HIDDEN
                : DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    private static String reportUrl() {
        // Debug mode sends reports to the test host instead of the live host. The path is the same
        // for both.
        return (AdLog.isDebug() ? "http://testadservice.example/" : "http://adservice.example/") + "ad/ssp/2.0/report";
    }

    private static void send(final String url, final String form) {
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IOException is logged and the report is dropped. Nothing retries it.
                    AdRequestTask.send(url, form);
                } catch (IOException e) {
                    AdLog.logError(TAG, "report to " + url + " failed", e);
                }
            }
        });
    }

    /**
     * A WebView that stores where the last touch went down, so click handling can read the
     * position later.
     */
    static final class TouchWebView extends WebView implements TouchTrackable {

        private final float[] lastTouch = new float[2];

        TouchWebView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only a touch going down updates the stored point. Moves and lifts leave it
            // unchanged.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouch[0] = event.getX();
                lastTouch[1] = event.getY();
            }
            // The point is stored before the touch is dispatched, so it is kept even when the page
            // consumes the touch.
            return super.dispatchTouchEvent(event);
        }

        @Override
        public float[] getLastTouch() {
            // Returns a copy, so callers cannot change the stored point.
            return lastTouch.clone();
        }
    }
}
