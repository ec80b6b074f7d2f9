/*
 * Shows a full-screen interstitial: a video first, then an end-card fragment. onCreate reads the
 * video path or streaming URL, the orientation flags and the end-card path from the intent. It
 * commits a VideoFragment and builds an ADFragment without adding it. On completion, skip or
 * error, the player callbacks post message 1 to the handler, and the handler's switchFragment adds
 * the end card at most once. The other player callbacks and the end-card callbacks report ad
 * events through Dorrarex.sharedInstance(), and download or close finish the activity.
 */
package com.dorrarex.SDK;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.Map;

public class InterstitialFADActivity extends Activity
		implements ADFragment.HostListener, VideoFragment.HostListener {
	private static final String TAG = "ContentValues";

	@Nullable
	private Fragment videoFragment;
	private Fragment adFragment;
	private int orientationType;
	private String endCardUrl;
	/**
	 * Set on the first switchFragment call, or on recreation when the end card was already added.
	 * It stops a second switch.
	 */
	private boolean fragmentSwitched;

	/**
	 * Built when the activity is constructed, so its messages run on that thread's looper. Player
	 * callbacks send message 1 here rather than switching fragments themselves.
	 */
	private final MessageHandler handler = new MessageHandler(this);

	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity
	 * reachable.
	 */
	private static class MessageHandler extends Handler {
		@NonNull
		final WeakReference<InterstitialFADActivity> activityRef;

		MessageHandler(InterstitialFADActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			Logger.debug(TAG, "handleMessage() called with: msg = [" + msg + "]");
			// Only what == 1 acts, switching to the end card; any other code is just logged.
			switch (msg.what) {
			case 1:
				activityRef.get().switchFragment();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Synchronized and guarded by fragmentSwitched, so completion, skip and error can each send
	 * message 1 but the switch runs at most once.
	 */
	private synchronized void switchFragment() {
		if (fragmentSwitched)
			return;

		fragmentSwitched = true;

		Logger.debug(TAG, "switchFragment() called with: fragment = [" + adFragment + "]");
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		
		// With no end card to show, the ad closes instead: close reports a close event and
		// finishes.
		if (adFragment == null) {
			close("");
			return;
		}

		// orientationType comes from the "iecOrientionType" extra: 1 locks sensor landscape, 2
		// locks sensor portrait, and anything else, including the default 0, leaves orientation
		// unspecified.
		switch (orientationType) {
		case 1:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		case 2:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			break;
		default:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		}

		// The first time, the end card is added under the tag "ad", which onCreate looks up after
		// recreation; if it is already added, it is only shown.
		if (!adFragment.isAdded()) {
			transaction.add(android.R.id.content, adFragment, "ad")
					.commit();
		} else {
			transaction.show(adFragment).commit();
		}

		if (videoFragment != null && videoFragment.isAdded()) {
			transaction.remove(videoFragment);
		}
		videoFragment = null;
	}

	/**
	 * Reports a close event with value 0 and finishes; landingPage is only logged.
	 */
	private void close(String landingPage) {
		Dorrarex.sharedInstance().onAdEvent(AdEventType.AD_EVENT_TYPE_Close, 0.0F);
		Logger.debug(TAG, "close() called with: time = [" + landingPage + "]");
		finish();
	}

	/**
	 * Reports a share event before passing the media map to sendShareMessage.
	 */
	private void shareToWeChat(Map media) {
		Dorrarex.sharedInstance().onAdEvent(AdEventType.AD_EVENT_TYPE_Share, 0.0F);
		Logger.info(TAG, "WXShare");
		Dorrarex.sharedInstance().sendShareMessage(media);
	}

	/**
	 * Reports an action event and then calls close, so a download also reports a close and ends
	 * the activity.
	 */
	private void download(String landingPage) {
		Dorrarex.sharedInstance().onAdEvent(AdEventType.AD_EVENT_TYPE_Action, 0.0F);
		Logger.debug(TAG, "download() called with: time = [" + landingPage + "]");

		close("");
	}

	/**
	 * Left empty so the back key does not dismiss the ad. close is what finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		Logger.debug(TAG, "onBackPressed() called");
	}

	/**
	 * The VideoFragment type: "inter" boxes the video to 80% of the screen, any other fills it.
	 */
	protected String videoType() {
		return "inter";
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent().getStringExtra("adid");
		String videoPath = getIntent().getStringExtra("path");
		String mp4Url = getIntent().getStringExtra("mp4URL");
		boolean isStreamingVideo = getIntent().getBooleanExtra(
				"isStreamingVideo", false);
		// Kept for switchFragment, which applies this orientation when the end card appears.
		orientationType = getIntent().getIntExtra("iecOrientionType", 0);
		boolean autorotation = getIntent().getBooleanExtra("autorotation",
				false);
		boolean isPortrait = getIntent().getBooleanExtra("isPortrait", false);

		String endCardPath = getIntent().getStringExtra("endcard");
		String desPath = "";

		endCardUrl = "file://" + endCardPath;
		desPath = "file://" + videoPath;

		String videoUrl = isStreamingVideo ? mp4Url : desPath;

		Logger.debug(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
		// Fragments are built only on a fresh start. On recreation the fragment manager restores
		// the added fragments, the video or, once switched, the end card; they are picked up here
		// and get their listeners again.
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		try {
			if (savedInstanceState == null) {
				// Fullscreen and the first orientation lock apply only on a fresh start. With
				// autorotation the orientation stays free; otherwise isPortrait picks sensor
				// portrait or sensor landscape.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (!autorotation) {
					if (isPortrait)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					else
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				videoFragment = VideoFragment.newInstance(videoUrl,
						videoType());
				adFragment = ADFragment.newInstance(endCardUrl, null);

				// Only the video fragment is committed here. The ad fragment is created now but
				// added later by switchFragment.
				transaction.replace(android.R.id.content, videoFragment);
				transaction.commit();
			} else {
				Fragment restored = getFragmentManager().findFragmentById(android.R.id.content);
				// Only a VideoFragment found in the content container counts as the video.
				// Otherwise videoFragment is null and the player listener below is not set.
				videoFragment = restored instanceof VideoFragment ? restored : null;
				adFragment = getFragmentManager().findFragmentByTag("ad");
				// Finding the "ad" fragment means the switch already happened, so fragmentSwitched
				// blocks another one.
				fragmentSwitched = adFragment != null;
				if (adFragment == null) {
					adFragment = ADFragment.newInstance(endCardUrl, null);
				}
			}
			((ADFragment) adFragment)
					.setListener(new AdFragmentListener() {
						@Override
						public void onDownload() {
							download("");
						}

						@Override
						public void onShare(Map media) {
							shareToWeChat(media);
						}

						@Override
						public void onClose() {
							close("");
						}
					});
			if (videoFragment != null) {
				((VideoFragment) videoFragment)
						.setPlayerListener(new VideoPlayerListener() {
							@Override
							public void onPlaybackComplete() {
								Logger.debug(TAG, "OnPlayerFinished() called");
								// VideoFragment calls onPlaybackComplete from its completion handler, so
								// finishing playback switches to the end card.
								handler.sendEmptyMessage(1);
							}

							@Override
							public void onPlayStart(int duration) {
								// onPlayStart receives the video duration in whole seconds from
								// onPrepared and reports it as the play event.
								Dorrarex.sharedInstance().onAdEvent(
										AdEventType.AD_EVENT_TYPE_Play, duration);
								// If the end card is missing when playback starts, one is built
								// here so that switchFragment has something to add.
								if (adFragment == null) {
									adFragment = ADFragment.newInstance(
											endCardUrl, null);
								}
								Logger.debug(TAG, "onPlayerStart() called");
							}

							@Override
							public void onError(Error error) {
								// A player error is reported as a finished event with value 0,
								// then switches to the end card just as completion does.
								Dorrarex.sharedInstance().onAdEvent(AdEventType.AD_EVENT_TYPE_Finished, 0.0F);
								handler.sendEmptyMessage(1);
								Logger.error(TAG, "OnPlayerError() called with: error = [" + error + "]");
							}

							@Override
							public void onMuteChanged(boolean isMute, int position) {
								// position is the current whole second from VideoFragment and is
								// sent as the value of the mute or unmute event.
								if (isMute) {
									Dorrarex.sharedInstance().onAdEvent(
											AdEventType.AD_EVENT_TYPE_Mute, position);
								} else {
									Dorrarex.sharedInstance().onAdEvent(
											AdEventType.AD_EVENT_TYPE_UnMute, position);
								}
								Logger.debug(TAG, "OnSoundMuteChanged() called with: isMute = [" + isMute + "]");
							}

							@Override
							public void onFinish() {
								// VideoFragment fires onFinish once, when playback passes its
								// viewed threshold, so this event can come before completion.
								Dorrarex.sharedInstance().onAdEvent(AdEventType.AD_EVENT_TYPE_Finished, 0.0F);
							}

							@Override
							public void onSkip(int position) {
								Logger.debug(TAG, "OnPlayerSkip() called");
								// VideoFragment calls onSkip from its close button, so this
								// is reported as a skip and also switches to the end card.
								handler.sendEmptyMessage(1);
								Dorrarex.sharedInstance().onAdEvent(
										AdEventType.AD_EVENT_TYPE_Skip, position);
							}
						});
			}
		} catch (Exception e) {
			// Any failure while building or wiring the fragments is only printed; the activity
			// stays open.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
