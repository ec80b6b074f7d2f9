/*
 * Runs an ad SDK as one shared singleton. startWithAppID sets up storage, a main-thread Handler
 * and the API client. Activation, config updates, preload-list polling, play requests, click
 * actions and event reports each run on their own background thread, and every callback posts a
 * Message that the Handler turns into state changes, timer starts, activity launches and listener
 * calls on the main looper. Shared fields such as configLoaded, currentAd, requestId and the
 * static playingAd flag link these steps: playingAd is raised by fetchAD or fetchInterstitialAD,
 * blocks preload-list updates while set, and is cleared on failure or on the Close event. Playback
 * activities report back through onAdEvent, which records events and, on Close, reports them
 * directly or requests the action URL first.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Dorrarex {
    public static final String Dorrarex_SDK_VERSION_STRING = "V1.1.47";
    public static final int Dorrarex_SDK_VERSIONCODE = 112;
    public static final String TAG = "Dorrarex";

    public static String ADInfoKEYADID = "ADID";
    public static String ADInfoKEYPreloadStatus = "isPreload";
    public static String ADInfoKEYADPlayStatus = "videoPlayFinished";

    public static String ShowADOptionKeyOrientations = "ShowADOptionKeyOrientations";
    public static String ShowADOptionKeyUser = "ShowADOptionKeyUser";
    public static String ShowADOptionKeyPlacement = "ShowADOptionKeyPlacement";
    public static String ShowADOptionKeyExtraInfoDictionary = "ShowADOptionKeyExtraInfoDictionary";
    public static String ShowADOptionKeyExtra1 = "ShowADOptionKeyExtra1";
    public static String ShowADOptionKeyExtra2 = "ShowADOptionKeyExtra2";
    public static String ShowADOptionKeyExtra3 = "ShowADOptionKeyExtra3";
    public static String ShowADOptionKeyExtra4 = "ShowADOptionKeyExtra4";
    public static String ShowADOptionKeyExtra5 = "ShowADOptionKeyExtra5";
    public static String ShowADOptionKeyExtra6 = "ShowADOptionKeyExtra6";
    public static String ShowADOptionKeyExtra7 = "ShowADOptionKeyExtra7";
    public static String ShowADOptionKeyExtra8 = "ShowADOptionKeyExtra8";

    /**
     * Set to true by fetchInterstitialAD and to false by fetchAD; the PLAYAD handler reads it to
     * choose which activity to launch.
     */
    private boolean interstitialMode = false;
    private boolean loggingEnabled;
    /**
     * When true, only ads already stored on disk count as ready, and playback needs a readable
     * local video file. When false, online-ready ads are used and the chosen ad is preloaded just
     * before launch.
     */
    private boolean onlyPreload = false;

    private final AdRequestManager apiRequester = new AdRequestManager();
    private LogProcListener logProcListener;
    private DeviceInfoStore sdkSettings;
    private Handler handler;

    /**
     * Set only by setWXAPIObject, with an instance of the exact WeChat API class; shareWebPage
     * calls sendReq on it by reflection.
     */
    private Object wxApiObject;


    /**
     * Last playable state announced through notifyPlayableChanged. It is compared with a fresh
     * isAdPlayable result so that listeners hear only changes.
     */
    private volatile boolean adPlayable;
    /**
     * Ad chosen by the latest play request. It is cleared at the start of each requestPlayAd and
     * read by the launch, notify, share and event-recording code, all of which expect it to be
     * set.
     */
    private AdItem currentAd;
    /**
     * Filled from the action response's actionURL and opened by the ACTION handler; it is null
     * after a failed action request.
     */
    private String actionUrl;
    /**
     * Becomes true on the first successful activation or config update and then stays true, so the
     * two refresh timers are started only once.
     */
    private boolean configLoaded;
    /**
     * True once a preload list has been accepted; until then isAdPlayable keeps asking for the
     * list.
     */
    private boolean preloadListLoaded;
    /**
     * Raised whenever the network listener sees no connection. The next connected callback after
     * config has loaded clears it and refetches the preload list.
     */
    private volatile boolean pendingNetworkRetry;
    /**
     * Holds the result of registering the network listener; onResume registers again only while it
     * is false.
     */
    private boolean networkListening;
    private EventListener pendingListener = null;
    /**
     * The requestID from the last play response, attached to each recorded event; it stays null if
     * the response lacks it.
     */
    private String requestId;
    /**
     * Static and shared with the playback code. It is true from a successful fetch call until a
     * failure path, the Close event or resetPlayingFlag clears it. While it is set, new fetches
     * are refused and preload-list updates are skipped.
     */
    private static boolean playingAd;

    /**
     * Per-playback state, reset on each Play event and copied into every EventRecord. The next
     * fields hold the position playback started from and the action, mute and finished flags.
     */
    private static String playSessionId;
    private static float playPosition = 0;

    private static boolean adActioned = false;
    private static boolean adMuted = false;
    private static boolean adFinished = false;
    /**
     * Set at the top of the first startWithAppID call and reset if no cache directory is found;
     * public methods refuse to work while it is false.
     */
    private boolean sdkStarted;
    private HashSet<EventListener> eventListeners;

    public static List<String> publicKeyPinCertificates;

    /**
     * Created eagerly when the class loads, so every caller of sharedInstance gets this one
     * object.
     */
    private static final Dorrarex instance = new Dorrarex();

    public static synchronized Dorrarex sharedInstance() {
        return instance;
    }

    private Dorrarex() {

    }

    /**
     * Builds the Handler on the context's main looper, so each result posted from a worker thread
     * is processed, and each listener called, on the main thread. It must exist before any request
     * starts, because every callback posts to it.
     */
    private void initHandler() {
        final Dorrarex api = Dorrarex.this;
        handler = new Handler(instance.getSdkSettings().getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
               // msg.what is used as an index into ApiModel.values(), so the getValue() each
               // sender stores in msg.what must equal that constant's position in the enum.
               ApiModel apiModel = ApiModel.values()[msg.what];

                Logger.debug(TAG, "DorrarexAPIModel :" + apiModel);
                // Senders set arg1 to 1 for success and 0 for failure; the LOG case reuses arg1 as
                // the log level.
                boolean isSuccess = msg.arg1 > 0;

                switch(apiModel){

                    // A successful activation stores the three prefs that startWithCachedConfig
                    // later checks before it trusts the cached config. There is no break, so
                    // activation then falls into the UPDATECONFIG branch as well.
                    case DORRAREX_API_MODEL_ACTIVE:
                        if(isSuccess){
                            api.getSdkSettings().putPref("firstLaunch", "true");
                            api.getSdkSettings().putPref("udid", DeviceInfo.getUdid(api.getSdkSettings().getContext()));
                            api.getSdkSettings().putPref("appid", api.getAppID());
                        }
                    case DORRAREX_API_MODEL_UPDATECONFIG:
                        if(isSuccess){
                            // Only the first success starts the two timers; later refreshes come
                            // from the config timer itself.
                            if(!api.configLoaded){
                                api.configLoaded = true;
                                api.startPreloadTimer();
                                api.startConfigTimer();
                            }
                        }else{
                            // Clearing the stored udid makes the next startWithCachedConfig fail
                            // its pref check and request activation instead of reusing the cached
                            // config.
                            api.getSdkSettings().putPref("udid", null);
                            JSONObject jsonObject = (JSONObject) msg.obj;
                            if(NetworkUtils.isNetworkConnected(api.getSdkSettings().getContext())){
                                if(jsonObject != null){
                                    // Stays 1 when the body has no status, and 1 never matches the
                                    // retry check below.
                                    int errCode = 1;
                                    try {
                                        errCode = Integer.valueOf(jsonObject.getString("status"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Retries activation for status codes whose last three digits
                                    // are 202. For example, "202" gives 202 and "1202" gives 1202
                                    // % 1000 = 202, both of which retry, while "2020" gives 20 and
                                    // does not.
                                    if(errCode % 1000 == 202){
                                        api.requestActive();
                                    }
                                }
                            }
                        }
                        break;

                    case DORRAREX_API_MODEL_PLAYAD:
                        if(isSuccess){
                            // In local mode the start methods check the file themselves, so the
                            // activity is launched right away.
                            if(api.onlyPreload){
                                if(api.interstitialMode){
                                    startInterstitialAd();
                                }else{
                                    startFullScreenAd();
                                }
                            }else{
                                // In online mode, other downloads are stopped so that the chosen
                                // ad can be fetched before launch. If that fetch fails, only an
                                // error is logged and playingAd is reset.
                                api.getPreloadManager().cancelDownloads();
                                api.getPreloadManager().preload(api.currentAd, new PreloadListener() {
                                    @Override
                                    public void onPreloadReady(AdItem ad) {
                                        if(api.interstitialMode){
                                            startInterstitialAd();
                                        }else{
                                            startFullScreenAd();
                                        }
                                    }

                                    @Override
                                    public void onPreloadFailed(AdItem ad) {
                                        api.playingAd = false;
                                        Logger.error(TAG, "onFailed: PlayAD Request");
                                    }
                                });
                            }
                        }else{
                            // A failed or empty play response releases the playing flag, so a new
                            // fetch is accepted.
                            api.playingAd = false;
                            notifyAdUnavailable("current time Server not AD item ready, please wait a moment");
                        }
                        break;

                    case DORRAREX_API_MODEL_ACTION:
                        if(isSuccess){
                            api.openUrl(api.actionUrl);
                        }
                        // Events are reported after every action response, success or failure, so
                        // a Close that followed an action still gets its events sent.
                        api.reportEvents();
                        break;

                    case DORRAREX_API_MODEL_PRELOADADLIST:
                        // A list that arrives while an ad plays is ignored here too, matching the
                        // checks in requestPreloadList.
                        if(isSuccess && !api.playingAd){
                            api.preloadListLoaded = true;
                            boolean playable = isAdPlayable();
                            if (playable != api.adPlayable) {
                                api.notifyPlayableChanged(playable);
                            }
                            StringBuilder log = new StringBuilder();
                            log.append("Preload List:\n");
                            List<AdItem> adItems = api.getPreloadManager().getPreloadList();
                            for(AdItem item:adItems){
                                log.append("\n");
                                log.append(item.getCacheKey());
                            }
                            Logger.info(TAG, log.toString());

                            // The accepted list is saved and its files are then downloaded.
                            // refreshPreloadStatus posts PRELOADCHECK when done, so playability is
                            // checked again.
                            api.getPreloadManager().savePreloadList(getSdkSettings().getContext());
                            api.refreshPreloadStatus();
                        }
                        break;

                    case DORRAREX_API_MODEL_REPORT:
                        if (isSuccess) {
                            // Events are dropped from memory only after the server accepts them.
                            // They are saved either way, so a failed report resends them on the
                            // next reportEvents call.
                            api.getSdkSettings().clearEvents();
                        }
                        api.getSdkSettings().saveEvents();
                        api.refreshPreloadStatus();
                        break;

                    case DORRAREX_API_MODEL_PRELOADCHECK:
                        // Posted after preloading finishes and when setIsOnlyPreload changes mode;
                        // it only announces a changed playable state.
                        boolean playable = isAdPlayable();
                        if (playable != api.adPlayable) {
                            api.notifyPlayableChanged(playable);
                        }
                        break;

                    case DORRAREX_API_MODEL_SHARE:
                        try {
                            Map params = (Map) msg.obj;
                            if (params != null) {
                                String url =  (String) params.get("url");
                                String title = (String) params.get("title");
                                String desc = (String)params.get("desc");
                                String thumbKey = (String) params.get("thumbImage");
                                // Title, description and URL must be non-empty, and the lowercase
                                // URL must start with http, which also covers https. The thumbnail
                                // key may be null.
                                if (url != null && title != null && desc != null &&  url.length() >0 && title.length()>0
                                        && desc.length() > 0 && (url.toLowerCase().startsWith("http") || url.startsWith("https"))) {
                                    api.shareWebPage(url,title,desc,thumbKey);
                                } else {
                                    Logger.error(TAG, "share params is invaild" + params);
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        break;

                    case DORRAREX_API_MODEL_LOG:
                        if (api.getLogProcListener() != null) {
                            // Checked again here because the listener may have been removed
                            // between posting and delivery.
                            api.getLogProcListener().onLogMessage((String) msg.obj,msg.arg1);
                        }
                        break;

                    default:
                        Logger.debug(TAG, "Default : unknow API Model");
                        break;
                }
            }
        };
    }

    /**
     * Clears the static playing flag, so fetches and preload-list updates are accepted again.
     */
    protected void resetPlayingFlag() {
        playingAd = false;
    }

    /**
     * Crash logs live in a crashlog folder under the preload cache directory; the returned path
     * ends with a slash.
     */
    protected String getCrashLogPath() {
        return PreloadManager.resolveCacheDirectory(getSdkSettings().getContext()) + "/crashlog/";
    }

    /**
     * Called on the Play event; it passes currentAd's cache key as the ad id to every listener.
     */
    private void notifyAdStart() {
        HashSet<EventListener> listeners = this.getEventListeners();
        for (EventListener listener : listeners) {
            listener.onAdStart(currentAd.getCacheKey());
        }
    }

    public String getAppID() {
        return getSdkSettings().getAppId();
    }

    private PreloadManager getPreloadManager(){
        return PreloadManager.getInstance();
    }

    /**
     * Sharing is possible only when a WeChat API object has been registered and the WeChat package
     * is installed on the device.
     */
    protected boolean isWXReady() {
        return wxApiObject != null && isWeChatInstalled(this.getSdkSettings().getContext());
    }

    private void resetAdCache() {
        this.getPreloadManager().cancelDownloads();
    }

    /**
     * Called on Close with the finished and actioned flags collected by onAdEvent; currentAd must
     * still be set.
     */
    private void notifyAdEnd(boolean isVideoPlay,boolean isActioned) {
        Logger.debug(TAG, "onAdEnd call");
        HashSet<EventListener> listeners = this.getEventListeners();
        for (EventListener listener : listeners) {
            listener.onAdEnd(currentAd.getCacheKey(),isVideoPlay,isActioned );
        }
    }

    private void notifyAdUnavailable(String warningMsg) {
        HashSet<EventListener> listeners = this.getEventListeners();
        for (EventListener listener : listeners) {
            listener.onAdUnavailable(warningMsg);
        }
    }

    /**
     * Listeners run before adPlayable is stored, so while they run the field still holds the
     * previous value.
     */
    private void notifyPlayableChanged(boolean flag) {
        HashSet<EventListener> listeners = this.getEventListeners();
        for (EventListener listener : listeners) {
            listener.onAdPlayableChanged(flag);
        }
        adPlayable = flag;
        Logger.info(TAG, "ADPlayAbleStatus Changed");
    }

    /**
     * Downloads pending preload files, passing whether Wi-Fi is connected. When PreloadManager
     * runs the completion callback, PRELOADCHECK is posted so playability is checked again on the
     * main thread.
     */
    private void refreshPreloadStatus() {
        boolean netWorking = NetworkUtils.isWifiConnected(getSdkSettings().getContext());
        this.getPreloadManager().preloadAll(netWorking, getSdkSettings().getContext(), new Runnable() {
            @Override
            public void run() {
                sendPreloadCheck();
            }
        });
    }

//Interstitial Ad
    private void startInterstitialAd() {
        // A null currentAd ends the attempt quietly by releasing the playing flag.
        if (this.currentAd != null) {
            String path = this.currentAd.getVideoPath(getSdkSettings().getContext());
            File adFile = new File(path);
            // In local mode the video must already be a readable file; otherwise listeners are
            // told and the playing flag is released.
            if (this.onlyPreload && !(adFile.exists() && adFile.canRead())) {
                notifyAdUnavailable("ad resource file can't access");
                playingAd = false;
                return;
            }
            // An uncached ad is played from its URL, which is why the activity gets both the local
            // path and the mp4 URL.
            boolean streaming = !this.currentAd.isCached(getSdkSettings().getContext());
            Intent intent = new Intent(getSdkSettings().getContext(), InterstitialFADActivity.class);
            // NEW_TASK is needed to start an activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("adid", this.currentAd.getCacheKey());
            intent.putExtra("mp4URL", this.currentAd.getMp4DisplayUrl());
            intent.putExtra("path", path);
            intent.putExtra("campaignID", this.currentAd.getCampaignId());
            intent.putExtra("creativeID", this.currentAd.getCreativeId());
            intent.putExtra("isStreamingVideo",streaming);
            // Portrait when the video is taller than it is wide: 720 wide by 1280 high gives true,
            // and 1280 by 720 gives false.
            intent.putExtra("isPortrait", this.currentAd.getVideoHeight() > this.currentAd.getVideoWidth());
            intent.putExtra("iecOrientionType",this.currentAd.getOrientationType());
            // The end card page is expected at the cache directory, then the cache key, then
            // endcard/index.html; shareWebPage reads thumbnails from the same folder.
            intent.putExtra("endcard", PreloadManager.resolveCacheDirectory(getSdkSettings().getContext()) + "/" + currentAd.getCacheKey() + "/endcard/index.html");
            getSdkSettings().getContext().startActivity(intent);
        }else{
            playingAd = false;
        }
    }

    // Fullscreen Ad
    private void startFullScreenAd() {
        // Uses the same checks and extras as startInterstitialAd, adds the ad's autorotation flag,
        // and launches the full-screen activity instead.
        if (this.currentAd != null) {
            String path = this.currentAd.getVideoPath(getSdkSettings().getContext());
            File adFile = new File(path);
            if (this.onlyPreload && !(adFile.exists() && adFile.canRead())) {
                notifyAdUnavailable("ad resource file can't access");
                playingAd = false;
                return;
            }
            Intent intent = new Intent(getSdkSettings().getContext(), FullScreenADActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            boolean streaming = !this.currentAd.isCached(getSdkSettings().getContext());
            intent.putExtra("adid", this.currentAd.getCacheKey());
            intent.putExtra("mp4URL", this.currentAd.getMp4DisplayUrl());
            intent.putExtra("path", path);
            intent.putExtra("campaignID", this.currentAd.getCampaignId());
            intent.putExtra("creativeID", this.currentAd.getCreativeId());
            intent.putExtra("autorotation", this.currentAd.isAutorotation());
            intent.putExtra("isPortrait", this.currentAd.getVideoHeight() > this.currentAd.getVideoWidth());
            intent.putExtra("isStreamingVideo", streaming);
            intent.putExtra("iecOrientionType",this.currentAd.getOrientationType());
            intent.putExtra("endcard", PreloadManager.resolveCacheDirectory(getSdkSettings().getContext()) + "/" + currentAd.getCacheKey() + "/endcard/index.html");
            getSdkSettings().getContext().startActivity(intent);
        }else{
            playingAd = false;
        }
    }
//preLoad Ad Timer
    private void startPreloadTimer() {
        // Runs on the scheduler's thread. It skips the request while offline, and
        // requestPreloadList itself skips while an ad plays.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkConnected(getSdkSettings().getContext())) {
                    requestPreloadList();
                }
            }
        };

        // Each call makes a new scheduler. The first run comes after 1 second, then one every
        // getPreloadInterval() seconds measured from run starts; the configLoaded check in the
        // handler limits this to a single call.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(task, 1, SdkConfig.getInstance().getPreloadInterval(), TimeUnit.SECONDS);
    }

//Config Update Timer
    private void startConfigTimer() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkConnected(getSdkSettings().getContext())) {
                    startWithCachedConfig();
                }
            }
        };

        // Same pattern as the preload timer, re-running the cached-config start every
        // getUpdateInterval() seconds.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(task, 1, SdkConfig.getInstance().getUpdateInterval(), TimeUnit.SECONDS);
    }

    /**
     * Activation is requested unless all three prefs exist and match the current setup. appid must
     * equal getAppID() ignoring case, firstLaunch must equal true ignoring case, and udid must
     * exactly equal the device's current udid. A changed app id or udid therefore triggers
     * activation again.
     */
    private void startWithCachedConfig() {
        String firstLaunch = getSdkSettings().getPref("firstLaunch");
        String udid = getSdkSettings().getPref("udid");
        String appid = getSdkSettings().getPref("appid");

        if (firstLaunch == null || udid == null || appid == null
                || !appid.equalsIgnoreCase(this.getAppID())
                || !firstLaunch.equalsIgnoreCase("true")
                || !udid.equals(DeviceInfo.getUdid(getSdkSettings().getContext()))) {
            requestActive();
        } else {
            // The stored config is applied first, so its settings take effect at once. An empty or
            // unreadable file is skipped, and the server copy is requested either way.
            JSONObject json = FileUtils.readJson(FileUtils.getCachePath(this.getSdkSettings().getContext()) + "/config");
            if (json != null && json.length() > 0) {
                SdkConfig.getInstance().parseConfig(json);
                Logger.debug(TAG, "startWithAppID: " + json.toString());
            }
            requestUpdateConfig();
        }
    }

    private void requestUpdateConfig() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a config that parseConfig accepts is written to disk. A rejected body goes
                // to the handler as a failure, with the body attached for the status check.
                apiRequester.requestConfig(new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        if (SdkConfig.getInstance().parseConfig(json)) {
                            FileUtils.saveJson(FileUtils.getCachePath(Dorrarex.this.getSdkSettings().getContext()) + "/config", json);
                            sendUpdateConfigSuccess();
                        } else {
                            sendUpdateConfigFailure(json);
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        // The error message is parsed as JSON so the handler can read its status.
                        // A message that is not JSON leaves json null, and then no activation
                        // retry follows.
                        JSONObject json = null;
                        if (error != null && error.getMessage() != null) {
                            try {
                                json = new JSONObject(error.getMessage());
                            } catch (JSONException e) {
                            }
                        }
                        sendUpdateConfigFailure(json);
                    }
                });
            }
        });
        thread.setName("updateConfigRequest");
        thread.start();
    }

    private void initSdkSettings(Context context, String appId, String appKey) {
        // Only the application context is handed to the store, so an Activity passed by the caller
        // is not kept by the singleton.
        sdkSettings = new DeviceInfoStore(context.getApplicationContext());
        sdkSettings.setAppKey(appKey);
        sdkSettings.setAppId(appId);
    }

    private void initApiRequester() {
        // Use the advertising ID (AAID) as the device ID
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(DeviceIdProvider.IdType.ADVERTISING_ID);
        deviceIdProvider.fetch(this.getSdkSettings().getContext(), this.getSdkSettings(), true);

        apiRequester.setRequestQueue(this.getSdkSettings());
        apiRequester.setBaseUrl("https://api.adsdk.example/api-rest/v1/");
        apiRequester.setDeviceIdProvider(deviceIdProvider);
    }

    private void requestActive() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Same success rule as requestUpdateConfig: the config is cached, and success
                // posted, only when parseConfig accepts it. The ACTIVE handler then stores the
                // activation prefs.
                apiRequester.sendActive(new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        if (SdkConfig.getInstance().parseConfig(json)) {
                            FileUtils.saveJson(FileUtils.getCachePath(getSdkSettings().getContext()) + "/config", json);
                            sendActiveSuccess();
                        } else {
                            sendActiveFailure(json);
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        JSONObject json = null;
                        if (error != null && error.getMessage() != null) {
                            try {
                                json = new JSONObject(error.getMessage());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        sendActiveFailure(json);
                    }
                });
            }
        });
        thread.setName("activeRequest");
        thread.start();
    }

    /**
     * The outcome reaches the PLAYAD handler through the API callbacks. An exception thrown before
     * or while sending the request only resets playingAd.
     */
    private void requestPlayAd() {
        Logger.debug(TAG, "playADRequest() called");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "run() called");
                try {
                    JSONObject jsonObject =  new JSONObject();
                    jsonObject.put("ShowADOptionKeyOnlyPreload", onlyPreload);
                    jsonObject.put("ShowADOptionKeyInterstitialAD",interstitialMode);
                    StringBuilder log = new StringBuilder();
                    log.append("FectAD ");
                    ArrayList<AdItem> fectedItems;
                    // Cleared first, so a failed request never leaves the previous ad or request
                    // id in place.
                    requestId = null;
                    currentAd = null;
                    // The candidate list follows the mode, the same choice isAdPlayable makes: ads
                    // fully on disk in local mode, online-ready ads otherwise.
                    if (onlyPreload) {
                        log.append("onlyPreload");
                        fectedItems = getPreloadManager().getReadyAds(getSdkSettings().getContext());
                    } else {
                        log.append("onlineAD");
                        fectedItems = getPreloadManager().getOnlineReadyAds(getSdkSettings().getContext());
                    }
                    if(fectedItems != null){
                        // Iterates over a copy of the list, so logging does not walk
                        // PreloadManager's list directly.
                        for(AdItem item:new CopyOnWriteArrayList<AdItem>(fectedItems)){
                            log.append("\n");
                            log.append(item.getCacheKey());
                        }
                    }
                    Logger.info(TAG, log.toString());

                    apiRequester.requestStreamingAd(fectedItems, jsonObject, new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            // currentAd is set before success is posted, so the handler's launch
                            // code sees the new ad. A body that AdItem.fromJson rejects counts as
                            // a failure.
                            AdItem ad =  AdItem.fromJson(json);
                            if (ad != null) {
                                try {
                                    requestId = json.getString("requestID");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                currentAd = ad;
                                sendPlayAdSuccess();
                            } else {
                                sendPlayAdFailure();
                            }
                        }

                        @Override
                        public void onError(Error error) {
                            sendPlayAdFailure();
                        }
                    });
                } catch (Exception e) {
                    playingAd = false;
                    e.printStackTrace();
                }
            }
        });
        thread.setName("playADRequest");
        thread.start();
    }

    private void sendPlayAdSuccess() {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_PLAYAD.getValue();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    private void sendPlayAdFailure() {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_PLAYAD.getValue();
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    private void requestActionUrl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the action for currentAd; a response without actionURL is handled the same
                // way as an error.
                apiRequester.sendAction(currentAd, new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            actionUrl = json.getString("actionURL");
                            sendActionSuccess();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            actionUrl = null;
                            sendActionFailure();
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        actionUrl = null;
                        sendActionFailure();
                    }
                });
            }
        }).start();
    }

    private void sendActionSuccess() {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_ACTION.getValue();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    private void sendActionFailure() {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_ACTION.getValue();
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    private void sendActiveSuccess() {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_ACTIVE.getValue();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    private void sendActiveFailure(JSONObject json) {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_ACTIVE.getValue();
        msg.arg1 = 0;
        msg.obj = json;
        handler.sendMessage(msg);
    }

    private void sendUpdateConfigSuccess() {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_UPDATECONFIG.getValue();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    private void sendUpdateConfigFailure(JSONObject json) {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_UPDATECONFIG.getValue();
        msg.arg1 = 0;
        msg.obj = json;
        handler.sendMessage(msg);
    }

    private void sendPreloadCheck() {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_PRELOADCHECK.getValue();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    /**
     * Skipped entirely while an ad plays. Otherwise pending downloads are cancelled first, and the
     * request carries the current online-ready ads.
     */
    private void requestPreloadList() {
        if (this.playingAd) {
            Logger.warn(TAG, "current is playing ad, can't update preloadad list");
        } else {
            resetAdCache();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    apiRequester.requestAds(getPreloadManager().getOnlineReadyAds(getSdkSettings().getContext()), new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            // Playback may have started while the request was in flight, so the
                            // flag is checked again; if it is set, the response is dropped and
                            // nothing is posted.
                            if (playingAd) {
                                Logger.warn(TAG, "current is playing ad,can't update preloadad list");
                            } else {
                                // updateFromJson decides success, and only then does the handler
                                // save and preload the new list.
                                if (getPreloadManager().updateFromJson(json)) {
                                    sendPreloadListSuccess();
                                } else {
                                    sendPreloadListFailure();
                                }
                            }
                        }

                        @Override
                        public void onError(Error error) {
                            sendPreloadListFailure();
                        }
                    });
                }
            });
            thread.setName("preloadADListRequest");
            thread.start();
        }
    }

    private void sendPreloadListSuccess() {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_PRELOADADLIST.getValue();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    private void sendPreloadListFailure() {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_PRELOADADLIST.getValue();
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    private void reportEvents() {
        // Nothing is sent when there are no stored events.
        if (getSdkSettings().getEvents() == null || getSdkSettings().getEvents().size() == 0) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                apiRequester.reportEvents(getSdkSettings().getEvents(), new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        sendReportSuccess();
                    }

                    @Override
                    public void onError(Error error) {
                        sendReportFailure();
                    }
                });
            }
        });
        thread.setName("reportRequest");
        thread.start();
    }

    private void sendReportSuccess() {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_REPORT.getValue();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    private void sendReportFailure() {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_REPORT.getValue();
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    /**
     * Scans every installed package for WeChat's package name; it returns false if the package
     * manager gives no list.
     */
    private boolean isWeChatInstalled(Context context) {
        boolean hasWeChat = false;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if(packages != null) {
            for(int n = 0; n < packages.size(); n++) {
                if(packages.get(n).packageName.equals("com.tencent.mm")) {
                    hasWeChat  = true;
                    break;
                }
            }
        }
        return hasWeChat;
    }

    /**
     * Appends the current time in milliseconds to the prefix, so shareWebPage's call yields
     * webPage followed by the digits. A null prefix gives the digits alone.
     */
    private String makeUniqueId(String signitrue) {
        if (signitrue == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return signitrue + System.currentTimeMillis();
        }
    }

    /**
     * Builds the WeChat webpage share objects entirely through reflection, with no compile-time
     * reference to the WeChat SDK. Any missing class, any missing field or any other exception
     * inside is caught and printed, and the share is dropped.
     */
    private void shareWebPage(String url,String title,String desc,String thumbKey) {
        if (isWXReady()) {
            try {
                Class WXWebpageObjectClass =  Class.forName("com.tencent.mm.sdk.openapi.WXWebpageObject");
                Object webpage = WXWebpageObjectClass.newInstance();
                Field webpageUrl = WXWebpageObjectClass.getDeclaredField("webpageUrl");
                webpageUrl.set(webpage,url);

                Class WXMediaMessageClass =  Class.forName("com.tencent.mm.sdk.openapi.WXMediaMessage");
                Object msg = WXMediaMessageClass.newInstance();
                Field mediaObject = WXMediaMessageClass.getDeclaredField("mediaObject");
                Field titleField = WXMediaMessageClass.getDeclaredField("title");
                Field description = WXMediaMessageClass.getDeclaredField("description");

                // The thumbnail key is resolved inside the current ad's end card folder, so
                // currentAd must be set.
                String endcardDir = PreloadManager.resolveCacheDirectory(getSdkSettings().getContext()) + "/" + currentAd.getCacheKey() + "/endcard/";
                String thumbImage = endcardDir + thumbKey;
                File thumbFile = new File(thumbImage);
                // The canonical-path check rejects keys that leave the folder, such as ../x.png,
                // before the file is read.
                if (isWithinDirectory(new File(endcardDir), thumbFile) && thumbFile.exists()) {
                    Field thumbData = WXMediaMessageClass.getDeclaredField("thumbData");
                    Bitmap bitmap  = BitmapFactory.decodeFile(thumbImage);
                    if (bitmap!= null) {
                        Bitmap scaledBitmap = scaleThumbnail(bitmap);
                        if (scaledBitmap != null) {
                            // The scaled 99 by 99 bitmap is converted to bytes. If decoding or
                            // scaling returns null, the message is sent without a thumbnail.
                            byte[] result = FileUtils.bitmapToBytes(scaledBitmap, true);
                            thumbData.set(msg,result);
                        }
                    }
                }
                mediaObject.set(msg, webpage);
                titleField.set(msg,title);
                description.set(msg,desc);

                Class spmt = Class.forName("com.tencent.mm.sdk.openapi.SendMessageToWX$Req");
                Object req = spmt.newInstance();
                // transaction is looked up with getField, which also finds public inherited
                // fields; the other fields must be declared on the request class itself.
                Field spmtTransaction = spmt.getField("transaction");
                Field spmtMessage = spmt.getDeclaredField("message");
                Field spmtScene = spmt.getDeclaredField("scene");
                // Each share gets a fresh transaction id from makeUniqueId.
                spmtTransaction.set(req, makeUniqueId("webPage"));
                spmtMessage.set(req,msg);
                spmtScene.setInt(req,1);

                Class WXApiImplV10Class =  Class.forName("com.tencent.mm.sdk.openapi.WXApiImplV10");
                Class baseReqClass = Class.forName("com.tencent.mm.sdk.openapi.BaseReq");
                Method sendreq =  WXApiImplV10Class.getMethod("sendReq",baseReqClass);
                // sendReq is looked up by its BaseReq parameter type and invoked on the registered
                // API object.
                sendreq.invoke(wxApiObject, req);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both paths are made canonical, which resolves .. and symbolic links. The directory also gets
     * a trailing separator, so a sibling such as endcard2 does not pass as inside endcard. Any
     * IOException counts as outside.
     */
    private boolean isWithinDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Scales each axis on its own to 99 pixels, ignoring aspect ratio. A 198 by 396 bitmap gets
     * factors 0.5 and 0.25 and becomes 99 by 99.
     */
    private Bitmap scaleThumbnail(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) 99 / w, (float) 99 / h);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * The set is created lazily under the instance lock. Callers get the live set, so adds and
     * removes affect later notifications directly.
     */
    private synchronized HashSet<EventListener> getEventListeners() {
        if (this.eventListeners == null) {
            this.eventListeners = new HashSet<EventListener>();
        }
        return this.eventListeners;
    }

//----------------
//Network Monitor
    private void startNetworkMonitor() {
        // On each connectivity callback there are three cases. Connected with no config yet: start
        // from the cached config. Connected, config loaded and an earlier disconnect seen: refetch
        // the preload list once. Disconnected: mark that a refetch is due.
        this.networkListening = NetworkUtils.registerNetworkListener(this.getSdkSettings().getContext(), new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkConnected(getSdkSettings().getContext())) {
                    if (!configLoaded) {
                        startWithCachedConfig();
                    } else if (pendingNetworkRetry) {
                        pendingNetworkRetry = false;
                        requestPreloadList();
                    }
                } else {
                    pendingNetworkRetry = true;
                }
            }
        });
    }

    DeviceInfoStore getSdkSettings() {
        return sdkSettings;
    }

    /**
     * The URL is opened only when some activity can handle it, so an unresolvable link is ignored
     * instead of throwing.
     */
    private void openUrl(String urlStr) {
         Uri uri = Uri.parse(urlStr);
         Intent intent = new Intent(Intent.ACTION_VIEW,uri);

         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

         if (intent.resolveActivity(getSdkSettings().getContext().getPackageManager()) != null) {
             getSdkSettings().getContext().startActivity(intent);
         }
    }

    private LogProcListener getLogProcListener() {
        return this.logProcListener;
    }

    /**
     * Hands a logged line to the debug log listener while logging is on, on the main thread.
     */
    static void postLog(String line, int level) {
        // Nothing is forwarded until logging is on, a listener is set and the handler exists; the
        // handler exists only after a successful startWithAppID.
        Dorrarex api = instance;
        if (api.loggingEnabled && api.handler != null && api.logProcListener != null) {
            // When already on the main thread the listener is called directly; otherwise the line
            // and level travel in a LOG message.
            if (Looper.myLooper() == api.handler.getLooper()) {
                api.logProcListener.onLogMessage(line, level);
            } else {
                Message msg = Message.obtain();
                msg.what = ApiModel.DORRAREX_API_MODEL_LOG.getValue();
                msg.arg1 = level;
                msg.obj = line;
                api.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Records one event for the current ad per call and updates the per-playback flags; playback
     * code is expected to send Play first and Close last.
     */
    protected void onAdEvent(AdEventType type, float currentPlayPosition) {
        Logger.debug(TAG, "adEventReport: " + type);
        if (type == AdEventType.AD_EVENT_TYPE_Play) {
            notifyAdStart();

            // A Play event starts a new session: a new id, the start position remembered, the
            // flags cleared, and this ad's preloading stopped with the list saved.
            playSessionId = FileUtils.generateUniqueId();
            playPosition = currentPlayPosition;
            adActioned = false;
            adMuted = false;
            adFinished = false;
            this.getPreloadManager().stopPreload(currentAd);
            this.getPreloadManager().savePreloadList(getSdkSettings().getContext());
            // As a result, the Play record itself carries 0 as its current position, while the
            // start position sits in playPosition.
            currentPlayPosition = 0;
        } else if (type == AdEventType.AD_EVENT_TYPE_Action) {
            adActioned = true;
        } else if(type == AdEventType.AD_EVENT_TYPE_Mute) {
            adMuted = true;
        } else if(type == AdEventType.AD_EVENT_TYPE_UnMute) {
            adMuted = false;
        } else if(type == AdEventType.AD_EVENT_TYPE_Finished) {
            adFinished = true;
        }
        long currentTime = System.currentTimeMillis();
        // The event code is 100 plus the type's code. Each event is saved right away, and
        // loadEvents reads saved events back at startup.
        EventRecord ev = new EventRecord(currentAd.getCampaignId(), currentAd.getCreativeId(), playSessionId, currentTime, 100 + type.getCode(), playPosition, currentPlayPosition,adMuted,adActioned,requestId);
        this.getSdkSettings().addEvent(ev);
        getSdkSettings().saveEvents();

        // On Close the events are reported directly. If the ad was actioned, they are reported
        // after the action URL request, whose handler sends them. The playing flag is released
        // before listeners hear onAdEnd.
        if (type == AdEventType.AD_EVENT_TYPE_Close) {
            if (!adActioned) {
                reportEvents();
            } else {
                requestActionUrl();
            }

            playingAd = false;
            notifyAdEnd(adFinished,adActioned);
        }
    }

    /**
     * Moves share parameters to the main thread; a null map is ignored, and the SHARE handler
     * checks the rest.
     */
    protected void sendShareMessage(Map params) {
        if (params != null) {
            Message msg = Message.obtain();
            msg.what = ApiModel.DORRAREX_API_MODEL_SHARE.getValue();
            msg.arg1 = 1;
            msg.obj = params;
            handler.sendMessage(msg);
        }
    }

    /*
     ****************** Public Methods *****************
     */

    public void addEventListeners(EventListener... listeners) {
        for (EventListener listener : listeners) {
            this.getEventListeners().add(listener);
        }
    }

    /**
     * Keeps only an object whose class is exactly WXApiImplV10, not a subclass. If that class
     * cannot be loaded, or the argument is null, the exception is printed and nothing is stored.
     */
    public void setWXAPIObject(Object wxApiObject) {
        try {
            Class WXApiImplV10Class =  Class.forName("com.tencent.mm.sdk.openapi.WXApiImplV10");
            if (wxApiObject.getClass().equals(WXApiImplV10Class)) {
               this.wxApiObject = wxApiObject;
            } else {
                Logger.error(TAG, "Invaild WXAPI object " + wxApiObject.getClass());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //update PreloadAD Interface
    public void resetPreloadCache() {
        // Stops downloads, deletes the on-disk cache, announces unplayable if needed, then asks
        // for a new list; that request is skipped while an ad plays.
        if (!this.sdkStarted) {
            Logger.error(TAG, "SDK not Initiated");
            return;
        }
        this.getPreloadManager().cancelDownloads();
        PreloadManager.clearCache(getSdkSettings().getContext());
        if (this.adPlayable) {
            this.notifyPlayableChanged(false);
        }
        requestPreloadList();
    }

    /**
     * Also turns logging on for a non-null listener and off for null; setLoggingEnabled can change
     * the flag later on its own.
     */
    public void setDebugLogProc(LogProcListener logProc) {
        this.logProcListener = logProc;
        this.loggingEnabled = logProc != null;
    }

    public void setIsOnlyPreload(boolean isOnly) {
        if (!this.sdkStarted) {
            Logger.error(TAG, "SDK not Initiated");
            return;
        }
        // Only a real change posts PRELOADCHECK, since the mode switches which list decides
        // playability.
        if (this.onlyPreload != isOnly) {
            this.onlyPreload = isOnly;
            this.sendPreloadCheck();
        }
    }

    public void clearEventListeners() {
        if (this.getEventListeners() != null) {
            this.getEventListeners().clear();
        }
    }

    /**
     * Checks run in order: SDK started, no ad already playing, network connected, an ad playable.
     * The playing flag is raised before the request, so a second call is refused in the meantime.
     * True means a request started, not that an ad will show; the outcome arrives through the
     * listeners.
     */
    public boolean fetchInterstitialAD(){
        if (!this.sdkStarted) {
            Logger.error(TAG, "SDK not Initiated");
            return false;
        }
        boolean result = false;
        if (playingAd) {
            notifyAdUnavailable("is ad playing , please wait play ad finished");
        } else if (!NetworkUtils.isNetworkConnected(getSdkSettings().getContext())) {
            notifyAdUnavailable("network is not ready, please check network is connection");
        } else if (this.isAdPlayable()) {
            this.interstitialMode = true;
            playingAd = true;
            requestPlayAd();
            result = true;
        } else {
            notifyAdUnavailable("current time not AD item ready, please wait a moment");
        }
        return result;
    }

    /**
     * Works like fetchInterstitialAD but clears interstitialMode, so the full-screen activity is
     * launched instead.
     */
    public boolean fetchAD() {
        if (!this.sdkStarted) {
            Logger.error(TAG, "SDK not Initiated");
            return false;
        }
        boolean result = false;
        if (playingAd) {
            notifyAdUnavailable("is ad playing , please wait play ad finished");
        } else if (!NetworkUtils.isNetworkConnected(getSdkSettings().getContext())) {
            notifyAdUnavailable("network is not ready, please check network is connection");
        }else if (this.isAdPlayable()) {
            this.interstitialMode = false;
            playingAd = true;
            requestPlayAd();
            result = true;
        } else {
            notifyAdUnavailable("current time not AD item ready, please wait a moment");
        }
        return  result;
    }

    /**
     * Looks only at ads fully on disk, whatever the network state and mode.
     */
    public boolean hasPreloadAD(){
        if (!this.sdkStarted) {
            Logger.error(TAG, "SDK not Initiated");
            return false;
        }
        boolean hasReadyAD = false;
        List<AdItem> items = getPreloadManager().getReadyAds(getSdkSettings().getContext());
        if(items.size() > 0){
            hasReadyAD = true;
        }
        return hasReadyAD;
    }

    /**
     * Returns false offline or before start. Besides answering, it kicks off loading: the
     * cached-config start if config has not loaded yet, otherwise a preload-list request if no
     * list has been accepted. Exceptions are logged, and the result computed so far is returned.
     */
    public boolean isAdPlayable() {
        if (!this.sdkStarted) {
            return false;
        }
        boolean result = false;
        try {
            if (NetworkUtils.isNetworkConnected(getSdkSettings().getContext())) {
                 List items = this.onlyPreload ?
                         getPreloadManager().getReadyAds(getSdkSettings().getContext()) : getPreloadManager().getOnlineReadyAds(getSdkSettings().getContext());
                if (items != null && items.size() > 0) {
                    result = true;
                }
                if (!this.configLoaded) {
                    startWithCachedConfig();
                } else if (!this.preloadListLoaded) {
                    requestPreloadList();
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "isAdPlayable: ", e);
        }
        return result;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Stops location updates through LocationHelper and nothing else; the network listener stays
     * registered.
     */
    public void onPause() {
        if (!this.sdkStarted) {
            Logger.error(TAG, "SDK not Initiated");
            return;
        }
        LocationHelper.getInstance().stopUpdates();
    }

    public void onResume() {
        if (!this.sdkStarted) {
            Logger.error(TAG, "SDK not Initiated");
            return;
        }
        // Registers the network listener once; if registration failed, the next onResume tries
        // again.
        if (!networkListening) {
            startNetworkMonitor();
        }
    }

    public void removeEventListeners(EventListener... listeners) {
        for (EventListener listener : listeners) {
            this.getEventListeners().remove(listener);
        }
    }

    public synchronized void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    /**
     * A repeated call ignores the new context, appId and appKey. It resets the playable and
     * playing flags and, when online, re-runs the config start, the preload-list request and event
     * reporting.
     */
    public void startWithAppID(Context context, String appId, String appKey) {
        if (sdkStarted) {
            adPlayable = false;
            playingAd = false;
            if (NetworkUtils.isNetworkConnected(getSdkSettings().getContext())) {
                try {
                    startWithCachedConfig();
                    requestPreloadList();
                    reportEvents();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // Set before setup so the SDK counts as started. It is reset below when there is no
            // cache directory, which lets a later call retry the full setup.
            sdkStarted = true;
            initSdkSettings(context, appId, appKey);
            PreloadManager.getInstance();
            if (PreloadManager.resolveCacheDirectory(getSdkSettings().getContext()) == null) {
                this.sdkStarted = false;
                Logger.error(TAG, "can't get device storage path , start SDK Failed");
                return;
            }
            // The handler is created before the API client, and before anything can post results
            // to it.
            initHandler();
            initApiRequester();
            PublicKeyTrustManager.useSystemTrustStore();
            // Restores the saved preload list and stored events. This branch sends no network
            // request itself; requests begin through isAdPlayable or through the network listener
            // registered in onResume.
            getPreloadManager().loadPreloadList(getSdkSettings().getContext());
            CrashHandler.getInstance().init(getSdkSettings().getContext());
            getSdkSettings().loadEvents();
        }

        Log.i(TAG, "Start Dorrarex SDK Version:" + Dorrarex_SDK_VERSION_STRING);
        Logger.info(TAG,"Start Dorrarex SDK Version:" + Dorrarex_SDK_VERSION_STRING);
    }
}
