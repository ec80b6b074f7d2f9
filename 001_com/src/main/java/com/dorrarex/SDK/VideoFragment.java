/*
 * Builds a VideoView and overlay controls inside the container view from onCreateView, once the
 * activity exists. newInstance stores the URL and layout type as arguments, and onCreate reads
 * them back. On the first prepare, onPrepared reports the duration, starts playback and starts a
 * 700 ms progress loop. That loop updates the countdown, shows close after 5 seconds and fires
 * onFinish once at a viewed threshold. Completion and errors release the player before or after
 * telling the listener, and onPause and onResume save and restore the position.
 */
package com.dorrarex.SDK;

import android.app.Fragment;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays one video in a RelativeLayout built in code, with countdown, close and sound controls, and
 * reports playback to a VideoPlayerListener.
 */
public class VideoFragment extends Fragment implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	/**
	 * Set to the attaching context in onAttach, which requires it to implement HostListener, and
	 * cleared in onDetach.
	 */
	@Nullable
	@SuppressWarnings("unused")
	private HostListener listener;
	@Nullable
	private VideoPlayerListener playerListener;
	@Nullable
	private VideoView videoView;
	/**
	 * The prepared player from onPrepared, used for volume changes and released by releasePlayer.
	 */
	@Nullable
	private MediaPlayer mediaPlayer;
	private ViewGroup container;
	private ImageButton soundButton;
	private ImageButton closeButton;
	/**
	 * Toggled by the sound button; onPrepared reapplies it so a re-prepared player keeps the mute
	 * state.
	 */
	private boolean muted;
	@Nullable
	private Handler handler = new Handler();
	@Nullable
	private Runnable progressRunnable;
	private TextView countdownText;
	/**
	 * Playback position in whole seconds, refreshed by the progress loop and passed to the mute
	 * and skip callbacks.
	 */
	private int currentSecond;
	/**
	 * Scale applied to text and control sizes, shrinking them to 0.8 of their base.
	 */
	private double scale = 0.8;
	/**
	 * Position in ms saved in onPause; onResume seeks back only when it is above zero.
	 */
	private int savedPosition;
	@Nullable
	private String videoUrl;
	@Nullable
	private String type;

	/**
	 * Converts dp to px with densityDpi/160, truncating the product before the integer division.
	 * E.g. 23.47 dp at 480 dpi gives 11264/160 = 70 px.
	 */
	private int toPixels(double dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (int) (metrics.densityDpi * dp) / 160;
	}

	public VideoFragment() {
	}

	/**
	 * 使用 factory 模式创建 VideoFragment
	 *
	 * @param videoUrl
	 *            The video to play.
	 * @param type
	 *            "inter" boxes the video; anything else fills the screen.
	 * @return VideoFragment instance.
	 */
	@NonNull
	public static VideoFragment newInstance(String videoUrl, String type) {
		// The values go in the arguments bundle, which the platform keeps across recreation;
		// onCreate reads them back.
		VideoFragment fragment = new VideoFragment();
		Bundle args = new Bundle();
		args.putString(ARG_VIDEO_URL, videoUrl);
		args.putString(ARG_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("unused")
	public interface HostListener {
	}

	/**
	 * Cancels the progress loop, stops the VideoView and releases the player, nulling each one so
	 * a repeat call does nothing.
	 */
	private void releasePlayer() {
		if (handler != null) {
			handler.removeCallbacks(progressRunnable);
			handler = null;
		}
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Get screen width.
	 */
	public int getScreenWidth(@NonNull Context context) {
		// The width is taken in pixels from the host activity's display metrics.
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	/**
	 * Load an image bitmap from the assets/ folder.
	 */
	@Nullable
	public Bitmap loadBitmap(String fileName) {
		// Returns null when the asset cannot be opened or decoded; try-with-resources closes the
		// stream.
		Bitmap image = null;
		AssetManager am = getActivity().getAssets();
		try (InputStream is = am.open(fileName)) {
			image = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Set the volume to maximum.
	 */
	public void unmute() {
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(1.0f, 1.0f);
		}
		// Only switches the icon and volume; the click handler updates muted itself.
		soundButton.setImageBitmap(loadBitmap("cl_sound.png"));
	}

	/**
	 * Set the listener for player status.
	 */
	public void setPlayerListener(VideoPlayerListener listener) {
		this.playerListener = listener;
	}

	/**
	 * Get the screen height.
	 */
	public int getScreenHeight(@NonNull Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	/**
	 * Mute the player.
	 */
	public void mute() {
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(0.0f, 0.0f);
		}
		soundButton.setImageBitmap(loadBitmap("cl_mute.png"));
	}

	/**
	 * Bundle keys written by newInstance and read in onCreate.
	 */
	private static final String ARG_VIDEO_URL = "param1";
	private static final String ARG_TYPE = "param2";

	/**
	 * Create a {@link Runnable} that will be scheduled to run to track the
	 * status of the player.
	 */
	public void createProgressRunnable() {
		// Each run reads position and duration in ms, updates close visibility and the countdown,
		// then reposts itself after 700 ms until releasePlayer removes it.
		progressRunnable = new Runnable() {
			int currentPosition;
			int duration;
			boolean thresholdReached = false;

			public void run() {
				currentPosition = videoView.getCurrentPosition();
				duration = videoView.getDuration();
				currentSecond = currentPosition / 1000;

				// Close appears from second 5 on and is hidden (GONE) before that.
				if (currentSecond >= 5
						&& closeButton.getVisibility() != View.VISIBLE) {
					closeButton.setVisibility(View.VISIBLE);
				} else if (currentSecond < 5
						&& closeButton.getVisibility() != View.INVISIBLE) {
					closeButton.setVisibility(View.GONE);
				}

				if (!thresholdReached) {
					// onFinish fires once. For videos over 10 s the threshold is 80% of the
					// duration, for 1 to 10 s it is 60%, compared in whole seconds. E.g. 30000 ms
					// gives 24000/1000 = 24, so it fires at second 24; 8000 ms gives 4800/1000 =
					// 4. Durations under 1000 ms never fire.
					if ((duration / 1000 > 10 && currentPosition / 1000 >= (int) (duration * 0.8) / 1000)
							|| (duration / 1000 > 0 && duration / 1000 <= 10 && currentPosition / 1000 >= (int) (duration * 0.6) / 1000)) {
						if (playerListener != null)
							playerListener.onFinish();
						thresholdReached = true;
					}
				}

				// Remaining whole seconds, truncated: 30000 − 12400 = 17600 ms shows "17 s".
				int countdown = (duration - currentPosition) / 1000;
				countdownText.setText(countdown + " s");
				handler.postDelayed(progressRunnable, 700);
			}
		};
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
			Context context = getActivity();
			videoView = new VideoView(context);
			videoView.setVideoURI(Uri.parse(videoUrl));
			videoView.requestFocus();
			videoView.setOnCompletionListener(this);
			videoView.setOnErrorListener(this);
			videoView.setOnPreparedListener(this);
			// Added to the RelativeLayout container, the view gets RelativeLayout.LayoutParams,
			// which makes the cast below valid.
			container.addView(videoView);

			// Set layout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView
					.getLayoutParams();
			// An "inter" type, in any case, sizes the video to 80% of screen height and width,
			// e.g. 1920×1080 gives 1536×864. Any other type, or null, fills the container on
			// black.
			if (type != null && type.equalsIgnoreCase("inter")) {
				params.height = (int) (getScreenHeight(context
						.getApplicationContext()) * 0.8);
				params.width = (int) (getScreenWidth(context
						.getApplicationContext()) * 0.8);
			}
			else {
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				container.setBackgroundColor(Color.BLACK);
			}
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			// Set countdown text.
			countdownText = new TextView(context);
			countdownText.setText("");
			countdownText.setGravity(Gravity.START
					| Gravity.CENTER_VERTICAL);
			countdownText.setTextColor(Color.WHITE);

			// Set sound button.
			soundButton = new ImageButton(context);
			soundButton.setImageBitmap(loadBitmap("cl_sound.png"));
			soundButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			soundButton.setBackgroundColor(Color.TRANSPARENT);
			soundButton.setPadding(0, 0, 0, 0);

			// Set close button.
			closeButton = new ImageButton(context);
			closeButton.setImageBitmap(loadBitmap("cl_close.png"));
			closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			closeButton.setVisibility(View.GONE);
			closeButton.setBackgroundColor(Color.TRANSPARENT);
			closeButton.setPadding(0, 0, 0, 0);

			// Overlay for countdown, close and sound controls. It is added after the video, so it
			// draws above it.
			RelativeLayout rl = new RelativeLayout(context);
			container.addView(rl);
			RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams) rl
					.getLayoutParams();
			// Matches the video's 80% centered box for "inter", so the controls sit at the video's
			// corners.
			if (type != null && type.equalsIgnoreCase("inter")) {
				rl_params.height = (int) (getScreenHeight(getActivity()
						.getApplicationContext()) * 0.8);
				rl_params.width = (int) (getScreenWidth(getActivity()
						.getApplicationContext()) * 0.8);
				rl_params.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			else {
				rl_params.height = WindowManager.LayoutParams.MATCH_PARENT;
				rl_params.width = WindowManager.LayoutParams.MATCH_PARENT;
				rl_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}

			rl.addView(countdownText);
			RelativeLayout.LayoutParams countdownParams = (RelativeLayout.LayoutParams) countdownText
					.getLayoutParams();
			int textSize = 20;
			// Base size 20 times scale 0.8 gives 16 dip.
			countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(textSize * scale));
			countdownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Height is 20·88/60·0.8 ≈ 23.47 dp and width 20·150/60 = 50 dp, both converted by
			// toPixels.
			countdownParams.height = toPixels(20.0 * 88 / 60 * scale);
			countdownParams.width = toPixels(20.0 * 150 / 60);
			countdownParams.setMargins(toPixels(10), toPixels(10), 0, 0);

			rl.addView(closeButton);
			RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton
					.getLayoutParams();

			// Close and sound are squares of the same ≈23.47 dp, placed with 10 dp margins at
			// top-right and bottom-right.
			closeParams.height = toPixels(20.0 * 88 / 60 * scale);
			closeParams.width = toPixels(20.0 * 88 / 60 * scale);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			closeParams.setMargins(0, toPixels(10), toPixels(10), 0);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// ALIGN_PARENT_END exists only from API 17; older versions rely on ALIGN_PARENT_RIGHT
			// alone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
			}

			rl.addView(soundButton);
			RelativeLayout.LayoutParams soundParams = (RelativeLayout.LayoutParams) soundButton
					.getLayoutParams();
			soundParams.height = toPixels(20.0 * 88 / 60 * scale);
			soundParams.width = toPixels(20.0 * 88 / 60 * scale);
			soundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			soundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				soundParams.addRule(RelativeLayout.ALIGN_PARENT_END);
			}
			soundParams.setMargins(0, 0, toPixels(10), toPixels(10));

			soundButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips mute, then reports the new state with the current whole second.
					if (muted) {
						unmute();
						muted = false;
					} else {
						mute();
						muted = true;
					}
					if (playerListener != null)
						playerListener.onMuteChanged(muted, currentSecond);
				}
			});

			// Close is reported through onSkip with the current second.
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Does not stop playback itself; it only reports onSkip with the current
					// second.
					try {
						if (playerListener != null)
							playerListener.onSkip(currentSecond);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that does not implement HostListener throws a RuntimeException.
		if (context instanceof HostListener) {
			listener = (HostListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * Completion is reported as onPlaybackComplete before the player is released.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if (playerListener != null)
			playerListener.onPlaybackComplete();

		releasePlayer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, videoUrl and type stay null, and a null type takes the full-screen
		// layout.
		if (getArguments() != null) {
			videoUrl = getArguments().getString(ARG_VIDEO_URL);
			type = getArguments().getString(ARG_TYPE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This layout becomes the container that onActivityCreated fills.
		RelativeLayout view = new RelativeLayout(getActivity());
		this.container = view;
		return view;
	}

	@Override
	public void onDestroy() {
		// Also covers a fragment destroyed mid-playback; dropping the listener means later
		// callbacks reach no host.
		releasePlayer();
		playerListener = null;

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// The player is released before the listener hears of the error. The error is marked
		// handled, so the player shows no dialog of its own.
		releasePlayer();
		if (playerListener != null) {
			playerListener
					.onError(new Error("MediaPlayer Error i = ["
							+ what + "], i1 = ["
							+ extra + "]"));
		}

		return true;
	}

	@Override
	public void onPause() {
		if (videoView != null) {
			// Position is saved before pausing, so onResume can seek back to it.
			savedPosition = videoView.getCurrentPosition();
			videoView.pause();
		}

		super.onPause();
	}

	@Override
	public void onPrepared(@NonNull MediaPlayer mediaPlayer) {
		// Reapplies the current mute state to the newly prepared player.
		if (muted)
			mediaPlayer.setVolume(0.0f, 0.0f);
		// A non-null player means a later prepare. The old player is replaced and playback
		// restarts when the seek completes, with no onPlayStart and no second progress loop.
		if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			this.mediaPlayer = mediaPlayer;

			mediaPlayer
					.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
						@Override
						public void onSeekComplete(MediaPlayer mediaPlayer) {
							videoView.start();
						}
					});
		} else {
			// First prepare: reports the duration in whole seconds, e.g. 15500 ms as 15, then
			// starts the progress loop and playback.
			int duration = mediaPlayer.getDuration();
			if (playerListener != null) {
				playerListener.onPlayStart(duration / 1000);
			}

			this.mediaPlayer = mediaPlayer;

			createProgressRunnable();
			handler.post(progressRunnable);
			videoView.start();
		}

		// Keeps the screen on while this player plays, whichever branch ran.
		this.mediaPlayer.setScreenOnWhilePlaying(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A saved position of 0, as before any pause, skips the seek; otherwise playback resumes
		// where onPause left it.
		if (savedPosition > 0 && videoView != null) {
			videoView.seekTo(savedPosition);
			videoView.start();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
