/*
 * Abstract base for content placed inside an activity: a subclass supplies the view and done(). By
 * default the view is centered at wrap-content size, shouldClose returns true, and start/stop do
 * nothing.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class AdActivityContentWrapper {

    public abstract View getContentView(Activity activity);

    public ViewGroup.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }


    public boolean shouldClose() {
        return true;
    }

    public void startContent() {
    }

    public void stopContent() {
    }

    public abstract void done();
}
