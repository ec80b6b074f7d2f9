/*
 * Receives a request's outcome: a JSON result on success, otherwise an Error.
 */
package com.dorrarex.SDK;

import org.json.JSONObject;

interface ApiCallback {
    void onSuccess(JSONObject result);

    void onError(Error error);
}
