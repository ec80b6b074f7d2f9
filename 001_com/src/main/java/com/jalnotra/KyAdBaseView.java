package com.jalnotra;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;
import android.widget.RelativeLayout;

import com.jalnotra.interfaces.OnAdViewListener;
import com.jalnotra.mraid.listener.MraidNativeListener;
import com.jalnotra.obj.AdConfigBean;
import com.jalnotra.obj.AdsBean;
import com.jalnotra.obj.BidRequestBean;
import com.jalnotra.util.AdViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Base of the bid banner: fetches an ad from the bid server, opens its links and reports its
 * impressions and clicks. The subclass lays the ad out.
 */
public abstract class KyAdBaseView extends RelativeLayout {

	private static final String BID_URL = "http://bid.jalnotra.example/?adType=";

	/** Stands in for the creative's mraid.js: the MRAID calls a banner needs, sent back as mraid:// URLs. */
	private static final String MRAID_JS = "window.mraid={getVersion:function(){return '2.0';},"
			+ "getState:function(){return 'default';},isViewable:function(){return true;},"
			+ "addEventListener:function(e,f){if(e=='ready'){setTimeout(f,0);}},removeEventListener:function(){},"
			+ "open:function(u){location.href='mraid://open?url='+encodeURIComponent(u);},close:function(){}};";

	// keyword, title, subtitle, icon, parent, behave
	private static final String[] COLOR_KEYS = {"keyword", "title", "subtitle", "icon", "parent", "behave"};
	private static final String[][] COLOR_SETS = {
			{"#FFD54F", "#FFFFFF", "#E0E0E0", "#FFFFFF", "#1565C0", "#0D47A1"},
			{"#FF7043", "#212121", "#616161", "#FFFFFF", "#FFFFFF", "#FF7043"},
			{"#80DEEA", "#FFFFFF", "#B2EBF2", "#FFFFFF", "#263238", "#00838F"},
			{"#FFEB3B", "#FFFFFF", "#C8E6C9", "#FFFFFF", "#2E7D32", "#1B5E20"},
			{"#F06292", "#FFFFFF", "#F8BBD0", "#FFFFFF", "#6A1B9A", "#4A148C"},
			{"#FFA000", "#3E2723", "#6D4C41", "#FFFFFF", "#FFF8E1", "#FFA000"}};

	protected int adSize;
	protected int adWidth;
	protected int adHeight;
	protected int centerX;
	protected int centerY;
	protected ScheduledExecutorService reqScheduler = Executors.newScheduledThreadPool(1);
	protected AdsBean adsBean;
	protected AdConfigBean adConfig;
	protected int isSupportHtml = 1;
	protected int batteryLevel;
	protected Object bannerAdListener;
	protected OnAdViewListener onAdViewListener;
	private volatile Message response;

	public KyAdBaseView(Context context) {
		super(context);
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		batteryLevel = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	}

	public void setOnAdViewListener(OnAdViewListener onAdViewListener) {
		this.onAdViewListener = onAdViewListener;
	}

	/** Handles the result of a fetch: what 0 = an ad in adsBean; 1 = no fill (adsBean null) or an error in obj. */
	protected abstract void handleAdMessage(Message msg);

	protected abstract boolean loadAdImages(Object data);

	protected abstract boolean prepareAdImage(Object data);

	protected abstract void handleAdClick(MotionEvent event, int x, int y, String configUrl);

