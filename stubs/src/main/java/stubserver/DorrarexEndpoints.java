/*
 * Stand-in for the Dorrarex ad server (https://api.adsdk.example/api-rest/v1/) that the
 * com.dorrarex.SDK library posts to: active, requestConfig, requestAd, requestStreamingAd, action
 * and reportStatus, each at "<path>/<appId>?sign=<md5 of POST + URL + body + app key>". The apps,
 * their keys and their ads are in data/dorrarex/apps.json; the videos and end-card zips the ads
 * name are served from www/api.adsdk.example/media/. A device must be activated before it gets
 * its config (else status 1202, which makes the SDK activate again), and with "only preload" the
 * streaming ad is one of those the device reports as cached.
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DorrarexEndpoints {
    private static final String HOST = "api.adsdk.example";
    private static final String API = "/api-rest/v1/";
    private static final String[] PATHS = {"active", "requestConfig", "requestAd", "requestStreamingAd", "action", "reportStatus"};

    private DorrarexEndpoints() {
    }

    static void register(StubServer server) {
        try {
            Set<String> activated = ConcurrentHashMap.newKeySet(); // "appId/UDID" of each activated device
            JSONObject apps = new JSONObject(new String(StubServer.resource("data/dorrarex/apps.json"), StandardCharsets.UTF_8));
            for (Iterator<String> ids = apps.keys(); ids.hasNext();) {
                String appId = ids.next();
                JSONObject app = apps.getJSONObject(appId);
                for (String path : PATHS) {
                    server.on(HOST + API + path + "/" + appId, r -> answer(r, appId, app, path, activated));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static StubServer.Reply answer(StubServer.Request r, String appId, JSONObject app, String path, Set<String> activated) throws IOException {
        String body = r.bodyText();
        String sign = md5("POST" + "https://" + r.host + r.path + body + app.optString("key"));
        if (!"POST".equals(r.method) || !sign.equals(r.param("sign"))) {
            return error(401, 1401, "bad sign");
        }
        try {
            JSONObject request = new JSONObject(body);
            if (!appId.equals(request.optString("appID")) || request.optString("UDID").isEmpty()) {
                return error(400, 1400, "appID or UDID missing");
            }
            String device = appId + "/" + request.getString("UDID");
            switch (path) {
                case "active":
                    activated.add(device);
                    return ok(config(app));
                case "requestConfig":
                    return activated.contains(device) ? ok(config(app)) : error(403, 1202, "device not activated");
                case "requestAd":
                    JSONArray ads = new JSONArray();
                    for (int i = 0; i < app.getJSONArray("ads").length(); i++) {
                        ads.put(ad(app.getJSONArray("ads").getJSONObject(i)));
                    }
                    return ok(new JSONObject().put("preloadVideos", ads));
                case "requestStreamingAd":
                    return streamingAd(app, request);
                case "action":
                    JSONObject ad = find(app, request.optLong("campaignID"), request.optLong("creativeID"));
                    return ad == null ? error(404, 1404, "no such ad") : ok(new JSONObject().put("actionURL", ad.getString("actionURL")));
                default:
                    return report(app, request);
            }
        } catch (JSONException e) {
            return error(400, 1400, "bad request: " + e.getMessage());
        }
    }

    private static JSONObject config(JSONObject app) throws JSONException {
        return new JSONObject().put("updateInterval", app.getInt("updateInterval")).put("preloadInterval", app.getInt("preloadInterval"));
    }

    /**
     * The least played of the ads the device has ready; with none ready, the app's first ad unless
     * only preloaded ads may be shown.
     */
    private static StubServer.Reply streamingAd(JSONObject app, JSONObject request) throws JSONException, IOException {
        JSONObject options = request.optJSONObject("options");
        boolean onlyPreload = options != null && options.optBoolean("ShowADOptionKeyOnlyPreload");
        JSONArray ready = request.optJSONArray("preloadvideos");
        JSONObject chosen = null;
        int fewest = Integer.MAX_VALUE;
        for (int i = 0; ready != null && i < ready.length(); i++) {
            JSONObject entry = ready.getJSONObject(i);
            JSONObject ad = find(app, entry.optLong("campaignID"), entry.optLong("creativeID"));
            if (ad != null && entry.optInt("playCount") < fewest) {
                chosen = ad;
                fewest = entry.optInt("playCount");
            }
        }
        if (chosen == null && !onlyPreload) {
            chosen = app.getJSONArray("ads").getJSONObject(0);
        }
        if (chosen == null) {
            return error(404, 1404, "no preloaded ad");
        }
        return ok(ad(chosen).put("requestID", md5(UUID.randomUUID().toString())));
    }

    private static StubServer.Reply report(JSONObject app, JSONObject request) throws JSONException {
        JSONArray events = request.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            int type = event.getInt("eventType");
            if (find(app, event.optLong("campaignID"), event.optLong("creativeID")) == null || type < 100 || type > 107) {
                return error(400, 1400, "bad event " + event);
            }
        }
        return ok(new JSONObject().put("received", events.length()));
    }

    private static JSONObject find(JSONObject app, long campaignId, long creativeId) throws JSONException {
        JSONArray ads = app.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            if (ad.getLong("campaignID") == campaignId && ad.getLong("creativeID") == creativeId) {
                return ad;
            }
        }
        return null;
    }

    /** The ad as the SDK reads it: the data's fields plus the media URLs, MD5s and sizes. */
    private static JSONObject ad(JSONObject data) throws JSONException, IOException {
        JSONObject ad = new JSONObject(data.toString());
        String video = "https://" + HOST + "/media/" + ad.remove("video");
        String endCard = "https://" + HOST + "/media/" + ad.remove("endCard");
        ad.remove("actionURL");
        byte[] videoBytes = StubServer.resource("www/" + video.substring(8));
        byte[] endCardBytes = StubServer.resource("www/" + endCard.substring(8));
        return ad.put("mp4URL", video).put("mp4DisplayUrl", video).put("videoMD5", md5(videoBytes)).put("videoSize", videoBytes.length)
                .put("endCardURL", endCard).put("endCardMD5", md5(endCardBytes)).put("endCardFileSize", endCardBytes.length);
    }

    private static StubServer.Reply ok(JSONObject reply) throws JSONException {
        return StubServer.Reply.json(reply.put("message", "OK").toString());
    }

    private static StubServer.Reply error(int httpStatus, int status, String message) {
        String body = "{\"status\":" + status + ",\"message\":" + JSONObject.quote(message) + "}";
        return new StubServer.Reply(httpStatus, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
