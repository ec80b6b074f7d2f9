/*
 * Scroller that makes every scroll last scrollDuration milliseconds, set to 400 in the
 * constructor. Both startScroll overloads are routed to the five-argument base method.
 */
package com.zalbevo.video;

import android.content.Context;
import android.widget.Scroller;

public final class FixedDurationScroller extends Scroller {

    private int scrollDuration;

    public FixedDurationScroller(Context context) {
        super(context);
        this.scrollDuration = 400;
    }

    @Override // android.widget.Scroller
    public final void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override, the four-argument form would use the base Scroller's default
        // duration.
        super.startScroll(startX, startY, dx, dy, this.scrollDuration);
    }

    // The requested duration is ignored in favour of the fixed one.
    @Override // android.widget.Scroller
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.scrollDuration);
    }
}
