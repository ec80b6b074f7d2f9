/*
 * Fetches the banner's next ad off the main thread. Back on the main thread, it either reports the
 * failure reason to the banner, or sizes the banner's loading view to fit, tags it with the ad and
 * loads the ad's HTML into it.
 */
package com.zenrimex.android.sdk.ads.self.ads.b;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zenrimex.android.sdk.ads.self.common.AdLog;
import com.zenrimex.android.sdk.ads.self.common.net.AdRequestTask;
import com.zenrimex.android.sdk.ads.self.entity.AdInfo;
import com.zenrimex.android.sdk.ads.self.entity.AdSize;
import com.zenrimex.android.sdk.ads.self.entity.Failed;

import org.json.JSONException;

import java.io.IOException;

/**
 * Fetches the banner's next ad and loads its page into the banner's loading view.
 */
final class LoadTask extends AsyncTask<Void, Void, AdInfo> {

    private final BannerAD banner;
    private final AdRequestTask request;
    /**
     * Set on both paths that return null: no fill when the server has no ad, network error when
     * the request throws. So onPostExecute always has a reason for a null ad.
     */
    private Failed failed;

    LoadTask(BannerAD banner, AdRequestTask request) {
        this.banner = banner;
        this.request = request;
    }

    @Override
    protected AdInfo doInBackground(Void... params) {
        try {
            AdInfo adInfo = request.fetch(banner.slotId, banner.bannerWidth, banner.bannerHeight);
            if (adInfo == null) {
                failed = Failed.FAILED_NO_FILL;
            }
            return adInfo;
        } catch (IOException | JSONException e) {
            AdLog.logError("LoadTask", "ad request failed", e);
            failed = Failed.FAILED_NETWORK_ERROR;
            return null;
        }
    }

    @Override
    protected void onPostExecute(AdInfo adInfo) {
        // A banner stopped while the request ran gets neither the page nor the failure.
        if (!banner.running) {
            return;
        }
        if (adInfo == null) {
            banner.onBannerRequestFailed(failed);
            return;
        }
        banner.loadingView.setTag(adInfo);
        AdSize size = banner.fitAdSize(adInfo.getWidth(), adInfo.getHeight());
        banner.loadingView.setLayoutParams(new FrameLayout.LayoutParams(size.getWidth(), size.getHeight(), Gravity.CENTER));
        // The open URL is the base URL, so relative links in the ad's HTML resolve against it.
        banner.loadingView.loadDataWithBaseURL(adInfo.getOpenUrl(), adInfo.getHtml(), "text/html", "UTF-8", null);
    }
}
