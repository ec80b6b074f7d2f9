/*
 * A banner ad view that requests a bid ad, renders the result and reports impressions and clicks.
 * The constructor calls requestAd(0), which schedules an AdRequestTask on reqScheduler. That task
 * checks visibility, network and screen lock, fills a new BidRequestBean, signs it and schedules
 * an AdFetchTask with a parameter string and the config URL. Results arrive in handleAdMessage,
 * which on success builds the views through AdViewRenderer and buildAdView, schedules the next
 * refresh and reports the impression. The requestPending flag is shared by every scheduling path
 * so that only one request task waits at a time; each path that finishes a cycle clears it before
 * calling requestAd again.
 */
package com.jalnotra.adbid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.animation.Rotate3dAnimation;
import com.jalnotra.interfaces.OnAdViewListener;
import com.jalnotra.mraid.MraidView;
import com.jalnotra.mraid.listener.MraidNativeListener;
import com.jalnotra.mraid.listener.MraidViewListener;
import com.jalnotra.obj.AdsBean;
import com.jalnotra.obj.BidRequestBean;
import com.jalnotra.util.AdViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AdViewBIDView extends KyAdBaseView implements View.OnTouchListener,
MraidViewListener, MraidNativeListener  {
   
	/**
	 * Instance list created in the constructor. AdRequestTask adds only this view to it, on a
	 * normal request, and uses membership to decide whether a locked-screen retry is scheduled.
	 */
	private ArrayList scheduledViews = null;//统计多个，定时器分别开启的view
    /**
     * Static, so every instance shares it. render sets it to adHeight - 1 before starting the
     * title animation, and TextSwitchListener reads it on each step, e.g. adHeight 50 gives a 49
     * pixel slide.
     */
    private static int animationDistance = 30;
	private BidRequestBean bidRequest = null;
	// Cache Fields
	private String imagePath = null;// 图片存储路径

	/**
	 * The constructor overwrites this default with -1. A value of -1 stops handleAdMessage from
	 * rescheduling after failures, and an AdRequestTask built with -1 does nothing.
	 */
	private int refreshSeconds = 30;// 刷新时间 默认30秒
	/**
	 * Incremented on each successful result while openAnimation is on; its parity picks the flip
	 * direction in handleAdMessage.
	 */
	private int count = 1;// 翻转标示 默认为从前向后

	/**
	 * AdRequestTask maps 997, 998 and 996 to ad styles 0, 1 and 2; any other value leaves the
	 * style unset. It also selects the config URL.
	 */
	private int adType = 998;

	private boolean showCloseButton = true;// 关闭按钮标示

	private boolean openAnimation = false;// 开闭按钮动画标示

	/**
	 * In auto request refresh mode, true if the window is currently shown, false
	 * if not (hidden).
	 */
	private boolean windowVisible = false;

	/**
	 * In auto request refresh mode, true if this is the first request in this
	 * view, false if we've done at least one request.
	 */
	private boolean firstRequest = true;

	/**
	 * In auto request refresh mode, true if we have already scheduled the next
	 * request, false if not.
	 */
	private boolean requestPending = false;

	/**
	 * In auto request refresh mode, true if the banner impression has been
	 * recorded, false otherwise.
	 */
	private boolean impressionReported = false;// 是否展示标示

	/**
	 * True if someone has called stopRequest(), false otherwise.
	 */
	private boolean stopped;// 是否停止请求
	
	/**
	 * When false, every render resets impressionReported and reports the impression again.
	 */
	boolean singleUse=true;//是否单次使用

	// 固定广告使用
	private String firstImagePath;
	private String secondImagePath;

	// 系统固定广告尺寸
	public static final int BANNER_AUTO_FILL = 0;
	public static final int BANNER_480X75 = 2;
	public static final int BANNER_728X90 = 3;
	public static final int BANNER_SMART = 5;

	/**
	 * Copied into every BidRequestBean built by AdRequestTask.
	 */
	private String adKey;
	
	//********初始化信息，配置广告请求服务器地址区分sdk版本开始**********************************************************/
	   public AdViewBIDView(Context context, String keyAdView, int type, int adSize) {//构造函数 非固定广告
		   // The delegated constructor has already scheduled the first request when singleUse is
		   // changed here.
		   this(context, keyAdView, type, adSize, -1);
           singleUse=false;
	    }

	   public AdViewBIDView(Context context, String keyAdView, int adSize, boolean isSingleUse) {//构造函数 非固定广告
		   // Uses ad type 998, which maps to ad style 1 in the bid request.
		   this(context, keyAdView, 998, adSize, -1);
	       singleUse=isSingleUse;
	    }

	   // 最后一个参数只用于区分构造函数签名
	   private AdViewBIDView(final Context context, String key, int type, int bannerSize, int reserved) {
			super(context);
		    // adSize is stored before calcAdSize is called, and the layout parameters below read
		    // adHeight.
		    adSize = bannerSize;
		    calcAdSize();
			// Set default refresh time
			 refreshSeconds = -1;
			 adType = type;
			 
			 this.stopped = false;// 标示是否停止请求广告

			// Marked visible up front so that the first AdRequestTask goes ahead before any window
			// visibility callback arrives.
			this.windowVisible = true;
			this.firstRequest = true;
			this.adKey = key;
			 // 初始化定时器，定时器内的view集合
				if (scheduledViews == null) {
					scheduledViews = new ArrayList();
				}
			// A delay of 0 leaves firstRequest true, so the first VISIBLE window callback does not
			// schedule a second request.
			requestAd(0);
			RelativeLayout adLayout = new RelativeLayout(getContext());

			// Placeholder child of full width and ad height; render's removeAllViews discards it
			// when the first ad is shown.
			this.addView(adLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					adHeight));
			this.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, adHeight));
			this.invalidate();
	    }
	   //********初始化信息，配置广告请求服务器地址区分sdk版本结束**********************************************************/
      



	@Override
	public void mraidNativeFeatureOpenBrowser(String url) {
		// Opens the URL with the current ad bean, bid request and config, the same path used for
		// plain link clicks.
		this.openLink(url, adsBean, bidRequest, adConfig);
	}

	public void mraidNativeFeatureStorePicture(String url) {

	}

	@Override
	public void mraidNativeFeatureSendSms(String url) {
		AdViewUtils.sendSms(getContext(), url);
	}

	public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {

	}
	public void mraidNativeFeatureOpenDeeplink(String deepUrl) {
        // Only links starting with "mraid" are handled. The prefix is removed, the rest is
        // URL-decoded and split, and the deeplink is stored on adsBean only when the split gives
        // exactly two parts.
        if(deepUrl.startsWith("mraid")){
        	    try {
					String[] uri = URLDecoder.decode(deepUrl.replace("mraid://openDeeplink?url=", ""), "UTF-8").split("");
	                if(uri.length==2){
	                   this.adsBean.setDeeplink(uri[1]);
	                }
				} catch (UnsupportedEncodingException e) {
					 // On a decoding failure the trace is printed and the deeplink stays
					 // unchanged.
					 e.printStackTrace();
				}     
        }
        
	}
	@Override
	public void mraidNativeFeatureCallTel(String url) {

		Intent intent = new Intent();

		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(url));

		getContext().startActivity(intent);

	}

	@Override
	public void mraidNativeFeatureDownload(String url) {

		// Downloads go through the same openLink path as browser links.
		this.openLink(url, adsBean, bidRequest, adConfig);
	}

	// MRAID和mma相關的回调开始
	@Override
	public void mraidViewLoaded(MraidView adView) {

	}

	@Override
	public void mraidViewExpand(MraidView adView) {
		System.out.println("");
	}

	public void mraidViewClose(MraidView adView) {

	}

	public boolean mraidViewResize(MraidView adView, int width, int height,
			int offsetX, int offsetY) {
		return false;
	}

	// MRAID和mma回调结束

	// 定时请求线程
	final class AdRequestTask implements Runnable {

		/**
		 * Every AdRequestTask run ends in one of four outcomes: nothing (window hidden or delay
		 * -1), a network retry, a locked-screen retry, or a fetch.
		 */
		private AdViewBIDView adView = AdViewBIDView.this;
		/**
		 * Base delay for retries; -1 makes the visible-window branch skip all work.
		 */
		private int delaySeconds = 0;// 延时时间

		public AdRequestTask(int seconds) {
			this.delaySeconds = seconds;
		}

		@Override
		public final void run() {

			// The locked-screen branch can call shutdownNow, so a later run builds a fresh
			// single-thread scheduler before scheduling anything.
			if (reqScheduler == null || reqScheduler.isTerminated()) {// 定时器,页面不可见时自动停止
				reqScheduler = Executors.newScheduledThreadPool(1);
			}
			
			if (!adView.windowVisible) {
				// No request is made while hidden. Clearing the flag lets the next requestAd, e.g.
				// from onWindowVisibilityChanged, schedule again.
				adView.requestPending = false;
			} else if (delaySeconds != -1) {

				if (!AdViewUtils.isNetworkAvailable(
						adView.getContext())) {// 没有可用网络
					// Retry delay for a missing network. The first request has delay 0, so it
					// retries after 15 seconds; a 30 second refresh retries after 30.
					int delay = delaySeconds;
					if (delay <= 0) {
						delay = 15;
					}
					// Cleared before scheduling, because the retry goes through RequestAdTask and
					// requestAd, which skips scheduling while the flag is set.
					adView.requestPending = false;
					reqScheduler.schedule(
							adView.new RequestAdTask(delay), delay,
							TimeUnit.SECONDS);
				} else if (AdViewUtils.isScreenLocked(adView.getContext())) {// 锁屏
					AdViewUtils.logInfo("isScreenLocked");
					// While locked, a tracked view retries with the delay doubled, e.g. 30 becomes
					// 60 and then 120 on the next locked run. requestPending stays set, so other
					// callers cannot add tasks meanwhile.
					if (scheduledViews.contains(adView)) {
						reqScheduler.schedule(
								adView.new AdRequestTask(
										delaySeconds << 1),
								delaySeconds << 1, TimeUnit.SECONDS);

					} else {
						for (int i = 0; i < scheduledViews.size(); i++) {
							KyAdBaseView kyAdBaseView = (KyAdBaseView) (scheduledViews
									.get(i));
							if (kyAdBaseView.equals(adView)) {
								scheduledViews.get(i);
								reqScheduler.shutdownNow();
								scheduledViews.remove(i);
								
							}
						}

					}
				} else {// 正常可用

					// Recorded so that later locked-screen runs take the doubling retry branch.
					if (!scheduledViews.contains(adView)) {
						scheduledViews.add(adView);// 将当前的Kyview添加到List记录集中
					}
					String url = adView.getConfigUrl(adType);
					// Prepare bid params
					adView.bidRequest = new BidRequestBean();
					// 初始化请求的参数
					adView.bidRequest.setAdViewKey(adKey);
					adView.bidRequest.setAdCount(1);
					adView.bidRequest.setFetchModel(0);
					adView.bidRequest.setLocationAuthority(0);
					adView.bidRequest.setIndustryCategory(0);
					adView.bidRequest.setAppCategory(
							AdViewUtils.APP_CATEGORY);
					adView.bidRequest
							.setAppKey(AdViewUtils
									.getAppKey(adView.getContext()));// AppKey
					adView.bidRequest.setPackageName(
							adView.getContext().getPackageName());// AppPackage
					adView.bidRequest
							.setAppVersion(AdViewUtils
									.getAppVersion(adView.getContext()));// AppVersion
					adView.bidRequest
							.setAppName(AdViewUtils
									.getAppName(adView.getContext()));// AppName
					// Seconds since the epoch, not milliseconds.
					adView.bidRequest.setTimestamp(String.valueOf(System
							.currentTimeMillis() / 1000));
					if (adView.adType == 997) {
						adView.bidRequest.setAdStyle(0);
					} else if (adView.adType == 998) {
						adView.bidRequest.setAdStyle(1);
					} else if (adView.adType == 996) {
						adView.bidRequest.setAdStyle(2);

					}

					adView.bidRequest
							.setOsVersion(AdViewUtils.getOsVersion());
					adView.bidRequest
							.setSdkVersion(AdViewUtils.getSdkVersion());
					adView.bidRequest.setSource(27);

					adView.bidRequest
							.setImei(AdViewUtils.getImei(adView
									.getContext()));// imei
					adView.bidRequest
							.setNetworkType(AdViewUtils
									.getNetworkType(adView.getContext()));// 网络类型

					String[] loc = AdViewUtils
							.getLocation(adView.getContext());// 经纬度
					// Without a location both coordinates are empty strings. The one-argument
					// URLEncoder.encode uses the platform default charset.
					if (loc != null) {
						adView.bidRequest.setLatitude(URLEncoder
								.encode(loc[0]));// 纬度
						adView.bidRequest.setLongitude(URLEncoder
								.encode(loc[1]));// 经度
					} else {
						adView.bidRequest.setLatitude("");// 纬度
						adView.bidRequest.setLongitude("");// 经度
					}
					adView.bidRequest.setCarrierId(0);// 运营商id

					// 设置广告尺寸
					adView.bidRequest.setAdSize(adWidth + ""
							+ adHeight);// adsize

					final int[] sizes = AdViewUtils
							.getScreenSize(adView
									.getContext());
					// Screen width and height are set only when a size array is returned.
					if (sizes != null) {
						adView.bidRequest.setScreenWidth(sizes[0] + "");// W
						adView.bidRequest.setScreenHeight(sizes[1] + "");// H
					}
					// 广告位的尺寸
					adView.bidRequest.setAdWidth(adWidth);
					adView.bidRequest.setAdHeight(adHeight);
					int[] screenSize = AdViewUtils.getDisplaySize(
							adView.getContext(), true);
					// Joined the same way as the ad size, e.g. 1080 and 1920 give "10801920".
					adView.bidRequest.setDisplaySize(screenSize[0] + ""
							+ screenSize[1]);

					adView.bidRequest
							.setResolution(AdViewUtils
									.getResolution(adView.getContext()));// 分辨率
					adView.bidRequest.setDeviceModel(AdViewUtils.DEVICE_MODEL);// 设备机型
					adView.bidRequest
							.setDeviceBrand(AdViewUtils.getDeviceBrand());// 设备品牌
					adView.bidRequest
							.setDensity(AdViewUtils
									.getDensity(adView.getContext()));// 设备密度
					adView.bidRequest.setSupportHtml(isSupportHtml);// 是否支持html
					adView.bidRequest
							.setDeviceType(AdViewUtils.getDeviceType());
					adView.bidRequest
							.setUpdateTime(AdViewUtils.getUpdateTime(adView.getContext()));// 系统更新时间

					adView.bidRequest
							.setAndroidId(AdViewUtils.getAndroidId(adView.getContext()));// Android_ID

					adView.bidRequest.setBatteryLevel(batteryLevel);// 电池电量
					// The token is computed only after every other field above has been filled in.
					final String securityToken = makeBIDMd5Token(adView.bidRequest);
					adView.bidRequest.setToken(securityToken);// 通过md5加密获得的

					// Runs the fetch at once on the same scheduler. The first argument joins the
					// bean's fields in a fixed order, mostly with empty separators and a few
					// literal "&name=" fragments, and then removes every space. It also reads
					// fields this method never sets, such as lat, lon, src, html5, deny and
					// blacklist.
					reqScheduler
							.schedule(
									adView.new AdFetchTask(
											(""
													+ adView.bidRequest.getDisplaySize()
													+ ""
													+ adView.bidRequest.getToken()
													+ ""
													+ adView.bidRequest.getAdViewKey()
													+ ""
													+ adView.bidRequest.getAppCategory()
													+ ""
													+ adView.bidRequest.getIndustryCategory()
													+ ""
													+ adView.bidRequest.getLocationAuthority()
													+ ""
													+ adView.bidRequest.getFetchModel()
													+ ""
													+ adView.bidRequest.getAppName()
													+ ""
													+ adView.bidRequest.getAdCount()
													+ ""
													+ adView.bidRequest.getCarrierId()
													+ ""
													+ adView.bidRequest.getOsVersion()
													+ ""
													+ adView.bidRequest.getImei()
													+ ""
													+ adView.bidRequest.getTimestamp()
													+ ""
													+ adView.bidRequest.getSdkVersion()
													+ ""
													+ adView.bidRequest.getLongitude()
													+ ""
													+ adView.bidRequest.getAdStyle()
													+ ""
													+ adView.bidRequest.getLatitude()
													+ ""
													+ adView.bidRequest.getDeviceModel()
													+ "&lat="
													+ adView.bidRequest.getLat()
													+ "&lon="
													+ adView.bidRequest.getLon()
													+ ""
													+ adView.bidRequest.getDeviceBrand()
													+ "&src="
													+ adView.bidRequest.getSrc()
													+ ""
													+ adView.bidRequest.getNetworkType()
													+ ""
													+ adView.bidRequest.getUpdateTime()
													+ ""
													+ adView.bidRequest.getScreenHeight()
													+ "&andid="
													+ adView.bidRequest
															.getAndroidId()
													+ "&html5="
													+ adView.bidRequest
															.getHtml5()
													+ "&deny="
													+ adView.bidRequest
															.getDeny()
													+ "&blac="
													+ adView.bidRequest
															.getBlacklist()
													+ ""
													+ adView.bidRequest
															.getAppKey()
													+ ""
													+ adView.bidRequest
															.getPackageName()
													+ ""
													+ adView.bidRequest
															.getAppVersion()
													+ ""
													+ adView.bidRequest
															.getAdSize()
													+ ""
													+ adView.bidRequest
															.getBatteryLevel())
											.replace(" ", ""), url),
									0, TimeUnit.SECONDS);
				}

			}

		}
	}

	// *************************************广告抓取的定时器**********************************************************************///
	final class RequestAdTask implements Runnable {

		/**
		 * Passes its delay to requestAd, so a retry goes back through the stopped and
		 * requestPending checks.
		 */
		private AdViewBIDView adView = AdViewBIDView.this;
		private int delay = -1;// 延时时间

		public RequestAdTask(int seconds) {
			this.delay = seconds;
		}

		@Override
		public final void run() {
			adView.requestAd(delay);
		}
	}

	// ******************************广告解析和展示的service
	// begin*************************************************************//

	@Override
	protected void onAttachedToWindow() {// 在Android中， 这个方法会在View 类初次被加载的时候被调用。 更准确一点说， 它会在视图树被增加到ViewRoot的时候被调用， 但是它也可能会被调试用的AbsoluteLayout类中的addView调用。
		super.onAttachedToWindow();
		// Posting queues the callback on the view's UI thread message queue, so it runs after
		// attachment has finished.
		this.post(new ResponseCallback(AdViewBIDView.this));
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		// Each dimension is capped with AT_MOST at the ad size when that size is positive, e.g.
		// adWidth 320 lets the view measure up to 320 pixels. Otherwise the parent's spec passes
		// through unchanged.
		int w = widthMeasureSpec;
		int h = heightMeasureSpec;

		if (adWidth > 0) {
			w = View.MeasureSpec.makeMeasureSpec(adWidth,
					MeasureSpec.AT_MOST);
		}
		if (adHeight > 0) {
			h = View.MeasureSpec.makeMeasureSpec(adHeight,
					MeasureSpec.AT_MOST);
		}
		super.onMeasure(w, h);
		
	}

	@Override
	public void onShouldOverride(final String url) {

		// MRAID scheme URLs are parsed as commands. Other URLs open only when the ad's link type
		// is positive and are ignored otherwise.
		if (url.startsWith("mraid://")) {

			parseMraidUrl(url, AdViewBIDView.this);

		} else if (adsBean.getLinkType() > 0) {
			this.openLink(url, adsBean, bidRequest, adConfig);

		}
	}

	@Override
	public WebResourceResponse onShouldIntercept(String url) {

		// Resource loading for the ad web views is handed to the shared base-class interceptor
		// together with the current ad and bid request.
		return KyAdBaseView.interceptResource(url,
				adsBean, bidRequest);

	}

	final class AdViewRenderer {
		/**
		 * Holds one result bean and fills the child views that buildAdView creates, finding them
		 * by the ids set there.
		 */
		private AdViewBIDView adView = AdViewBIDView.this;
		private AdsBean adsBean = null;// 广告实体bean
		private String titleText = null;
		private String subtitleText = null;

		private WebView webImage = null;
		private WebView webView = null;
		private TextView textView0 = null;

		public AdViewRenderer(
				final AdsBean adsBean) {
			this.adsBean = adsBean;
		}

		public final void render() {
			// Clears the previous ad, its close button and the constructor's placeholder before
			// new children are added.
			adView.removeAllViews();
			// Math.random() * 10 lies in [0, 10), and % 6 then gives an index 0 to 5, e.g. 7.3
			// becomes 1. Values 0 to 3 come up twice as often as 4 and 5.
			int styleIndex = (int) (Math.random() * 10 % 6);
			HashMap colors = adView.getColorSet(styleIndex);
			// buildAdView adds its children directly to this view and returns this view, so the
			// lookups below search the banner itself.
			View convertView = adView.buildAdView(adsBean, colors);
			if (adView.showCloseButton == true) {
				ImageView closeBtn = new ImageView(adView.getContext());
				// Id 10006 is what onTouch checks to treat a release as a close. The button is a
				// square of a third of adHeight, e.g. 60 gives 20 pixels, and it is added after
				// the ad children so it is drawn above them.
				closeBtn.setId(10006);
				BitmapDrawable closeBkg = new BitmapDrawable(adView.getClass()
						.getResourceAsStream("/assets/close_ad_btn.png"));
				closeBtn.setClickable(true);
				closeBtn.setOnTouchListener(adView);
				closeBtn.setBackgroundDrawable(closeBkg);
				RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(
						adView.adHeight / 3, adView.adHeight / 3);
				closeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				closeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
				adView.addView(closeBtn, closeLayout);
			}

			// 20003 is the MRAID WebView, 10001 the image WebView and 10002 the title text,
			// matching the setId calls in buildAdView.
			webImage = (WebView) convertView
					.findViewById(20003);
			webView = (WebView) convertView
					.findViewById(10001);
			textView0 = (TextView) convertView
					.findViewById(10002);

			// Type 1 shows the title then the subtitle; type 2 uses the description as the title.
			switch (adsBean.getAdType()) {
			case 1:
				titleText = adsBean.getTitle();
				subtitleText = adsBean.getSubTitle();
				break;
			case 2:
				titleText = adsBean.getDescription();
				subtitleText = adsBean.getSubTitle();
				break;
			default:
				break;
			}
			if (adsBean.getAdType() == 4) {// 全屏广告
				if (webImage != null) {
					if (adsBean.getHtmlContent() != null) {
						// HTML content is loaded as data unless it starts with an http or https
						// scheme, in which case it is loaded as a URL.
						if (!adsBean.getHtmlContent().startsWith("http://") && !adsBean.getHtmlContent().startsWith("https://")) {
							webImage.loadData(adsBean.getHtmlContent(), "text/html; charset=UTF-8",
									null);
						} else {
							webImage.loadUrl(adsBean.getHtmlContent());
						}
					}
				}
			} else {

				if (webView != null) {
					if (adView.imagePath != null) {
						String webText = MraidView.IMAGE_HTML;
						webText = webText
								.replace("image_path",
										adView.imagePath
												.substring(
														adView.imagePath
																.lastIndexOf("/") + 1,
														adView.imagePath.length()))
								.replace("bitmap_width", adView.adWidth + "")
								.replace("bitmap_height", adView.adHeight + "");
						webView.loadDataWithBaseURL(
								"file://"
										+ adView.imagePath.substring(0,
												adView.imagePath.lastIndexOf("/") + 1),
								webText, "text/html", "UTF-8", "");
					}
				}

				if (titleText != null && textView0 != null
						&& titleText.length() > 0) {

					// Set Title Text Size
					if (titleText.length() < 10) {
						textView0.setTextSize(18);
					} else if (titleText.length() > 9
							&& titleText.length() <= 14) {
						textView0.setTextSize(16);
					} else if (titleText.length() > 14
							&& titleText.length() <= 20) {
						textView0.setTextSize(14);
					} else {
						textView0.setTextSize(12);
					}
					textView0.setText(AdViewUtils.getColoredText(titleText, "",
							Color.parseColor((String) colors.get("keyword"))));

					if (subtitleText != null && subtitleText.trim().length() > 0) {
						// The first step keeps the title for 3000 ms, then slides it up by the
						// distance while fading it out over 300 ms. TextSwitchListener runs every
						// step after that.
						animationDistance = (adView.adHeight - 1);
						AnimationSet animationSet = createAnimationSet(
								0, 0, 0, 0 - animationDistance, 1,
								0, 300, 3000);
						TextSwitchListener textSwitchListener = adView
								.new TextSwitchListener(textView0, titleText,
										subtitleText,
										Color.parseColor((String) colors.get("keyword")), 0, 0, 0);

						animationSet.setAnimationListener(textSwitchListener);
						textView0.setAnimation(animationSet);

						textView0.startAnimation(animationSet);
					}
				}
			}

			// Clearing the flag is what lets this call schedule the next refresh. With
			// refreshSeconds at -1 the scheduled task does nothing and the flag stays set, so no
			// further request runs until another path clears it.
			adView.requestPending = false;
			adView.requestAd(adView.refreshSeconds);

			if (!singleUse) {
				// Reset first so that reportImpressionIfShown reports this new ad instead of
				// treating it as already counted.
				adView.impressionReported = false;
				adView.reportImpressionIfShown();
			}
			adView.invalidate();
		}
	}

	// ********************************广告解析和展示的service end*************************************************//

	// ******************************Render及其辅助线程begin************************************************//
	/**
	 * 处理广告请求结果消息
	 * 
	 * @param msg
	 *            Handled message.
	 */

	@Override
	final protected void handleAdMessage(Message msg) {
		try {
			// A missing bean is reported as "NO_FILL", whatever the message says, and the next
			// request is scheduled only when refresh is on.
			if (adsBean == null) {
				if (this.bannerAdListener != null) {

				}
				if (onAdViewListener != null) {
					onAdViewListener.onAdRecieveFailed(AdViewBIDView.this,
							"NO_FILL");
				}
				requestPending = false;
				if (refreshSeconds != -1) {
					this.requestAd(refreshSeconds);
				}
			} else {

				// 开关按钮动画开始************
				if (openAnimation) {// 翻转动画开始
					// The first result with animation on only stores the centre and plays no flip.
					// Later results rotate the first half: count 2 gives +90 degrees with toggle
					// -1, and count 3 gives -90 with toggle 1.
					int counts = count;
					if (centerX == 0 && centerY == 0) {
						centerX = adWidth / 2;
						centerY = adHeight / 2;
					} else {
						// 度数旋转/翻转
						float token = 90.0f * -1.0f;// 动画翻转的角度
						int toggle = 1;
						if (counts % 2 == 1) {
							token *= 1.0f;// 角度
							toggle = 1;
						} else {
							token *= -1.0f;
							toggle = -1;
						}

						Rotate3dAnimation rotateAnimation1 = new Rotate3dAnimation(
								0, token, centerX, centerY);

						rotateAnimation1.setDuration(400L);
						rotateAnimation1.setFillAfter(true);
						// When this first half ends, the listener posts RotateRunnable, which
						// plays the second half from the opposite side.
						rotateAnimation1.setAnimationListener(new RotateAnimationListener(
								AdViewBIDView.this, toggle));
						AdViewBIDView.this.startAnimation(rotateAnimation1);
					}
					count++;
				}
				// 开关按钮动画结束************

				switch (msg.what) {
				// what 0 means a successful fetch. The listener hears about the ad before it is
				// rendered.
				case 0:
					if (onAdViewListener != null) {
						onAdViewListener.onAdRecieved(AdViewBIDView.this);
					}
					if (this.bannerAdListener != null) {

					}

					AdViewRenderer adViewRenderer = new AdViewRenderer(
							adsBean);
					adViewRenderer.render();

					break;
				case 1:
					// what 1 is a failure. The refresh is rescheduled first and the error text
					// comes from msg.obj; String.valueOf gives "null" for a null object.
					String errorInfo = "";
					try {
						requestPending = false;
						if (refreshSeconds != -1) {
							requestAd(refreshSeconds);
						}
						errorInfo = String.valueOf(msg.obj);
						if (errorInfo.equals(""))
							errorInfo = "";

					} catch (Exception e) {
						e.printStackTrace();
						errorInfo = e.toString();
					} finally {

						// The finally block makes sure the failure is reported even if the
						// rescheduling above throws.
						if (this.bannerAdListener != null) {

						}
						if (onAdViewListener != null) {
							onAdViewListener.onAdRecieveFailed(AdViewBIDView.this, errorInfo);
						}

					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Any exception, for example from a bad colour string parsed during rendering, is
			// reported as a failure with its text, and no new request is scheduled on this path.
			e.printStackTrace();
			if (this.bannerAdListener != null) {

			}
			if (onAdViewListener != null) {
				onAdViewListener.onAdRecieveFailed(AdViewBIDView.this,
						e.toString());
			}
		}
	}

	// ******************************Render及其辅助线程 end*************************************************//

	// *************设定移动轨迹和size变化动画显示**************************************************/
	private static AnimationSet createAnimationSet(int startX, int endX,
			int startY, int endY, float startAlpha, float endAlpha,
			int duration, int startOffset) {

		// The translation and alpha animations share the same duration and start offset and run
		// together without a shared interpolator. If an exception is thrown, null is returned.
		AnimationSet animationSet = null;
		try {
			animationSet = new AnimationSet(false);
			AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha,
					endAlpha);
			TranslateAnimation translateAnimation = new TranslateAnimation(
					startX, endX, startY, endY);

			alphaAnimation.setStartOffset(startOffset);
			alphaAnimation.setDuration(duration);
			translateAnimation.setDuration(duration);
			translateAnimation.setStartOffset(startOffset);

			animationSet.addAnimation(translateAnimation);
			animationSet.addAnimation(alphaAnimation);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return animationSet;
	}

	// ***************************************动画监听**********************************///
	final class TextSwitchListener implements Animation.AnimationListener {
		/**
		 * Loops the text through four steps selected by scrollCount 0 to 3: the new text slides in
		 * from below, waits 3100 ms and slides out downward; the old text slides in from above,
		 * waits and slides out upward; then it starts over. It re-attaches itself on every step,
		 * so the loop runs for as long as the view exists.
		 */
		private AdViewBIDView adView = AdViewBIDView.this;
		private TextView textView = null;
		private String oldText = "";
		private String newText = "";
		private int curColor = 0x000000;
		/**
		 * Both offsets stay 0, so each step moves the text vertically relative to its own laid-out
		 * position, e.g. step 0 with distance 49 moves y from 49 to 0.
		 */
		private int objWidth = 0;
		private int objHeight = 0;
		private int scrollCount = 0;

		public TextSwitchListener(TextView textView, String oldText,
				String newText, int curColor, int comingId, int leavingId,
				int multiply) {
			this.textView = textView;
			this.oldText = oldText;
			this.newText = newText;

			this.objWidth = 0;
			this.objHeight = 0;
			this.scrollCount = 0;

			this.curColor = curColor;

		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			AnimationSet animationSet = null;
			String text = "";

			switch (scrollCount) {
			case 0:
				animationSet = createAnimationSet(
						objWidth, objWidth, objHeight
								+ AdViewBIDView.animationDistance,
						objHeight, 0, 1, 300, 100);
				scrollCount = 1;
				// The same length-to-size table as render is applied to whichever text comes in,
				// so each string keeps its own size.
				text = newText;

				if (newText.length() < 10) {
					textView.setTextSize(18);
				} else if (newText.length() > 9 && newText.length() <= 14) {
					textView.setTextSize(16);
				} else if (newText.length() > 14 && newText.length() <= 20) {
					textView.setTextSize(14);
				} else {
					textView.setTextSize(12);
				}
				break;
			case 1:
				animationSet = createAnimationSet(
						objWidth,
						objWidth,
						objHeight,
						objHeight + AdViewBIDView.animationDistance, 1, 0,
						300, 3100);
				scrollCount = 2;
				text = newText;

				if (newText.length() < 10) {
					textView.setTextSize(18);
				} else if (newText.length() > 9 && newText.length() <= 14) {
					textView.setTextSize(16);
				} else if (newText.length() > 14 && newText.length() <= 20) {
					textView.setTextSize(14);
				} else {
					textView.setTextSize(12);
				}
				break;
			case 2:
				animationSet = createAnimationSet(
						objWidth,
						objWidth,
						objHeight - AdViewBIDView.animationDistance,
						objHeight, 0, 1, 300, 100);
				scrollCount = 3;
				text = oldText;

				if (oldText.length() < 10) {
					textView.setTextSize(18);
				} else if (oldText.length() > 9 && oldText.length() <= 14) {
					textView.setTextSize(16);
				} else if (oldText.length() > 14 && oldText.length() <= 20) {
					textView.setTextSize(14);
				} else {
					textView.setTextSize(12);
				}
				break;
			case 3:
				animationSet = createAnimationSet(
						objWidth,
						objWidth,
						objHeight,
						objHeight - AdViewBIDView.animationDistance, 1, 0,
						300, 3100);

				scrollCount = 0;
				text = oldText;

				if (oldText.length() < 10) {
					textView.setTextSize(18);
				} else if (oldText.length() > 9 && oldText.length() <= 14) {
					textView.setTextSize(16);
				} else if (oldText.length() > 14 && oldText.length() <= 20) {
					textView.setTextSize(14);
				} else {
					textView.setTextSize(12);
				}
				break;
			default:
				break;
			}

			// The text is swapped before the next animation starts, so the new string is the one
			// that moves.
			textView.setText(AdViewUtils.getColoredText(text, "", curColor));
			
			if (animationSet != null) {
				// Re-attaching this listener is what keeps the cycle going after each step ends.
				animationSet.setAnimationListener(this);
				textView.setAnimation(animationSet);
				textView.startAnimation(animationSet);
			}

		}

		@Override
		public final void onAnimationRepeat(Animation animation) {

		}

		@Override
		public final void onAnimationStart(Animation animation) {

		}
	}

	// *****************************************************************
	final class RotateRunnable implements Runnable {// 动画监听
		private AdViewBIDView adView = AdViewBIDView.this;
		private final int toggle;
		private final View imageView;

		public RotateRunnable(View view, int toggle) {
			this.toggle = toggle;
			this.imageView = view;

		}

		@Override
		public final void run() {
			// Runs only once a flip centre exists. Toggle 0 or above turns from 90 to 0 degrees;
			// otherwise it turns from 270 to 360. Both play for 400 ms.
			if (adView.centerX != 0 || adView.centerY != 0) {
				Rotate3dAnimation rotateAnimation;

				if (this.toggle >= 0) {
					rotateAnimation = new Rotate3dAnimation(
							90, 0.0f, adView.centerX, adView.centerY);
				} else {
					rotateAnimation = new Rotate3dAnimation(
							270, 360.0f, adView.centerX, adView.centerY);

				}

				// 设置旋转动画效果
				rotateAnimation.setDuration(400L);
				// fillAfter keeps the view at its final angle once the second half ends.
				rotateAnimation.setFillAfter(true);

				// 执行动画效果
				imageView.startAnimation(rotateAnimation);
			}
		}
	}

	final class RotateAnimationListener implements Animation.AnimationListener {// 动画监听
		private AdViewBIDView adView = AdViewBIDView.this;
		private final int toggle;
		private final View imageView;

		private RotateAnimationListener(View view, int toggle) {
			this.toggle = toggle;
			this.imageView = view;

		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			// Posting starts the second half on a later pass of the view's message queue instead
			// of inside the animation-end callback.
			imageView.post(adView.new RotateRunnable(imageView, toggle));
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}
	}

	/////////////////// 运行态属性设置方法//////////////////////////////////////////////////////////
	
	

	/**
	 * 
	     *     设置请求、刷新间隔时间 
	 * @param delaySeconds
	 *            请求、刷新延迟间隔时间(单位:秒)
	 *            		该配置不能低于15秒，如果小于15秒会默认改成15 			 时间控制在SDK初始化后
	 *            		如果是-1,代表不刷新
	 */
	public void setReFreshTime(int delaySeconds) {
		// Values from 0 to 14 become 15 and anything below -1 becomes 15, while -1 (no refresh) is
		// kept, e.g. 5 gives 15, -3 gives 15 and 30 stays 30. Nothing is scheduled here; the value
		// is used the next time a refresh is scheduled.
		if (delaySeconds >= 0 && delaySeconds < 15)
			delaySeconds = 15;
		if (delaySeconds < -1)
			delaySeconds = 15;
		this.refreshSeconds = delaySeconds;
	}

	/**
	 * 设置是否显示关闭按钮
	 * @param show
	 *            显示标示
	 */
	public void setShowCloseBtn(boolean show) {
		// Read when render runs, so it affects the next ad shown.
		this.showCloseButton = show;
	}

	@Override
	protected final boolean loadAdImages(Object data) {
		AdsBean adObject = (AdsBean) data;
		boolean ret = true;
		// Returns false only for a null bean. Image downloads that produce no path still return
		// true, and their paths feed buildAdView's corner overlays.
		if (adObject == null) {
			ret = false;
		} else {
			if (!TextUtils.isEmpty(adObject.getFirstImageUrl())) {
				firstImagePath = (String) AdViewUtils
						.loadFile(getContext(), adObject.getFirstImageUrl(),
								1);
			}

			if (!TextUtils.isEmpty(adObject.getSecondImageUrl())) {
				secondImagePath = (String) AdViewUtils
						.loadFile(getContext(),
								adObject.getSecondImageUrl(),
								1);
			}
		}
		return ret;

	}

	final void reportImpressionIfShown() {
		// This is called to check if the banner should be marked as visible and
		// the impression URL pinged. We only do this if a) it hasn't been done
		// before, and b) the banner is visible to the user.
		if (isShown() && !impressionReported) {
			// If an ad view listener is registered, tell the app that we've
			// been displayed.
			if (this.bannerAdListener != null) {

			}
			if (onAdViewListener != null) {
				onAdViewListener.onAdDisplayed(AdViewBIDView.this);
			}

			// The flag is set only when reporting succeeds, so a failed report is tried again on
			// the next visibility change, and onAdDisplayed fires again each time.
			if (reportImpression(adsBean, adConfig, bidRequest, true)) {
				impressionReported = true;
			}
		}
	}

	@Override
	protected final boolean prepareAdImage(final Object data) {
		final AdsBean adObject = (AdsBean) data;
		try {

			// Type 0 takes a comma-separated image list, prefixes each entry with the base URL and
			// loads only the first, e.g. base "B" with "a.jpg,b.jpg" loads "Ba.jpg".
			switch (adObject.getAdType()) {
			case 0:
				String[] aiImgs = null;
				if (adObject != null && adObject.getImageUrls() != null) {
					aiImgs = adObject.getImageUrls().split(",");
				}
				for (int i = 0; i < aiImgs.length; i++) {
					aiImgs[i] = adObject.getBaseUrl() + aiImgs[i];
				}
				imagePath = (String) AdViewUtils.loadFile(
						getContext(), aiImgs[0], 1);

				break;
			case 1:
			case 2:
				String imgUrl = adObject.getIconUrl();

				// Types 1 and 2 load the icon when it is given and pass null when it is blank;
				// text-only ads have no icon.
				if ((imgUrl != null) && !imgUrl.trim().equals("")) {
					imgUrl = adObject.getBaseUrl() + adObject.getIconUrl();
				} else {// 文字广告logo 为空时候的处理
					imgUrl = null;
				}
				imagePath = (String) AdViewUtils
						.loadFile(getContext(), imgUrl,
								1);
				break;
			default:

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Types 1 and 2 count as ready even without an icon; other types are ready only when
		// imagePath is set.
		if (adObject.getAdType() == 1
				|| adObject.getAdType() == 2) {
			return true;
		}
		return imagePath != null;
	}

	/**
	 * 构建广告显示View
	 * 
	 * @param data
	 *            广告bean
	 * @param colors
	 *            配色
	 * @return 当前View，不支持的广告类型返回null
	 */

	private View buildAdView(final Object data,final HashMap colors) {
		
		// Children are added straight to this view, and this view is returned. For ad types other
		// than 0, 1, 2 and 4 the method returns null without adding anything.
		final AdsBean adObject = (AdsBean) data;
		if(adObject == null) return null;
		double density = AdViewUtils.getDensity(getContext());
		// Built for every ad type, but it is added only for type 4. Its WebView still gets id
		// 20003.
		MraidView mmavView = new MraidView(
				getContext(), this, this, false);
		WebView mraidWebView = mmavView.getWebView();
		RelativeLayout layout = new RelativeLayout(getContext());

		int tvWidth = adWidth > 0 ? adWidth
				: LayoutParams.WRAP_CONTENT;
		BitmapDrawable fBitmap = null;
		BitmapDrawable sBitmap = null;
		// Prepare image back ground
		try {
			if (!TextUtils.isEmpty(firstImagePath)) {
				// Paths under "/assets" are read as class-path resources; other paths are treated
				// as file paths. An exception clears only sBitmap, and fBitmap keeps any value
				// already built.
				if (firstImagePath.startsWith("/assets")) {
					fBitmap = new BitmapDrawable(getClass()
							.getResourceAsStream(firstImagePath));
				} else {
					fBitmap = new BitmapDrawable(
							firstImagePath);
				}

			}
			if (!TextUtils.isEmpty(secondImagePath)) {
				if (secondImagePath.startsWith("/assets")) {
					sBitmap = new BitmapDrawable(getClass()
							.getResourceAsStream(secondImagePath));
				} else {
					sBitmap = new BitmapDrawable(
							secondImagePath);
				}

			}
		} catch (Exception e) {
			sBitmap = null;
		}

		RelativeLayout.LayoutParams id_layout_3 = new RelativeLayout.LayoutParams(
				tvWidth, LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams id_layout_4 = new RelativeLayout.LayoutParams(
				tvWidth, LayoutParams.WRAP_CONTENT);
		// The action icon square is 60 percent of adHeight, with integer division first, e.g. 50 /
		// 10 * 6 = 30.
		RelativeLayout.LayoutParams id_layout_5 = new RelativeLayout.LayoutParams(
				adHeight / 10 * 6, adHeight / 10 * 6);

		RelativeLayout.LayoutParams id_layout_8 = new RelativeLayout.LayoutParams(
				adWidth, adHeight);

		RelativeLayout.LayoutParams id_layout_9 = new RelativeLayout.LayoutParams(
				adWidth, adHeight);
		RelativeLayout.LayoutParams layout_mmavview_height = new RelativeLayout.LayoutParams(
				adWidth, adHeight);
		RelativeLayout.LayoutParams id_layout_11 = new RelativeLayout.LayoutParams(
				adHeight, adHeight);
		RelativeLayout.LayoutParams id_layout_12 = new RelativeLayout.LayoutParams(
				adHeight, adHeight);
		RelativeLayout.LayoutParams layout_3 = new RelativeLayout.LayoutParams(
				adWidth, adHeight);
		RelativeLayout.LayoutParams layout_4 = null;
		RelativeLayout.LayoutParams layout_5 = null;

		// Overlay sizes scale with density: exactly 2 keeps the natural size, exactly 3 scales by
		// 1.5, above 3 by 3, and everything else by three quarters with integer division first,
		// e.g. width 50 becomes 50 / 4 * 3 = 36.
		if (density == 2) {
			if (fBitmap != null) {
				layout_4 = new RelativeLayout.LayoutParams(fBitmap
						.getBitmap().getWidth(), fBitmap.getBitmap()
						.getHeight());
			}
			if (sBitmap != null) {
				layout_5 = new RelativeLayout.LayoutParams(sBitmap
						.getBitmap().getWidth(), sBitmap.getBitmap()
						.getHeight());
			}
		}else if(density == 3){
			if (fBitmap != null) {
				layout_4 = new RelativeLayout.LayoutParams((int)(fBitmap
						.getBitmap().getWidth() * 1.5 ), (int)(fBitmap.getBitmap()
						.getHeight() * 1.5));
			}
			if (sBitmap != null) {
				layout_5 = new RelativeLayout.LayoutParams((int)(sBitmap
						.getBitmap().getWidth() * 1.5), (int)(sBitmap.getBitmap()
						.getHeight() * 1.5));
			}
		}else if(density > 3){
			if (fBitmap != null) {
				layout_4 = new RelativeLayout.LayoutParams((int)(fBitmap
						.getBitmap().getWidth() * 3.0 ), (int)(fBitmap.getBitmap()
						.getHeight() * 3.0));
			}
			if (sBitmap != null) {
				layout_5 = new RelativeLayout.LayoutParams((int)(sBitmap
						.getBitmap().getWidth() * 3.0), (int)(sBitmap.getBitmap()
						.getHeight() * 3.0));
			}
		}			
		else {
			if (fBitmap != null) {
				layout_4 = new RelativeLayout.LayoutParams((int) (fBitmap
						.getBitmap().getWidth() / 4 * 3), (int) (fBitmap
						.getBitmap().getHeight() / 4 * 3));
			}
			if (sBitmap != null) {
				layout_5 = new RelativeLayout.LayoutParams((int) (sBitmap
						.getBitmap().getWidth() / 4 * 3), (int) (sBitmap
						.getBitmap().getHeight() / 4 * 3));
			}
		}

		WebView webView = new WebView(getContext());
		TextView id_textview0 = new TextView(getContext());
		TextView id_textview1 = new TextView(getContext());
		ImageView id_imageview = new ImageView(getContext());

		RelativeLayout id_framelayout0 = new RelativeLayout(getContext());

		RelativeLayout id_framelayout1 = new RelativeLayout(getContext());// image
		RelativeLayout id_framelayout2 = new RelativeLayout(getContext());// behave

		ImageView id_firstImage = new ImageView(getContext());
		ImageView id_secondImage = new ImageView(getContext());

		if (fBitmap != null) {
			id_firstImage.setBackgroundDrawable(fBitmap);
		}

		if (sBitmap != null) {
			id_secondImage.setBackgroundDrawable(sBitmap);
		}
		id_layout_8.addRule(RelativeLayout.CENTER_IN_PARENT);
		id_layout_9.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The rules are added only when the bitmaps exist, which is also when layout_4 and
		// layout_5 are built. The first image goes in the bottom-right corner and the second in
		// the bottom-left.
		if (fBitmap != null) {
			layout_4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout_4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		if (sBitmap != null) {
			layout_5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout_5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		// AdViewRenderer looks these ids up, and onTouch tells views apart by id.
		mraidWebView.setId(20003);
		webView.setId(10001);
		id_textview0.setId(10002);
		id_textview1.setId(10003);
		id_imageview.setId(10004);
		id_framelayout0.setId(10005);
		id_framelayout1.setId(10008);
		id_framelayout2.setId(10009);
		AdViewBIDView.this.setId(10007);
		id_textview1.setVisibility(View.GONE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From API 11 on, the MRAID WebView draws with a software layer.
			mraidWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		mraidWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		id_textview0.setTextSize(14);
		id_textview1.setTextSize(12);

		id_textview0.setMaxLines(2);
		id_textview1.setMaxLines(2);

		id_textview0.setEllipsize(TextUtils.TruncateAt.END);
		id_textview1.setEllipsize(TextUtils.TruncateAt.END);

		// The ad's own colour is used when given, otherwise the colour of the chosen style.
		// Color.parseColor throws on malformed strings.
		if (adObject.getTitleColor() == null || adObject.getTitleColor().equals("")) {

			id_textview0.setTextColor(Color.parseColor((String) colors.get("title")));
		} else {
			id_textview0.setTextColor(Color.parseColor(adObject.getTitleColor()));
		}
		if (adObject.getSubTitleColor() == null || adObject.getSubTitleColor().equals("")) {

			id_textview1.setTextColor(Color.parseColor((String) colors.get("subtitle")));
		} else {
			id_textview1.setTextColor(Color.parseColor(adObject.getSubTitleColor()));
		}
		switch (adObject.getAdType()) {
		// 图片布局 渲染
		case 0:
			// Image ads fill the ad size, centred, and receive the touches that lead to clicks.
			addView(webView, id_layout_9);
			if (fBitmap != null) {
				addView(id_firstImage, layout_4);
			}

			if (sBitmap != null) {
				addView(id_secondImage, layout_5);
			}
			webView.setOnTouchListener(AdViewBIDView.this);
			break;
		// 图文布局 渲染
		case 1:
		case 2:
			if (imagePath != null) {
				if (adObject.getBackgroundColor() == null || adObject.getBackgroundColor().equals("")) {
					id_framelayout1.setBackgroundColor(Color
							.parseColor((String) colors.get("icon")));

				} else {
					id_framelayout1.setBackgroundColor(Color
							.parseColor(adObject.getBackgroundColor()));
				}
			}
			// The whole text ad uses the ad's background colour when given, otherwise the style's
			// parent colour.
			if (adObject.getBackgroundColor() == null || adObject.getBackgroundColor().equals("")) {
				id_framelayout0.setBackgroundColor(Color.parseColor((String) colors
						.get("parent")));
			} else {
				id_framelayout0.setBackgroundColor(Color.parseColor(adObject
						.getBackgroundColor()));
			}
			if (adObject.getTitleColor() == null || adObject.getTitleColor().equals("")) {
				id_textview0.setTextColor(Color.parseColor((String) colors.get("title")));
			} else {

				id_textview0.setTextColor(Color.parseColor(adObject.getTitleColor()));
			}
			if (adObject.getSubTitleColor() == null || adObject.getSubTitleColor().equals("")) {
				id_textview1.setTextColor(Color.parseColor((String) colors
						.get("subtitle")));
			} else {

				id_textview1.setTextColor(Color.parseColor(adObject.getSubTitleColor()));
			}

			if (adObject.getBehaveColor() == null || adObject.getBehaveColor().equals("")) {
				id_framelayout2.setBackgroundColor(Color.parseColor((String) colors
						.get("behave")));
			} else {
				id_framelayout2.setBackgroundColor(Color.parseColor(adObject
						.getBehaveColor()));
			}

			RelativeLayout.LayoutParams webViewLayout = new RelativeLayout.LayoutParams(
					adHeight * 8 / 10, adHeight * 8 / 10);
			id_framelayout1.setGravity(Gravity.CENTER);
			id_framelayout1.addView(webView, webViewLayout);

			// The action icon is a class-path resource chosen by getActIcon from the ad's action
			// type.
			BitmapDrawable bm = new BitmapDrawable(
					getClass().getResourceAsStream(
							getActIcon(adObject.getActionType())));

			id_imageview.setBackgroundDrawable(bm);
			id_layout_5.addRule(RelativeLayout.CENTER_IN_PARENT);
			id_framelayout2.addView(id_imageview, id_layout_5);

			id_layout_12.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The action frame is an adHeight square on the right edge.
			id_framelayout0.addView(id_framelayout2, id_layout_12);

			id_layout_3.width = (tvWidth - adHeight);

			webViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			if (imagePath != null) {
				id_layout_3.addRule(RelativeLayout.RIGHT_OF,
						id_framelayout1.getId()); // 在图标的右边
			} else {
				id_layout_3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}

			id_layout_3.setMargins(adWidth / 64, 0, 0, 0); // 距离左边 边距离

			// The text width leaves room for the action square, the icon square when present, and
			// adWidth / 32. For 320 by 50 that is 320 - 100 - 10 = 210 with an icon and 320 - 50 -
			// 10 = 260 without; the left margin is 320 / 64 = 5.
			if (imagePath != null) {
				id_layout_3.width = (tvWidth - (adHeight << 1))
						- (adWidth / 32);
				id_layout_4.width = (tvWidth - (adHeight << 1))
						- (adWidth / 32);
			} else {
				id_layout_3.width = (tvWidth - adHeight)
						- (adWidth / 32);
				id_layout_4.width = (tvWidth - adHeight)
						- (adWidth / 32);
			}
			id_textview0.setGravity(Gravity.CENTER_VERTICAL);

			id_framelayout0.addView(id_framelayout1,
					id_layout_11);
			id_framelayout0.addView(id_textview0, id_layout_3);
			AdViewBIDView.this.addView(id_framelayout0, id_layout_8);
			// An empty ad-sized layout is added after the content, so it lies on top and receives
			// the touches for the whole text ad.
			AdViewBIDView.this.addView(layout,
					layout_3);

			layout.setOnTouchListener(AdViewBIDView.this);

			if (fBitmap != null) {
				addView(id_firstImage, layout_4);
			}

			if (sBitmap != null) {
				addView(id_secondImage, layout_5);
			}
			break;
		// MRAID 布局 渲染
		case 4:
			// Type 4 binds the ad to the MRAID view and gives it a callback with the current
			// config and bid request.
			mmavView.bindAd(getContext(), adObject);
			mmavView.setMraidCallback(new MraidCallback(this, getContext(), adObject, adConfig,
					bidRequest, adObject));
			addView(mmavView, layout_mmavview_height);
			if (fBitmap != null) {
				addView(id_firstImage, layout_4);
			}

			if (sBitmap != null) {
				addView(id_secondImage, layout_5);
			}
			break;

		default:
			// Ad type not supported, don't add
			// layout
			return null;
		}
		return this;
	}

	
	@Override
	public boolean onTouch(final View v, final MotionEvent mEvent) {
		
		switch (mEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
        	try {

				// Press coordinates are stored for click reporting. Exceptions, for example with
				// no bean loaded yet, are ignored.
				adsBean.setDownX(((int) mEvent.getX()));
				adsBean.setDownY(((int) mEvent.getY()));
			} catch (Exception e) {

			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				switch (v.getId()) {
				// A release on the close button notifies the listener and goes no further; the ad
				// stays in place.
				case 10006:// 关闭广告
					if (onAdViewListener != null) {
						onAdViewListener.onAdClosedAd(AdViewBIDView.this);
					}
					if (this.bannerAdListener != null) {

					}
					return false;
				default:
					// Release coordinates are stored before the click is handled so that
					// reportClick can read both points.
					adsBean.setUpX((int) mEvent.getX());
					adsBean.setUpY((int) mEvent.getY());

					if (loadAdImages(adsBean)) {
						// Confirm type 1 shows a dialog instead of handling the click directly.
						if(adConfig.getConfirmType() == 1 ){
							createConfirmDialog(getContext(), adsBean, null, true);
						}else{
							this.handleAdClick(mEvent, adsBean.getUpX(),
									adsBean.getUpY(), null);
						}
							
						
					}

					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_CANCEL:
							break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		}
		// Returning true for ACTION_DOWN keeps the later events of the gesture coming to this
		// listener, including ACTION_UP.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void handleAdClick(final MotionEvent event, final int x, final int y,
			final String configUrl) {

		// Clicks count only within 1,200,000 ms, which is 20 minutes, of the ad being received;
		// older clicks are just logged. The click is reported before it is acted on, and the
		// listener is told last.
		if (!(System.currentTimeMillis() - adsBean.getReceivedTime() > 1200000L)) {
			reportClick(event, x, y, bidRequest,
					adsBean,adConfig);

			clickEvent(getContext(), adsBean, configUrl);
			if (this.bannerAdListener != null) {

			}
			if (onAdViewListener != null) {
				onAdViewListener.onAdClicked(AdViewBIDView.this);
			}

		} else {
			AdViewUtils.logInfo("ad has expired");
		}
	}

	/**
	 * 在屏幕范围内时，由窗口可视状态触发刷新
	 */
	@Override
	protected void onWindowVisibilityChanged(final int visibility) {
		if (visibility == View.VISIBLE) {
			// Only a VISIBLE change after the first request schedules a refresh. GONE marks the
			// window hidden, and INVISIBLE leaves windowVisible unchanged.
			windowVisible = true;
			// only trigger a request if this isn't the first one
			if (!firstRequest) {
				this.requestAd(this.refreshSeconds);
			}
		} else if (visibility == View.GONE) {
			windowVisible = false;
		}
	}

	@Override
	protected void onVisibilityChanged(final View changedView,
			final int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Any visibility change checks again whether an unreported impression can now be sent.
		this.reportImpressionIfShown();
	}

	private void requestAd(final int loadTime) {
		// After stopRequest nothing more is scheduled here, though a task already on the scheduler
		// still runs. Any delay other than 0 marks later requests as no longer the first.
		if (!this.stopped) {
			if (loadTime != 0)// 非第一次
			{
				firstRequest = false;
			}

			// Only one task may wait at a time. With refresh at 30, render schedules the next
			// request and sets the flag, so a VISIBLE event before it runs does nothing.
			if (!requestPending) {// 防止正在请求（定时器还没有清除。）
				reqScheduler.schedule(new AdRequestTask(loadTime), loadTime,
						TimeUnit.SECONDS);
				requestPending = true;

			}
		}
	}

	/**
	 * Stop ad view requests.
	 */
	public void stopRequest() {
		// Affects only later requestAd calls; already-scheduled AdRequestTask runs do not check
		// this flag.
		this.stopped = true;
	}

	@Override
	public void setOnAdViewListener(OnAdViewListener onAdViewListener) {
		super.setOnAdViewListener(onAdViewListener);
	}

	

	/**
	 * 设置开启动画标示 true为开启
	 * 
	 * @param open
	 */

	public void setOpenAnim(boolean open) {
		// Read on each successful result, so it takes effect with the next ad that arrives.
		this.openAnimation = open;
	}

}
