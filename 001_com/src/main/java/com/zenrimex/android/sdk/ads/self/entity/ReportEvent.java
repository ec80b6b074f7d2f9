/*
 * Builds one event report as an ordered map of form fields and encodes it as a form body. The
 * constructor turns every number into text and adds any extra fields after the standard ones.
 * toForm joins the fields with '&' in the order they were added.
 */
package com.zenrimex.android.sdk.ads.self.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event report (0 show, 1 click, 9 request failed) as form fields.
 */
public class ReportEvent {

    /**
     * A LinkedHashMap keeps the order in which fields are added, so the form lists the fields in
     * constructor order with the extra fields last.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    public ReportEvent(String appKey, String uuid, String adId, String sspId, int eventType, int platform,
                       int sdkVersion, int adCount, String backData, String adLocationId, String adChannel,
                       Map<String, String> extra, long clickUsing, long showUsing, int failFlag, int errorCode) {
        fields.put("appKey", appKey);
        fields.put("uuid", uuid);
        fields.put("adId", adId);
        fields.put("sspId", sspId);
        fields.put("eventType", String.valueOf(eventType));
        fields.put("platform", String.valueOf(platform));
        fields.put("sdkVersion", String.valueOf(sdkVersion));
        fields.put("adCount", String.valueOf(adCount));
        fields.put("backData", backData);
        fields.put("adLocationId", adLocationId);
        fields.put("adChannel", adChannel);
        fields.put("clickUsing", String.valueOf(clickUsing));
        fields.put("showUsing", String.valueOf(showUsing));
        fields.put("failFlag", String.valueOf(failFlag));
        fields.put("errorCode", String.valueOf(errorCode));
        // An extra key that matches a standard name replaces that field's value but keeps its
        // first position, because LinkedHashMap keeps the order of a key that is put again.
        if (extra != null) {
            fields.putAll(extra);
        }
    }

    /** The fields, form-encoded. */
    public String toForm() {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                // The first pair has no '&' before it. Only values are encoded, and a null value
                // becomes empty. For example, appKey "k" and uuid "a b" give "appKey=k&uuid=a+b".
                form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception is not expected to occur.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
