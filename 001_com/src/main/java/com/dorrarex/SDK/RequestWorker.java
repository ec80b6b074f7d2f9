/*
 * Drains the shared DeviceInfoStore on the manager's thread pool. It sends each ApiRequest as a
 * JSON POST and reports the outcome through the request's ResponseCallback. sendRequest builds the
 * URL: a relative path is joined to the base URL and app id and signed with an MD5 hex digest,
 * while a path starting with http is used as given. run reads the response body and treats 2xx as
 * success; base-URL replies must also carry message OK before they are passed on. Failures reach
 * the callback as an Error carrying the body or the exception message.
 */
package com.dorrarex.SDK;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

/**
 * Every field is final and set at construction, so a worker keeps the base URL and TLS context
 * that were current when it was submitted.
 */
class RequestWorker implements Runnable {
    private final String baseUrl;
    private final DeviceInfoStore requestQueue;
    private final DeviceIdProvider deviceIdProvider;
    private final SSLContext sslContext;
    RequestWorker(String baseUrl, DeviceInfoStore requestQueue, DeviceIdProvider deviceIdProvider, SSLContext ctx) {
        this.baseUrl = baseUrl;
        this.requestQueue = requestQueue;
        this.deviceIdProvider = deviceIdProvider;
        this.sslContext = ctx;
        // Before Froyo, connection reuse is switched off through the JVM-wide http.keepAlive
        // system property.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    private HttpURLConnection sendRequest(String request, String suffix) throws IOException {
        String body = FileUtils.toUtf8(request);
        URL url;
        if (!suffix.startsWith("http")) {
            String prefix = baseUrl + suffix +"/"+requestQueue.getAppId();
            String sign = FileUtils.md5Hex(FileUtils.toUtf8("POST" + prefix + body + requestQueue.getAppKey()));
            url = new URL(prefix + "?sign=" + sign);
        } else {
            url = new URL(suffix);
        }
        Logger.debug("DorrarexAPI", "post data:"+body);
        URI httpsUrl = null;
        try {
            // If the URL cannot become a URI, no connection is opened and null is returned; run
            // then fails on that null and reports the exception message through the callback.
            httpsUrl = url.toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        HttpURLConnection ret = null;
        if (null != httpsUrl) {
            String scheme = httpsUrl.getScheme();
            if (scheme.equalsIgnoreCase("http")) {
                ret = (HttpURLConnection) url.openConnection();
            } else {
                // Any scheme other than http is cast to HttpsURLConnection. The pinned socket
                // factory is set only for URLs under baseUrl, so absolute URLs elsewhere keep the
                // default trust.
                ret = (HttpsURLConnection) url.openConnection();
                if (sslContext != null && baseUrl != null && url.toString().startsWith(baseUrl)) {
                    ((HttpsURLConnection) ret).setSSLSocketFactory(sslContext.getSocketFactory());
                }
                ((HttpsURLConnection) ret).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }

            ret.setRequestProperty("Content-Type", "application/json");
            ret.setRequestProperty("Connection","Keep-Alive");
            // Connecting and reading each time out after 30 seconds.
            ret.setConnectTimeout(30000);
            ret.setReadTimeout(30000);

            ret.setUseCaches(false);
            ret.setDoInput(true);
            if (request.length() >= 0) {
                ret.setDoOutput(true);
                ret.setRequestMethod("POST");
                OutputStream out = ret.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.write(body);
                writer.flush();
                writer.close();
                out.close();
            } else {
                ret.setDoOutput(false);
            }
        }
        return ret;
    }

    @Override
    public void run() {
        // takeRecord returning null ends the loop, as does an interrupt noticed between requests.
        ApiRequest record = requestQueue.takeRecord();
        while (record != null && !Thread.currentThread().isInterrupted()) {
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            try {
                try {
                    urlConnection = sendRequest(record.getData(), record.getPath());
                    Logger.info("Dorrarex", "URL request " + urlConnection.getURL().toString() + "method " + urlConnection.getRequestMethod());
                    int responseCode = urlConnection != null ? urlConnection.getResponseCode() : 0;

                    Logger.debug("DorrarexAPI",
                            "URL request " + urlConnection.getURL().toString() + "method " + urlConnection.getRequestMethod());

                    in = responseCode >= 200 && responseCode < 400  ? urlConnection.getInputStream() : urlConnection.getErrorStream();

                    BufferedInputStream bis = new BufferedInputStream(in);
                    // Codes of 400 and up read the error stream, so the server's error body can
                    // still be reported. The buffer starts at content length plus one, so an
                    // unknown length of -1 gives a zero initial size that grows as bytes arrive.
                    ByteArrayOutputStream buf = new ByteArrayOutputStream(urlConnection.getContentLength() + 1);

                    int result;
                    while((result = bis.read()) != -1) {
                        buf.write((byte) result);
                    }

                    boolean isOk = true;
                    // A 3xx code reads the normal stream but still counts as a failure here.
                    if (urlConnection instanceof HttpURLConnection) {
                        isOk = responseCode >= 200 && responseCode < 300;
                        Logger.debug("DorrarexAPI", "HTTP error response code was " + responseCode + " from submitting event data: " + record.getPath());
                    }

                    if (isOk) {
                        JSONObject reply = null;
                        // A body that is not a JSON object throws here and reaches the outer
                        // catch, so the callback gets the parse message rather than the body.
                        reply = new JSONObject(buf.toString("UTF-8"));
                        try {
                            // Replies from the base URL must carry message OK; a missing message
                            // makes getString throw and becomes an Error holding the body. Replies
                            // from absolute URLs are passed on as parsed.
                            if (urlConnection.getURL().toString().startsWith(baseUrl)) {
                                if (reply != null && reply.getString("message").equalsIgnoreCase("OK")) {
                                    record.getCallback().onResult(reply, null);
                                    Logger.info("DorrarexAPI", "request "+record.getPath()+" success");
                                } else {
                                    record.getCallback().onResult(null, new Error(buf.toString("UTF-8")));
                                }
                            } else {
                                record.getCallback().onResult(reply, null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            record.getCallback().onResult(null, new Error(buf.toString("UTF-8")));
                        }
                    } else {
                        record.getCallback().onResult(null,new Error(buf.toString("UTF-8")));
                    }
                } catch (Exception e) {
                    Logger.error("DorrarexAPI", "Got exception while trying to submit event data: " + e.getMessage());
                    Error error = new Error(e.getMessage());
                    record.getCallback().onResult(null,error);
                }
            } catch (Throwable t) {
                // an unexpected error also drops the next queued request
                requestQueue.takeRecord();
                throw t;
            } finally {
                // The stream and the connection are released after each request, whatever its
                // outcome.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) { }
                }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            record = requestQueue.takeRecord();
        }
    }
}