	/** Sets adWidth and adHeight in pixels for adSize: 0 auto fill, 2 480x75, 3 728x90, 5 smart. */
	protected void calcAdSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		switch (adSize) {
		case 0:// full width, banner proportions
			adWidth = dm.widthPixels;
			adHeight = adWidth * 50 / 320;
			break;
		case 2:
			adWidth = (int) (480 * dm.density);
			adHeight = (int) (75 * dm.density);
			break;
		case 3:
			adWidth = (int) (728 * dm.density);
			adHeight = (int) (90 * dm.density);
			break;
		case 5:// full width, standard height
			adWidth = dm.widthPixels;
			adHeight = (int) (50 * dm.density);
			break;
		default:
			adWidth = (int) (320 * dm.density);
			adHeight = (int) (50 * dm.density);
			break;
		}
	}

	protected String getConfigUrl(int adType) {
		return BID_URL + adType;
	}

	protected String makeBIDMd5Token(BidRequestBean bid) {
		return AdViewUtils.md5(bid.getAppKey() + bid.getAdViewKey() + bid.getTimestamp());
	}

	/** Fetches the bid and hands the result to handleAdMessage on the main thread. */
	public class AdFetchTask implements Runnable {

		private final String params;
		private final String url;

		public AdFetchTask(String params, String url) {
			this.params = params;
			this.url = url;
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			try {
				JSONObject res = new JSONObject(new String(AdViewUtils.fetch(url, params), StandardCharsets.UTF_8));
				JSONObject ad = res.optJSONObject("ad");
				if (ad == null) {
					adsBean = null;
					msg.what = 1;
					msg.obj = "NO_FILL";
				} else {
					AdsBean bean = new AdsBean(ad);
					bean.setReceivedTime(System.currentTimeMillis());
					if (!prepareAdImage(bean) && bean.getAdType() != 4) {// an HTML ad has no image to fetch
						throw new IOException("ad image not loaded");
					}
					loadAdImages(bean);
					adConfig = new AdConfigBean(res.optInt("confirmType"));
					adsBean = bean;
					msg.what = 0;
				}
			} catch (IOException | JSONException e) {
				msg.what = 1;
				msg.obj = e.toString();
			}
			response = msg;
			if (isAttachedToWindow()) {
				post(new ResponseCallback(KyAdBaseView.this));
			}
		}
	}

	/** Hands a fetched result to the view once it is in a window. */
	public static class ResponseCallback implements Runnable {

		private final KyAdBaseView view;

		public ResponseCallback(KyAdBaseView view) {
			this.view = view;
		}

		@Override
		public void run() {
			Message msg = view.response;
			view.response = null;
			if (msg != null) {
				view.handleAdMessage(msg);
			}
		}
	}

	/** Reports a click inside an HTML creative. */
	public static class MraidCallback {

		private final KyAdBaseView view;
		private final AdsBean adsBean;
		private final AdConfigBean config;
		private final BidRequestBean bidRequest;

		public MraidCallback(KyAdBaseView view, Context context, AdsBean adsBean, AdConfigBean config,
				BidRequestBean bidRequest, AdsBean shownAd) {
			this.view = view;
			this.adsBean = adsBean;
			this.config = config;
			this.bidRequest = bidRequest;
		}

		public void onClick() {
			view.reportClick(null, adsBean.getUpX(), adsBean.getUpY(), bidRequest, adsBean, config);
			if (view.onAdViewListener != null) {
				view.onAdViewListener.onAdClicked(view);
			}
		}
	}

	/** Opens the ad's deep link when it has one that resolves, else the URL. */
	protected void openLink(String url, AdsBean ad, BidRequestBean bid, AdConfigBean config) {
		if (ad != null && !TextUtils.isEmpty(ad.getDeeplink()) && startView(ad.getDeeplink())) {
			return;
		}
		if (!TextUtils.isEmpty(url)) {
			startView(url);
		}
	}

	private boolean startView(String uri) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			AdViewUtils.logInfo("no app opens " + uri);
			return false;
		}
	}

	/** mraid://open?url=... (sms:, tel: or a page) and mraid://download?url=... */
	protected void parseMraidUrl(String url, MraidNativeListener listener) {
		Uri uri = Uri.parse(url);
		String target = uri.getQueryParameter("url");
		if (target == null) {
			return;
		}
		if ("open".equals(uri.getHost())) {
			if (target.startsWith("sms:")) {
				listener.mraidNativeFeatureSendSms(target);
			} else if (target.startsWith("tel:")) {
				listener.mraidNativeFeatureCallTel(target);
			} else {
				listener.mraidNativeFeatureOpenBrowser(target);
			}
		} else if ("download".equals(uri.getHost())) {
			listener.mraidNativeFeatureDownload(target);
		}
	}

	/** Answers the creative's request for mraid.js; other resources load from the network. */
	public static WebResourceResponse interceptResource(String url, AdsBean ad, BidRequestBean bid) {
		if (url == null || !url.endsWith("mraid.js")) {
			return null;
		}
		return new WebResourceResponse("text/javascript", "UTF-8",
				new ByteArrayInputStream(MRAID_JS.getBytes(StandardCharsets.UTF_8)));
	}

	protected HashMap<String, String> getColorSet(int index) {
		HashMap<String, String> colors = new HashMap<String, String>();
		for (int i = 0; i < COLOR_KEYS.length; i++) {
			colors.put(COLOR_KEYS[i], COLOR_SETS[index][i]);
		}
		return colors;
	}

	/** Class path of the icon for the ad's action: 2 download, else open. */
	protected String getActIcon(int actionType) {
		return actionType == 2 ? "/assets/act_download.png" : "/assets/act_web.png";
	}

	/** Sends the ad's impression reports; false when there is no ad. */
	protected boolean reportImpression(AdsBean ad, AdConfigBean config, BidRequestBean bid, boolean banner) {
		if (ad == null) {
			return false;
		}
		track(ad.getImpTrackUrls());
		return true;
	}

	protected void reportClick(MotionEvent event, int x, int y, BidRequestBean bid, AdsBean ad, AdConfigBean config) {
		if (ad != null) {
			track(ad.getClickTrackUrls());
		}
	}

	private void track(final String[] urls) {
		try {
			reqScheduler.execute(new Runnable() {
				@Override
				public void run() {
					for (String url : urls) {
						try {
							AdViewUtils.fetch(url, null);
						} catch (IOException e) {
							AdViewUtils.logInfo("report failed: " + e);
						}
					}
				}
			});
		} catch (RejectedExecutionException e) {
			AdViewUtils.logInfo("report dropped: " + e);
		}
	}

	/** Opens the ad: the given URL, else the ad's link. */
	protected void clickEvent(Context context, AdsBean ad, String url) {
		openLink(url != null ? url : ad.getAdLink(), ad, null, adConfig);
	}

	/** Asks before the click goes on to handleAdClick. */
	protected void createConfirmDialog(Context context, final AdsBean ad, final String url, boolean cancelable) {
		new AlertDialog.Builder(context)
				.setTitle(ad.getTitle())
				.setMessage(ad.getAdLink())
				.setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handleAdClick(null, ad.getUpX(), ad.getUpY(), url);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
