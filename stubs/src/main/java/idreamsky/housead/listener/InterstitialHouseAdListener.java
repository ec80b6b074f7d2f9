/*
 * Stand-in for the house-ad SDK listener, with the callbacks platform.HouseAd implements.
 */
package idreamsky.housead.listener;

import android.app.Activity;

public interface InterstitialHouseAdListener {
    void onAdClose(Activity activity, String unitId);

    void onAdFailed(Activity activity, String unitId, int errorCode);

    void onAdClick(Activity activity, String unitId);

    void onAdShow(Activity activity, String unitId);

    void onAdLoaded(Activity activity, String unitId);
}
