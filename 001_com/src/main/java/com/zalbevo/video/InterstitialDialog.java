/*
 * Full-screen, non-cancelable dialog that shows downloaded ad images in an endlessly wrapping
 * ViewPager, with a page indicator, an ad flag and a close button. showAds builds one image page
 * per ad, sizes the pager to the template's aspect ratio and shows the dialog. The listener
 * classes it creates read and change its package-level fields directly. A PageAdvanceHandler
 * message steps the pager every 2 seconds; focus changes, touches, page changes, show and dismiss
 * start or stop that timer.
 */
package com.zalbevo.video;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class InterstitialDialog extends Dialog {
	private ScreenOrientationTpye orientation;
	
	Activity activity;
	InterstitialAd interstitialAd;
	InterstitialAdListener listener;

	/**
	 * Ads being shown; when exactly two are given, this same list is doubled to four, so the pager
	 * lookups and the indicator use different counts.
	 */
	List<AdItem> ads;
	/**
	 * Ads whose impression trackers were already reported during the current showing; cleared in
	 * onShow.
	 */
	List<AdItem> shownAds;
	/**
	 * One ImageView per entry of ads, in the same order, so an ad index also indexes its view.
	 */
	List<View> pageViews;

	RelativeLayout container;
	ViewPager viewPager;
	
	ViewPagerIndicator indicator;

	private FixedDurationScroller scroller;
	
	private int screenWidth;
	private int screenHeight;

	ImageView closeButton;
	/**
	 * Close button height in pixels (32 dp); also the distance the button slides down from on
	 * entry.
	 */
	int closeButtonSize;

	private AdPagerAdapter adapter;

	/**
	 * Each message 1 posted here advances the pager by one page.
	 */
	private Handler advanceHandler = new PageAdvanceHandler(this);

	final void startAutoScroll() {
		// Needs more than one page, and skips when a step is already queued, so repeated calls
		// never stack up and speed up the advance.
		if ((this.adapter.getCount() > 1) && (!this.advanceHandler.hasMessages(1)))
			this.advanceHandler.sendEmptyMessageDelayed(1, 2000L);
	}

	final void stopAutoScroll() {
		this.advanceHandler.removeMessages(1);
	}

	/**
	 * Losing window focus pauses the auto-advance; regaining it resumes.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			startAutoScroll();
		else {
			stopAutoScroll();
		}
	}

	public InterstitialDialog(Activity activity, InterstitialAd interstitialAd) {
		super(activity);
		this.activity = activity;
		this.interstitialAd = interstitialAd;
		this.shownAds = new ArrayList<AdItem>();
		this.pageViews = new ArrayList<View>();
		
		// Neither outside taps nor the back key close the dialog, so closing goes through the
		// close button.
		setCanceledOnTouchOutside(false);
		
		setCancelable(false);
		
		this.screenWidth = DeviceUtils.getScreenWidth(this.activity);
		this.screenHeight = DeviceUtils.getScreenHeight(this.activity);

		this.closeButtonSize = DeviceUtils.dipToPx(this.activity, 32.0F);
		
		// Window features must be requested before content is set, and setContentView comes at the
		// end of the constructor.
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		this.container = new RelativeLayout(this.activity);
		this.container.setBackgroundColor(Color.TRANSPARENT);
		
		this.viewPager = new ViewPager(this.activity);
		
		this.scroller = new FixedDurationScroller(this.activity);
		
		// Swap the pager's private scroller for the custom one
		try
		{
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this.viewPager, this.scroller);
		} catch (Exception e) {
			// On failure the pager keeps its default scroller and scroll timing.
			e.printStackTrace();
		}
		
		// Keeps two pages on each side of the current one attached.
		this.viewPager.setOffscreenPageLimit(2);
	    this.viewPager.setId(PAGER_ID);
	    this.adapter = new AdPagerAdapter(this);
	    
		RelativeLayout.LayoutParams vpLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    vpLp.addRule(RelativeLayout.CENTER_IN_PARENT);
	    
	    this.viewPager.setAdapter(this.adapter);
	    
	    this.viewPager.setOnTouchListener(new AdTouchListener(this));
	    
	    this.viewPager.addOnPageChangeListener(new AdPageChangeListener(this));
	    
	    this.closeButton = new ImageView(this.activity);
	    // The close button is 20 dp wide and closeButtonSize high, placed above the pager at its
	    // right edge.
	    RelativeLayout.LayoutParams ibtClLp = new RelativeLayout.LayoutParams(DeviceUtils.dipToPx(this.activity, 20.0F), this.closeButtonSize);
	    
	    ibtClLp.addRule(RelativeLayout.ABOVE, PAGER_ID);
	    ibtClLp.addRule(RelativeLayout.ALIGN_RIGHT, PAGER_ID);
	    
	    InputStream is;
	    // A missing or unreadable asset leaves the button without an image; the exception is
	    // swallowed.
	    try {
	      is = this.activity.getAssets().open("dj_interstitial_close.png");
	      this.closeButton.setImageBitmap(BitmapFactory.decodeStream(is));
	      is.close();
	    } catch (Exception iotex) {
	    }

	    this.closeButton.setOnClickListener(new DialogCloseClickListener(this));
	    
	    this.container.addView(this.closeButton, ibtClLp);
	    
	    this.container.addView(this.viewPager, vpLp);
	    
	    ImageView flagView = new ImageView(this.activity);
	    // The ad flag is 20 by 10 dp and sits over the pager's bottom-right corner.
	    RelativeLayout.LayoutParams flagLp = new RelativeLayout.LayoutParams(DeviceUtils.dipToPx(this.activity, 20.0F), DeviceUtils.dipToPx(this.activity, 10.0F));
	    try {
	      is = this.activity.getAssets().open("dj_ad_flag.png");
	      flagView.setImageBitmap(BitmapFactory.decodeStream(is));
	      is.close();
	    } catch (Exception localIOException) {
	    }
	    flagLp.addRule(RelativeLayout.ALIGN_RIGHT, PAGER_ID);
	    flagLp.addRule(RelativeLayout.ALIGN_BOTTOM, PAGER_ID);
	    
	    indicator = new ViewPagerIndicator(activity);
	    RelativeLayout.LayoutParams idcLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    idcLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    idcLp.addRule(RelativeLayout.BELOW, PAGER_ID);
	    // The indicator sits 10 dp below the pager, centered horizontally.
	    idcLp.topMargin = DeviceUtils.dipToPx(this.activity, 10.0F);
	    
	    this.container.addView(flagView, flagLp);
	    container.addView(indicator, idcLp);

	    setContentView(this.container);

	    setOnDismissListener(new DialogDismissListener(this));

	    setOnShowListener(new DialogShowListener(this));
	}

	final void showAds(List<AdItem> ads, ScreenOrientationTpye orientation, InterstitialAdListener listener) {
		// A second call while showing only repeats onAdPresent and ignores the new ads and
		// listener.
		if (isShowing()) {
			listener.onAdPresent();
			return;
		}
		this.orientation = orientation;
		this.listener = listener;
		// The caller's list is kept by reference, so the doubling below changes it too.
		this.ads = ads;

		int size = ads.size();
		
		// The indicator gets the real ad count, taken before any doubling.
		indicator.setPageCount(size);
		
	    // With exactly two ads the list becomes A, B, A, B; the indicator keeps 2 pages, while the
	    // pager and modulo lookups use 4.
	    if (size == 2) this.ads.addAll(ads);
		for (int i = 0; i < this.ads.size(); i++) {
			AdItem ad = this.ads.get(i);
			
			ImageView imageView = new ImageView(this.activity);
      
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			String imgName;
			// Landscape picks landscapeImage and anything else portraitImage; a missing file gives
			// a plain white page.
			String imgPath = StorageUtils.getDownloadDir(this.activity, "video_download");
			if (this.orientation == ScreenOrientationTpye.LANDSCAPE) imgName = imgPath + ad.landscapeImage; 
			else imgName = imgPath + ad.portraitImage;
			
			if (StorageUtils.fileExists(imgName)) imageView.setImageBitmap(BitmapFactory.decodeFile(imgName));
			else {
				imageView.setImageDrawable(new ColorDrawable(Color.WHITE));
			}

			this.pageViews.add(imageView);
		}
		int width;
		int height;
		// Portrait uses the screen's short side as width and long side as height, landscape the
		// reverse, however the device currently reports them.
		if (orientation == ScreenOrientationTpye.PORTRAIT)
		{
			width = this.screenWidth < this.screenHeight ? this.screenWidth : this.screenHeight;
			height = this.screenWidth < this.screenHeight ? this.screenHeight : this.screenWidth;
		}
		else
		{
			width = this.screenWidth < this.screenHeight ? this.screenHeight : this.screenWidth;
			height = this.screenWidth < this.screenHeight ? this.screenWidth : this.screenHeight;
		}
		// The first ad's template sets the page shape for all ads.
		int template = ads.get(0).template;

		int adWidth, adHeight;
		if (orientation == ScreenOrientationTpye.PORTRAIT) {
			// Portrait example: width 1080 gives adWidth 900, then template 1 gives height 900 /
			// 0.6 = 1500, any other template 900 / 0.75 = 1200.
			adWidth = Math.round(width / 1.2F);
			if (template == 1) adHeight = Math.round(adWidth / 0.6F); 
			else {
				adHeight = Math.round(adWidth / 0.75F);
			}
		} else {
			// Landscape leaves room for the close button above; e.g. height 1080 with an 84 px
			// button gives 900 - 84 = 816, then width 816 / 0.75 = 1088, or 1360 for template 1.
			adHeight = Math.round(height / 1.2F - this.closeButtonSize);
			if (template == 1) adWidth = Math.round(adHeight / 0.6F); 
			else {
				adWidth = Math.round(adHeight / 0.75F);
			}
		}

		this.viewPager.getLayoutParams().width = adWidth;
		this.viewPager.getLayoutParams().height = adHeight;
		// The container has layout params because setContentView in the constructor gave it
		// match-parent params.
		this.container.getLayoutParams().width = width;
		this.container.getLayoutParams().height = height;
		this.container.requestLayout();
		// The listener plays the entrance animation once the new sizes are laid out, then removes
		// itself.
		this.container.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this));
		this.adapter.notifyDataSetChanged();
		// For a finishing activity nothing is shown, so neither the show event nor onAdPresent
		// follows.
		if (!this.activity.isFinishing())
			show();
	}

	// View id of the pager; the other views are positioned relative to it
	private static final int PAGER_ID = 309465609;
}
