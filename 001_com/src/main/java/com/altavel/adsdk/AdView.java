/*
 * Displays server-chosen HTML banner ads in a FrameLayout and refreshes them on a timer. Attaching
 * to a window starts the refresh timer and fires a request. The request's reply is parsed by
 * AdParser and arrives in onResult, which posts the entity to mHandler for display. The handler
 * loads the ad's html into the front or back WZAdWebView. The shared AdWebClient then reports the
 * load, and onLoadAdFinish adds or flips children of the ViewSwitcher. When the out animation
 * ends, the two web view references are swapped. The fields isOnScreen, requestInterval and the
 * pending MSG_REQUES_AD message together decide whether requests continue.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.altavel.adsdk.animation.SwitchAnime;
import com.altavel.adsdk.animation.SwitchAnimeFactory;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.SDKLog;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 广告view
 */
public class AdView extends FrameLayout implements TaskEntity.OnResultListener {
    /**
     * Self-reference used by the handler and inner callback classes to reach this view.
     */
    private AdView adView;
    
    /**
     * Fixed slot name, used both as the configuration key and as the slotid sent with each
     * request.
     */
    private String altavelSlotid = "banner";
    private String altavelAppid;
    
	protected ViewSwitcher viewSwitcher;

    /**
     * The front view receives the first ad. Later ads load into backWebView, which is created once
     * and then reused.
     */
    protected WZAdWebView frontWebView;
    protected WZAdWebView backWebView;
    private AdWebClient webClient;
    protected Context context;

    /**
     * Refresh period in seconds; -1 means refresh is off. It is first read from configuration in
     * initAdView.
     */
    private int requestInterval = 0;
    
    /**
     * Whether this AdView is attached to a window.
     */
    private volatile boolean isOnScreen;
    
    /**
     * Set to a size id, or Size_NA until initAdView resolves it from the screen width.
     */
    protected int adSize;
    private int animeType;
    /**
     * Switch animations are replaced only when a randomly drawn type differs from this one.
     * Otherwise the previous animations stay on the switcher.
     */
    private int lastAnimeType;
    
    protected AdBannerListener adListener;
    
    
    /**
     * No size is given here, so the banner size is chosen from the screen width.
     */
    public AdView(Context context, String appId) {
        super(context);
        this.context 	 = context;
        this.altavelAppid = appId;
        adSize 	 = AdSize.Size_NA;
        adView = this;
        initAdView(context);
    }
    
    public AdView(Context context, int size, String appId) {
        super(context);
        this.context = context;
        this.altavelAppid = appId;
        adSize = size;
        adView = this;
        initAdView(context);
    }
    
