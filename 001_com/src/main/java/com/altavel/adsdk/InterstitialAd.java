/*
 * Requests, loads and shows one full-screen HTML ad. loadInterstitialAd passes several guards,
 * then queues a JSON request. onResult loads the returned HTML into a new WZAdWebView, and
 * AdViewCallback marks the ad ready once the page finishes. showInterstitialAd then hands that web
 * view to InterstitialAdActivity through a content wrapper that sizes it by orientation, sends
 * impression tracking and notifies the listener. showPushInterstitialAd skips the request and
 * opens the activity as soon as a supplied ad's page loads. adViewState, isLoaded, frontWebView
 * and adEntity are shared between these paths.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.NetworkUtil;
import com.altavel.adsdk.utils.SDKLog;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class InterstitialAd implements TaskEntity.OnResultListener {

	/**
	 * adViewState is Request_State from the moment a request is queued until the page finishes
	 * loading or the request fails, and Default_State otherwise. While it is Request_State, both
	 * loadInterstitialAd and showInterstitialAd return without doing anything.
	 */
	static final int Default_State = 0;
	static final int Request_State = 1;
	private Context context;
	private InterstitialAdListener interstitialAdListener;
	protected int adViewState ;
	/**
	 * Web view holding the ad page. It is rebuilt on each successful response or push, and the
	 * content wrapper hands whichever one was built last to the activity.
	 */
	protected WZAdWebView frontWebView;

	private AdEntity adEntity;
	private String altavelAppid;
	/**
	 * Sent as "slotid" in every request; it matches the key the configuration switch is read
	 * under.
	 */
	private String altavelSlotid = "interst";
	/**
	 * -1 means unset; init replaces it with AdSize.getFixInterstitial(), whose width and height
	 * feed both the request and the layout math.
	 */
	private int adSize;
	private boolean isLoaded;
	/**
	 * Static, so all instances share it; when true, isInterstitialAdReady reports ready whatever
	 * this instance's isLoaded is.
	 */
	private static boolean isMiAdLoaded = false;


	/**
	 * Page-load events arrive through this client. Its callback field is swapped between
	 * AdViewCallback and the push callback, so the last assignment before a page finishes decides
	 * what happens.
	 */
	private AdWebClient adWebClient;
	
	
	public InterstitialAd(Context context, String altavelAppid)	{
		
		adSize = -1;
		init(context, altavelAppid);
	}

	private void init(Context context, String altavelAppid) {
		this.context = context;

		if (!NetworkUtil.getInstance(context).isConnected()) {
			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdFailed("Network Error");
			}
		}

		// The app id is normalized before use, e.g. " AbC 12" becomes "abc12". The same id goes to
		// AdManager and into every request.
		this.altavelAppid = altavelAppid.replace(" ", "").toLowerCase();
		AdManager.getInstance().initAdManager(context, this.altavelAppid);
		if (adSize == -1) {
			adSize = AdSize.getFixInterstitial();
		}

		// With this callback, a finished page load marks the ad ready; showPushInterstitialAd and
		// onResult later replace it.
		adWebClient=new AdWebClient(context);
		adWebClient.callback=new AdViewCallback();
	}
	/**
	 * isLoaded is set by AdViewCallback after the page loads, and cleared when a request starts
	 * and after a show.
	 */
	public boolean isInterstitialAdReady() {
		return isMiAdLoaded ? isMiAdLoaded : isLoaded;
	}

	public void setInterstitialAdListener(InterstitialAdListener adViewListener)	{
		this.interstitialAdListener = adViewListener;
	}

	public void loadInterstitialAd() {
		// Guards run in order: network, config switch, time throttle, in-flight request. Only the
		// first two report a failure; the other two return silently.
		try {
			if (!NetworkUtil.getInstance(context).isConnected()) {
				if (interstitialAdListener != null) {
					interstitialAdListener.onInterstitialAdFailed("Network Error");
				}
				return;
			}
			// The configuration value is cast to Boolean; a missing or non-boolean value throws,
			// and the catch below turns that into a failure callback carrying the exception
			// message.
			if(!((Boolean) ConfigureModule.getConfigureData("interst",
					"adswitch"))){
				if (interstitialAdListener != null) {
					interstitialAdListener.onInterstitialAdFailed("Adswitch Disable");
				}
				return;
			}
			// The throttle time lives in AdManager.interstLastUpdate, so all instances are limited
			// together; taking the absolute difference also blocks requests if the clock moves
			// backwards.
			if(Math.abs(AdManager.interstLastUpdate - System.currentTimeMillis()) < Constants.GAP){
				return;
			}

			if(adViewState == Request_State){
				return ;
			}

			// The timestamp is stamped before sending, so even a failed request blocks the next
			// one for Constants.GAP.
			AdManager.interstLastUpdate = System.currentTimeMillis() ;
			SDKLog.e("InterstitialAd","loadInterstitialAd");
			isLoaded = false;
			// The state stays Request_State through the response and the page load;
			// AdViewCallback, a non-zero res in onResult, onError or the catch below reset it.
			adViewState = Request_State;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("appid", altavelAppid);
			jsonObject.put("slotid", altavelSlotid);
			jsonObject.put("adt", 1);
			jsonObject.put("adw", AdSize.getAdWidth(adSize));
			jsonObject.put("adh", AdSize.getAdHeight(adSize));
			jsonObject.put("chn", ConfigureModule.getConfigureData("", "c").toString());
			jsonObject.put("device", DeviceInfo.device);
			jsonObject.put("app", AppInfo.app);
			jsonObject.put("geo", GeoInfo.loc);

			StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
			// AdParser turns the response into an AdEntity, which comes back through onResult or
			// onError under task id MSG_REQUES_AD.
			HttpUtil.AddTaskToQueueHead("https://api.adsdk.example/phone/get.php", entity, Constants.MSG_REQUES_AD, new AdParser(),
					this);
			AdManager.trackRequestAd();

		} catch (Throwable e) {
			e.printStackTrace();
			adViewState = Default_State;
			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdFailed(e.getMessage());
			}
		}
	}

	public void showInterstitialAd(Activity activity)
	{
		// This only refuses while a request is in flight; isLoaded is not checked, so callers
		// should wait for onInterstitialAdReady or isInterstitialAdReady.
		if (adViewState == Request_State) {
			return;
		}

		AdActivityContentWrapper wrapper = new AdActivityContentWrapper()
		{


			@Override
			public	View getContentView(Activity activity)
			{
				return frontWebView;
			}

			@Override
			public ViewGroup.LayoutParams getContentLayoutParams() {
				try {
					Configuration mConfiguration = context.getResources().getConfiguration();
					int ori = mConfiguration.orientation;
					// Landscape ignores density and sets the ad width to the screen's shorter side
					// minus 55 px, keeping the aspect ratio. Example: on a 1920x1080 screen with a
					// 320x480 ad, rate = 1025/320 = 3.203125, giving 1025 x (int)(480*3.203125) =
					// 1537.
					if (ori == Configuration.ORIENTATION_LANDSCAPE) {

						DisplayMetrics dm = context.getResources().getDisplayMetrics();
						float density = context.getResources().getDisplayMetrics().density;
						int sw = dm.widthPixels;
						int sh = dm.heightPixels;

						int dw = dm.widthPixels;
						int dh = dm.heightPixels;
						float rate;

						if (dw >= dh) {
							rate = Float.valueOf(dh - 55) / Float.valueOf(AdSize.getAdWidth(adSize));
							dw = dh - 55;
							dh = (int) (AdSize.getAdHeight(adSize) * rate);
						} else {
							rate = Float.valueOf(dw - 55) / Float.valueOf(AdSize.getAdWidth(adSize));
							dw = dw - 55;
							dh = (int) (AdSize.getAdHeight(adSize) * rate);
						}

						SDKLog.e("AdActivityContentWrapper", " " + dw + " " + dh + " width " + dm.widthPixels + " " + dm.heightPixels + " ");
						return new FrameLayout.LayoutParams(dw, dh, Gravity.CENTER);

					} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
						DisplayMetrics dm = context.getResources().getDisplayMetrics();
						float density = context.getResources().getDisplayMetrics().density;

						int cw = (int) (AdSize.getAdWidth(adSize) * density);
						int ch = (int) (AdSize.getAdHeight(adSize) * density);

						float rate;

						if (cw > dm.widthPixels) {
							rate = Float.valueOf(dm.widthPixels - 10) / Float.valueOf(AdSize.getAdWidth(adSize));
							cw = dm.widthPixels - 10;
							ch = (int) (AdSize.getAdHeight(adSize) * rate);
						}

						SDKLog.e("AdActivityContentWrapper", " " + cw + " " + ch);
						return new FrameLayout.LayoutParams(cw, ch, Gravity.CENTER);
					}
				}catch (Exception e) {
					e.printStackTrace();
					SDKLog.e("AdActivityContentWrapper", e.getMessage());
				}
				// Other orientations, and any exception, fall back to the wrapper's default layout
				// params.
				return super.getContentLayoutParams();
			}

			@Override
			public	void	done()	{}

			@Override
			public void stopContent() {
				super.stopContent();
				if (interstitialAdListener != null) {
					interstitialAdListener.onInterstitialAdClose();
				}
			}
		};
		InterstitialAdActivity.startActivity(activity, wrapper);
		// Impressions use adEntity from the latest response; isLoaded is then cleared so the shown
		// ad no longer reports ready.
		showTrack();
		AdManager.trackShowAd();
		isLoaded = false;
		if (interstitialAdListener != null) {
			interstitialAdListener.onInterstitialAdShow();
		}
	}

	private void showTrack(){
		try {
			// Queues one request per URL in adEntity.imp; a null entity or list throws inside the
			// try and is only printed.
			for (String s : adEntity.imp) {
				HttpUtil.AddTaskToQueueHead(s, Constants.MSG_SHOW_AD, new ClickParser(), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void showPushInterstitialAd(Context context, AdEntity adsDTO) {
		// The ad shows as soon as its page loads, without the request path. adViewState and
		// isLoaded are untouched, no ready or show callback fires, and any Throwable is dropped.
		try {
			String content = adsDTO.html;
			frontWebView = new WZAdWebView(context);
			frontWebView.setAd(adsDTO);
			// This callback stays on adWebClient until onResult installs a new AdViewCallback.
			adWebClient.callback = new WZAdWebViewCallback() {

				@Override
				public void onPageStarted() {
				}

				@Override
				public void onWebViewLoadFinish(WebView view) {
					AdActivityContentWrapper wrapper = new AdActivityContentWrapper() {

						@Override
						public View getContentView(Activity activity) {
							return frontWebView;
						}

						@Override
						public ViewGroup.LayoutParams getContentLayoutParams() {
							// Same orientation sizing as in showInterstitialAd.
							try {
								Configuration mConfiguration = InterstitialAd.this.context.getResources().getConfiguration();
								int ori = mConfiguration.orientation;
								if (ori == Configuration.ORIENTATION_LANDSCAPE) {

									DisplayMetrics dm = InterstitialAd.this.context.getResources().getDisplayMetrics();
									float density = InterstitialAd.this.context.getResources().getDisplayMetrics().density;
									int sw = dm.widthPixels;
									int sh = dm.heightPixels;

									int dw = dm.widthPixels;
									int dh = dm.heightPixels;
									float rate;

									if (dw >= dh) {
										rate = Float.valueOf(dh - 55) / Float.valueOf(AdSize.getAdWidth(adSize));
										dw = dh - 55;
										dh = (int) (AdSize.getAdHeight(adSize) * rate);
									} else {
										rate = Float.valueOf(dw - 55) / Float.valueOf(AdSize.getAdWidth(adSize));
										dw = dw - 55;
										dh = (int) (AdSize.getAdHeight(adSize) * rate);
									}

									SDKLog.e("AdActivityContentWrapper", " " + dw + " " + dh + " width " + dm.widthPixels + " " + dm.heightPixels + " ");
									return new FrameLayout.LayoutParams(dw, dh, Gravity.CENTER);

								} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
									DisplayMetrics dm = InterstitialAd.this.context.getResources().getDisplayMetrics();
									float density = InterstitialAd.this.context.getResources().getDisplayMetrics().density;

									int cw = (int) (AdSize.getAdWidth(adSize) * density);
									int ch = (int) (AdSize.getAdHeight(adSize) * density);

									float rate;

									if (cw > dm.widthPixels) {
										rate = Float.valueOf(dm.widthPixels - 10) / Float.valueOf(AdSize.getAdWidth(adSize));
										cw = dm.widthPixels - 10;
										ch = (int) (AdSize.getAdHeight(adSize) * rate);
									}

									SDKLog.e("AdActivityContentWrapper", " " + cw + " " + ch);
									return new FrameLayout.LayoutParams(cw, ch, Gravity.CENTER);
								}
							}catch (Exception e) {
								e.printStackTrace();
								SDKLog.e("AdActivityContentWrapper", e.getMessage());
							}
							return super.getContentLayoutParams();
						}
						@Override
						public void done() {

						}

						@Override
						public void stopContent() {
							super.stopContent();
							if (interstitialAdListener != null) {
								interstitialAdListener.onInterstitialAdClose();
							}
						}
					};
					InterstitialAdActivity.startPushActivity(context, wrapper, null);
					showTrack();
				}

				@Override
				public void onWebViewClick(WebView view) {
				}
			};

			frontWebView.getSettings().setSupportZoom(false);
			frontWebView.setBackgroundColor(Color.TRANSPARENT);
			frontWebView.setWebViewClient(adWebClient);
			adWebClient.setAdEntity(adsDTO);
			frontWebView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

			// adEntity is assigned after loading starts; showTrack in the callback reads it once
			// the page finishes.
			adEntity = adsDTO;
		} catch (Throwable e) {
		}
	}

	private class AdViewCallback implements WZAdWebViewCallback {

		public void onWebViewClick(WebView view) {
		}

		public void onWebViewLoadFinish(WebView view) {
			// Ends Request_State only here on the success path, after the HTML has rendered.
			isLoaded = true;
			adViewState= Default_State;
			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdReady();
			}
		}

		public void onPageStarted() {

		}

	}

	@Override
	public void onResult(Object result) {
		TaskEntity taskEntity = (TaskEntity) result;
		// Only MSG_REQUES_AD is handled. res 0 loads the HTML into a fresh web view and leaves the
		// state for AdViewCallback to reset; any other res ends the request and reports
		// adsDTO.msg.
		switch (taskEntity.taskId) {
		case Constants.MSG_REQUES_AD:
			AdEntity adsDTO = (AdEntity) taskEntity.outObject;
			if (adsDTO.res == 0) {
				String content = adsDTO.html;
				frontWebView = new WZAdWebView(context);
				frontWebView.setAd(adsDTO);
				frontWebView.getSettings().setSupportZoom(false);
				frontWebView.setBackgroundColor(Color.TRANSPARENT);
				frontWebView.setWebViewClient(adWebClient);
				// The listener reaches the web view only on this path, not in
				// showPushInterstitialAd.
				frontWebView.setInterstitialAdListener(interstitialAdListener);
				adWebClient.callback = new AdViewCallback();
				adWebClient.setAdEntity(adsDTO);
				frontWebView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
				adEntity = adsDTO;
				AdManager.trackFetchedAd();
			} else {
				adViewState= Default_State;
				if (interstitialAdListener != null) {
					interstitialAdListener.onInterstitialAdFailed(adsDTO.msg);
				}
			}
			break;
		}
	}
	
	@Override
	public void onError(Object result) {
		SDKLog.e("InterstitialAd", "onError "+ result.toString()); 
		TaskEntity taskEntity = (TaskEntity) result;
		switch (taskEntity.taskId) {
		case Constants.MSG_REQUES_AD:
			if(interstitialAdListener != null){
				// The listener runs before the state resets, so calling loadInterstitialAd from
				// onInterstitialAdFailed here still finds Request_State and is ignored.
				interstitialAdListener.onInterstitialAdFailed(taskEntity.errorMsg.errorMessage);
			}	
			adViewState= Default_State;
			break;
		}
	}
}
