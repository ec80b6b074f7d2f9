package com.altavel.adsdk.video;

/** A video player, as handed to VideoPlayerListener. */
public interface Player {
}
