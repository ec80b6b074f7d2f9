/*
 * Bridge whose @JavascriptInterface methods the ad page's JavaScript calls. The host first
 * supplies listeners and the AdEntity through the setters. adWebClick notifies every listener that
 * is set and acts on adCache.act: open a page, deep link or APK download, start a download, launch
 * or download a package, or open a browser. It then forwards the click tracking URLs. Other
 * methods queue impression tracking or pass requests to DownloadService.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

public class JavaScriptInterface {

    /**
     * 上下文
     */
    private Context mContext;

    private AdBannerListener adBannerListener;

    private SplashAdListener splashAdListener;

    private InterstitialAdListener interstitialAdListener;

    private WebViewOnClickCallBack webViewOnClickCallBack;

    /**
     * Ad whose fields drive click handling; setAd must run before the page calls adWebClick.
     */
    private AdEntity adCache;

    public void setWebViewOnClickCallBack(
            WebViewOnClickCallBack webViewOnClickCallBack) {
        this.webViewOnClickCallBack = webViewOnClickCallBack;
    }

    public JavaScriptInterface(Context context) {
        this.mContext = context;
    }

    public void setBannerListener(AdBannerListener adBannerListener) {
        this.adBannerListener = adBannerListener;
    }

    public void setSplashAdListener(SplashAdListener splashAdListener) {
        this.splashAdListener = splashAdListener;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    public void setAd(AdEntity adsDTO) {
        adCache = adsDTO;
    }

    @JavascriptInterface
    public void setShowUrl(String showUrlList) {
        SDKLog.e("JavaScriptInterface--------->", "setShowUrl " + showUrlList);
        try {
            ArrayList<String> showUrls = new ArrayList<String>();
            // Splits on "@@" and drops empty pieces, e.g. "a@@@@b" and "@@a@@b" both yield [a, b];
            // a null argument throws and is swallowed.
            for (String showUrl : showUrlList.split("@@")) {
                if (showUrl.length() > 0) {
                    showUrls.add(showUrl);
                }
            }
            sendTrack(showUrls);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void adWebClick(String url) {
        SDKLog.e("JavaScriptInterface--------->", "adWebClick " + url);
        // Every listener that is set is notified before adCache is read. If adCache is null, the
        // exception is only printed and no click tracking is forwarded.
        try {
            if (adBannerListener != null) {
                adBannerListener.onAdClick();
            }
            if (splashAdListener != null) {
                splashAdListener.onSplashAdClick();
            }
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialAdClick();
            }
            String clickUrl = adCache.lpg;
            if (adCache.act == 1) {
                // endsWith("apk") matches any landing URL ending in those letters, not only
                // ".apk", and sends it to the download path.
                if (clickUrl.endsWith("apk")) {
                    long id = insertDownloadRecord(adCache);
                    DownloadService.actionDownloadStart(mContext, "b", id);
                    Utils.showToast(mContext, Constants.MSG_DOWNLOADING);
                } else {
                    String deepLink = adCache.dplink;
                    if (!TextUtils.isEmpty(deepLink)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                        // The deep link is used only if some app can handle it; otherwise the
                        // landing page opens in AdActivity.
                        if (Utils.deviceCanHandleIntent(mContext, intent)) {
                            mContext.startActivity(intent);
                        } else {
                            Intent pageIntent = new Intent(mContext, AdActivity.class);
                            pageIntent.putExtra("url", clickUrl);
                            pageIntent.putExtra("st", adCache.st);
                            // "kt" is added only when the list is non-empty.
                            if (adCache.kt.size() > 0) {
                                pageIntent.putExtra("kt", adCache.kt);
                            }
                            mContext.startActivity(pageIntent);
                        }
                    } else {
                        Intent intent = new Intent(mContext, AdActivity.class);
                        intent.putExtra("url", clickUrl);
                        intent.putExtra("st", adCache.st);
                        if (adCache.kt.size() > 0) {
                            intent.putExtra("kt", adCache.kt);
                        }
                        mContext.startActivity(intent);
                    }
                }
            } else if (adCache.act == 2) {
                long id = insertDownloadRecord(adCache);
                DownloadService.actionDownloadStart(mContext, "b", id);
                Utils.showToast(mContext, Constants.MSG_DOWNLOADING);
            } else if (adCache.act == 3) {
                if (AppUtils.isPkgInstalled(mContext, adCache.pkg)) {
                    // FLAG_ACTIVITY_NEW_TASK lets Android start the activity from a context that
                    // is not an Activity.
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(adCache.pkg);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    long id = insertDownloadRecord(adCache);
                    DownloadService.actionDownloadStart(mContext, "b", id);
                    Utils.showToast(mContext, Constants.MSG_DOWNLOADING);
                }
            } else if (adCache.act == 4) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri content_url = Uri.parse(adCache.lpg);
                intent.setData(content_url);
                mContext.startActivity(intent);
            }

            // Runs for every act value, including those with no matching branch, as long as no
            // earlier step threw.
            if (webViewOnClickCallBack != null) {
                ArrayList<String> clickUrls = new ArrayList<String>();
                for (String clickTrack : url.split("@@")) {
                    if (clickTrack.length() > 0) {
                        clickUrls.add(clickTrack);
                    }
                }
                webViewOnClickCallBack.onWebViewClick(clickUrls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入下载数据库
     */
    public long insertDownloadRecord(AdEntity adCache) {
        // List fields are flattened with Utils.list2String. The returned id is passed to
        // DownloadService so it can find this record.
        Record r = new Record();
        r.setUrl(adCache.lpg);
        r.setPkgName(adCache.pkg);
        r.setCname(Utils.list2String(adCache.cname));
        r.setIaction(adCache.iaction);
        r.setDownsucc(Utils.list2String(adCache.downsucc));
        r.setInstallsucc(Utils.list2String(adCache.installsucc));
        r.setAppactive(Utils.list2String(adCache.appactive));
        r.setApkmd5(adCache.md5);
        r.setSin(adCache.sin);
        r.setRpt(adCache.rpt);
        r.setAppname(adCache.appname);
        r.setAppicon(adCache.appicon);
        return DatabaseUtils.insertRecord(mContext, r);
    }

    public void sendTrack(ArrayList<String> trackUrls) {
        try {
            for (String url : trackUrls) {
                // A null listener means results are not delivered anywhere.
                HttpUtil.AddTaskToQueueHead(url, Constants.MSG_TRACK, new ClickParser(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void splashDismiss() {
        if (splashAdListener != null) {
            splashAdListener.onSplashAdDismiss();
        }
        SDKLog.e("JavaScriptInterface--------->", "splashClose");
    }

    @JavascriptInterface
    public void splashFinish() {
        if (splashAdListener != null) {
            splashAdListener.onSplashAdDismiss();
        }
        SDKLog.e("JavaScriptInterface--------->", "splashFinish");
    }


    @JavascriptInterface
    public void heartNow() {
        // The request goes to DownloadService with the "f" code and a source of Constants.SRC_JS.
        SDKLog.e("JavaScriptInterface--------->", "heartNow ");
        Bundle bundle = new Bundle();
        bundle.putInt("src", Constants.SRC_JS);
        DownloadService.actionDownloadService(mContext, "f", bundle);
    }

    @JavascriptInterface
    public void checkPkg(String disableList) {
        SDKLog.e("JavaScriptInterface--------->", "checkPkg " + disableList);
        Bundle bundle = new Bundle();
        bundle.putString("pkg", disableList);
        DownloadService.actionDownloadService(mContext, "e", bundle);
    }


}
