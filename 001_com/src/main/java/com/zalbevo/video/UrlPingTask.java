/*
 * Iterates the URL list in order on whatever thread runs it and never reads a response body.
 * Nothing is reported back, so callers learn neither status codes nor errors.
 */
package com.zalbevo.video;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

// Sends a GET request to each URL; failures are ignored and the next URL is tried
final class UrlPingTask implements Runnable {
    final List urls;

    UrlPingTask(List list) {
        this.urls = list;
    }

    public final void run() {
        for (String url : (List<String>) this.urls) {
            try {
                HttpURLConnection connection = null;
                try {
                    try {
                        try {
                            // Concatenation turns a null entry into the text "null", which fails
                            // as a malformed URL and is skipped like any other failure.
                            String strUrl = "" + url;
                            // Only spaces are percent-encoded and other characters pass through
                            // unchanged, so "a b" becomes "a%20b".
                            String encodedUrl = strUrl.replaceAll(" ", "%20");
                            connection = (HttpURLConnection) new URL(encodedUrl).openConnection();
                            connection.setRequestMethod("GET");
                            connection.setInstanceFollowRedirects(true);
                            connection.setConnectTimeout(10000);
                            connection.setReadTimeout(10000);
                            // getResponseCode sends the request and waits up to the timeouts
                            // above; codes of 400 and above are treated as failures.
                            int responseCode = connection.getResponseCode();
                            if (responseCode >= 400) {
                                String errorMessage = "服务器内部异常";
                                throw new VideoCommon(responseCode, errorMessage);
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        } catch (Exception e) {
                            throw new VideoCommon(-1, "网络异常");
                        }
                    } catch (VideoCommon apiError) {
                        throw apiError;
                    }
                } catch (Throwable th) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    throw th;
                }
            } catch (Exception e) {
            }
        }
    }
}
