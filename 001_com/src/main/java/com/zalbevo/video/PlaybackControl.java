/*
 * Declares two no-argument operations for starting and pausing playback.
 */
package com.zalbevo.video;

interface PlaybackControl {

    void play();

    void pause();

}
