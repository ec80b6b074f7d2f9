/*
 * Stand-in for the house-ad interstitial SDK: init() requests a plain ad (stubads.PlainAd), which
 * fills when app key and unit id are given; show() shows it once.
 */
package idreamsky.housead;

import android.app.Activity;

import idreamsky.housead.listener.InterstitialHouseAdListener;
import stubads.PlainAd;

public class InterstitialHouseAdSDK extends PlainAd {
    private static final InterstitialHouseAdSDK INSTANCE = new InterstitialHouseAdSDK();
    private Activity activity;
    private String unitId;
    private InterstitialHouseAdListener listener;

    private InterstitialHouseAdSDK() {
        super("House");
    }

    public static InterstitialHouseAdSDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String appKey, String unitId, InterstitialHouseAdListener listener) {
        this.activity = activity;
        this.unitId = unitId;
        this.listener = listener;
        request(usable(appKey, unitId));
    }

    public boolean getCacheReady(Activity activity) {
        return filled();
    }

    public void show(Activity activity) {
        this.activity = activity;
        display(activity);
    }

    @Override
    protected void onLoaded() {
        listener.onAdLoaded(activity, unitId);
    }

    @Override
    protected void onFailed(String reason) {
        listener.onAdFailed(activity, unitId, 501);
    }

    @Override
    protected void onShown() {
        listener.onAdShow(activity, unitId);
    }

    @Override
    protected void onClicked() {
        listener.onAdClick(activity, unitId);
    }

    @Override
    protected void onClosed() {
        listener.onAdClose(activity, unitId);
    }
}
