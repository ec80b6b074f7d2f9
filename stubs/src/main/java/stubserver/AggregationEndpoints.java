/*
 * Stand-in for the interstitial-aggregation ad server (api.adserver.example, or
 * test.api.adsdk.example when the SDK's test switch is on) and its report server
 * (stat.adserver.example / test.stat.adsdk.example). The configs come from
 * data/valretix/config.json, keyed by app key: getGlobalConfig answers the app's global config;
 * getPicAdList answers adType 1 with the interstitial blocks and adType 3 with the splash config,
 * each keeping only the platforms the client lists in adsList; an unknown app key or ad type gets
 * 404 or 400. stat takes one report line per POST, kept in the server's request log, and answers
 * 400 unless it has the 19 fields.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

final class AggregationEndpoints {

    private AggregationEndpoints() {
    }

    static void register(StubServer server) {
        for (String host : new String[] {"api.adserver.example", "test.api.adsdk.example"}) {
            server.on(host + "/VideoAds/getGlobalConfig", r -> {
                JSONObject app = app(r.param("appKey"));
                return app == null ? StubServer.Reply.status(404) : StubServer.Reply.json(app.optJSONObject("global").toString());
            });
            server.on(host + "/VideoAds/getPicAdList", AggregationEndpoints::adList);
        }
        for (String host : new String[] {"stat.adserver.example", "test.stat.adsdk.example"}) {
            server.on(host + "/stat", r -> StubServer.Reply.status(
                    "POST".equals(r.method) && r.bodyText().split("\\|", -1).length == 19 ? 200 : 400));
        }
    }

    private static StubServer.Reply adList(StubServer.Request request) throws IOException {
        try {
            return adList(app(request.param("appKey")), request);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static StubServer.Reply adList(JSONObject app, StubServer.Request request) throws JSONException {
        if (app == null) {
            return StubServer.Reply.status(404);
        }
        String adsList = request.param("adsList");
        List<String> supported = Arrays.asList((adsList == null ? "" : adsList).split(","));
        if ("1".equals(request.param("adType"))) {
            JSONArray blocks = app.getJSONArray("interstitial");
            for (int i = 0; i < blocks.length(); i++) {
                keepSupported(blocks.getJSONObject(i), supported);
            }
            return StubServer.Reply.json(new JSONObject().put("blocks", blocks).toString());
        }
        if ("3".equals(request.param("adType"))) {
            return StubServer.Reply.json(keepSupported(app.getJSONObject("splash"), supported).toString());
        }
        return StubServer.Reply.status(400);
    }

    private static JSONObject keepSupported(JSONObject block, List<String> supported) throws JSONException {
        JSONArray configs = block.getJSONArray("configs");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < configs.length(); i++) {
            String name = configs.getJSONObject(i).getString("thirdPartyName");
            // The client lists "Housead"; it builds the same platform for its own name "Valretix".
            if (supported.contains(name) || "Valretix".equals(name) && supported.contains("Housead")) {
                kept.put(configs.getJSONObject(i));
            }
        }
        return block.put("configs", kept);
    }

    private static JSONObject app(String appKey) {
        try {
            JSONObject apps = new JSONObject(new String(StubServer.resource("data/valretix/config.json"), StandardCharsets.UTF_8));
            return appKey == null ? null : apps.optJSONObject(appKey);
        } catch (Exception e) {
            throw new IllegalStateException("data/valretix/config.json unreadable", e);
        }
    }
}
