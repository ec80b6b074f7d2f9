package com.altavel.adsdk.animation;

import java.util.Random;

public class SwitchAnimeFactory {
	public static final int FADE = 1;
	public static final int SLIDE_LEFT = 2;
	public static final int SLIDE_UP = 3;

	private static final Random random = new Random();

	public static int randomAnimeType() {
		return FADE + random.nextInt(3);
	}

	public static SwitchAnime getSwitchAnimation(int type) {
		return new SwitchAnime(type);
	}
}
