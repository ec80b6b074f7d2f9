/*
 * Holds SDK state for one context. Device identifiers are kept in the private SharedPreferences
 * file "Dorrarex_STORE". The app id and app key are static, as is a queue of pending ApiRequests
 * that mergeRecord fills and takeRecord drains from the front. An in-memory list of EventRecords
 * can be written to and read back from the "eventLists" file in the app cache directory through
 * FileUtils.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

class DeviceInfoStore {

    /**
     * The constructor rejects null, so after construction this is always set despite the
     * annotation.
     */
    @Nullable
    private final Context context;
    private final SharedPreferences preferences;

    /**
     * Stays null until the first addEvent or a loadEvents call that finds a non-empty saved list.
     */
    @Nullable
    private ArrayList<EventRecord> events;
    /**
     * Static, so every instance shares one queue; it is created on the first mergeRecord call.
     */
    private static ArrayList<ApiRequest> pendingRecords;
    /**
     * Static like appKey, so a value set through one instance is seen by every instance.
     */
    private static String appId;
    private static String appKey;

    public DeviceInfoStore(@Nullable Context context) {
        if (context == null) throw new IllegalArgumentException("must provide valid context");
        this.context = context;
        this.preferences = context.getSharedPreferences("Dorrarex_STORE", Context.MODE_PRIVATE);
    }

    @Nullable
    public Context getContext() {
        return context;
    }

    public void addEvent(EventRecord event) {

        if (events == null) events = new ArrayList<>();
        events.add(event);
    }

    /**
     * If a queued record has the same key as the request, ignoring case, that record takes the
     * request's data and extra and keeps its place, and the request itself is not queued.
     * Otherwise the request is appended. Example: queue [A with key "x"] and a request with key
     * "X" leaves one entry, A, holding the new data. A request or record with a null key never
     * matches, so a request with a null key is always appended. The loop walks a copy of the list.
     */
    public synchronized void mergeRecord(@NonNull ApiRequest request) {
        if (pendingRecords == null) {
            pendingRecords = new ArrayList<>();
        }
        for (ApiRequest record : new CopyOnWriteArrayList<>(pendingRecords)) {

            if (request != null && request.getKey() != null && record.getKey() != null && request.getKey().equalsIgnoreCase(record.getKey())) {//检查与之key的record是否在list中
                try {
                    record.setData(request.getData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                record.setExtra(request.getExtra());
                return;
            }
        }
        pendingRecords.add(request);
    }

    /**
     * Each identifier setter goes through putPref, so passing null deletes the stored value rather
     * than storing an empty one.
     */
    public void setDeviceId(String deviceId) {

        putPref("DeviceID", deviceId);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * getPref sees the new value immediately.
     */
    public synchronized void putPref(String key, @Nullable String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    @Nullable
    public String getDeviceId() {
        return getPref("DeviceID");
    }

    public void setMac(String mac) {

        putPref("mac", mac);
    }

    @Nullable
    public String getMac() {
        return getPref("mac");
    }

    public void setAndroidId(String androidId) {
        putPref("AndroidID", androidId);
    }

    @Nullable
    public String getAndroidId() {
        return getPref("AndroidID");
    }


    public void setAppKey(String key) {

        appKey = key;
    }

    public void clearEvents() {
        if (events.size() > 0) events.clear();
    }

    public void setAppId(String id) {

        appId = id;
    }

    @Nullable
    public synchronized String getPref(String key) {

        return preferences.getString(key, null);
    }

    @Nullable
    public ArrayList<EventRecord> getEvents() {

        return events;
    }


    /**
     * Reads the file that saveEvents writes. It returns true and replaces events only when the
     * file holds a non-empty list; a missing file, an unreadable file or an empty list leaves
     * events as they were.
     */
    public boolean loadEvents() {
        String fileName = "/eventLists";
        String path = FileUtils.getCachePath(getContext()) + fileName;
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        @SuppressWarnings("unchecked") ArrayList<EventRecord> recordArrayList = (ArrayList<EventRecord>) FileUtils.readObject(path);
        if (recordArrayList != null && recordArrayList.size() > 0) {
            events = recordArrayList;
            return true;
        } else {
            return false;
        }
    }

    public void saveEvents() {
        String fileName = "/eventLists";
        // saveObject deletes any old file first, so a null events list leaves no file. An empty
        // list is written, but loadEvents treats it as nothing to load.
        FileUtils.saveObject(FileUtils.getCachePath(getContext()) + fileName, events);
        Logger.debug("Dorrarex", "saveEvents: ");
    }

    public String getAppKey() {

        return appKey;
    }

    public String getAppId() {

        return appId;
    }

    /**
     * Takes records first in, first out. At least one record must be queued: an empty queue throws
     * IndexOutOfBoundsException, and a queue never created by mergeRecord throws
     * NullPointerException.
     */
    public synchronized ApiRequest takeRecord() {
        ApiRequest request = pendingRecords.get(0);
        pendingRecords.remove(0);
        return request;
    }

}
