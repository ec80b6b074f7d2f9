package com.dorrarex.SDK;

import org.json.JSONObject;

/**
 * Receives the JSON result together with an Error for one request.
 */
public interface ResponseCallback extends Cloneable {
    /**
     * json对象
     *
     * @param json
     *            json object.
     * @param error
     *            Error.
     */
    void onResult(JSONObject json, Error error);
}
