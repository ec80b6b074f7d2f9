/*
 * Builds its whole view in code. The view is a black FrameLayout holding a JavaScript-enabled
 * WebView that loads the end-card URL from the arguments, plus a 32 dp close button pinned
 * top-right that uses the asset cl_close.png. The close button and the page's bridge calls all end
 * as AdFragmentListener callbacks on the main thread, and with no listener set they do nothing.
 * The host must call setListener after creating the fragment, because the arguments carry only the
 * URL.
 */
package com.dorrarex.SDK;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the end card, the ad's HTML page, full screen with a close button. The page reaches the
 * SDK through the JS object "DorrarexIEC": download() for the call to action, share(json) with
 * url, title, desc and thumbImage, and close().
 */
public class ADFragment extends Fragment {
	private static final String ARG_URL = "url";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdFragmentListener listener;
	private WebView webView;

	public interface HostListener {
	}

	/**
	 * The second argument is dropped. Only the URL goes into the arguments, which are kept when
	 * the fragment is re-created, while the listener field is not.
	 */
	public static ADFragment newInstance(String endCardUrl, String unused) {
		ADFragment fragment = new ADFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, endCardUrl);
		fragment.setArguments(args);
		return fragment;
	}

	public void setListener(AdFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setBackgroundColor(Color.BLACK);
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// File access lets a page loaded from a local file path reach the files beside it.
		webView.getSettings().setAllowFileAccess(true);
		webView.addJavascriptInterface(new Bridge(), "DorrarexIEC");
		view.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ImageButton closeButton = new ImageButton(getActivity());
		// If the asset cannot be read, the IOException is printed and the button shows no image,
		// but it still closes the ad.
		try (InputStream in = getActivity().getAssets().open("cl_close.png")) {
			closeButton.setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			e.printStackTrace();
		}
		closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setPadding(0, 0, 0, 0);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		// 32 dp in pixels: at density 3.0 this is 96 px, and the margins from the top and right
		// edges are then 32 px each.
		int size = (int) (32 * getResources().getDisplayMetrics().density);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
		params.setMargins(0, size / 3, size / 3, 0);
		view.addView(closeButton, params);

		// Expects the fragment to have been made by newInstance, so that the arguments and the URL
		// are present.
		webView.loadUrl(getArguments().getString(ARG_URL));
		return view;
	}

	private void close() {
		if (listener != null) {
			listener.onClose();
		}
	}

	/**
	 * The page calls in on a WebView thread; each call is handed to the main thread.
	 */
	private class Bridge {
		@JavascriptInterface
		public void close() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ADFragment.this.close();
				}
			});
		}

		@JavascriptInterface
		public void download() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onDownload();
					}
				}
			});
		}

		@JavascriptInterface
		public void share(String json) {
			// The JSON is parsed on the bridge thread. A string that is not a JSON object is
			// logged and dropped, and no callback is made.
			final Map<String, String> media = new HashMap<>();
			try {
				JSONObject object = new JSONObject(json);
				for (Iterator<String> keys = object.keys(); keys.hasNext();) {
					String key = keys.next();
					// getString turns non-string values into their text, so a number 5 arrives as
					// "5".
					media.put(key, object.getString(key));
				}
			} catch (JSONException e) {
				Logger.error("Dorrarex", "share: not a JSON object: " + json);
				return;
			}
			// The map is complete before it is posted, and afterwards only the main-thread
			// runnable reads it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onShare(media);
					}
				}
			});
		}
	}
}
