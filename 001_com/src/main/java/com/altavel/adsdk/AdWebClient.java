/*
 * Handles page events for an ad WebView. The first page start after setAdEntity counts as the ad's
 * click. It fires the ad's click-tracking URLs, then either starts an APK download or opens
 * AdActivity on the clicked URL. setAdEntity clears the click flag, so each new ad can be clicked
 * once. The context and ad must be set before a page starts, or the click handling throws inside
 * its try block and opens nothing.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

class AdWebClient extends WebViewClient {
	public WZAdWebViewCallback callback;
	private Context context;
	private AdEntity adEntity;
	// The first page start after an ad is set is its click; the redirects that follow start pages too.
	private boolean clicked;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setAdEntity(AdEntity adEntity) {
		this.adEntity = adEntity;
		clicked = false;
	}

	public AdWebClient(Context mContext) {
		context = mContext;
	}

	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (callback != null) {
			callback.onWebViewLoadFinish(view);
		}
	}

	/**
	 * The callback and the clicked flag are set before the try block, so they still take effect if
	 * tracking or URL handling throws below.
	 */
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		SDKLog.e("AdWebClient onPageStarted", " " + url);
		// Starts at about:blank are ignored and do not set the flag. Once clicked, every later
		// start, such as a redirect, is ignored until setAdEntity resets it.
		if (url.equals(Constants.URL_ABOUT_BLANK) || clicked) {
			return;
		}
		clicked = true;
		if (callback != null) {
			callback.onPageStarted();
		}

		try {
			// Tracking is queued before the URL is parsed, so the click is reported even if the
			// target is not http(s) or parsing fails.
			sendTrack(adEntity.click);
			Uri destinationURI = Uri.parse(url);
			SDKLog.e("AdWebClient onPageStarted " + destinationURI.getPath(),
					destinationURI.getScheme() + " " + url);
			// A URL with no scheme gives null here, and the exception is caught, so nothing is
			// opened.
			String scheme = destinationURI.getScheme().toLowerCase();
			if (scheme.equals("http") || scheme.equals("https")) {

				if (destinationURI.getPath().toLowerCase().endsWith(".apk")) {
					// The database row id is handed to DownloadService so the download job can
					// find its stored ad data.
					long id = insertDownloadRecord(context, adEntity);
					DownloadService.actionDownloadStart(context, "b", id);
					Utils.showToast(context, Constants.MSG_DOWNLOADING);
				} else {
					Intent intent = new Intent(context, AdActivity.class);
					intent.putExtra("st", adEntity.st);
					intent.putExtra("url", url);
					// kt is only added when non-empty, so AdActivity may receive the intent
					// without it.
					if(adEntity.kt.size()>0){
						intent.putExtra("kt", adEntity.kt);
					}
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPageStarted(view, url, favicon);
	}

	/**
	 * Copies the ad's download and reporting data into a Record, with list fields flattened by
	 * Utils.list2String, and returns the id of the inserted row.
	 */
	public long insertDownloadRecord(Context context, AdEntity ad) {
		Record record = new Record();
		record.setUrl(ad.lpg);
		record.setPkgName(ad.pkg);
		record.setCname(Utils.list2String(ad.cname));
		record.setIaction(ad.iaction);
		record.setDownsucc(Utils.list2String(ad.downsucc));
		record.setInstallsucc(Utils.list2String(ad.installsucc));
		record.setAppactive(Utils.list2String(ad.appactive));
		record.setApkmd5(ad.md5);
		record.setSin(ad.sin);
		record.setRpt(ad.rpt);
		record.setAppname(ad.appname);
		record.setAppicon(ad.appicon);
		return DatabaseUtils.insertRecord(context, record);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load every URL itself, so each navigation reaches
		// onPageStarted.
		return false;
	}

	/**
	 * Each URL goes to the head of the HttpUtil queue with action 256 (ACTION_BASE plus
	 * BANNER_IMAGE) and no listener. A null list or any failure is caught, and the remaining URLs
	 * are skipped.
	 */
	public void sendTrack(ArrayList<String> clickArrayList) {

		try {
			for (String url : clickArrayList) {

				HttpUtil.AddTaskToQueueHead(url,
						Constants.ACTION_BASE + Ad_Type.BANNER_IMAGE, new ClickParser(),
						null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
