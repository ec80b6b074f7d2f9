/*
 * Holds the server-supplied SDK configuration in one process-wide instance that getInstance
 * returns. parseConfig copies recognised keys from a JSON object into private fields, merging over
 * earlier values. It also records whether the last parse succeeded. Only two readings are exposed,
 * the update and preload intervals, and each falls back to 600 when its stored value is 0. Until
 * parseConfig supplies them, both intervals return 600.
 */
package com.dorrarex.SDK;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

class SdkConfig implements Serializable {
    /**
     * Created eagerly when the class loads; parseConfig changes this single object in place, so
     * every caller of getInstance sees the latest values.
     */
    private static final SdkConfig instance = new SdkConfig();

    /**
     * Fields mirror JSON keys; integer fields start at 0 and strings at null until a parse
     * supplies them.
     */
    private int preloadMaxNum;
    private String model;
    private String osVer;
    /**
     * 0 also means not configured, and getUpdateInterval maps it to 600.
     */
    private int updateInterval;
    private String resolution;
    /**
     * 0 also means not configured here, and getPreloadInterval maps it to 600.
     */
    private int preloadInterval;
    private int trackingNetworkStatus;
    private int network;
    private int preloadRetryTimes;
    private boolean ifRequestParamsValidated;
    private int loadvideoRetryTimes;
    private int updateNetworkStatus;
    private int preloadSwitch;
    private String bundleId;
    private int preloadMaxSize;
    private int loadvideoInterval;
    private String platform;
    private String status;
    private String imei;
    private String androidId;
    /**
     * Filled from the key clientConfigVer, not clientConfigVersion.
     */
    private String clientConfigVersion;
    private int clientExceptionReport;
    private int clientReqRetryTimes;
    private String message;
    private int preloadTimeout;
    private int clientReqTimeout;
    private int trackingRetryTimes;
    private String requestId;
    private int trackingInterval;
    private String sdkVer;
    private int preloadNetworkStatus;
    private int loadvideoNetworkStatus;
    private int clientSleep;
    private String appId;

    /**
     * True after the latest parseConfig finished, false after one that hit a JSONException; a null
     * argument leaves it unchanged.
     */
    private boolean parsed;

    /**
     * Example: an absent key or a server value of 0 gives 600, and 300 gives 300; negative values
     * are returned unchanged because only 0 is replaced.
     */
    public int getUpdateInterval() {
        if (updateInterval == 0)
            return 600;
        else
            return updateInterval;
    }

    /**
     * All setters are private, so parseConfig is the only writer of these fields in this class.
     */
    private void setPreloadMaxNum(int preloadMaxNum) {
        this.preloadMaxNum = preloadMaxNum;
    }

    private void setModel(String model) {
        this.model = model;
    }

    private void setIfRequestParamsValidated(boolean ifRequestParamsValidated) {
        this.ifRequestParamsValidated = ifRequestParamsValidated;
    }

    private void setUpdateInterval(int updateInterval) {
        this.updateInterval = updateInterval;
    }

    private void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public static SdkConfig getInstance() {
        return instance;
    }

    private void setPreloadInterval(int preloadInterval) {
        this.preloadInterval = preloadInterval;
    }

    private void setResolution(String resolution) {
        this.resolution = resolution;
    }

    private void setTrackingNetworkStatus(int trackingNetworkStatus) {
        this.trackingNetworkStatus = trackingNetworkStatus;
    }

    private void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    private void setNetwork(int network) {
        this.network = network;
    }

    private void setPlatform(String platform) {
        this.platform = platform;
    }

    private void setPreloadRetryTimes(int preloadRetryTimes) {
        this.preloadRetryTimes = preloadRetryTimes;
    }

    private void setStatus(String status) {
        this.status = status;
    }

    private void setLoadvideoRetryTimes(int loadvideoRetryTimes) {
        this.loadvideoRetryTimes = loadvideoRetryTimes;
    }

    private void setImei(String imei) {
        this.imei = imei;
    }

    private void setUpdateNetworkStatus(int updateNetworkStatus) {
        this.updateNetworkStatus = updateNetworkStatus;
    }

    private void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    private void setPreloadSwitch(int preloadSwitch) {
        this.preloadSwitch = preloadSwitch;
    }

    private void setClientConfigVersion(String clientConfigVersion) {
        this.clientConfigVersion = clientConfigVersion;
    }

