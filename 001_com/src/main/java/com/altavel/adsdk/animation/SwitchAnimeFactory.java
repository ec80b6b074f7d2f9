package com.altavel.adsdk.animation;

import java.util.Random;

public class SwitchAnimeFactory {
	// From 2 on: AdView starts with last type 1, and a random type must differ from it to be set.
	public static final int FADE = 2;
	public static final int SLIDE_LEFT = 3;
	public static final int SLIDE_UP = 4;

	private static final Random random = new Random();

	public static int randomAnimeType() {
		return FADE + random.nextInt(3);
	}

	public static SwitchAnime getSwitchAnimation(int type) {
		return new SwitchAnime(type);
	}
}
