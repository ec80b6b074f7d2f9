/*
 * Builds JSON request bodies for the SDK's server endpoints and queues them for background
 * delivery. Each public request method starts from buildCommonParams, which gathers device, app,
 * time and optional location fields. It then adds its own fields and wraps the body in an
 * ApiRequest with an endpoint path and a ResponseCallback. It hands that request to the
 * DeviceInfoStore through mergeRecord and calls submitWorker, which runs a RequestWorker on a
 * lazily created thread pool to drain the store and fire the callbacks. setRequestQueue and
 * setDeviceIdProvider must be called before any request method, because building and queuing
 * dereference both.
 */
package com.dorrarex.SDK;

import android.location.Location;
import android.support.v4.util.ArrayMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the endpoint settings that each RequestWorker copies when it is created, so later calls to
 * the setters affect only workers submitted after them.
 */
class AdRequestManager {
    private String baseUrl;
    private ExecutorService executor;
    /**
     * Store shared with every worker: it holds pending ApiRequest records and supplies the app id
     * and the Context used for device fields.
     */
    private DeviceInfoStore requestQueue;
    private DeviceIdProvider deviceIdProvider;
    /**
     * Null unless setBaseUrl found pinned certificates; workers apply it only to URLs that start
     * with baseUrl.
     */
    private SSLContext sslContext;
    private DeviceInfoStore getRequestQueue() {
        return requestQueue;
    }

    /**
     * Collects the fields sent with every request into a fresh JSONObject. googlePlayID is filled
     * only when the id provider reports an advertising id, and is left null otherwise. One Date
     * feeds both requestID and time, so the two describe the same instant. location is added only
     * when a last location exists, as text such as {31.2,121.4} built from latitude and longitude.
     */
    private JSONObject buildCommonParams() {
        Map<String, Object> map = new ArrayMap<String, Object>();

        DeviceIdProvider.IdType type = deviceIdProvider.getIdType();
        String gaid = null;
        if (type == DeviceIdProvider.IdType.ADVERTISING_ID) {
            gaid  = deviceIdProvider.getId();
        }
        Date now = new Date();
        // The pattern puts year, day, abbreviated month, time and numeric zone offset in that
        // order, e.g. "yyyy 05 Mar 14:07:09 +0800"; Locale.US keeps month names in English
        // whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy dd MMM HH:mm:ss Z", Locale.US);
        map.put("UDID", DeviceInfo.getUdid(getRequestQueue().getContext()));
        map.put("appID", requestQueue.getAppId());
        map.put("appVer", DeviceInfo.getAppVersion(getRequestQueue().getContext()));
        map.put("appName", DeviceInfo.getAppName(getRequestQueue().getContext()));
        map.put("androidID", DeviceInfo.getAndroidId(getRequestQueue().getContext()));
        map.put("googlePlayID", gaid);
        map.put("mac", DeviceInfo.getMacAddress());
        map.put("platform", DeviceInfo.getPlatform());
        map.put("osVer", DeviceInfo.getOsVersion());
        map.put("resolution", DeviceInfo.getResolution(getRequestQueue().getContext()));
        map.put("bundleID", DeviceInfo.getBundleId(getRequestQueue().getContext()));
        map.put("sdkVer", Dorrarex.Dorrarex_SDK_VERSION_STRING);
        map.put("sdkVerCode", Dorrarex.Dorrarex_SDK_VERSIONCODE);
        map.put("model", DeviceInfo.getModel());
        map.put("imei", DeviceInfo.getImei(getRequestQueue().getContext()));
        map.put("requestID", FileUtils.generateIdAt(now));
        map.put("imsi", DeviceInfo.getImsi(getRequestQueue().getContext()));
        map.put("operator", DeviceInfo.getOperator(getRequestQueue().getContext()));
        map.put("density", DeviceInfo.getDensity(getRequestQueue().getContext()));
        map.put("cellInfo", DeviceInfo.getCellInfo(getRequestQueue().getContext()));
        map.put("network", DeviceInfo.getNetworkType(getRequestQueue().getContext()));
        map.put("time", format.format(now));
        Location location = LocationHelper.getInstance().getLastLocation();
        if (location != null) {
            map.put("location", "{"+location.getLatitude()+","+location.getLongitude()+"}");

        }
        return new JSONObject(map);
    }