    private void setPreloadMaxSize(int preloadMaxSize) {
        this.preloadMaxSize = preloadMaxSize;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    private void setLoadvideoInterval(int loadvideoInterval) {
        this.loadvideoInterval = loadvideoInterval;
    }

    private void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    private void setClientExceptionReport(int clientExceptionReport) {
        this.clientExceptionReport = clientExceptionReport;
    }

    private void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    private void setClientReqRetryTimes(int clientReqRetryTimes) {
        this.clientReqRetryTimes = clientReqRetryTimes;
    }

    private void setAppId(String appId) {
        this.appId = appId;
    }

    private void setPreloadTimeout(int preloadTimeout) {
        this.preloadTimeout = preloadTimeout;
    }

    private void setClientReqTimeout(int clientReqTimeout) {
        this.clientReqTimeout = clientReqTimeout;
    }

    private void setTrackingRetryTimes(int trackingRetryTimes) {
        this.trackingRetryTimes = trackingRetryTimes;
    }

    private void setTrackingInterval(int trackingInterval) {
        this.trackingInterval = trackingInterval;
    }

    private void setPreloadNetworkStatus(int preloadNetworkStatus) {
        this.preloadNetworkStatus = preloadNetworkStatus;
    }

    private void setLoadvideoNetworkStatus(int loadvideoNetworkStatus) {
        this.loadvideoNetworkStatus = loadvideoNetworkStatus;
    }

    private void setClientSleep(int clientSleep) {
        this.clientSleep = clientSleep;
    }

    /**
     * Merges rather than replaces: keys absent from the object keep their previous values, so a
     * later partial update changes only the keys it contains. A null object returns false and
     * touches no field.
     */
    public boolean parseConfig(JSONObject jsonObject) {

        if (jsonObject == null) return false;

        // Keys are applied in this fixed order, which matters on failure. For
        // {"updateInterval":300,"preloadSwitch":"x"}, the interval is already 300 when getInt on
        // preloadSwitch throws. Later keys such as bundleID are then skipped, and the method
        // returns false.
        try {
            // getInt also accepts numeric strings and truncates fractions, so "5" and 5.9 both
            // give 5.
            if (jsonObject.has("preloadMaxNum"))
                setPreloadMaxNum(jsonObject.getInt("preloadMaxNum"));

            if (jsonObject.has("model"))
                setModel(jsonObject.getString("model"));

            if (jsonObject.has("osVer"))
                setOsVer(jsonObject.getString("osVer"));

            if (jsonObject.has("updateInterval"))
                setUpdateInterval(jsonObject.getInt("updateInterval"));

            if (jsonObject.has("resolution"))
                setResolution(jsonObject.getString("resolution"));

            if (jsonObject.has("preloadInterval"))
                setPreloadInterval(jsonObject.getInt("preloadInterval"));

            if (jsonObject.has("trackingNetworkStatus"))
                setTrackingNetworkStatus(jsonObject.getInt("trackingNetworkStatus"));

            if (jsonObject.has("network"))
                setNetwork(jsonObject.getInt("network"));

            if (jsonObject.has("preloadRetryTimes"))
                setPreloadRetryTimes(jsonObject.getInt("preloadRetryTimes"));

            // getBoolean accepts a JSON boolean or the strings true and false in any case; any
            // other value throws JSONException.
            if (jsonObject.has("ifRequestParamsValidated"))
                setIfRequestParamsValidated(jsonObject.getBoolean("ifRequestParamsValidated"));

            if (jsonObject.has("loadvideoRetryTimes"))
                setLoadvideoRetryTimes(jsonObject.getInt("loadvideoRetryTimes"));

            if (jsonObject.has("updateNetworkStatus"))
                setUpdateNetworkStatus(jsonObject.getInt("updateNetworkStatus"));

            if (jsonObject.has("preloadSwitch"))
                setPreloadSwitch(jsonObject.getInt("preloadSwitch"));

            // Several keys spell ID in capitals (bundleID, androidID, requestID, appID), while the
            // fields use Id.
            if (jsonObject.has("bundleID"))
                setBundleId(jsonObject.getString("bundleID"));

            if (jsonObject.has("preloadMaxSize"))
                setPreloadMaxSize(jsonObject.getInt("preloadMaxSize"));

            if (jsonObject.has("loadvideoInterval"))
                setLoadvideoInterval(jsonObject.getInt("loadvideoInterval"));

            if (jsonObject.has("platform"))
                setPlatform(jsonObject.getString("platform"));

            if (jsonObject.has("status"))
                setStatus(jsonObject.getString("status"));

            if (jsonObject.has("imei"))
                setImei(jsonObject.getString("imei"));

            if (jsonObject.has("androidID"))
                setAndroidId(jsonObject.getString("androidID"));

            if (jsonObject.has("clientConfigVer"))
                setClientConfigVersion(jsonObject.getString("clientConfigVer"));

            if (jsonObject.has("clientExceptionReport"))
                setClientExceptionReport(jsonObject.getInt("clientExceptionReport"));

            if (jsonObject.has("clientReqRetryTimes"))
                setClientReqRetryTimes(jsonObject.getInt("clientReqRetryTimes"));

            if (jsonObject.has("message"))
                setMessage(jsonObject.getString("message"));

            if (jsonObject.has("preloadTimeout"))
                setPreloadTimeout(jsonObject.getInt("preloadTimeout"));

            if (jsonObject.has("clientReqTimeout"))
                setClientReqTimeout(jsonObject.getInt("clientReqTimeout"));

            if (jsonObject.has("trackingRetryTimes"))
                setTrackingRetryTimes(jsonObject.getInt("trackingRetryTimes"));

            if (jsonObject.has("requestID"))
                setRequestId(jsonObject.getString("requestID"));

            if (jsonObject.has("trackingInterval"))
                setTrackingInterval(jsonObject.getInt("trackingInterval"));

            if (jsonObject.has("sdkVer"))
                setSdkVer(jsonObject.getString("sdkVer"));

            if (jsonObject.has("preloadNetworkStatus"))
                setPreloadNetworkStatus(jsonObject.getInt("preloadNetworkStatus"));

            if (jsonObject.has("loadvideoNetworkStatus"))
                setLoadvideoNetworkStatus(jsonObject.getInt("loadvideoNetworkStatus"));

            if (jsonObject.has("clientSleep"))
                setClientSleep(jsonObject.getInt("clientSleep"));

            if (jsonObject.has("appID"))
                setAppId(jsonObject.getString("appID"));

            // Reached only after every present key has been applied.
            parsed = true;
            return true;
        } catch (JSONException e) {
            // Fields assigned before the failing key are not rolled back, so the instance can hold
            // a mix of old and new values.
            parsed = false;
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Follows the same rule as getUpdateInterval: a stored 0, or no parse yet, gives 600.
     */
    public int getPreloadInterval() {
        if (preloadInterval == 0) return 600;
        return preloadInterval;
    }
}
