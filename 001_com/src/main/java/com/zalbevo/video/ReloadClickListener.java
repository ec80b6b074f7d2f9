/*
 * Retries the end page. The error layout is hidden and the web view shown again before the stored
 * landing URL is reloaded.
 */
package com.zalbevo.video;

import android.view.View;

/**
 * Tries the end page again from the network-error screen.
 */
final class ReloadClickListener implements View.OnClickListener {
    final DianViewActivity activity;

    ReloadClickListener(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.errorLayout.setVisibility(View.GONE);
        this.activity.webView.setVisibility(View.VISIBLE);
        this.activity.webView.loadUrl(this.activity.landingUrl);
    }
}
