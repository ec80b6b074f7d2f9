/*
 * Plays one video ad full screen, with its controls, an error screen, a web end page and a
 * slide-in trial bar. onCreate builds the views in code, registers a receiver, reads the ad and
 * placement ids from the intent and resolves them against the cached "videolist" preference, then
 * starts a worker thread. startPlayback opens a MediaPlayer from a cached file or from the ad's
 * URL and hands its events to listener objects that hold this activity. The flags paused, stopped,
 * resumed, exitDialogShowing and endPageShown, together with playPosition, are shared by the
 * lifecycle callbacks to pause playback and seek back to the saved position. The static helpers
 * let those listener objects change fields, show dialogs and run animations.
 */
package com.zalbevo.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DianViewActivity extends Activity {

    TextView adLabel;

    /**
     * The ad being shown; onCreate first sets an empty AdData and replaces it only with the offer
     * whose ad id matches the intent's ad_id.
     */
    AdData adData;

    /**
     * Seconds read from the matching placement config; stays 0 when no placement matches or the
     * video list is empty.
     */
    int allowSkipSeconds;

    /**
     * Set by onCreate to the same placement value as allowSkipSeconds.
     */
    int skipSeconds;

    String appId;

    /**
     * Playback position in milliseconds, saved whenever playback is paused and passed to seekTo
     * when playback resumes.
     */
    int playPosition;

    String placementId;

    private String adId;

    String appName;

    /**
     * Read from the intent extra "screenOrientationTpye" (key spelled as it stands), defaulting to
     * portrait.
     */
    int screenOrientation;

    AlertDialog exitDialog;

    AlertDialog errorDialog;

    /**
     * Pixel width of the default display, measured once in onCreate.
     */
    int screenWidth;

    /**
     * Created in onCreate but attached to videoLayout only by arrangeControlsWithGold;
     * showGoldAnimation makes it visible and scales it.
     */
    ImageView goldView;

    /**
     * Rounded bar at the bottom right holding the app icon, app name and a button; a tap on it
     * goes to DownloadClickListener.
     */
    RelativeLayout trialLayout;

    TextView trialAppName;

    /**
     * Filled by showGoldAnimation from an icon file in the APK download directory.
     */
    CircleImageView trialIcon;

    int screenHeight;

    /**
     * Holds the countdown image with countdownText centred over it.
     */
    RelativeLayout countdownLayout;

    TextView countdownText;

    TextView tipText;

    SurfaceView surfaceView;

    /**
     * Taken from surfaceView in onCreate; startPlayback passes it to the new player with
     * setDisplay.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * Null until startPlayback creates it; onDestroy stops, releases and nulls it, and
     * clearMediaPlayer nulls it from the helper classes.
     */
    MediaPlayer mediaPlayer;

    AudioManager audioManager;

    /**
     * STREAM_MUSIC volume read at onCreate, in the stream's own steps, not a fraction.
     */
    float volume;

    private float maxVolume;

    /**
     * volume divided by maxVolume as floats; for example 6 of 15 steps gives 0.4.
     */
    float volumeRatio;

    RelativeLayout videoLayout;

    private RelativeLayout rootLayout;

    LinearLayout errorLayout;

    ProgressBar progressBar;

    ImageView audioButton;

    ImageView closeButton;

    private ImageView reloadButton;

    private ImageView downloadButton;

    /**
     * Starts GONE; the back key walks its history while it is visible.
     */
    VideoWebView webView;

    /**
     * Starts GONE and not clickable.
     */
    TextView skipButton;

    boolean muted = false;

    /**
     * Cancelled and nulled in onDestroy; clearTimer nulls it from the helper classes.
     */
    Timer timer = new Timer();

    /**
     * Once true, startPlayback creates no new player and the back key is handled by the plain
     * branch of onKeyDown.
     */
    boolean completed = false;

    /**
     * 1 when the video plays from the cached file, 0 when it streams from the ad's URL.
     */
    int fromCache = 0;

    /**
     * Set when onPause or a loss of window focus paused a playing video; onResume,
     * onWindowFocusChanged and startPlayback seek back only while it is true.
     */
    boolean paused = false;

    /**
     * Set by onStop while the video layout is visible; while true, onResume and focus regain do
     * not seek, and onResume then clears it.
     */
    boolean stopped = false;

    /**
     * True from showExitDialog until the dialog is closed; blocks every seek-back path.
     */
    boolean exitDialogShowing = false;

    boolean errorDialogShowing = false;

    boolean firstPlay = true;

    boolean firstBuffer = true;

    boolean firstPrepare = true;

    boolean reported = false;

    /** Set once the end page has started loading. */
    boolean endPageLoaded = false;

    /** False while the player is buffering. */
    boolean countdownRunning = true;

    /**
     * Copied from adData at the end of onCreate, after the offer lookup.
     */
    String creativeId = "";

    String landingUrl = "";

    /**
     * True between onResume and onPause; onWindowFocusChanged acts only while it is true.
     */
    boolean resumed = false;

    /**
     * From the intent; the value "rewardVideo" hides the close button.
     */
    String placeType = "";

    /**
     * True after onStop, cleared by onResume.
     */
    boolean inBackground = false;

    /**
     * While true, none of the resume paths seek the player.
     */
    boolean endPageShown = false;

    /**
     * Makes the trial bar slide in at most once per activity.
     */
    boolean trialShown = false;

    /**
     * Set by showGoldAnimation; onResume slides the trial bar in when this is set and the bar has
     * not yet been shown.
     */
    boolean trialPending = false;

    Handler messageHandler = new MessageHandler(this);

    /**
     * Built with this activity at construction but started only as the last step of onCreate, once
     * adData, ids and views are set.
     */
    Thread workerThread = new Thread(new WorkerRunnable(this));

    /**
     * A single TimerTask instance; a TimerTask can be scheduled at most once.
     */
    TimerTask countdownTask = new ProgressTimerTask(this);

    Handler updateHandler = new ProgressHandler(this);

    /**
     * Registered in onCreate for screen on/off, volume changes and this package's download
     * progress action; unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new ActivityBroadcastReceiver(this);

    /**
     * Clears paused and returns the value just stored, so the helper classes can set and use it in
     * one expression; the reset and mark helpers below follow the same pattern.
     */
    static boolean resetPaused(DianViewActivity activity) {
        activity.paused = false;
        return false;
    }

    static boolean resetFirstPlay(DianViewActivity activity) {
        activity.firstPlay = false;
        return false;
    }

    /**
     * Marks the error dialog as showing before building it, so other code sees the flag while it
     * is up; the dialog cannot be cancelled, so its one button, handled by ExitDialogListener, is
     * the only way out.
     */
    static void showErrorDialog(DianViewActivity activity) {
        activity.errorDialogShowing = true;
        activity.errorDialog = new AlertDialog.Builder(activity).setCancelable(false).setTitle("\u64ad\u653e\u9519\u8bef")
                .setPositiveButton("\u5173\u95ed", new ExitDialogListener(activity)).show();
    }

    /**
     * Sets trialPending so the next onResume can slide the trial bar in, fills the bar's name and
     * icon, then pops the gold icon up.
     */
    static void showGoldAnimation(DianViewActivity activity) {
        activity.trialPending = true;
        // Concatenating with an empty string turns a null app name into the text "null" instead of
        // throwing.
        activity.trialAppName.setText("" + activity.appName);
        try {
            // The icon file name is the text after the last slash; for ".../img/a.png" that is
            // "a.png", and with no slash lastIndexOf gives -1, so +1 keeps the whole string.
            String iconName = activity.adData.getIconUrl()
                    .substring(activity.adData.getIconUrl().lastIndexOf("/") + 1);
            String dir = StorageUtils.getDownloadDir(activity, "video_apk_download");
            // The path is plain concatenation, so the name is appended directly to what
            // getDownloadDir returns; a missing file only logs and leaves the icon empty.
            FileInputStream stream = new FileInputStream(dir + iconName);
            activity.trialIcon.setImageBitmap(BitmapFactory.decodeStream(stream));
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.goldView.setVisibility(View.VISIBLE);
        // Grows from nothing to twice its size around its own centre in 300 ms; fillAfter keeps it
        // at the final size afterwards.
        Animation animation = new ScaleAnimation(0.0F, 2.0F, 0.0F, 2.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(300L);
        animation.setFillAfter(true);
        activity.goldView.startAnimation(animation);
        // The listener is set in the same UI-thread call as startAnimation, before the animation
        // is first drawn.
        animation.setAnimationListener(new GoldAnimationListener(activity));
    }

    static boolean resetErrorDialogShowing(DianViewActivity activity) {
        activity.errorDialogShowing = false;
        return false;
    }

    static MediaPlayer clearMediaPlayer(DianViewActivity activity) {
        activity.mediaPlayer = null;
        return null;
    }

    static Timer clearTimer(DianViewActivity activity) {
        activity.timer = null;
        return null;
    }

    static boolean resetExitDialogShowing(DianViewActivity activity) {
        activity.exitDialogShowing = false;
        return false;
    }

    static boolean resetStopped(DianViewActivity activity) {
        activity.stopped = false;
        return false;
    }

    static void startVideoService(Context context) {
        context.startService(new Intent(context, DianViewService.class));
    }

    /**
     * Broadcasts this package's start-download action with the ad URL and, when the URL carries a
     * JSON extra parameter, the package details; the broadcast is sent in every case, even if only
     * ad_url is filled.
     */
    static void sendDownloadBroadcast(DianViewActivity activity, String url, String scene) {
        Intent intent = new Intent(activity.getPackageName() + ".action.start.download.ad");
        String adUrl = "";
        try {
            adUrl = url.substring(0, url.indexOf("dianview_extra_param") - 1);
        } catch (Exception e) {
            // without the extra parameter the ad url stays empty
        }
        intent.putExtra("ad_url", adUrl);
        String raw = DeviceUtils.parseQueryParams(url).get("dianview_extra_param");
        // The single-argument URLDecoder.decode uses the platform default charset.
        String extra = raw == null ? "" : URLDecoder.decode(raw);
        // Package details are added only with a loaded ad and a non-empty extra parameter.
        if (activity.adData != null && !TextUtils.isEmpty(extra)) {
            try {
                JSONObject object = new JSONObject(extra);
                // The ad id travels under the ad_id key, the same value onCreate matches the
                // incoming ad_id against.
                intent.putExtra("ad_id", activity.adData.getAdId());
                intent.putExtra("campaign_id", activity.adData.getCampaignId());
                // getString throws JSONException for a missing key, so extras already put stay on
                // the intent and the remaining ones are left out; the md5 extra comes from the
                // pack_md5 key.
                intent.putExtra("pack_name", object.getString("pack_name"));
                intent.putExtra("auto_open", object.getString("auto_open"));
                intent.putExtra("auto_install", object.getString("auto_install"));
                intent.putExtra("md5", object.getString("pack_md5"));
                intent.putExtra("ad_name", object.getString("ad_name"));
                intent.putExtra("scene", scene);
                intent.putExtra("placement_id", activity.placementId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        activity.sendBroadcast(intent);
    }

    static boolean markReported(DianViewActivity activity) {
        activity.reported = true;
        return true;
    }

    /**
     * Builds the view tree in code: the web view, the black video layout and the error layout all
     * fill the root, and later children draw over earlier ones. The video layout holds the
     * surface, spinner, audio, close, skip, ad label, countdown and tip views. Each image comes
     * from an asset, and a failed load leaves that image empty without any message.
     */
    private View createLayout() {
        this.rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.rootLayout.setLayoutParams(params);
        this.rootLayout.setOnClickListener(new NoopClickListener(this));
        this.webView = new VideoWebView(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.webView.setLayoutParams(params);
        this.webView.setVisibility(View.GONE);
        this.rootLayout.addView(this.webView);
        this.videoLayout = new RelativeLayout(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.videoLayout.setLayoutParams(params);
        this.videoLayout.setBackgroundColor(Color.BLACK);
        this.rootLayout.addView(this.videoLayout);
        this.surfaceView = new SurfaceView(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.surfaceView.setLayoutParams(params);
        this.videoLayout.addView(this.surfaceView);
        this.progressBar = new ProgressBar(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.progressBar.setLayoutParams(params);
        this.videoLayout.addView(this.progressBar);
        this.audioButton = new ImageView(this);
        params = new RelativeLayout.LayoutParams(DeviceUtils.dipToPx(this, 30.0F),
                DeviceUtils.dipToPx(this, 30.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(DeviceUtils.dipToPx(this, 10.0F), 0, 0, DeviceUtils.dipToPx(this, 15.0F));
        this.audioButton.setLayoutParams(params);

        try {
            InputStream stream = this.getAssets().open("dj_audio_on.png");
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            this.audioButton.setImageBitmap(bitmap);
        } catch (Exception e) {
        }

        this.videoLayout.addView(this.audioButton);
        this.downloadButton = new ImageView(this);
        params = new RelativeLayout.LayoutParams(DeviceUtils.dipToPx(this, 30.0F),
                DeviceUtils.dipToPx(this, 30.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, DeviceUtils.dipToPx(this, 10.0F), DeviceUtils.dipToPx(this, 10.0F), 0);
        this.downloadButton.setLayoutParams(params);

        try {
            InputStream stream = this.getAssets().open("dj_download.png");
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            this.downloadButton.setImageBitmap(bitmap);
        } catch (Exception e) {
        }

        this.downloadButton.setOnClickListener(new DownloadClickListener(this));
        this.closeButton = new ImageView(this);
        params = new RelativeLayout.LayoutParams(DeviceUtils.dipToPx(this, 30.0F),
                DeviceUtils.dipToPx(this, 30.0F));
        // No position rules here; arrangeControls or arrangeControlsWithGold set its place later.
        this.closeButton.setVisibility(View.VISIBLE);
        this.closeButton.setLayoutParams(params);

        try {
            InputStream stream = this.getAssets().open("dj_close.png");
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            this.closeButton.setImageBitmap(bitmap);
        } catch (Exception e) {
        }

        this.videoLayout.addView(this.closeButton);
        this.skipButton = new TextView(this);
        params = new RelativeLayout.LayoutParams(DeviceUtils.dipToPx(this, 59.0F),
                DeviceUtils.dipToPx(this, 30.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(DeviceUtils.dipToPx(this, 10.0F), DeviceUtils.dipToPx(this, 28.0F), 0, 0);
        this.skipButton.setLayoutParams(params);
        this.skipButton.setGravity(Gravity.CENTER);
        this.skipButton.setTextColor(Color.WHITE);
        this.skipButton.setVisibility(View.GONE);

        try {
            InputStream stream = this.getAssets().open("dj_skip.png");
            // setBackground on newer API levels, setBackgroundDrawable on older ones.
            if (Build.VERSION.SDK_INT > 16) {
                this.skipButton.setBackground(new BitmapDrawable(stream));
            } else {
                this.skipButton.setBackgroundDrawable(new BitmapDrawable(stream));
            }
        } catch (Exception e) {
        }

        this.skipButton.setOnClickListener(new SkipClickListener(this));
        // setOnClickListener makes a view clickable, so disabling clicks has to come after it or
        // it would be undone.
        this.skipButton.setClickable(false);
        this.videoLayout.addView(this.skipButton);
        this.adLabel = new TextView(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, this.skipButton.getId());
        params.setMargins(DeviceUtils.dipToPx(this, 90.0F), DeviceUtils.dipToPx(this, 22.0F), 0, 0);
        this.adLabel.setLayoutParams(params);
        // Fixed label text shown over the video in small, semi-transparent text.
        this.adLabel.setText("广告");
        this.adLabel.setTextSize(10.0F);
        this.adLabel.setTextColor(1358954495);
        this.adLabel.setShadowLayer(1.0F, 1.0F, 5.0F, 1073741824);
        this.videoLayout.addView(this.adLabel);
        this.countdownLayout = new RelativeLayout(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, DeviceUtils.dipToPx(this, 10.0F), DeviceUtils.dipToPx(this, 10.0F));
        this.countdownLayout.setLayoutParams(params);
        this.videoLayout.addView(this.countdownLayout);
        ImageView countdownImage = new ImageView(this);
        params = new RelativeLayout.LayoutParams(DeviceUtils.dipToPx(this, 30.0F),
                DeviceUtils.dipToPx(this, 30.0F));
        countdownImage.setLayoutParams(params);
        Bitmap bitmap = null;

        try {
            InputStream stream = this.getAssets().open("dj_countdown.png");
            bitmap = BitmapFactory.decodeStream(stream);
            countdownImage.setImageBitmap(bitmap);
        } catch (Exception e) {
        }

        this.countdownLayout.addView(countdownImage);
        this.countdownText = new TextView(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.countdownText.setLayoutParams(params);
        this.countdownText.setTextColor(Color.WHITE);
        this.countdownText.setTextSize(14.0F);
        this.countdownLayout.addView(this.countdownText);
        // Full-screen layout, hidden at first, with the error image and a reload button stacked in
        // the centre.
        this.errorLayout = new LinearLayout(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.errorLayout.setGravity(Gravity.CENTER);
        this.errorLayout.setOrientation(LinearLayout.VERTICAL);
        this.errorLayout.setLayoutParams(params);
        this.errorLayout.setVisibility(View.GONE);
        this.errorLayout.setBackgroundColor(-2887681);
        this.rootLayout.addView(this.errorLayout);
        ImageView errorImage = new ImageView(this);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        errorImage.setLayoutParams(linearParams);
        this.errorLayout.addView(errorImage);
        bitmap = null;

        try {
            InputStream stream = this.getAssets().open("dj_net_error.png");
            bitmap = BitmapFactory.decodeStream(stream);
            errorImage.setImageBitmap(bitmap);
        } catch (Exception e) {
        }

        this.reloadButton = new ImageView(this);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(0, DeviceUtils.dipToPx(this, 30.0F), 0, 0);
        this.reloadButton.setLayoutParams(linearParams);
        this.errorLayout.addView(this.reloadButton);

        try {
            InputStream stream = this.getAssets().open("dj_net_error_reload.png");
            bitmap = BitmapFactory.decodeStream(stream);
            this.reloadButton.setImageBitmap(bitmap);
        } catch (Exception e) {
        }

        // Taps on the reload image go to ReloadClickListener.
        this.reloadButton.setOnClickListener(new ReloadClickListener(this));
        // Hidden text line centred at the top of the video.
        this.tipText = new TextView(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, DeviceUtils.dipToPx(this, 8.0F), 0, 0);
        this.tipText.setLayoutParams(params);
        this.tipText.setTextColor(Color.WHITE);
        this.tipText.setVisibility(View.GONE);
        this.videoLayout.addView(this.tipText);
        return this.rootLayout;
    }

    /**
     * Makes the trial bar visible and slides it to its place from one third of the width reported
     * by DeviceUtils.getScreenWidth over 1.5 s at constant speed; for a 1080 px width it starts
     * 360 px to the right. fillAfter keeps it at its final place.
     */
    final void slideInRewardLayout() {
        this.trialLayout.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(DeviceUtils.getScreenWidth(this) / 3, 0.0F, 0.0F, 0.0F);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1500L);
        animation.setFillAfter(true);
        this.trialLayout.startAnimation(animation);
        animation.setAnimationListener(new SlideInAnimationListener(this));
    }

    static boolean resetTrialPending(DianViewActivity activity) {
        activity.trialPending = false;
        return false;
    }

    /**
     * Pauses a playing video and saves its position before showing a non-cancellable exit dialog;
     * the positive button goes to SkipDialogListener and the negative one to ResumeDialogListener.
     */
    static void showExitDialog(DianViewActivity activity) {
        activity.exitDialogShowing = true;
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            // The position is read before the pause, so resuming starts where this call caught the
            // player.
            activity.playPosition = activity.mediaPlayer.getCurrentPosition();
            activity.mediaPlayer.pause();
        }
        activity.exitDialog = new AlertDialog.Builder(activity).setCancelable(false)
                .setTitle("\u771f\u7684\u8981\u9000\u51fa\u5417\uff1f")
                .setPositiveButton("\u9000\u51fa\u64ad\u653e", new SkipDialogListener(activity))
                .setNegativeButton("\u7ee7\u7eed\u64ad\u653e", new ResumeDialogListener(activity)).show();
    }

    /**
     * Moves the controls to the top row for the gold variant: an 80x30 dp skip button at top left,
     * then close, countdown and audio at top right, with the audio button's 45 dp right margin
     * placing it left of the others. The gold icon goes hidden at bottom right.
     */
    static void arrangeControlsWithGold(DianViewActivity activity) {
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(DeviceUtils.dipToPx(activity, 80.0F),
                DeviceUtils.dipToPx(activity, 30.0F));
        skipParams.setMargins(DeviceUtils.toPixels(10.0F), DeviceUtils.toPixels(15.0F), 0, 0);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        activity.skipButton.setLayoutParams(skipParams);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(DeviceUtils.dipToPx(activity, 30.0F),
                DeviceUtils.dipToPx(activity, 30.0F));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.setMargins(DeviceUtils.dipToPx(activity, 10.0F), DeviceUtils.dipToPx(activity, 15.0F), 0, 0);
        activity.closeButton.setLayoutParams(closeParams);
        RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countdownParams.setMargins(0, DeviceUtils.dipToPx(activity, 15.0F), DeviceUtils.dipToPx(activity, 10.0F), 0);
        activity.countdownLayout.setLayoutParams(countdownParams);
        RelativeLayout.LayoutParams audioParams = new RelativeLayout.LayoutParams(DeviceUtils.dipToPx(activity, 30.0F),
                DeviceUtils.dipToPx(activity, 30.0F));
        audioParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        audioParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        audioParams.setMargins(0, DeviceUtils.dipToPx(activity, 15.0F), DeviceUtils.dipToPx(activity, 45.0F), 0);
        activity.audioButton.setLayoutParams(audioParams);
        RelativeLayout.LayoutParams goldParams = new RelativeLayout.LayoutParams(DeviceUtils.dipToPx(activity, 30.0F),
                DeviceUtils.dipToPx(activity, 30.0F));
        goldParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        goldParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        goldParams.setMargins(0, 0, DeviceUtils.dipToPx(activity, 30.0F), DeviceUtils.dipToPx(activity, 35.0F));
        activity.goldView.setLayoutParams(goldParams);
        activity.goldView.setVisibility(View.GONE);
        // A view can have only one parent and addView throws IllegalStateException otherwise, so
        // this method may run only once per activity.
        activity.videoLayout.addView(activity.goldView);
        try {
            InputStream stream = activity.getAssets().open("dj_gold.png");
            activity.goldView.setImageBitmap(BitmapFactory.decodeStream(stream));
        } catch (Exception e) {
        }
    }

    /**
     * Places the controls along the top without the gold icon: skip at top left, close and
     * countdown sharing the same top-right spot, audio 45 dp from the right, and the ad label at
     * top left offset by a 65-unit margin.
     */
    static void arrangeControls(DianViewActivity activity) {
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        skipParams.setMargins(DeviceUtils.toPixels(10.0F), DeviceUtils.toPixels(10.0F), 0, 0);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        activity.skipButton.setLayoutParams(skipParams);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(DeviceUtils.dipToPx(activity, 30.0F),
                DeviceUtils.dipToPx(activity, 30.0F));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.setMargins(0, DeviceUtils.dipToPx(activity, 10.0F), DeviceUtils.dipToPx(activity, 10.0F), 0);
        activity.closeButton.setLayoutParams(closeParams);
        RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countdownParams.setMargins(0, DeviceUtils.dipToPx(activity, 10.0F), DeviceUtils.dipToPx(activity, 10.0F), 0);
        activity.countdownLayout.setLayoutParams(countdownParams);
        RelativeLayout.LayoutParams audioParams = new RelativeLayout.LayoutParams(DeviceUtils.dipToPx(activity, 30.0F),
                DeviceUtils.dipToPx(activity, 30.0F));
        audioParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        audioParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        audioParams.setMargins(0, DeviceUtils.dipToPx(activity, 10.0F), DeviceUtils.dipToPx(activity, 45.0F), 0);
        activity.audioButton.setLayoutParams(audioParams);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(DeviceUtils.toPixels(65.0F), DeviceUtils.toPixels(12.0F), 0, 0);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        activity.adLabel.setLayoutParams(labelParams);
    }

    /**
     * Either creates and prepares the player or, for an existing paused one, seeks back to the
     * saved position. A new player reads the cached file when it exists; for a video md5 of "AB12"
     * that is the video download directory plus "ab12.mp4".
     */
    public final void startPlayback() {
        if (this.mediaPlayer == null && !this.completed) {
            try {
                // Created only when no player exists and the video has not completed, so repeated
                // calls never open a second player.
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setDisplay(this.surfaceHolder);
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                String downPath =
                        StorageUtils.getDownloadDir(this, "video_download")
                                + this.adData.getVideoMd5().toLowerCase()
                                + ".mp4";
                //判断文件是否存在，如果存在则播放缓存的视频文件，如果不存在则播放网络地址视频
                if (StorageUtils.fileExists(downPath)) {
                    this.fromCache = 1;
                } else {
                    downPath = this.adData.getVideoUrl();
                    this.fromCache = 0;
                }
                // prepareAsync returns at once; the prepared, error and other events arrive later
                // through the listeners set below.
                this.mediaPlayer.setDataSource(downPath);
                this.mediaPlayer.prepareAsync();
                this.mediaPlayer.setOnPreparedListener(new PreparedListener(this));
                this.mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
                this.mediaPlayer.setOnCompletionListener(new CompletionListener(this));
                this.mediaPlayer.setOnBufferingUpdateListener(new BufferingListener(this));
                this.mediaPlayer.setOnInfoListener(new MediaInfoListener(this));
                this.mediaPlayer.setOnErrorListener(new MediaErrorListener(this));
                this.mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            } catch (Exception e) {
                e.printStackTrace();
                // A video that cannot be opened fails as one that breaks during playback.
                new MediaErrorListener(this).onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        } else if (this.paused && !this.exitDialogShowing && !this.endPageShown && this.mediaPlayer != null) {
            // Only an existing paused player with no exit dialog and no end page is seeked; the
            // web view is hidden again so the video shows.
            this.mediaPlayer.seekTo(this.playPosition);
            this.webView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = this.getResources().getConfiguration().orientation;
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Loop index kept from here for the placement lookup further down.
        int i = 0;
        super.onCreate(bundle);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature throws if called after content is set, so it has to come before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.goldView = new ImageView(this);
        // createLayout builds videoLayout, which the trial bar below is added to, so it must run
        // first.
        this.setContentView(this.createLayout());
        this.trialLayout = new RelativeLayout(this);
        this.trialLayout.setVisibility(View.GONE);
        this.trialLayout.setOnClickListener(new DownloadClickListener(this));
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DeviceUtils.dipToPx(this, 50.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.setMargins(0, 0, DeviceUtils.dipToPx(this, 10.0F), DeviceUtils.dipToPx(this, 20.0F));
        this.trialLayout.setLayoutParams(params);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#50000000"));
        background.setCornerRadius(50.0F);
        this.videoLayout.addView(this.trialLayout);
        this.trialLayout.setBackgroundDrawable(background);
        this.trialIcon = new CircleImageView(this);
        // Fixed ids let the RIGHT_OF rules below place the name after the icon and the button
        // after the name.
        this.trialIcon.setId(10000000);
        params = new RelativeLayout.LayoutParams(
                DeviceUtils.dipToPx(this, 40.0F),
                DeviceUtils.dipToPx(this, 40.0F));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        this.trialIcon.setLayoutParams(params);
        // The margins still apply, because they change the same params object already given to the
        // icon.
        params.setMargins(DeviceUtils.dipToPx(this, 8.0F), 0, DeviceUtils.dipToPx(this, 8.0F), 0);
        this.trialLayout.addView(this.trialIcon);
        this.trialAppName = new TextView(this);
        this.trialAppName.setId(10000001);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, this.trialIcon.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        this.trialAppName.setLayoutParams(params);
        this.trialAppName.setTextSize(20.0F);
        this.trialAppName.setTextColor(Color.parseColor("#ffffff"));
        this.trialLayout.addView(this.trialAppName);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(Color.parseColor("#f67623"));
        buttonBackground.setCornerRadius(50.0F);
        TextView trialButton = new TextView(this);
        params = new RelativeLayout.LayoutParams(DeviceUtils.dipToPx(this, 60.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, this.trialAppName.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(DeviceUtils.dipToPx(this, 8.0F),
                0,
                DeviceUtils.dipToPx(this, 8.0F),
                0);
        trialButton.setLayoutParams(params);
        trialButton.setText("试玩");
        trialButton.setGravity(Gravity.CENTER);
        trialButton.setTextSize(20.0F);
        trialButton.setTextColor(Color.parseColor("#ffffff"));
        this.trialLayout.addView(trialButton);
        trialButton.setBackgroundDrawable(buttonBackground);
        // The receiver is registered before the intent is read, so it starts receiving broadcasts
        // during the rest of setup.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction(this.getPackageName() + ".action.download.ad.progress");
        this.registerReceiver(this.receiver, filter);
        Intent intent = this.getIntent();
        // Starts from an empty ad; it is replaced only when an offer's ad id equals the ad_id
        // extra, otherwise the creative id and app name below come from this empty one.
        this.adData = new AdData(new VideoAdList());
        // With a null or empty ad_id no offer can match, so the empty AdData stays in use.
        this.adId = intent.getStringExtra("ad_id");
        this.placeType = intent.getStringExtra("place_type");
        this.placementId = intent.getStringExtra("placement_id");
        this.screenOrientation = intent.getIntExtra("screenOrientationTpye", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.appId = StorageUtils.getPreference(this, "app_id", "");
        this.webView.setWebViewClient(new ActivityWebViewClient(this));
        this.webView.setWebChromeClient(new DianWebChromeClient());
        String videoList = StorageUtils.getPreference(this, "videolist", "");
        // An empty cached list skips both lookups, leaving the empty ad and zero skip seconds.
        if (!TextUtils.isEmpty(videoList)) {
            VideoAdList feed =
                    VideoResponseParser.parseVideoList(videoList);
            if (feed.getOffers() != null) {
                // The first offer whose ad id equals ad_id wins; later duplicates are ignored.
                for (int index = 0; index < feed.getOffers().size(); index++) {
                    if (!TextUtils.isEmpty(this.adId)
                            && feed.getOffers().get(index).getAdId().equals(this.adId)) {
                        this.adData = feed.getOffers().get(index);
                        break;
                    }
                }
            }

            // allowSkipSeconds and skipSeconds both start from the PlacementConfig entry of
            // placementId; with no match they stay 0.
            if (feed.getPlacements() != null) {
                for (; i < feed.getPlacements().size(); i++) {
                    if (this.placementId.equals(feed.getPlacements().get(i).getPlacementId())) {
                        this.allowSkipSeconds = feed.getPlacements().get(i).getAllowSkipSeconds();
                        this.skipSeconds = feed.getPlacements().get(i).getAllowSkipSeconds();
                        break;
                    }
                }
            }
        }

        // Reward videos hide the close button.
        if (this.placeType.equals("rewardVideo")) {
            this.closeButton.setVisibility(View.GONE);
        }

        this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        this.volume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Both operands are floats, so the ratio is a fraction and not an integer quotient.
        this.volumeRatio = this.volume / this.maxVolume;
        this.audioButton.setOnClickListener(new VolumeToggleListener(this));
        this.closeButton.setOnClickListener(new CloseClickListener(this));
        this.surfaceHolder = this.surfaceView.getHolder();
        // Push-buffer surfaces are set only below API 11, where video output needs them.
        if (Build.VERSION.SDK_INT < 11) {
            this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // The callback is attached last, after the player's inputs are in place.
        this.surfaceHolder.addCallback(new SurfaceCallback(this));
        // Read after the offer lookup so they come from the matched ad, or from the empty one if
        // none matched.
        this.creativeId = this.adData.getCreativeId();
        this.appName = this.adData.getAppName();
        // Started last, so the thread sees every field set above.
        this.workerThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped only while it plays; release frees it and nulling blocks later
        // use.
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }

            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        // Pairs with the registerReceiver call in onCreate.
        if (this.receiver != null) {
            this.unregisterReceiver(this.receiver);
        }

        // Clears the static listener so it stops being called after this activity is gone.
        if (DianViewVideo.showListener != null) {
            DianViewVideo.showListener = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses before completion always return true here, so the default finish never runs
        // on that path.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && !this.completed) {
            // The ifs below are separate, so one back press can close the exit dialog, finish on
            // the error screen and step the web view all at once.
            if (this.exitDialogShowing) {
                this.exitDialog.dismiss();
                this.exitDialogShowing = false;
                this.mediaPlayer.start();
            }

            if (this.errorLayout.getVisibility() == View.VISIBLE) {
                this.finish();
            }

            // On the end page, back walks the web history first; at its start the close listener
            // is told and the activity finishes.
            if (this.webView.getVisibility() == View.VISIBLE) {
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                } else {
                    if (DianViewVideo.showListener != null) {
                        DianViewVideo.showListener.onVideoPlayClose();
                    }

                    this.finish();
                }
            }
        } else {
            // After completion, or for other keys: back first walks the web history; otherwise the
            // close listener is told and super handles the key, finishing the activity for back.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                    return handled;
                }
                if (DianViewVideo.showListener != null) {
                    DianViewVideo.showListener.onVideoPlayClose();
                }
            }
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing resumed first stops onWindowFocusChanged from acting while paused.
        this.resumed = false;
        // The position is read after pausing, so it matches where playback stopped; paused is set
        // only when something was actually playing.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.playPosition = this.mediaPlayer.getCurrentPosition();
            this.paused = true;
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        this.inBackground = false;
        // Resumes only playback that this activity paused, and only while no exit dialog or end
        // page is showing; a stopped activity skips the seek but still clears stopped.
        if (this.paused && !this.exitDialogShowing && !this.endPageShown) {
            if (this.mediaPlayer != null && !this.stopped) {
                this.mediaPlayer.seekTo(this.playPosition);
            }

            this.stopped = false;
            this.goldView.clearAnimation();
            this.goldView.invalidate();
            this.goldView.setVisibility(View.GONE);
            // Example: a gold tap calls showGoldAnimation and sets trialPending; on the next
            // return here the bar slides in once and trialShown blocks later repeats.
            if (!this.trialShown && this.trialPending) {
                this.trialShown = true;
                this.slideInRewardLayout();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Marks a stop only while the video screen is showing, so onResume does not seek an end
        // page or error screen.
        if (this.videoLayout.getVisibility() == View.VISIBLE) {
            this.stopped = true;
        }

        this.inBackground = true;
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus, seeks back under the same conditions as onResume, plus an existing
        // player and no pending stop.
        if (hasFocus) {
            if (this.resumed && this.paused && !this.exitDialogShowing && this.mediaPlayer != null
                    && !this.stopped && !this.endPageShown) {
                this.mediaPlayer.seekTo(this.playPosition);
            }
        } else if (this.resumed && this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            // Losing focus while resumed and playing, such as behind a dialog, pauses and saves
            // the position.
            this.paused = true;
            this.mediaPlayer.pause();
            this.playPosition = this.mediaPlayer.getCurrentPosition();
        }

    }

}
