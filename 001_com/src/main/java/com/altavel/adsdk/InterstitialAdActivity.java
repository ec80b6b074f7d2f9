/*
 * Shows a full-screen ad in one of two modes, chosen by whether the launching intent carries a
 * "vurl" extra. In video mode a video plays over a hidden web view; when it completes, the page is
 * revealed, tracking URLs are fired and a close button is added through mHandler. APK links, web
 * downloads and (optionally) touches on the page insert a download Record and start
 * DownloadService. In the other mode an AdActivityContentWrapper is unwrapped from a Sharable
 * parcelable and its view is centred over a translucent backdrop with its own close button.
 * Playback events are forwarded to the VideoAd listener and turned into HTTP tracking requests.
 */
package com.altavel.adsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Sharable;
import com.altavel.adsdk.utils.Utils;
import com.altavel.adsdk.video.Player;
import com.altavel.adsdk.video.VideoPlayerListener;
import com.altavel.adsdk.video.VideoPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class InterstitialAdActivity extends Activity implements
		VideoPlayerListener, DownloadListener, View.OnTouchListener {
	/**
	 * Filled from the same-named intent extras in video mode and copied into every download Record
	 * built by insertDownloadRecord.
	 */
	public String pkg;
	public String appname;
	public int sin;
	public String md5;
	/**
	 * Static, so it is shared by every instance; 0 means no download has been started for the
	 * current launch, otherwise it holds the record id passed to DownloadService.
	 */
	public static long databaseId = 0;
	FrameLayout contentView;
	/**
	 * Used both as the Intent extra key and as the Sharable tag, so the writer in startActivity
	 * and the reader in onCreate must agree on it.
	 */
	public static final String CONTENT_WRAPPER_EXTRA = "AdActivityContentWrapper";
	private AdActivityContentWrapper adActivityContentWrapper = null;
	/**
	 * vurl is the video source; vhtml, when non-empty, is loaded as inline HTML in preference to
	 * the vlpg URL. vlpg is also the download URL used by onTouch.
	 */
	private String vurl, vhtml, vlpg;
	/**
	 * Tracking URL lists: lpgclick is sent when a download starts, lpgclose on destroy after
	 * completion, vs on first play, vc on completion, vi on destroy before completion, and imp
	 * when the page is revealed.
	 */
	public ArrayList<String> lpgclick = new ArrayList<String>();
	public ArrayList<String> lpgclose = new ArrayList<String>();
	public ArrayList<String> vs = new ArrayList<String>();
	public ArrayList<String> vc = new ArrayList<String>();
	public ArrayList<String> vi = new ArrayList<String>();
	public ArrayList<String> imp = new ArrayList<String>();
	public ArrayList<String> cname = new ArrayList<String>();
	/**
	 * These lists are not sent from here; insertDownloadRecord joins each one with
	 * Utils.list2String into the Record.
	 */
	public ArrayList<String> downsucc = new ArrayList<String>();
	public ArrayList<String> installsucc = new ArrayList<String>();
	public ArrayList<String> appactive = new ArrayList<String>();
	private VideoPlayerView videoPlayerView;
	private WebView adWebView;
	private FrameLayout webViewLayout;
	private Context context;
	private int keep;
	/**
	 * Gates the close button's behaviour, whether onResume/onPause touch the player, and which
	 * tracking list onDestroy sends.
	 */
	private boolean isComplete = false;
	/**
	 * Last progress value reported by the player; it is substituted into the {_PLAYMSEC_} macro by
	 * sendProgressTrack.
	 */
	private int currentPosition = 0;
	/**
	 * Maps an exact progress value to tracking URLs. A list is sent only when a progress callback
	 * reports exactly that key.
	 */
	public HashMap<Integer, ArrayList<String>> pt = new HashMap<Integer, ArrayList<String>>();
	public int rpt;
	public String appicon;
	/**
	 * Makes onVideoPlay report the start only once, even though the player may fire play again
	 * after a resume.
	 */
	boolean isStart = false;

	public static void startActivity(Context context,
			AdActivityContentWrapper adActivityContentWrapper) {
		startActivity(context, adActivityContentWrapper, null);
	}

	/**
	 * Same body as the three-argument startActivity. Caller extras are added first, so a caller
	 * extra under CONTENT_WRAPPER_EXTRA is replaced by the wrapper. NEW_TASK allows launching from
	 * a non-activity context.
	 */
	public static void startPushActivity(Context context,
			AdActivityContentWrapper adActivityContentWrapper, Bundle extras) {
		// Without a "vurl" extra, onCreate takes the wrapper branch and reads the Sharable written
		// below.
		Intent intent = new Intent(context, InterstitialAdActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		Parcelable adContentWrapper = new Sharable<AdActivityContentWrapper>(
				adActivityContentWrapper, CONTENT_WRAPPER_EXTRA);
		intent.putExtra(CONTENT_WRAPPER_EXTRA, adContentWrapper);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startActivity(Context context,
			AdActivityContentWrapper adActivityContentWrapper, Bundle extras) {
		Intent intent = new Intent(context, InterstitialAdActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		Parcelable adContentWrapper = new Sharable<AdActivityContentWrapper>(
				adActivityContentWrapper, CONTENT_WRAPPER_EXTRA);
		intent.putExtra(CONTENT_WRAPPER_EXTRA, adContentWrapper);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = InterstitialAdActivity.this;
		// The "vurl" extra selects video mode; its absence selects the wrapped-content mode in the
		// else branch.
		if (getIntent().hasExtra("vurl")) {
			try {
				// Window flags and requestFeature are applied before setContentView, because
				// requestFeature throws once content has been set.
				getWindow()
						.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				if (getIntent().hasExtra("vurl")) {
					vurl = getIntent().getStringExtra("vurl");
				}
				if (TextUtils.isEmpty(vurl)) {
					finish();
				}
				// Clears any id left in the static field by an earlier instance, so this launch
				// can start its own download.
				databaseId = 0;
				if (getIntent().hasExtra("vhtml")) {
					vhtml = getIntent().getStringExtra("vhtml");
				}
				if (getIntent().hasExtra("lpg")) {
					vlpg = getIntent().getStringExtra("lpg");
				}

				if (getIntent().hasExtra("lpgclick")) {
					lpgclick.addAll(getIntent().getStringArrayListExtra(
							"lpgclick"));
				}
				if (getIntent().hasExtra("lpgclose")) {
					lpgclose.addAll(getIntent().getStringArrayListExtra(
							"lpgclose"));
				}
				if (getIntent().hasExtra("vs")) {
					vs.addAll(getIntent().getStringArrayListExtra("vs"));
				}
				if (getIntent().hasExtra("vc")) {
					vc.addAll(getIntent().getStringArrayListExtra("vc"));
				}
				if (getIntent().hasExtra("vi")) {
					vi.addAll(getIntent().getStringArrayListExtra("vi"));
				}
				if (getIntent().hasExtra("imp")) {
					imp.addAll(getIntent().getStringArrayListExtra("imp"));
				}
				// When the extra is absent, keep stays at its default of 0.
				if (getIntent().hasExtra("keep")) {
					keep = getIntent().getIntExtra("keep", 0);
				}
				// Later children of this FrameLayout draw on top, so the video player added after
				// webViewLayout covers the page until it is hidden.
				contentView = new FrameLayout(this);
				contentView.setBackgroundColor(Color.BLACK);
				isComplete = false;

				webViewLayout = new FrameLayout(this);
				adWebView = new WebView(this);
				adWebView.setAnimationCacheEnabled(true);
				adWebView.setDrawingCacheEnabled(true);
				adWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				adWebView.setHorizontalScrollBarEnabled(false);
				adWebView.setVerticalScrollBarEnabled(true);
				adWebView.setVerticalScrollbarOverlay(true);

				CookieManager.getInstance().setAcceptCookie(true);
				WebSettings webSettings = adWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDefaultTextEncodingName("utf-8");
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setGeolocationEnabled(true);
				webSettings.setAllowFileAccess(true);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setSaveFormData(true);
				webSettings.setAppCacheEnabled(true);
				// Cached resources are used whenever present, even if stale; the network is used
				// only when nothing is cached.
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				webSettings.setLightTouchEnabled(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				webSettings.setDomStorageEnabled(true);
				webSettings.setDatabaseEnabled(true);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					webSettings.setDatabasePath("/data/data/" + getPackageName()
							+ "/databases/");
				}
				// 80 MB, i.e. 80 × 1024 × 1024 = 83,886,080 bytes.
				webSettings.setAppCacheMaxSize(1024 * 1024 * 80);
				File appCacheDir = getCacheDir();
				if (appCacheDir != null) {
					String appCacheDirPath = appCacheDir.getAbsolutePath();
					webSettings.setAppCachePath(appCacheDirPath);
				}
				webSettings
						.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					adWebView.setScrollBarSize(2);
					adWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				// Navigation goes to LPGClient, JS dialogs and geolocation to LPGWebChromeClient,
				// and file downloads to this activity's onDownloadStart.
				adWebView.setWebViewClient(new LPGClient());
				adWebView
						.setWebChromeClient(new LPGWebChromeClient());
				adWebView.setDownloadListener(this);

				// Inline HTML wins when present; it is loaded with an empty base URL and history
				// URL.
				if (TextUtils.isEmpty(vhtml)) {
					adWebView.loadUrl(vlpg);
				} else {
					adWebView.loadDataWithBaseURL("", vhtml, "text/html",
							"UTF-8", "");
				}
				ViewGroup.LayoutParams wvLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				webViewLayout.addView(adWebView, wvLayoutParams);
				// Stays hidden until onVideoComplete makes it visible.
				webViewLayout.setVisibility(View.GONE);
				contentView.addView(webViewLayout, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

				videoPlayerView = new VideoPlayerView(this);
				contentView.addView(videoPlayerView,
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT));

				// Prefer the cached video file when it has already been downloaded
				File file = new File(DownloadService.DL_PATH
						+ MD5.getMD5(vurl) + ".mp4");
				if (file.exists()) {
					videoPlayerView.playAd(file.getPath());
				} else {
					videoPlayerView.playAd(vurl);
				}
				// Registers this activity for play, progress, completion and error callbacks,
				// which drive all tracking below.
				videoPlayerView.addCallback(this);

				try {
					// The button is only created here; mHandler adds it to the layout after the
					// video completes. Before completion a click pauses playback and asks whether
					// to forgo the reward; afterwards it simply finishes.
					closeButton = new ImageButton(this);
					closeButton.setBackgroundDrawable(PicUtils
							.getDrawableFromSrc("uniplayad_close.png"));
					closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (!isComplete) {
								if (videoPlayerView != null) {
									videoPlayerView.pause();
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context,
										AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
								builder.setTitle("提示！");
								builder.setMessage("现在关闭无法得到奖励！是否关闭？");
								builder.setPositiveButton("继续观看",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (videoPlayerView != null) {
													videoPlayerView.resume();
												}
											}
										});
								builder.setNegativeButton("确认退出",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										});
								// The dialog cannot be dismissed without a choice, so the paused
								// video is always either resumed or the activity finished.
								builder.setCancelable(false);
								builder.show();
							} else {
								finish();
							}
						}
					});
				} catch (Exception oe) {
				}

				setContentView(contentView);
				// These extras are read after the view is set; they are only used by
				// insertDownloadRecord, which runs on later user actions.
				if (getIntent().hasExtra("downsucc")) {
					downsucc.addAll(getIntent().getStringArrayListExtra(
							"downsucc"));
				}
				if (getIntent().hasExtra("installsucc")) {
					installsucc.addAll(getIntent().getStringArrayListExtra(
							"installsucc"));
				}
				if (getIntent().hasExtra("appactive")) {
					appactive.addAll(getIntent().getStringArrayListExtra(
							"appactive"));
				}
				if (getIntent().hasExtra("cname")) {
					cname.addAll(getIntent().getStringArrayListExtra("cname"));
				}
				if (getIntent().hasExtra("sin")) {
					sin = getIntent().getIntExtra("sin", 0);
				}
				if (getIntent().hasExtra("md5")) {
					md5 = getIntent().getStringExtra("md5");
				}
				if (getIntent().hasExtra("pkg")) {
					pkg = getIntent().getStringExtra("pkg");
				}
				if (getIntent().hasExtra("rpt")) {
					rpt = getIntent().getIntExtra("rpt", 0);
				}
				if (getIntent().hasExtra("appname")) {
					appname = getIntent().getStringExtra("appname");
				}
				if (getIntent().hasExtra("appicon")) {
					appicon = getIntent().getStringExtra("appicon");
				}
				if (getIntent().hasExtra("pt")) {
					// Replaces the empty default map with the deserialized one; it is cast
					// unchecked to Integer keys.
					pt = (HashMap<Integer, ArrayList<String>>) getIntent()
							.getSerializableExtra("pt");
				}
				// With istouch == 1, any touch on the page starts the vlpg download through
				// onTouch.
				if (getIntent().hasExtra("istouch")) {
					if (getIntent().getIntExtra("istouch", 0) == 1) {
						adWebView.setOnTouchListener(this);
					}
				}

				// The logo is shown only when the extra is present and equals 0; an absent extra
				// means no logo. It is 200×80 px at top-left, and its margin is always 0 because
				// the density is multiplied by 0.
				if (getIntent().hasExtra("hidelogo")) {
					if (getIntent().getIntExtra("hidelogo", 0) == 0) {
						try {
							DisplayMetrics metrics = getResources()
									.getDisplayMetrics();
							ImageView logoImage = new ImageView(context);
							logoImage.setImageDrawable(PicUtils
									.getDrawableFromSrc("uniplayad_logo.png"));
							float screenDensity = metrics.density;
							int margin = (int) (0 * screenDensity);
							FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
									200, 80, Gravity.TOP | Gravity.LEFT);
							adLayoutParams.setMargins(0, 0, margin, margin);
							contentView.addView(logoImage, adLayoutParams);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Throwable e) {
				finish();
			}
		} else {

			try {
				Bundle bundle = getIntent().getExtras();
				getWindow()
						.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				FrameLayout frameLayout = new FrameLayout(this);
				// Alpha 120 of 255 gives a roughly 47% black backdrop behind the centred ad.
				frameLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
				FrameLayout adLayout = new FrameLayout(this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER);
				adLayout.setLayoutParams(params);
				// If the extras bundle or the parcelable is missing, the resulting exception is
				// caught below and the activity finishes.
				adActivityContentWrapper = (AdActivityContentWrapper) ((Sharable<?>) bundle
						.getParcelable(CONTENT_WRAPPER_EXTRA)).obj();
				View contentView = adActivityContentWrapper
						.getContentView(InterstitialAdActivity.this);
				ViewGroup.LayoutParams contentParams = adActivityContentWrapper
						.getContentLayoutParams();
				adLayout.addView(contentView, contentParams);

				// The wrapped view is assumed to be a WebView; any other view type throws
				// ClassCastException and ends the activity. The javascript: URL calls the page's
				// getShowUrl function.
				WebView adview = (WebView) contentView;
				adview.loadUrl("javascript:getShowUrl()");

				DisplayMetrics metrics = getResources().getDisplayMetrics();
				ImageButton closeButton = new ImageButton(
						InterstitialAdActivity.this);
				closeButton.setBackgroundDrawable(PicUtils
						.getDrawableFromSrc("uniplayad_close.png"));
				float screenDensity = metrics.density;
				// margin is 0 at any density; buttonSize is 23 dp, e.g. 46 px at density 2.0.
				int margin = (int) (0 * screenDensity);
				int buttonSize = (int) (23 * screenDensity);
				FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
						buttonSize, buttonSize, Gravity.TOP | Gravity.RIGHT);
				adLayoutParams.setMargins(margin, margin, margin, margin);
				adLayout.addView(closeButton, adLayoutParams);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Lets the wrapper stop its content before the activity goes away.
						if (adActivityContentWrapper != null) {
							adActivityContentWrapper.stopContent();
						}
						finish();
					}

				});
				frameLayout.addView(adLayout);
				setContentView(frameLayout);
			} catch (Throwable e) {
				finish();
			}
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses return before super.onKeyDown, so the default back handling never runs and
		// the ad is left through the close button or the other finish paths.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class LPGWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// The alert is only shown while the activity is alive. The result is confirmed at
			// once, so page script does not wait for the dialog button; returning true suppresses
			// the default dialog in both cases.
			if (!isDestroyed() && !isFinishing()) {
				new AlertDialog.Builder(InterstitialAdActivity.this,
						AlertDialog.THEME_DEVICE_DEFAULT_DARK)
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).create().show();
				result.confirm();
			}
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			// Confirm and prompt dialogs are accepted automatically before the default handling
			// runs.
			result.confirm();
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			result.confirm();
			return super.onJsPrompt(view, url, message, message, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			InterstitialAdActivity.this.setTitle(title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			InterstitialAdActivity.this.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// Geolocation requests are denied, and retain=false means the origin is asked again
			// next time.
			callback.invoke(origin, false, false);
		}

	}

	private class LPGClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;
			try {
				SDKLog.e("shouldOverrideUrlLoading", url);
				Uri destinationURI = Uri.parse(url);
				// A URL without a scheme makes getScheme return null; the resulting exception
				// falls to the catch, which uses the default handling. Lowercasing lets "HTTP"
				// match.
				String scheme = destinationURI.getScheme().toLowerCase();
				if (scheme.equals("http") || scheme.equals("https")) {
					// Non-APK web links stay in this WebView. A script that stretches images to
					// full width is run on the current page before the new URL loads.
					if (!destinationURI.getPath().toLowerCase()
							.endsWith(".apk")) {
						String js = "javascript:var imgs = document.getElementsByTagName('img');";
						js += "for(var i = 0; i<imgs.length; i++){";
						js += "imgs[i].style.width = '100%';";
						js += "imgs[i].style.height = 'auto';" + "}";
						view.loadUrl(js);
						view.loadUrl(url);
						handled = true;
					} else {
						// A record is inserted for every APK link, but a download starts only if
						// none has started yet. The activity finishes either way, and handled
						// stays false.
						long id = insertDownloadRecord(context, url);
						if (databaseId == 0) {
							Utils.showToast(context, Constants.MSG_DOWNLOADING);
							databaseId = id;
							sendProgressTrack(lpgclick);
							DownloadService.actionDownloadStart(context, "b",
									id);
						}
						finish();
					}
				} else if (scheme.equals("tel")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
					handled = true;
				} else if (scheme.equals("sms")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
					handled = true;
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
					handled = true;
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				handled = super.shouldOverrideUrlLoading(view, url);
			}
			return handled;
		}
	}

	/**
	 * Builds a Record from the download URL and the extras read in onCreate, and returns the id
	 * from DatabaseUtils.insertRecord. The package name is set only when it is non-empty, and each
	 * list is flattened with Utils.list2String.
	 */
	public long insertDownloadRecord(Context context, String downloadUrl) {
		Record record = new Record();
		record.setUrl(downloadUrl);
		if (!TextUtils.isEmpty(pkg)) {
			record.setPkgName(pkg);
		}
		record.setCname(Utils.list2String(cname));
		record.setDownsucc(Utils.list2String(downsucc));
		record.setInstallsucc(Utils.list2String(installsucc));
		record.setAppactive(Utils.list2String(appactive));
		record.setApkmd5(md5);
		record.setSin(sin);
		record.setRpt(rpt);
		record.setAppname(appname);
		record.setAppicon(appicon);
		return DatabaseUtils.insertRecord(context, record);

	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		SDKLog.e("onDownloadStart", url);
		long id = insertDownloadRecord(context, url);
		if (databaseId == 0) {
			Utils.showToast(context, Constants.MSG_DOWNLOADING);
			databaseId = id;
			sendProgressTrack(lpgclick);
			DownloadService.actionDownloadStart(context, "b", id);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onVideoComplete(Player player) {
		try {
			isComplete = true;
			sendProgressTrack(vc);
			videoPlayerView.setVisibility(View.GONE);
			adWebView.requestFocus();
			adWebView.requestLayout();
			webViewLayout.setVisibility(View.VISIBLE);
			sendTrack(imp);
		} catch (Exception e) {
		} finally {
			// Posted in finally, so the close button is added even if any step above throws.
			mHandler.sendEmptyMessageDelayed(0, 0);
		}
	}

	@Override
	public void onVideoClick(Player player) {
	}

	@Override
	public void onVideoError(Player player) {
		// Reports failure to the VideoAd listener ("播放失败"), then closes; onDestroy then sends vi
		// because isComplete is still false.
		if (VideoAd.getInstance().getVideoAdListener() != null) {
			VideoAd.getInstance().getVideoAdListener()
					.onVideoAdFailed("播放失败");
		}
		finish();
	}

	@Override
	public void onVideoPause(Player player) {
	}

	@Override
	protected void onResume() {
		// The player is only driven while the video is unfinished; after completion the page is
		// shown and the player is left alone.
		if (videoPlayerView != null && isComplete == false)
			videoPlayerView.resume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (videoPlayerView != null && isComplete == false)
			videoPlayerView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			// videoPlayerView is only set in video mode, so the wrapper mode skips all of this.
			// Setting it to null afterwards keeps the close callbacks from firing twice.
			if (videoPlayerView != null) {
				// A finished video sends lpgclose and reports completion; an unfinished one sends
				// vi instead. onVideoAdClose is reported in both cases.
				if (isComplete == true) {
					sendProgressTrack(lpgclose);
					if (VideoAd.getInstance().getVideoAdListener() != null) {
						VideoAd.getInstance().getVideoAdListener()
								.onVideoAdComplete();
					}
				} else {
					sendProgressTrack(vi);
				}
				videoPlayerView.stopAd();
				videoPlayerView = null;
				if (VideoAd.getInstance().getVideoAdListener() != null) {
					VideoAd.getInstance().getVideoAdListener()
							.onVideoAdClose();
				}
			}
			System.gc();
		} catch (Throwable e) {
		}
		super.onDestroy();
	}

	@Override
	public void onVideoPlay(Player player) {
		// Only the first play event reports the start and sends vs; later plays after a pause are
		// ignored.
		if (isStart == false) {
			if (VideoAd.getInstance().getVideoAdListener() != null) {
				VideoAd.getInstance().getVideoAdListener().onVideoAdStart();
			}
			sendProgressTrack(vs);
			isStart = true;
		}
	}

	/**
	 * Queues each URL at the head of HttpUtil's queue after replacing {_PLAYMSEC_} with
	 * currentPosition, e.g. "t={_PLAYMSEC_}" with currentPosition 15000 becomes "t=15000". An
	 * exception stops the remaining URLs in the list.
	 */
	public void sendProgressTrack(ArrayList<String> vtrack) {
		try {
			for (String track : vtrack) {
				track = track.replace("{_PLAYMSEC_}",
						"" + currentPosition);
				SDKLog.e("sendProgressTrack ", track);
				HttpUtil.AddTaskToQueueHead(track, Constants.MSG_TRACK,
						new ClickParser(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like sendProgressTrack, but without the macro substitution; it is used for imp and for pt
	 * entries.
	 */
	public void sendTrack(ArrayList<String> vtrack) {
		try {
			for (String track : vtrack) {
				HttpUtil.AddTaskToQueueHead(track, Constants.MSG_TRACK,
						new ClickParser(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onVideoProgress(Player player, int progress, int duration) {
		// Stored first so that any tracking URL sent afterwards carries this position.
		currentPosition = progress;
		if (VideoAd.getInstance().getVideoAdListener() != null) {
			VideoAd.getInstance().getVideoAdListener()
					.onVideoAdProgress(progress, duration);
		}
		try {
			// The match is exact: with pt holding key 5000, only a callback reporting exactly 5000
			// sends that list.
			if (pt.containsKey(progress)) {
				ArrayList<String> vtrack = pt.get(progress);
				sendTrack(vtrack);
			}
			if (keep == 0) {
				int pre = duration / 3;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onVideoResume(Player player) {
	}

	@Override
	public void onVideoVolumeChanged(Player player, int volume) {
	}

	/**
	 * Created in the video branch of onCreate and attached to contentView only by mHandler message
	 * 0.
	 */
	ImageButton closeButton;
	/**
	 * Created as a field initializer, so it is bound to the thread that builds the activity;
	 * message 0 adds the close button at top-right, 23 dp square, with 12 px top and right
	 * margins.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Show the close button once the video has finished
				try {
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					float screenDensity = metrics.density;
					int margin = (int) (0 * screenDensity);
					int buttonSize = (int) (23 * screenDensity);
					FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
							buttonSize, buttonSize, Gravity.TOP | Gravity.RIGHT);
					adLayoutParams.setMargins(margin, 12, 12, margin);
					contentView.addView(closeButton, adLayoutParams);
					contentView.requestLayout();
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (v == adWebView) {
				if (!TextUtils.isEmpty(vlpg)) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						long id = insertDownloadRecord(context, vlpg);
						if (databaseId == 0) {
							databaseId = id;
							sendProgressTrack(lpgclick);
							Utils.showToast(context, Constants.MSG_DOWNLOADING);
							DownloadService.actionDownloadStart(context, "b", id);
							finish();
						}
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
