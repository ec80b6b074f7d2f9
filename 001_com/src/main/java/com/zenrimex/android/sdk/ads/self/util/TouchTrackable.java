package com.zenrimex.android.sdk.ads.self.util;

/**
 * A view that remembers where it was last touched.
 */
public interface TouchTrackable {

    /** {x, y} of the last touch down, in the view's pixels. */
    float[] getLastTouch();
}
