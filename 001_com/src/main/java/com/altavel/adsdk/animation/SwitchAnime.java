/*
 * Builds a new Animation on each call from the stored type and the banner's pixel size, so callers
 * never share one. Slides move a whole banner width or height: the in animation moves from the far
 * edge to 0, and the out animation moves from 0 to the negative size.
 */
package com.altavel.adsdk.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.altavel.adsdk.AdSize;
import com.altavel.adsdk.Constants;

/**
 * The in and out animations of one switch type, sized to the banner: fade, slide left or slide up.
 */
public class SwitchAnime {
	private final int type;

	SwitchAnime(int type) {
		this.type = type;
	}

	public Animation getSwichInAnime(int adSize) {
		return build(adSize, true);
	}

	public Animation getSwitchOutAnime(int adSize) {
		return build(adSize, false);
	}

	/**
	 * For example, SLIDE_LEFT with width 320 moves in from x 320 to 0 and out from 0 to -320; FADE
	 * and any unknown type fade from 0 to 1 for in and from 1 to 0 for out.
	 */
	private Animation build(int adSize, boolean in) {
		int w = AdSize.getAdWidth(adSize);
		int h = AdSize.getAdHeight(adSize);
		Animation anime;
		switch (type) {
		case SwitchAnimeFactory.SLIDE_LEFT:
			anime = in ? new TranslateAnimation(w, 0, 0, 0) : new TranslateAnimation(0, -w, 0, 0);
			break;
		case SwitchAnimeFactory.SLIDE_UP:
			anime = in ? new TranslateAnimation(0, 0, h, 0) : new TranslateAnimation(0, 0, 0, -h);
			break;
		default:
			anime = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		}
		anime.setDuration(Constants.Anime_Duration);
		return anime;
	}
}
