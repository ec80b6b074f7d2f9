/*
 * Stand-in for the two banner ad servers. The bid server bid.jalnotra.example (KyAdBaseView) gets
 * the bid request as one string whose field names were lost, so it picks the ad whose ad-view key
 * the request carries, from data/jalnotra/ads.txt ("KEY json" lines), and answers no fill otherwise.
 * The self-ad server adservice.example / testadservice.example (BannerAD) answers
 * ad/ssp/2.0/adRequest with the slot's ad from data/zenrimex/slot-<slotId>.json, or code 1 when the
 * request has no appkey or the slot has no ad. Both servers' track URLs and the self-ad event report
 * answer 200 when they carry their key fields, 400 otherwise.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class BannerEndpoints {

    private BannerEndpoints() {
    }

    static void register(StubServer server) {
        server.on("bid.jalnotra.example/", BannerEndpoints::bid);
        server.on("bid.jalnotra.example/track/imp", r -> track(r, "ad"));
        server.on("bid.jalnotra.example/track/click", r -> track(r, "ad"));
        for (String host : new String[] {"adservice.example", "testadservice.example"}) {
            server.on(host + "/ad/ssp/2.0/adRequest", BannerEndpoints::selfAd);
            server.on(host + "/ad/ssp/2.0/report", r -> StubServer.Reply.status(
                    r.param("eventType") != null && r.param("appKey") != null ? 200 : 400));
            server.on(host + "/ad/track/show", r -> track(r, "adId"));
            server.on(host + "/ad/track/click", r -> track(r, "adId"));
        }
    }

    private static StubServer.Reply bid(StubServer.Request r) throws IOException {
        String request = r.bodyText();
        for (String line : new String(StubServer.resource("data/jalnotra/ads.txt"), StandardCharsets.UTF_8).split("\n")) {
            int space = line.indexOf(' ');
            if (space > 0 && request.contains(line.substring(0, space))) {
                return StubServer.Reply.json(line.substring(space + 1));
            }
        }
        return StubServer.Reply.json("{}");
    }

    private static StubServer.Reply selfAd(StubServer.Request r) throws IOException {
        String slot = r.param("slotId");
        byte[] ad = slot == null || !slot.matches("\\d+") ? null : StubServer.resource("data/zenrimex/slot-" + slot + ".json");
        String appKey = r.param("appkey");
        if (ad == null || appKey == null || appKey.isEmpty()) {
            return StubServer.Reply.json("{\"code\":1}");
        }
        return StubServer.Reply.json("{\"code\":0,\"ad\":" + new String(ad, StandardCharsets.UTF_8).trim() + "}");
    }

    private static StubServer.Reply track(StubServer.Request r, String key) {
        return StubServer.Reply.status(r.param(key) != null ? 200 : 400);
    }
}
