/*
 * An HTTP helper singleton built on HttpURLConnection. Report lines are posted as UTF-8 plain text
 * on one background thread, so they go out one at a time in submission order and the caller never
 * waits. Config fetches run synchronously on the calling thread: the method builds a query string
 * from a parameter map and returns the body as a string, or null.
 */
package com.valretix.interstitialaggregationad.network;

import android.content.Context;
import android.util.Log;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdRequestStateListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：话单上报(POST，按顺序异步发送)与配置拉取(GET，调用方线程)
 */
public class NetworkExecute {
    private static final String TAG = "InterstitialAd_NetworkExecute";
    /**
     * In milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 10000;
    private static NetworkExecute sNetworkExecute;
    /**
     * One worker thread keeps posts in order and stops them from running in parallel; it lives as
     * long as the singleton.
     */
    private final ExecutorService mPostExecutor = Executors.newSingleThreadExecutor();

    private NetworkExecute() {
    }

    public static synchronized NetworkExecute getInstance() {
        if (sNetworkExecute == null) {
            sNetworkExecute = new NetworkExecute();
        }
        return sNetworkExecute;
    }

    /**
     * 上报一条话单到 POST_HOST + POST_API，失败不重发；调用方不传回调(listener总为null)
     */
    public void executorAnalysisPost(Context context, final String line, InterstitialAggregationAdRequestStateListener listener) {
        mPostExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the request throws before a response code is read, and the debug
                // log then shows that value.
                int code = -1;
                try {
                    HttpURLConnection connection = open(AggregationAdConfiguration.POST_HOST + AggregationAdConfiguration.POST_API);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    // getOutputStream connects and the write sends the whole line; getResponseCode
                    // below then waits for the server's answer.
                    out.write(line.getBytes("UTF-8"));
                    out.close();
                    code = connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    Log.w(TAG, "report failed: " + e);
                }
                if (AggregationAdConfiguration.REPOT_DEBUG) {
                    Log.v(TAG, "report " + code + ": " + line);
                }
            }
        });
    }

    /**
     * @return 应答内容；连接失败或应答码不是200时返回null
     */
    public String executeGet(String url, Map<String, String> params) {
        StringBuilder query = new StringBuilder(url);
        try {
            char separator = '?';
            // Example: BASE with {a=1, b=x y} becomes BASE?a=1&b=x+y. Keys are appended unencoded,
            // null values become empty, and the order follows the map's iteration. The first
            // separator is always '?', so url is expected to carry no query of its own.
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.append(separator).append(param.getKey()).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                separator = '&';
            }
            HttpURLConnection connection = open(query.toString());
            try {
                // getResponseCode performs the request, and any code other than 200, including
                // other 2xx codes, counts as failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "GET " + query + " answered " + connection.getResponseCode());
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads to the end of the stream in 4 KB chunks and decodes the whole body as
                // UTF-8 only afterwards, so multibyte characters split across chunks still decode
                // correctly.
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
                in.close();
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "GET " + query + " failed: " + e);
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        // openConnection does not connect yet, which is why the timeouts can still be set before
        // the first call that does.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }
}
