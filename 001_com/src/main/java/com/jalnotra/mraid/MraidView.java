package com.jalnotra.mraid;

import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jalnotra.KyAdBaseView.MraidCallback;
import com.jalnotra.mraid.listener.MraidNativeListener;
import com.jalnotra.mraid.listener.MraidViewListener;
import com.jalnotra.obj.AdsBean;

/**
 * Shows an HTML (MRAID) creative in a WebView and reports its page loads and link opens.
 */
public class MraidView extends RelativeLayout {

	/** Page for an image ad: image_path, bitmap_width and bitmap_height are replaced. */
	public static String IMAGE_HTML = "<html><body style='margin:0;padding:0'>"
			+ "<img src='image_path' width='bitmap_width' height='bitmap_height'></body></html>";

	private final WebView webView;
	private final MraidViewListener viewListener;
	private MraidCallback mraidCallback;
	private AdsBean ad;

	public MraidView(Context context, MraidViewListener viewListener, MraidNativeListener nativeListener,
			boolean expanded) {
		super(context);
		this.viewListener = viewListener;
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageClient());
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WebView getWebView() {
		return webView;
	}

	/** Keeps where the user touches the creative in the ad, for its click report. */
	public void bindAd(Context context, final AdsBean ad) {
		this.ad = ad;
		webView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ad.setDownX((int) event.getX());
					ad.setDownY((int) event.getY());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ad.setUpX((int) event.getX());
					ad.setUpY((int) event.getY());
				}
				return false;
			}
		});
	}

	public void setMraidCallback(MraidCallback mraidCallback) {
		this.mraidCallback = mraidCallback;
	}

	private final class PageClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			viewListener.onShouldOverride(url);
			// A click is only a navigation that opens something: mraid open or download, or a link of an ad with a link type.
			String command = url.startsWith("mraid://") ? Uri.parse(url).getHost() : null;
			boolean opens = command != null ? "open".equals(command) || "download".equals(command)
					: ad != null && ad.getLinkType() > 0;
			if (mraidCallback != null && opens) {
				mraidCallback.onClick();
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return viewListener.onShouldIntercept(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			viewListener.mraidViewLoaded(MraidView.this);
		}
	}
}
