/*
 * Converts one ad-server reply into an AdEntity: top-level status fields first, then the nested
 * "ad" object with its "adext" download/install section and "videoext" video section. AdView
 * passes a new instance with each ad request and reads the result back from the task's output
 * object. Parsing is best-effort. A JSONException outside the inner catches stops it, but the
 * partly filled entity is still returned. List-valued keys are copied entry by entry into lists
 * the entity already holds.
 */
package com.altavel.adsdk;

import com.altavel.adsdk.utils.SDKLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type parameter AdEntity is the object this parser produces. All work happens in
 * parseInBackgroud, which takes the raw response and returns the filled entity.
 */
public class AdParser extends JsonParser<AdEntity> {
    @Override
    public Object parseInBackgroud(Object result) {
        SDKLog.e("AdParser", result.toString());
        AdEntity ad = new AdEntity();
        try {
            JSONObject json = new JSONObject(String.valueOf(result));
            // AdView shows an ad only when res is 0. For any other value it passes msg to the
            // listener as the error text.
            ad.res = getIntegerValue(json, "res");
            if (ad.res == 4) {
                ad.msg = getStringValue(json, "msg");
            }
            ad.msg = getStringValue(json, "msg");
            // gotomi is read with getInt only when present. A non-numeric value throws, and the
            // outer catch then skips the whole "ad" block.
            if (json.has("gotomi")) {
                ad.gotomi = json.getInt("gotomi");
            }
            // Without an "ad" object only res, msg and gotomi are set, and every ad field keeps
            // the entity's default.
            if (json.has("ad")) {
                JSONObject adJsonObject = json.getJSONObject("ad");
                ad.adt = getIntegerValue(adJsonObject, "adt");
                ad.img = getStringValue(adJsonObject, "img");
                ad.title = getStringValue(adJsonObject, "title");
                ad.desc = getStringValue(adJsonObject, "desc");
                ad.txt = getStringValue(adJsonObject, "txt");

                // Click URLs are appended in array order. This loop has no catch of its own, so a
                // malformed "click" array ends parsing of everything after it.
                if (adJsonObject.has("click")) {
                    JSONArray jsonArray = adJsonObject.getJSONArray("click");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ad.click.add(jsonArray.getString(i));
                    }
                }
                // Impression URLs; AdView requests each one after it starts loading the ad's html.
                if (adJsonObject.has("imp")) {
                    JSONArray jsonArray = adJsonObject.getJSONArray("imp");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ad.imp.add(jsonArray.getString(i));
                    }
                }
                ad.act = getIntegerValue(adJsonObject, "act");
                ad.lpg = getStringValue(adJsonObject, "lpg");
                ad.adw = getIntegerValue(adJsonObject, "adw");
                ad.adh = getIntegerValue(adJsonObject, "adh");
                ad.logo = getStringValue(adJsonObject, "logo");
                ad.html = getStringValue(adJsonObject, "html");
                ad.icon = getStringValue(adJsonObject, "icon");
                ad.dplink = getStringValue(adJsonObject, "dplink");
                // Each URL list in adext sits in its own try. A bad list keeps whatever entries
                // were added before the failure, and parsing moves on to the next key.
                if (adJsonObject.has("adext")) {
                    JSONObject adext = adJsonObject.getJSONObject("adext");
                    ad.st = getIntegerValue(adext, "st");
                    ad.pkg = getStringValue(adext, "pkg");
                    try {
                        if (adext.has("downsucc")) {
                            JSONArray jsonArray = adext.getJSONArray("downsucc");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ad.downsucc.add(jsonArray.getString(i));
                            }
                        }
                    } catch (JSONException e) {

                    }
                    try {
                        if (adext.has("installsucc")) {
                            JSONArray jsonArray = adext.getJSONArray("installsucc");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ad.installsucc.add(jsonArray.getString(i));
                            }
                        }
                    } catch (JSONException e) {

                    }
                    try {
                        if (adext.has("kt")) {
                            JSONArray jsonArray = adext.getJSONArray("kt");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ad.kt.add(jsonArray.getString(i));
                            }
                        }
                    } catch (JSONException e) {

                    }

                    try {
                        if (adext.has("appactive")) {
                            JSONArray jsonArray = adext.getJSONArray("appactive");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ad.appactive.add(jsonArray.getString(i));
                            }
                        }
                    } catch (JSONException e) {

                    }
                    // These scalar adext fields are read between the guarded lists, so they are
                    // filled even when an earlier list failed.
                    ad.sin = getIntegerValue(adext, "sin");
                    ad.md5 = getStringValue(adext, "md5");
                    ad.rpt = getIntegerValue(adext, "rpt");
                    try {
                        if (adext.has("cname")) {
                            JSONArray jsonArray = adext.getJSONArray("cname");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ad.cname.add(jsonArray.getString(i));
                            }
                        }
                    } catch (JSONException e) {

                    }
                    ad.iaction = getStringValue(adext, "iaction");
                    ad.appname = getStringValue(adext, "appname");
                    ad.appicon = getStringValue(adext, "appicon");
                }
                // Every videoext field is read only when its key exists, so absent keys leave the
                // entity's defaults untouched.
                if (adJsonObject.has("videoext")) {
                    JSONObject videoJsonObject = adJsonObject.getJSONObject("videoext");
                    if (videoJsonObject.has("vurl")) {
                        ad.vurl = getStringValue(videoJsonObject, "vurl");
                    }
                    if (videoJsonObject.has("duation")) {
                        ad.duation = getIntegerValue(videoJsonObject, "duation");
                    }
                    if (videoJsonObject.has("keep")) {
                        ad.keep = getIntegerValue(videoJsonObject, "keep");
                    }
                    // pt maps numeric keys to URL lists. For example, {"5":["a","b"]} stores key 5
                    // with list [a, b]. A value that is not an array still stores an empty list. A
                    // non-numeric key throws NumberFormatException, which the outer catch absorbs,
                    // so keys stored before it remain.
                    if (videoJsonObject.has("pt")) {
                        try {
                            JSONObject jsonObject = videoJsonObject.getJSONObject("pt");
                            Iterator<?> key = jsonObject.keys();
                            while (key.hasNext()) {
                                String jsonKey = String.valueOf(key.next());
                                ArrayList<String> list = new ArrayList<String>();
                                try {
                                    JSONArray jsonArray = jsonObject.getJSONArray(jsonKey);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        list.add(jsonArray.getString(i));
                                    }
                                } catch (JSONException e) {

                                }
                                ad.pt.put(Integer.parseInt(jsonKey), list);
                            }
                        } catch (Exception e) {

                        }
                    }
                    if (videoJsonObject.has("vhtml")) {
                        ad.vhtml = getStringValue(videoJsonObject, "vhtml");
                    }
                    if (videoJsonObject.has("hidelogo")) {
                        ad.hidelogo = getIntegerValue(videoJsonObject, "hidelogo");
                    }
                    if (videoJsonObject.has("istouch")) {
                        ad.istouch = getIntegerValue(videoJsonObject, "istouch");
                    }
                    if (videoJsonObject.has("vt")) {
                        // A "vt" value that is not an object throws past the inner catches into
                        // the outer one, so no vt list is filled.
                        JSONObject object = videoJsonObject.getJSONObject("vt");
                        if (object.has("vs")) {
                            try {
                                JSONArray jsonArray = object.getJSONArray("vs");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ad.vs.add(jsonArray.getString(i));
                                }
                            } catch (JSONException e) {

                            }
                        }
                        if (object.has("vc")) {
                            try {
                                JSONArray jsonArray = object.getJSONArray("vc");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ad.vc.add(jsonArray.getString(i));
                                }

                            } catch (JSONException e) {

                            }
                        }
                        if (object.has("vi")) {
                            try {
                                JSONArray jsonArray = object.getJSONArray("vi");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ad.vi.add(jsonArray.getString(i));
                                }
                            } catch (JSONException e) {

                            }
                        }
                        if (object.has("lpgclick")) {
                            try {
                                JSONArray jsonArray = object.getJSONArray("lpgclick");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ad.lpgclick.add(jsonArray.getString(i));
                                }
                            } catch (JSONException e) {

                            }
                        }
                        // lpgclose is the only vt list without its own catch. Because it is read
                        // last, a failure drops just its remaining entries.
                        if (object.has("lpgclose")) {
                            JSONArray jsonArray = object.getJSONArray("lpgclose");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ad.lpgclose.add(jsonArray.getString(i));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
        // The result on a JSON error is this partial entity rather than null, so callers must
        // inspect res.
        return ad;
    }


}