    public AdView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context   = context;
        adSize   = AdSize.Size_NA;
        // Attributes are read from the app's own package namespace. adSize falls back to Size_NA
        // when absent. altavelAppid must be present, because initAdView calls replace on it.
        adSize   = attr.getAttributeIntValue("http://schemas.android.com/apk/res/"+ context.getPackageName(), "adSize", AdSize.Size_NA);
        altavelAppid   = attr.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "altavelAppid");
        adView = this;
        initAdView(context);
    }
    
    public void setAdListener(AdBannerListener adListener){
        this.adListener = adListener;
    }

    /**
     * 获取切换动画类型
     */
    public int getAnimeType() {
		return animeType;
	}

    /**
     * 设置切换动画类型
     */
	public void setAnimeType(int animeType) {
		this.animeType = animeType;
	}
	
	private void initAdView(Context context) {
		
		try {
			// A missing or non-Integer "intervaltime" throws and leaves 0. onAttachedToWindow then
			// turns 0 into -1, so no request is sent at attach and no timer runs.
			requestInterval = (Integer) ConfigureModule.getConfigureData(altavelSlotid, "intervaltime");
		} catch (Exception e) {
			requestInterval = 0;
		}

    	setAnimationCacheEnabled(true);
    	isOnScreen = false;
        setFocusable(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setClickable (true);
        
        animeType 		= 1;
        lastAnimeType 	= 1;
        
        // For example, " Ab C" becomes "abc" before it is used to initialise AdManager and is sent
        // as appid.
        altavelAppid = altavelAppid.replace(" ", "").toLowerCase();
		//AdManager call to initialize
		AdManager.getInstance().initAdManager(context,altavelAppid);
		
        // One client serves both web views, and its callback routes page start and load finish
        // back into this view.
        webClient = new AdWebClient(context);
        webClient.callback = new AdViewCallback();
        if(adSize == AdSize.Size_NA){
        	adSize = AdSize.getFixAdBanner();
        }
        viewSwitcher = new ViewSwitcher(context);
        // The switcher takes the exact pixel size from the AdSize table, for example 640 by 100
        // for Size_640X100, centered in this layout.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(AdSize.getAdWidth(adSize), AdSize.getAdHeight(adSize), Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);
        viewSwitcher.setLayoutParams(frameLayoutParams);
        addView(viewSwitcher);
    }
    
	protected void sendADRequest(){
		// A request needs the view attached and VISIBLE; otherwise only the listener is told, and
		// nothing is sent.
		if(isOnScreen && getVisibility() == VISIBLE){

			 try {
				// When the slot's "adswitch" is false, the method returns without a request or a
				// listener call. A missing value makes the cast throw, and the catch below prints
				// it.
				if(!(Boolean) ConfigureModule.getConfigureData(altavelSlotid, "adswitch")){
					return;
				}

	    		SDKLog.e("mHandler", "请求广告");
	    		JSONObject obj = new JSONObject();
	    		obj.put("appid", altavelAppid);
	    		obj.put("slotid", altavelSlotid);
	    		// The four square or near-square sizes are requested with adt 1; every other size
	    		// is requested with adt 0.
	    		if(adSize == AdSize.Size_300X250 || adSize == AdSize.Size_300X300 ||adSize == AdSize.Size_600X500 || adSize == AdSize.Size_600X600 ){
	    			obj.put("adt", 1);
	    		}else{
	    			obj.put("adt", 0);
	    		}
	    		

				obj.put("adw", AdSize.getAdWidth(adSize));
				obj.put("adh", AdSize.getAdHeight(adSize));
				obj.put("chn", ConfigureModule.getConfigureData("", "c").toString());
				obj.put("device", DeviceInfo.device);
				obj.put("app", AppInfo.app);
				obj.put("geo", GeoInfo.loc);
				SDKLog.e("Request", obj.toString());
				// Task id MSG_REQUES_AD must match the check in onResult and onError; other ids are ignored
				// there.
				StringEntity entity = new StringEntity(obj.toString(), "utf-8");
				//确定发起请求
				HttpUtil.AddTaskToQueueHead("https://api.adserver.example/phone/get.php", entity, Constants.MSG_REQUES_AD, new AdParser(), this);
				//执行track请求广告数的统计
				AdManager.trackRequestAd();
	    	 }catch (Exception e) {
	                e.printStackTrace();
	             }
		}else{
			if(adListener != null){
				adListener.onAdError("This AdView is invisible");
			}
		}

	}
	
    /**
     * Hooked to the switcher's out animation, so the front and back references swap only after the
     * old ad has finished leaving.
     */
    private class SwicthAnimeListener implements Animation.AnimationListener {

    	public void onAnimationEnd(Animation animation) {
			switchAdView();
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {

		}
		
	}

    /**
     * Draws a random animation type and installs its in and out animations for the current size.
     * The out animation carries the listener that triggers switchAdView.
     */
    private void generateSwitchAnime(){
    	int newType = SwitchAnimeFactory.randomAnimeType();
    	if(lastAnimeType != newType){
    		lastAnimeType = newType;
    		SwitchAnime anime = SwitchAnimeFactory.getSwitchAnimation(newType);

    		viewSwitcher.setInAnimation(anime.getSwichInAnime(adSize));
    		Animation outAnime = anime.getSwitchOutAnime(adSize);
    		outAnime.setAnimationListener(new SwicthAnimeListener());
    		viewSwitcher.setOutAnimation(outAnime);
    	}
    }
    
    private class AdViewCallback implements WZAdWebViewCallback {
		public void onPageStarted() {
			// Runs the MSG_REQUES_AD refresh step, which requests again and restarts the timer when refresh
			// is enabled.
			mHandler.sendEmptyMessage(Constants.MSG_REQUES_AD);
		}

		public void onWebViewLoadFinish(WebView view) {
			adView.onLoadAdFinish();
		}
		
		public void onWebViewClick(WebView view) {

		}
	}

    /**
     * The switcher's child count decides the step. With 0 children, the first ad adds the front
     * view. With 1, the back view is added and shown. With 2, the back view is shown. Any
     * exception here is swallowed, including a failure to count the show.
     */
    private void onLoadAdFinish() {
    	generateSwitchAnime();
		try{
            switch(viewSwitcher.getChildCount()){
				case 0:
				{
					viewSwitcher.addView(frontWebView);
				}
				break;
				case 1:
				{
					// Detaching the shared client from the outgoing view stops its page events
					// from reaching this view's callback.
					frontWebView.setWebViewClient(null);
					viewSwitcher.addView(backWebView);
					viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(backWebView));
				}
				break;
				default:
				{
					frontWebView.setWebViewClient(null);
					viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(backWebView));
				}
            }
            //执行track展示广告数的统计
			AdManager.trackShowAd();
		}catch(Exception e) {
		}
		
    }
    /**
     * After the swap, the view that just left the screen becomes backWebView and is cleared, ready
     * to receive the next ad.
     */
    private void switchAdView(){
    	if(backWebView != null){
    		WZAdWebView tmp = frontWebView;
    		frontWebView = backWebView;
    		backWebView = tmp;
    		backWebView.clearCache(true);
    		backWebView.destroyDrawingCache();
    		backWebView.clearView();
    	}
    }
    
    /**
     * Each impression URL becomes its own queued task, and a failure to queue stops the remaining
     * URLs.
     */
    private void sendShowTrack(ArrayList<String> imp){
    	try{
    		for (String url : imp) {
    			// Impressions use task id MSG_TRACK, which onResult and onError ignore.
    			HttpUtil.AddTaskToQueueHead(url, Constants.MSG_TRACK, new ClickParser(), this);
			}
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that built this view.
     */
    Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case Constants.MSG_SHOW_AD:
					// msg.obj is the AdEntity that onResult posted, and its html is loaded with an
					// empty base URL.
					AdEntity ad = (AdEntity) msg.obj;
					String html = ad.html;
					if(frontWebView == null){
						frontWebView = new WZAdWebView(context);
						frontWebView.setAd(ad);
						frontWebView.getSettings().setSupportZoom(false);
						frontWebView.setBackgroundColor(Color.TRANSPARENT);
						frontWebView.setWebViewClient(webClient);
						webClient.setAdEntity(ad);
						frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
						if(adListener != null){
							frontWebView.setBannerListener(adListener);
							adListener.onAdShow(this);
		        		}
					}else{
						// Lazily created the first time a second ad arrives, and it keeps the same
						// client and listener wiring as the front view.
						if(backWebView == null){
							backWebView = new WZAdWebView(context);
							backWebView.setBackgroundColor(Color.TRANSPARENT);
							backWebView.getSettings().setSupportZoom(false);
						}
						backWebView.setWebViewClient(webClient);
						webClient.setAdEntity(ad);
						backWebView.setAd(ad);
						backWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
						if(adListener != null){
							backWebView.setBannerListener(adListener);
							adListener.onAdShow(this);
		        		}
					}
					// Impressions are sent as soon as loading starts, not when the page has
					// finished loading.
					sendShowTrack(ad.imp);
					break;

				case Constants.MSG_REQUES_AD:
					// Re-arms itself every requestInterval seconds while attached, e.g. 30 gives
					// 30000 ms. removeMessages first keeps only one pending. The request needs window
					// focus, but the timer keeps running without it.
					if(requestInterval != -1 && isOnScreen){
						if(adView.hasWindowFocus()){
				    		sendADRequest();
				    	}
						//创建handler事件,定时循环请求广告
						mHandler.removeMessages(Constants.MSG_REQUES_AD);
						mHandler.sendEmptyMessageDelayed(Constants.MSG_REQUES_AD, requestInterval * 1000);
			    	}
					
					
					break;
			}

		};
	};
    
	/**
	 * 窗口创建的时候调用
	 */
	@Override
	protected void onAttachedToWindow() {
		// setRefreshInterval runs first, so an interval of 0 becomes -1 before the check below and
		// no request is sent.
		SDKLog.e("onAttachedToWindow", "onAttachedToWindow " + getVisibility());
		isOnScreen = true;
		setRefreshInterval(requestInterval);
		if(requestInterval != -1){
	    	//发起一次广告请求
			sendADRequest();
		}
		
		super.onAttachedToWindow();
	}


	/**
	 * Only delegates to FrameLayout, and sendADRequest compares its result with VISIBLE.
	 */
	@Override
	public int getVisibility() {
		return super.getVisibility();
	}

	/**
	 * 窗口销毁的时候调用
	 */
	@Override
	protected void onDetachedFromWindow() {
		SDKLog.e("onDetachedFromWindow", "onDetachedFromWindow " + getVisibility());
		isOnScreen = false;
		// The timer stops; requestInterval is kept, so a later attach requests and starts it again.
		mHandler.removeMessages(Constants.MSG_REQUES_AD);
		super.onDetachedFromWindow();
	}

	@Override
	public void onResult(Object result) {
		// Replies whose task id is not MSG_REQUES_AD, such as impression tracks, are ignored here.
		TaskEntity task = (TaskEntity) result;
    	if(task.taskId == Constants.MSG_REQUES_AD){
			AdEntity ad = (AdEntity) task.outObject;
			// res 0 means an ad was returned, and it is posted to mHandler as MSG_SHOW_AD for display.
			// Otherwise the listener gets msg and the timer restarts; if refresh is off, this only
			// cancels.
			if(ad.res == 0){
				mHandler.sendMessage(ActionMessage.obtain(Constants.MSG_SHOW_AD, ad));
				//执行track获取广告数的统计
				AdManager.trackFetchedAd();
			}else {
				if(adListener != null){
					adListener.onAdError(ad.msg);
        		}
				setRefreshInterval(requestInterval);
			}
    	}
	}

	@Override
	public void onError(Object result) {
		// A transport failure reports errorMsg.errorMessage to the listener and then re-arms the
		// timer like a non-zero res.
		TaskEntity task = (TaskEntity) result;
    	if(task.taskId == Constants.MSG_REQUES_AD){
    		if(adListener != null){
				adListener.onAdError(task.errorMsg.errorMessage);
    		}
    		setRefreshInterval(requestInterval);
    	}
	}

	/**
	 * 设置广告刷新时间
	 * @param interval 单位:s
	 */
	public void setRefreshInterval(int interval){
		// Called by the app, at attach, and after each failed or empty reply. A positive value of
		// 30 schedules the next request 30000 ms later and replaces any pending one.
		SDKLog.e("setRefreshInterval", interval + " " + "setRefreshInterval");
		// 0 and -1 both disable refresh and cancel any pending MSG_REQUES_AD. Any other value becomes the
		// new period in seconds.
		if(interval != -1 && interval != 0){
			requestInterval = interval;
			mHandler.removeMessages(Constants.MSG_REQUES_AD);
			mHandler.sendEmptyMessageDelayed(Constants.MSG_REQUES_AD, requestInterval * 1000);
		}else{
			requestInterval = -1;
			mHandler.removeMessages(Constants.MSG_REQUES_AD);
		}
	}
    
}
