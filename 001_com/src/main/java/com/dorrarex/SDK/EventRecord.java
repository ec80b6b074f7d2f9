/*
 * Holds one ad event as immutable fields, all set once by the constructor: the campaign and
 * creative ids, event id, time and type, video length, duration, mute state, action result and
 * play id. toString renders them as a key/value map.
 */
package com.dorrarex.SDK;

import android.support.v4.util.ArrayMap;

import java.io.Serializable;
import java.util.Map;

class EventRecord implements Serializable {
    private final long campaignId;
    private final long creativeId;
    private final String eventId;
    private final long eventTime;
    private final int eventType;
    private final float eventVideoLength;
    private final float duration;
    private final boolean isMute;
    private final boolean actionResult;
    private final String playId;

    EventRecord(long campaignId, long creativeId, String eventId, long eventTime, int eventType, float eventVideoLength, float duration, boolean isMute, boolean actionResult, String playId) {
        this.campaignId = campaignId;
        this.creativeId = creativeId;
        this.eventId = eventId;
        this.eventTime = eventTime;
        this.eventType = eventType;
        this.eventVideoLength = eventVideoLength;
        this.duration = duration;
        this.isMute = isMute;
        this.actionResult = actionResult;
        this.playId = playId;
    }

    @Override
    public String toString() {
        // A zero campaign or creative id makes toString fall back to Object's default class name
        // and hash, so such a record never prints its fields.
        if (campaignId == 0 || creativeId == 0) {
            return super.toString();
        }

        // ArrayMap orders entries by key hash, so the printed order need not match the order of
        // the puts below.
        Map<String, Object> valueMap = new ArrayMap<>();
        valueMap.put("campaignID", this.campaignId);
        valueMap.put("creativeID", this.creativeId);
        valueMap.put("eventID", this.eventId);
        valueMap.put("eventTime", this.eventTime);
        valueMap.put("eventType", this.eventType);
        valueMap.put("eventVideoLength", this.eventVideoLength);
        valueMap.put("duration", this.duration);
        valueMap.put("isMute", this.isMute);
        valueMap.put("actionResult", this.actionResult);
        valueMap.put("playid", this.playId);
        return valueMap.toString();
    }
}
