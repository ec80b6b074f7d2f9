/*
 * Names the ad playback and interaction events, each carrying a fixed integer code from 0 to 7
 * (the same as its declaration order) that getCode returns.
 */
package com.dorrarex.SDK;

enum AdEventType {
    AD_EVENT_TYPE_Play(0),
    AD_EVENT_TYPE_Mute(1),
    AD_EVENT_TYPE_UnMute(2),
    AD_EVENT_TYPE_Skip(3),
    AD_EVENT_TYPE_Finished(4),
    AD_EVENT_TYPE_Share(5),
    AD_EVENT_TYPE_Action(6),
    AD_EVENT_TYPE_Close(7);
    private final int value;

    public int getCode() {
        return this.value;
    }

    private AdEventType(int value) {
        this.value = value;
    }
}
