/*
 * Stand-in for the Altavel ad servers (api.adnet.example, hapi.adnet.example, api.adsdk.example,
 * api.adserver.example, stat.adserver.example): the daily config, the ad requests (get.php, a JSON
 * body), the heartbeat, the stay reports and the tracks. Ads come from data/altavel/ads.json: the
 * first entry for the request's slot (and appid, where the entry names one) is sized to the
 * request and its "{appid}"/"{slotid}" marks filled in; an APK it offers gets that file's MD5.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class AltavelEndpoints {

    private AltavelEndpoints() {
    }

    static void register(StubServer server) {
        server.on("api.adnet.example/phone/config.php", AltavelEndpoints::config);
        server.on("api.adsdk.example/phone/get.php", AltavelEndpoints::ad);
        server.on("api.adserver.example/phone/get.php", AltavelEndpoints::ad);
        server.on("hapi.adnet.example/phone/heart.php", r -> needs(r, "did", "pid", "src"));
        server.on("api.adserver.example/phone/stay.php", r -> needs(r, "did", "pkg", "del", "src"));
        server.on("stat.adserver.example/phone/track.php", r -> needs(r, "ev"));
    }

    /** The slots config for the asking app, in the channel and ext it sent. */
    private static StubServer.Reply config(StubServer.Request r) {
        if (empty(r.param("appid")) || empty(r.param("pkg"))) {
            return StubServer.Reply.status(400);
        }
        String c = empty(r.param("c")) ? "wzhl" : r.param("c");
        String ext = empty(r.param("ext")) ? "none" : r.param("ext");
        return StubServer.Reply.json("{\"res\":0,\"slots\":{\"enablelbs\":1,\"ext\":\"" + ext + "\",\"c\":\"" + c + "\","
                + "\"banner\":{\"intervaltime\":20,\"adswitch\":1},\"interst\":{\"adswitch\":1},\"splash\":{\"adswitch\":1}}}");
    }

    private static StubServer.Reply ad(StubServer.Request r) throws IOException {
        JSONObject request;
        try {
            request = new JSONObject(r.bodyText());
        } catch (JSONException e) {
            return StubServer.Reply.status(400);
        }
        String appid = request.optString("appid");
        String slotid = request.optString("slotid");
        if (appid.isEmpty()) {
            return StubServer.Reply.json("{\"res\":2,\"msg\":\"appid required\"}");
        }
        try {
            JSONArray ads = new JSONObject(new String(StubServer.resource("data/altavel/ads.json"), StandardCharsets.UTF_8))
                    .getJSONArray("ads");
            for (int i = 0; i < ads.length(); i++) {
                JSONObject entry = ads.getJSONObject(i);
                if (entry.getString("slotid").equals(slotid) && (!entry.has("appid") || entry.getString("appid").equals(appid))) {
                    JSONObject ad = new JSONObject(entry.getJSONObject("ad").toString()
                            .replace("{appid}", appid).replace("{slotid}", slotid));
                    ad.put("adw", request.optInt("adw")).put("adh", request.optInt("adh"));
                    String lpg = ad.optString("lpg");
                    if (lpg.endsWith(".apk")) {
                        URL url = new URL(lpg);
                        ad.getJSONObject("adext").put("md5", md5(StubServer.resource("www/" + url.getHost() + url.getPath())));
                    }
                    return StubServer.Reply.json(new JSONObject().put("res", 0).put("msg", "").put("ad", ad).toString());
                }
            }
            return StubServer.Reply.json("{\"res\":1,\"msg\":\"no ad for " + slotid + "\"}");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static StubServer.Reply needs(StubServer.Request r, String... names) {
        for (String name : names) {
            if (empty(r.param(name))) {
                return StubServer.Reply.status(400);
            }
        }
        return StubServer.Reply.json("{\"res\":0}");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
