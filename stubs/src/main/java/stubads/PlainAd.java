/*
 * Not a third-party SDK: the plain ad that the ad-SDK stand-ins in this module share. A request
 * fills on the main thread when the SDK was given usable ids and fails otherwise; a filled ad shows
 * once, as a dialog (the text is the ad, the button closes it) or, for a splash, as a view filling
 * the given container that closes itself after SPLASH_MILLIS. Each stand-in maps the five events
 * onto its own listener.
 */
package stubads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PlainAd {
    public static final long SPLASH_MILLIS = 3000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String name;
    private boolean filled;

    protected PlainAd(String name) {
        this.name = name;
    }

    public static void post(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    /** True when every id is non-empty. */
    public static boolean usable(String... ids) {
        for (String id : ids) {
            if (id == null || id.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    protected void request(final boolean fill) {
        post(new Runnable() {
            @Override
            public void run() {
                filled = fill;
                if (fill) {
                    onLoaded();
                } else {
                    onFailed(name + ": no ad for this slot");
                }
            }
        }, 0);
    }

    protected boolean filled() {
        return filled;
    }

    protected void display(Activity activity) {
        if (!filled) {
            return;
        }
        filled = false;
        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(adView(activity));
        Button close = new Button(activity);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(close);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClosed();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
        onShown();
    }

    protected void displayIn(final ViewGroup container) {
        if (!filled) {
            return;
        }
        filled = false;
        final View ad = adView(container.getContext());
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onShown();
        post(new Runnable() {
            @Override
            public void run() {
                container.removeView(ad);
                onClosed();
            }
        }, SPLASH_MILLIS);
    }

    private TextView adView(Context context) {
        TextView ad = new TextView(context);
        ad.setId(android.R.id.text1);
        ad.setText(name + " ad");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(21, 101, 192));
        ad.setGravity(Gravity.CENTER);
        ad.setMinHeight(300);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
        return ad;
    }

    protected abstract void onLoaded();

    protected abstract void onFailed(String reason);

    protected abstract void onShown();

    protected abstract void onClicked();

    protected abstract void onClosed();
}
