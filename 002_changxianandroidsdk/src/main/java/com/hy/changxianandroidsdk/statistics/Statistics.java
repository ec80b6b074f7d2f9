/*
 * Turns play and click statistics into HTTP GET requests that carry every value in the query
 * string. Each method formats one URL from a data object plus device facts from Util and Build. It
 * wraps the URL in a GsonRequest typed Void and queues it on the shared VolleySingleton queue.
 */
package com.hy.changxianandroidsdk.statistics;

import android.content.Context;
import android.os.Build;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hy.changxianandroidsdk.data.ClickStatisticalData;
import com.hy.changxianandroidsdk.data.PlayStatisticalData;
import com.hy.changxianandroidsdk.util.Util;
import com.hy.changxianandroidsdk.volley.GsonRequest;
import com.hy.changxianandroidsdk.volley.VolleySingleton;

import java.util.Locale;

public class Statistics {
    private static final String TAG = Statistics.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Arguments fill the specifiers by position, so the list must follow the template's order; a
     * %d given a non-integer value throws IllegalFormatConversionException. Locale.US keeps a dot
     * as the decimal mark. Durations in milliseconds are divided by 1000 and printed with two
     * decimals, so a totalDuration of 1500 gives t1=1.50. Only the model string passes through
     * Util.encode; the other values are inserted as they are.
     */
    public static void reportWithData(Context context, PlayStatisticalData data) {
        String url;
        url = String.format(Locale.US,
                "http://log.stats.example/c1.html?" +
                        "sessionId=%s" +
                        "&id=%s" +
                        "&ver=%s" +
                        "&model=%s" +
                        "&item=%s" +
                        "&os=%s" +
                        "&result=%d" +
                        "&ip=%s" +
                        "&device=%d" +
                        "&t1=%.2f" +
                        "&t2=%.2f" +
                        "&t3=%.2f" +
                        "&s1=%d" +
                        "&s2=%d" +
                        "&b1=%d" +
                        "&net=%d" +
                        "&error=%d" +
                        "&package=%s" +
                        "&level=%d" +
                        "&change=%d" +
                        "&download=%d" +
                        "&retry=%d" +
                        "&channel=%s" +
                        "&ds=%d" +
                        "&dds=%d" +
                        "&eds=%d" +
                        "&rct=%d&close=%d",
                data.sessionId,
                Util.getUid(context),
                "v1.0.4",
                "Android",
                Util.encode(Util.getModel()),
                Build.VERSION.RELEASE,
                data.status,
                data.ip,
                data.deviceId,
                data.totalDuration / 1000.0f,
                data.startupDuration / 1000.0f,
                data.connectDuration / 1000.0f,
                data.maxSpeed,
                data.averageSpeed,
                data.totalDataLen,
                data.getNetworkType(),
                data.errorCode,
                data.packageName,
                data.quality,
                data.change,
                data.download,
                data.retry,
                data.source,
                data.downloadSource,
                data.downloadDialogShow,
                data.playEndDialogShow,
                data.reconnectTimes,
                data.close);
        // The Void type and the empty listeners mean the response body is not used and a failed
        // request produces no callback.
        GsonRequest<Void> gsonRequest =
                new GsonRequest<Void>(url, null, Void.class,
                        new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
        // Adding to the queue returns at once and Volley sends the request on its own threads, so
        // this method never waits on the network.
        VolleySingleton.getInstance(context).addToRequestQueue(gsonRequest);
    }

    /**
     * Reads the fields at call time, so url and btnId are the ones last set by
     * ClickStatisticalData.report; the same positional %d rule applies to btnId.
     */
    public static void reportClick(Context context, ClickStatisticalData data) {
        String url;
        url = String.format(Locale.US,
                "http://log.stats.example/click.html?" +
                        "uid=%s" +
                        "&session=%s" +
                        "&ref=%s" +
                        "&url=%s" +
                        "&channel=%s" +
                        "&btnId=%d",
                data.uid,
                data.session,
                data.ref,
                data.url,
                data.channel,
                data.btnId);
        GsonRequest<Void> gsonRequest =
                new GsonRequest<Void>(url, null, Void.class,
                        new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
        // Queued the same way as the play report, and its outcome is likewise discarded.
        VolleySingleton.getInstance(context).addToRequestQueue(gsonRequest);
    }
}
