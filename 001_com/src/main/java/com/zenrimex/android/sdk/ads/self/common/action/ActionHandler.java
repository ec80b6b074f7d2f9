package com.zenrimex.android.sdk.ads.self.common.action;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrimex.android.sdk.ads.self.entity.AdInfo;

/**
 * What a click on an ad opens: the ad's page inside the app, and the storage permission a download needs.
 */
public final class ActionHandler {

    private static final String PERMISSION_FRAGMENT_TAG = "zenrimex_permission";

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    private ActionHandler() {
    }

    /** Shows the ad's open URL in a full-screen page; a file the page offers goes to the system. */
    public static void openWebPage(final Activity activity, AdInfo adInfo, DialogInterface.OnDismissListener onClose) {
        WebView page = new WebView(activity);
        page.getSettings().setJavaScriptEnabled(true);
        page.setWebViewClient(new WebViewClient());
        page.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String disposition, String mimeType, long length) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        page.loadUrl(adInfo.getOpenUrl());
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(page);
        dialog.setOnDismissListener(onClose);
        dialog.show();
    }

    /** Without the storage permission a download opens in the in-app page instead. */
    public static void openInternal(Activity activity, AdInfo adInfo) {
        openWebPage(activity, adInfo, null);
    }

    /** Asks the user for the storage permission; the answer goes to the callback. */
    public static void requestPermission(Activity activity, PermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, PERMISSION_FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** Receives the permission answer for the SDK, which does not own the activity. */
    public static final class PermissionFragment extends Fragment {

        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) { // re-created by the system after the request was lost
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
