/*
 * Wraps a Volley GET whose reply is turned into a T on Volley's worker thread, in
 * parseNetworkResponse, and then delivered to the listener through deliverResponse. Headers passed
 * as null fall back to Volley's defaults. A body that cannot be decoded or parsed becomes a
 * ParseError for the error listener instead of a thrown exception.
 */
package com.hy.changxianandroidsdk.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A GET whose reply body is read by Gson into clazz. For Void, or an empty body, the reply is a
 * success with no value.
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Map<String, String> headers, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null means "no custom headers"; the given map is used as it is.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The charset comes from the Content-Type header. For example, Void.class with the
            // body "{}" or any class with an empty body gives success(null); otherwise Gson maps
            // the JSON onto clazz.
            T result = clazz == Void.class || json.isEmpty() ? null : gson.fromJson(json, clazz);
            // Cache headers are kept so Volley's cache can honour the server's expiry.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }
}
