package com.dorrarex.SDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One queued server call: the JSON body, the API path it is posted to and the callback that gets
 * the reply. No request carries a merge key, so the queue keeps every one of them.
 */
class ApiRequest {
    private JSONObject data;
    private final String path;
    private final ResponseCallback callback;
    private Object extra;

    ApiRequest(JSONObject data, String path, ResponseCallback callback) {
        this.data = data;
        this.path = path;
        this.callback = callback;
    }

    /**
     * The JSON text that is signed and posted.
     */
    public String getData() {
        return data.toString();
    }

    public void setData(String data) throws JSONException {
        this.data = new JSONObject(data);
    }

    public String getPath() {
        return path;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public String getKey() {
        return null;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