    /**
     * Creates the pool on first use. A cached pool reuses idle threads and adds new ones when all
     * are busy, so several workers can drain the same store at the same time.
     */
    private void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
    }

    /**
     * Starts one worker per queued request. Each worker loops until takeRecord returns null, so a
     * worker whose request was already taken by another simply finds nothing and exits.
     */
    private void submitWorker() {
        if (requestQueue != null) {
            ensureExecutor();
            executor.submit(new RequestWorker(baseUrl, requestQueue, deviceIdProvider, sslContext));
        }
    }

    /**
     * Set Device Info Repository
     * @param requestQueue Device Info Repository
     */
    public void setRequestQueue(DeviceInfoStore requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * send action to server
     * @param adInfo
     * @param callback
     */
    public void sendAction(AdItem adInfo, final ApiCallback callback) {
        // campaignID and creativeID are added only when the item exists and both ids are positive;
        // a null item or a zero id sends just the common fields.
        JSONObject jsonObject = buildCommonParams();
        try {
            if (adInfo != null && adInfo.getCampaignId() > 0 && adInfo.getCreativeId() > 0) {
                jsonObject.put("campaignID", adInfo.getCampaignId());
                jsonObject.put("creativeID", adInfo.getCreativeId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The worker passes a non-null result on success and an Error on failure, whose message is
        // logged before onError. callback is dereferenced on both paths, so it must not be null
        // here.
        ApiRequest request = new ApiRequest(jsonObject, "action", new ResponseCallback() {
            @Override
            public void onResult(JSONObject result, Error error) {
                if (result != null) {
                    Logger.debug("Dorrarex", "actionRequest success:" + result.toString() + "<");
                    callback.onSuccess(result);
                } else {
                    Logger.error("Dorrarex","actionRequest Error" + error.getMessage());
                    callback.onError(error);
                }
            }
        });
        // Queue first, then start a worker: the worker stops as soon as takeRecord returns null,
        // so starting it before queuing could leave this request waiting for a later worker.
        requestQueue.mergeRecord(request);
        submitWorker();
    }

    /**
     * Request update Config
     * @param callback
     */
    public void requestConfig(final ApiCallback callback) {
        // Sends only the common fields, to the requestConfig path.
        JSONObject jsonObject = buildCommonParams();
        ApiRequest request = new ApiRequest(jsonObject, "requestConfig", new ResponseCallback() {
            @Override
            public void onResult(JSONObject result, Error error) {
                if (result != null) {
                    Logger.debug("Dorrarex", "updateConfig success:" + result.toString() + "<");
                    callback.onSuccess(result);
                } else {
                    Logger.error("Dorrarex","updateConfig Error" + error.getMessage());
                    callback.onError(error);
                }
            }
        });
        requestQueue.mergeRecord(request);
        submitWorker();
    }

    /**
     * Set Device ID Provider
     * @param deviceIdProvider Device ID Provider
     */
    public void setDeviceIdProvider(DeviceIdProvider deviceIdProvider) {
        this.deviceIdProvider = deviceIdProvider;
    }

    /**
     * Stores the URL and rebuilds the TLS context from the static pinned certificate list on the
     * main SDK class. With no list, sslContext is cleared and workers keep the connection's
     * default socket factory. Otherwise a TLS context is built whose only trust manager is
     * PublicKeyTrustManager. Any failure is rethrown as IllegalStateException, so a bad pin set
     * fails at configuration time rather than on the first request.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        if (Dorrarex.publicKeyPinCertificates == null) {
            this.sslContext = null;
        } else {
            try {
                // Trust only the pinned public keys
                TrustManager[] pkPinTrustManagers = new TrustManager[] {
                        new PublicKeyTrustManager(Dorrarex.publicKeyPinCertificates) };

                sslContext = SSLContext.getInstance("TLS");
                // Null key managers and a null random source select the provider defaults, so no
                // client certificate is configured.
                sslContext.init(null, pkPinTrustManagers, null);
            } catch (Throwable t) {
                throw new IllegalStateException(t);
            }
        }
    }

    /**
     * Sends the common fields plus an events array to the reportStatus path. Each record's
     * toString must be JSON object text; null records and ones that fail to parse are skipped, so
     * a list of three with one malformed entry sends two events. An empty list sends an empty
     * array.
     */
    public void reportEvents(ArrayList<EventRecord> eventRecords, final ApiCallback callback) {
        JSONObject jsonObject = buildCommonParams();
        try {
            JSONArray eventRecordList = new JSONArray();
            // The loop walks this copy rather than the caller's list, so changes made to that list
            // during iteration do not disturb it.
            CopyOnWriteArrayList<EventRecord> arrayList = new CopyOnWriteArrayList<EventRecord>(eventRecords);
            for (EventRecord record : arrayList) {
                if (record != null && record.toString() != null) {
                    try {
                        JSONObject eventRecord = new JSONObject(record.toString());
                        eventRecordList.put(eventRecord);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            jsonObject.put("events", eventRecordList);
         } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequest request = new ApiRequest(jsonObject, "reportStatus", new ResponseCallback() {
            @Override
            public void onResult(JSONObject result, Error error) {
                if (result != null) {
                    Logger.debug("Dorrarex", "reportStatus success:" + result.toString() + "<");
                    callback.onSuccess(result);
                } else {
                    Logger.error("Dorrarex","reportStatus Error" + error.getMessage());
                    callback.onError(error);
                }
            }
        });
        requestQueue.mergeRecord(request);
        submitWorker();
    }


    /**
     * Unlike the other request methods, callback may be null here. preloadvideos is added only for
     * a non-empty list, options only when non-null, and supportShare on every successful build.
     */
    public void requestStreamingAd(  ArrayList<AdItem> adInfos,  JSONObject options,  final ApiCallback callback) {
        JSONObject jsonObject = buildCommonParams();
        try {
            if (adInfos != null && adInfos.size() > 0) {
                CopyOnWriteArrayList<AdItem> array =  new CopyOnWriteArrayList<AdItem>(adInfos);
                JSONArray preloadVideos = new JSONArray();
                for (AdItem info : array) {
                    // Each AdItem's toString must parse as a JSON object. One that does not aborts
                    // the whole request through the catch below, whereas requestAds then only
                    // leaves out preloadvideos.
                    preloadVideos.put(new JSONObject(info.toString()));
                }

                jsonObject.put("preloadvideos", preloadVideos);
            }
            if (null != options) {
                jsonObject.put("options",options);
            }
            // Reports the result of isWXReady on the shared SDK instance.
            jsonObject.put("supportShare", Dorrarex.sharedInstance().isWXReady());

         } catch (JSONException e) {
            // On a build error, nothing is queued and the callback gets a null Error; with no
            // callback, the playing flag is reset.
            if (callback == null) {
                Dorrarex.sharedInstance().resetPlayingFlag();
            } else {
                callback.onError(null);
            }
            e.printStackTrace();
            return;
        }
        ApiRequest request = new ApiRequest(jsonObject, "requestStreamingAd", new ResponseCallback() {
            @Override
            public void onResult(JSONObject result, Error error) {
                if (result != null) {
                    Logger.debug("Dorrarex", "requestStreamingAd success:" + result.toString() + "<");
                    // With no callback there is no one to play the ad, so the playing flag is reset.
                    if (callback == null) {
                        Dorrarex.sharedInstance().resetPlayingFlag();
                    } else {
                        callback.onSuccess(result);
                    }
                } else {
                    Logger.error("Dorrarex","requestStreamingAd Error" + error.getMessage());
                    if (callback == null) {
                        Dorrarex.sharedInstance().resetPlayingFlag();
                    } else  {
                        callback.onError(error);
                    }
                }
            }
        });
        requestQueue.mergeRecord(request);
        submitWorker();
    }


    /**
     * Sends only the common fields, to the active path; callback must not be null.
     */
    public void sendActive( final ApiCallback callback) {
        JSONObject jsonObject = buildCommonParams();

        ApiRequest request = new ApiRequest(jsonObject, "active", new ResponseCallback() {
            @Override
            public void onResult(JSONObject result, Error error) {
                if (result != null) {
                    Logger.debug("Dorrarex", "active Success:" + result.toString() + "<");
                    callback.onSuccess(result);
                } else {
                    Logger.error("Dorrarex","request Error" + error.getMessage());
                    callback.onError(error);
                }
            }
        });
        requestQueue.mergeRecord(request);
        submitWorker();
    }

    /**
     * Preload ADs
     * @param adBaseInfos AD Base Info List
     * @param callback
     */
    public void requestAds(ArrayList<AdItem> adBaseInfos, final ApiCallback callback) {
        // Same body as requestStreamingAd without options, sent to the requestAd path. Here a
        // parse failure in the list only drops preloadvideos, and the request is still queued.
        JSONObject jsonObject = buildCommonParams();
        if (adBaseInfos != null && adBaseInfos.size() > 0) {
            CopyOnWriteArrayList<AdItem> array =  new CopyOnWriteArrayList<AdItem>(adBaseInfos);
            try {

                JSONArray preloadVideos = new JSONArray();
                for (AdItem info : array) {
                    preloadVideos.put(new JSONObject(info.toString()));
                }

                jsonObject.put("preloadvideos", preloadVideos);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // supportShare has its own try so that it is still added when building the preload
            // list failed.
            jsonObject.put("supportShare", Dorrarex.sharedInstance().isWXReady());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequest request = new ApiRequest(jsonObject, "requestAd", new ResponseCallback() {
            @Override
            public void onResult(JSONObject result, Error error) {
                if (result != null) {
                    Logger.debug("Dorrarex", "preloadADListRequest success:" + result.toString() + "<");
                    callback.onSuccess(result);
                } else {
                    Logger.error("Dorrarex", "preloadADListRequest Error" + error.getMessage());
                    callback.onError(error);
                }
            }
        });
        requestQueue.mergeRecord(request);
        submitWorker();
    }
}
