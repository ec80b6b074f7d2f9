/*
 * Wraps a VideoView in a FrameLayout and turns MediaPlayer callbacks into VideoPlayerListener
 * calls. playAd installs the prepared, completion and error listeners before it sets the path. The
 * prepared callback then starts playback and posts the progress runnable, which polls every 200 ms
 * on the main-thread handler. Pausing, stopping, completion and errors each remove that runnable.
 * Only one listener is kept, and addCallback replaces it.
 */
package com.altavel.adsdk.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays one ad video (a file path or a URL) and tells its listener about start, each second of
 * progress, pause, resume, click, completion and errors.
 */
public class VideoPlayerView extends FrameLayout implements Player {
	private final VideoView videoView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private VideoPlayerListener listener;
	/**
	 * Starts at -1 so that second 0 counts as a change and is reported at the first poll.
	 */
	private int lastSecond = -1;
	private boolean prepared;

	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			// Integer division truncates: 1999 ms gives second 1, and a 30.8 s duration is
			// reported as 30.
			int second = videoView.getCurrentPosition() / 1000;
			if (second != lastSecond && listener != null) {
				lastSecond = second;
				listener.onVideoProgress(VideoPlayerView.this, second, videoView.getDuration() / 1000);
			}
			// Reposts itself unconditionally, so only removeCallbacks ends the polling loop.
			handler.postDelayed(this, 200);
		}
	};

	public VideoPlayerView(Context context) {
		super(context);
		videoView = new VideoView(context);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onVideoClick(VideoPlayerView.this);
				}
			}
		});
	}

	public void addCallback(VideoPlayerListener listener) {
		this.listener = listener;
	}

	public void playAd(String pathOrUrl) {
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				videoView.start();
				handler.post(progress);
				if (listener != null) {
					listener.onVideoPlay(VideoPlayerView.this);
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(progress);
				if (listener != null) {
					listener.onVideoComplete(VideoPlayerView.this);
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.removeCallbacks(progress);
				if (listener != null) {
					listener.onVideoError(VideoPlayerView.this);
				}
				// Returning true marks the error as handled, so VideoView neither shows its own
				// error dialog nor calls the completion listener.
				return true;
			}
		});
		videoView.setVideoPath(pathOrUrl);
	}

	public void pause() {
		videoView.pause();
		handler.removeCallbacks(progress);
		if (listener != null) {
			listener.onVideoPause(this);
		}
	}

	public void resume() {
		videoView.start();
		// The runnable is removed first, so calling resume twice never leaves two copies queued.
		handler.removeCallbacks(progress);
		// Before preparation nothing is posted here, because the prepared listener will post the
		// runnable itself.
		if (prepared) {
			handler.post(progress);
		}
		if (listener != null) {
			listener.onVideoResume(this);
		}
	}

	public void stopAd() {
		handler.removeCallbacks(progress);
		videoView.stopPlayback();
	}
}
