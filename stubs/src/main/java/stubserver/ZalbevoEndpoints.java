/*
 * Stand-in for the ad server of the com.zalbevo.video SDK (a-api.example): video and interstitial
 * init (track ids), ad lists built from data/zalbevo/*.json, event reports, end-card pages and
 * tracker pings. Request bodies are sealed as the SDK's InsideMethod does: "k=" the RSA-encrypted
 * key (the private half is data/zalbevo/server_key.b64), "d=" the form, AES-encrypted with the MD5
 * of that key. Images, the video and the app package are files under www/a-api.example/files.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class ZalbevoEndpoints {

    private static final String HOST = "a-api.example/";
    private static final String BASE = "http://a-api.example/";

    /** Track ids this server issued; lists and reports with any other id are out of date (410). */
    private static final Set<String> TRACK_IDS = ConcurrentHashMap.newKeySet();

    private ZalbevoEndpoints() {
    }

    static void register(StubServer server) {
        on(server, "api/a_init.php", r -> init(form(r), false));
        on(server, "interstitial/a_init.php", r -> init(form(r), true));
        on(server, "api/a_adlist.php", r -> videoList(form(r)));
        on(server, "interstitial/a_adlist.php", r -> interstitialList(form(r)));
        on(server, "interstitial/a_adcanshow.php", r -> {
            Map<String, String> form = form(r);
            return reply(form != null && form.containsKey("canshow_count") ? 200 : 400, new JSONObject().put("status", 1));
        });
        for (String event : new String[] {"api/a_video_bufferstart.php", "api/a_video_bufferfinish.php", "api/a_video_start.php",
                "api/a_video_skip.php", "api/a_video_finish.php", "api/a_ad_click.php", "api/a_downok.php", "api/a_install.php",
                "interstitial/a_addownok.php", "interstitial/a_adinstall.php"}) {
            on(server, event, r -> report(event, form(r)));
        }
        on(server, "video/endcard.html", ZalbevoEndpoints::endCard);
        for (String tracker : new String[] {"track/play", "track/imp", "track/click"}) {
            on(server, tracker, r -> StubServer.Reply.status(r.param("ad_id") != null ? 200 : 400));
        }
    }

    /** An endpoint whose JSON building may throw. */
    private interface Answer {
        StubServer.Reply answer(StubServer.Request request) throws Exception;
    }

    private static void on(StubServer server, String path, Answer answer) {
        server.on(HOST + path, r -> {
            try {
                return answer.answer(r);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
    }

    /** The request's form, unsealed; null when the body is not a sealed form. */
    private static Map<String, String> form(StubServer.Request request) {
        try {
            Map<String, String> body = new LinkedHashMap<>();
            split(request.bodyText(), body);
            byte[] keyDer = Base64.getMimeDecoder().decode(StubServer.resource("data/zalbevo/server_key.b64"));
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyDer));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] sealedKey = Base64.getDecoder().decode(body.get("k"));
            ByteArrayOutputStream key = new ByteArrayOutputStream();
            for (int i = 0; i < sealedKey.length; i += 128) {
                key.write(rsa.doFinal(sealedKey, i, Math.min(128, sealedKey.length - i)));
            }
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.toByteArray()), "AES"));
            Map<String, String> form = new LinkedHashMap<>();
            split(new String(aes.doFinal(Base64.getDecoder().decode(body.get("d"))), StandardCharsets.UTF_8), form);
            return form.containsKey("device_id") ? form : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static StubServer.Reply init(Map<String, String> form, boolean interstitial) throws Exception {
        if (form == null || (interstitial && form.getOrDefault("app_id", "").isEmpty())) {
            return reply(400, new JSONObject().put("status", 0).put("msg", "bad init request").put("track_id", ""));
        }
        String trackId = "T" + Integer.toHexString((form.get("device_id") + System.nanoTime()).hashCode());
        TRACK_IDS.add(trackId);
        return reply(200, new JSONObject().put("status", 1).put("msg", "ok").put("track_id", trackId));
    }

    private static StubServer.Reply videoList(Map<String, String> form) throws Exception {
        if (form == null || !TRACK_IDS.contains(form.get("track_id"))) {
            return outOfDate(form);
        }
        JSONObject data = new JSONObject(text("data/zalbevo/video.json"));
        JSONArray campaigns = data.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject c = campaigns.getJSONObject(i);
            String adId = c.getString("ad_id");
            c.put("ad_url", BASE + c.getString("video")).put("video_md5", md5(c.getString("video")))
                    .put("video", BASE + c.getString("video")).put("icon", BASE + c.getString("icon"))
                    .put("video_streaming", BASE + "video/endcard.html?ad_id=" + adId)
                    .put("ad_download_url", downloadUrl(c))
                    .put("rewardVideo_enable", 1).put("video_enable", 1)
                    .put("playbacktrackers", trackers("play", adId)).put("imptrackers", trackers("imp", adId))
                    .put("clktrackers", trackers("click", adId));
        }
        return reply(200, new JSONObject().put("status", 1).put("scene", form.get("scene")).put("data", data));
    }

    private static StubServer.Reply interstitialList(Map<String, String> form) throws Exception {
        if (form == null || !TRACK_IDS.contains(form.get("track_id"))) {
            return outOfDate(form);
        }
        JSONObject data = new JSONObject(text("data/zalbevo/interstitial.json"));
        JSONArray ads = data.getJSONObject("placements").optJSONArray(form.getOrDefault("placement_id", ""));
        if (ads == null) {
            return reply(200, new JSONObject().put("status", 0).put("msg", "no ads for placement " + form.get("placement_id")));
        }
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            String adId = ad.getString("ad_id");
            ad.put("click_url", BASE + ad.getString("click")).put("ad_package_md5", ad.getInt("ad_action") == 0 ? md5(ad.getString("click")) : "")
                    .put("ad_img_landscape", BASE + ad.getString("landscape")).put("ad_img_landscape_md5", md5(ad.getString("landscape")))
                    .put("ad_img_portrait", BASE + ad.getString("portrait")).put("ad_img_portrait_md5", md5(ad.getString("portrait")))
                    .put("imptrack_url", trackers("imp", adId)).put("clktrack_url", trackers("click", adId));
        }
        return reply(200, new JSONObject().put("status", 1).put("msg", "").put("conf", data.getJSONObject("conf")).put("campaigns", ads));
    }

    /** Accepted with the event echoed when it names its campaign and ad and carries a known track id. */
    private static StubServer.Reply report(String event, Map<String, String> form) throws Exception {
        if (form == null || form.getOrDefault("campaign_id", "").isEmpty() || form.getOrDefault("ad_id", "").isEmpty()) {
            return reply(400, new JSONObject().put("status", 0).put("msg", "bad report"));
        }
        if (!TRACK_IDS.contains(form.get("track_id"))) {
            return outOfDate(form);
        }
        return reply(200, new JSONObject().put("status", 1).put("event", event).put("campaign_id", form.get("campaign_id"))
                .put("ad_id", form.get("ad_id")).put("scene", form.getOrDefault("scene", "")));
    }

    /** The end page of one video ad: its name, a download link and replay and close links. */
    private static StubServer.Reply endCard(StubServer.Request request) throws Exception {
        JSONArray campaigns = new JSONObject(text("data/zalbevo/video.json")).getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject c = campaigns.getJSONObject(i);
            if (c.getString("ad_id").equals(request.param("ad_id"))) {
                return StubServer.Reply.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<script>function getProgress(s,p){document.getElementById('p').textContent=s?p+'%':'';}</script></head><body>"
                        + "<h1>" + c.getString("name") + "</h1><p id=\"p\"></p>"
                        + "<a href=\"my-video:adclick?url=" + URLEncoder.encode(downloadUrl(c), "UTF-8") + "\">Download</a> "
                        + "<a href=\"my-video:replay\">Replay</a> <a href=\"my-video:back\">Close</a></body></html>");
            }
        }
        return StubServer.Reply.status(404);
    }

    /** The app package's URL with the install settings the SDK reads from dianview_extra_param. */
    private static String downloadUrl(JSONObject campaign) throws Exception {
        JSONObject extra = new JSONObject().put("pack_name", campaign.getString("pack_name")).put("auto_open", "1")
                .put("auto_install", "1").put("pack_md5", md5(campaign.getString("apk"))).put("ad_name", campaign.getString("name"));
        return BASE + campaign.getString("apk") + "?dianview_extra_param=" + URLEncoder.encode(extra.toString(), "UTF-8");
    }

    private static StubServer.Reply outOfDate(Map<String, String> form) throws Exception {
        // A 410 needs a body: the SDK reads it from the error stream.
        return reply(410, new JSONObject().put("status", 0).put("msg", "track_id out of date")
                .put("track_id", form == null ? "" : form.getOrDefault("track_id", "")));
    }

    private static JSONArray trackers(String kind, String adId) {
        return new JSONArray().put(BASE + "track/" + kind + "?ad_id=" + adId);
    }

    private static StubServer.Reply reply(int status, JSONObject body) {
        return new StubServer.Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String text(String name) throws IOException {
        return new String(StubServer.resource(name), StandardCharsets.UTF_8);
    }

    private static String md5(String file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(StubServer.resource("www/a-api.example/" + file))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static void split(String text, Map<String, String> into) throws IOException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
