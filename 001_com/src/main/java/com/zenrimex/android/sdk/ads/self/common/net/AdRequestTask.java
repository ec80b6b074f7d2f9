/*
 * Builds a URL-encoded form from stored config values and the slot's size, posts it to the given
 * URL, and turns a JSON answer with code 0 into an AdInfo. The static send does the HTTP work, and
 * isDownloadAllowed checks the storage permission.
 */
package com.zenrimex.android.sdk.ads.self.common.net;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zenrimex.android.sdk.ads.self.common.prefs.ConfigStore;
import com.zenrimex.android.sdk.ads.self.entity.AdInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Asks the ad server for one ad for a slot.
 */
public class AdRequestTask {

    /**
     * Fixed per task, so every fetch goes to the same endpoint.
     */
    private final String url;
    private final Activity activity;

    public AdRequestTask(String url, Activity activity) {
        this.url = url;
        this.activity = activity;
    }

    /** The slot's ad, or null when the server has none. Sizes in pixels. */
    public AdInfo fetch(int slotId, int width, int height) throws IOException, JSONException {
        // Each stored string is URL-encoded because it may hold & or =; for example, a backData of
        // a=1&b=2 would otherwise split into extra fields. The ints need no encoding.
        String form = "appkey=" + URLEncoder.encode(ConfigStore.getString(activity, "appkey"), "UTF-8")
                + "&uuid=" + URLEncoder.encode(ConfigStore.getString(activity, "uuid"), "UTF-8")
                + "&backData=" + URLEncoder.encode(ConfigStore.getString(activity, "initBackData"), "UTF-8")
                + "&slotId=" + slotId + "&width=" + width + "&height=" + height;
        JSONObject res = new JSONObject(new String(send(url, form), StandardCharsets.UTF_8));
        // A missing or non-numeric code reads as -1, so any answer without code 0 gives null. A
        // code 0 without an ad object throws JSONException.
        return res.optInt("code", -1) == 0 ? new AdInfo(res.getJSONObject("ad")) : null;
    }

    /** Downloads may be stored when the app holds the storage permission. */
    public static boolean isDownloadAllowed(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** GETs the URL, or POSTs the form when there is one; the answer's bytes, or an IOException unless 2xx. */
    public static byte[] send(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Integer division sorts statuses by class: 204/100 is 2 and passes, while 404/100 is
            // 4 and throws.
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                // The loop stops at -1, the end of the stream. read returns 0 only for an empty
                // buffer, which chunk never is.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                return buf.toByteArray();
            }
        } finally {
            // Runs on success and on failure, so the connection is released even when the status
            // check throws.
            conn.disconnect();
        }
    }
}
