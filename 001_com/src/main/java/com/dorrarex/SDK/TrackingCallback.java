/*
 * Callback interface with three outcomes: success, a data map, or failure.
 */
package com.dorrarex.SDK;

import java.util.Map;

interface TrackingCallback {

    void onSuccess();

    void onData(Map map);

    void onFailure();
}
