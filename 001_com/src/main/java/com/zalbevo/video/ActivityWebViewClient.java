/*
 * Drives the end-card web view for DianViewActivity. Page starts and main-frame load errors set
 * endPageLoaded, which later decides whether the end card or the error layout is shown.
 * Navigations to my-video links act as commands from the page. adclick reports the trackers and
 * the click, then opens the target according to the ad's action. back notifies the show listener
 * and closes the activity. replay hides the end card and restarts or resumes the video. Any other
 * URL falls through to the default WebViewClient handling.
 */
package com.zalbevo.video;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

final class ActivityWebViewClient extends WebViewClient {
    final DianViewActivity activity;

    ActivityWebViewClient(DianViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // endPageLoaded records whether the page can load. Skipping shows the web view only while it is
        // true.
        this.activity.endPageLoaded = true;
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // The flag is cleared before the completed check, so a later skip falls back to the error
        // layout even when playback has not finished yet.
        this.activity.endPageLoaded = false;
        // The views are swapped only once playback has completed. Before that, the flag alone
        // records the failure.
        if (this.activity.completed) {
            this.activity.webView.setVisibility(View.GONE);
            this.activity.errorLayout.setVisibility(View.VISIBLE);
        }
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        // The newer error callback feeds the legacy one, so both API levels share one error path.
        // It also reports sub-resources such as images; only the page's own failure counts.
        if (request.isForMainFrame()) {
            onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // This runs for every navigation, including plain URLs that go on to the default handling.
        DianViewActivity.resetPaused(this.activity);
        // contains is used, not equals, so the command can sit inside a longer URL that also
        // carries query parameters such as url.
        if (!TextUtils.isEmpty(url) && url.contains("my-video:adclick")) {
            VideoRequests.reportTrackers(this.activity.adData.clickTrackers);
            VideoRequests.reportInstallOrNotify(this.activity, ApiConfig.adClickUrl, this.activity.appId, this.activity.adData.getCampaignId(), this.activity.adData.getAdId(), this.activity.placementId);
            // The target comes from the url query parameter, URL-decoded. A missing parameter
            // gives an empty string rather than null.
            String raw = DeviceUtils.parseQueryParams(url).get("url");
            String value = raw == null ? "" : URLDecoder.decode(raw);
            // action picks where the target goes. 0 sends it as a download broadcast tagged
            // adshow, 1 loads it in this web view, and any other value hands it to
            // DeviceUtils.openUrl.
            int action = this.activity.adData.action;
            if (action == 0) {
                DianViewActivity.sendDownloadBroadcast(this.activity, value, "adshow");
            } else if (action == 1) {
                this.activity.webView.loadUrl(value);
            } else {
                DeviceUtils.openUrl(this.activity, value);
            }
            // Returning true stops the WebView from loading the command URL itself.
            return true;
        } else if (!TextUtils.isEmpty(url) && url.contains("my-video:back")) {
            // showListener is a static field that may be unset, so it is null-checked before use.
            if (DianViewVideo.showListener != null) {
                DianViewVideo.showListener.onVideoPlayClose();
            }
            this.activity.finish();
            return true;
        } else if (!TextUtils.isEmpty(url) && url.contains("my-video:replay")) {
            // Replay hides the end card and restores the player controls. If playback had finished
            // or the reward was earned, it rewinds to 0, refills skipSeconds and locks the skip
            // button until the countdown runs out again. Otherwise it only resumes.
            DianViewActivity.resetTrialPending(this.activity);
            this.activity.trialShown = false;
            this.activity.trialLayout.clearAnimation();
            this.activity.trialLayout.invalidate();
            this.activity.trialLayout.setVisibility(View.GONE);
            this.activity.webView.setVisibility(View.GONE);
            this.activity.videoLayout.setVisibility(View.VISIBLE);
            // completed is checked before endPageShown. If both are set, this branch runs and
            // endPageShown stays true after the replay.
            if (this.activity.completed) {
                // Without a player, completed stays true, so a later replay takes this branch
                // again.
                if (this.activity.mediaPlayer != null) {
                    this.activity.completed = false;
                    this.activity.mediaPlayer.seekTo(0);
                    this.activity.skipSeconds = this.activity.allowSkipSeconds;
                    this.activity.skipButton.setClickable(false);
                    this.activity.countdownText.setText("");
                }
            } else if (this.activity.endPageShown) {
                this.activity.endPageShown = false;
                if (this.activity.mediaPlayer != null) {
                    this.activity.completed = false;
                    this.activity.skipSeconds = this.activity.allowSkipSeconds;
                    this.activity.skipButton.setClickable(false);
                    this.activity.mediaPlayer.seekTo(0);
                    this.activity.countdownText.setText("");
                }
            } else if (this.activity.mediaPlayer != null) {
                this.activity.mediaPlayer.start();
            }
            // The label shows the refilled or unchanged skipSeconds, e.g. 5 followed by " | " and
            // the fixed text.
            this.activity.skipButton.setText(this.activity.skipSeconds + " | " + "\u8df3\u8fc7");
            // The replay start is reported by a ReplayReportTask handed to VideoRequests.runTask,
            // and its result is ignored.
            VideoRequests.runTask(new ReplayReportTask(this));
            return true;
        } else {
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }
}
