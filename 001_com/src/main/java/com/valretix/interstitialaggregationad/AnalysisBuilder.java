/*
 * Builds and sends pipe-separated report lines for ad events. initAnalysisBuilder has to run
 * first: it fills a shared map with per-device fields such as app version, identifiers, brand and
 * model, each already ending in "|", while per-event slots get bare "|" placeholders.
 * generatePostParams then joins 19 fields in a fixed order. It takes event type, third-party SDK
 * version, block id, platform and aggregation type from the ReportInfoBean, and the network field
 * from the current connection. postEvent hands that line to NetworkExecute's analysis post.
 */
package com.valretix.interstitialaggregationad;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.valretix.interstitialaggregationad.bean.ReportInfoBean;
import com.valretix.interstitialaggregationad.network.NetworkExecute;
import com.valretix.interstitialaggregationad.utility.ContextUtil;
import com.valretix.interstitialaggregationad.utility.UDIDUtil;

import java.util.HashMap;

public class AnalysisBuilder {

    private static final String TAG = "InterstitialAd_AnalysisBuilder";

    /**
     * Lazily created single instance shared by every caller, so the map it holds is process-wide
     * too.
     */
    private static AnalysisBuilder analysisBuilder;

    /**
     * Maps each field key to its text with the trailing separator already appended, except
     * aggrType, which comes last and has none; the map stays null until initAnalysisBuilder runs.
     */
    private HashMap<String, String> mHashMap;

    /**
     * 上报话单参数键值对的key标识,其中os中android编号为0
     */
    private static final String APPVERSION = "appVersion";
    private static final String SDKVERSION = "sdkVersion";
    private static final String APPKEY = "appKey";
    private static final String CHANNELID = "channelId";
    private static final String EVENTTYPE = "eventType";
    private static final String SERVERTIME = "serverTime";
    private static final String UUID = "uuid";
    private static final String THIRDPARTYSDKVERSION = "thirdPartySdkVersion";
    private static final String IMEI = "imei";
    private static final String CLIENTID = "clientId";
    private static final String DEVICEBRAND = "deviceBrand";
    private static final String DEVICEMODEL = "deviceModel";
    private static final String OPERATOR = "operator";
    private static final String BLOCKID = "blockId";
    private static final String UDID = "udid";
    private static final String OS = "os";
    private static final String ANDROIDID = "androidId";
    private static final String PLATFORM = "platform";
    private static final String AGGRTYPE = "aggrType";



    private AnalysisBuilder() {

    }

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized AnalysisBuilder getInstance() {
        if (analysisBuilder == null) {
            analysisBuilder = new AnalysisBuilder();
        }
        return analysisBuilder;
    }



    /**
     * 初始化话单
     */
    public void initAnalysisBuilder(Context context, String appKey, String channelId) {
        // Reuses an existing map, so a second call overwrites the same keys with fresh values
        // instead of starting from empty.
        if (mHashMap == null) {
            mHashMap = new HashMap<String, String>();
        }
        try {
            //填充话单参数，其中eventType，thirdPartySdkVersion，operator，blockId，platform待后面填充
            mHashMap.put(APPVERSION, ContextUtil.getVersionName(context) + "|");//0
            mHashMap.put(SDKVERSION, AggregationAdConfiguration.sdk_version + "|");//1
            mHashMap.put(APPKEY, appKey + "|");//2
            mHashMap.put(CHANNELID, channelId + "|");//3

            mHashMap.put(EVENTTYPE, "|");//4
            mHashMap.put(SERVERTIME, "|");//5
            mHashMap.put(UUID, ContextUtil.getUUID(context) + "|");//6
            mHashMap.put(THIRDPARTYSDKVERSION, "|");//7
            mHashMap.put(IMEI, ContextUtil.getIMEI(context) + "|");//8
            mHashMap.put(CLIENTID, "|");//9
            // Any "|" inside the brand is stripped because it would add an extra field and shift
            // every later position; an empty brand becomes "UNKNOWN" so the slot is never blank.
            String tempString = ContextUtil.stringClean(Build.BRAND);
            if ("".equals(tempString)) {
                tempString = "UNKNOWN";
            }
            tempString = tempString.replace("|", "");
            mHashMap.put(DEVICEBRAND, tempString + "|");//10
            tempString = ContextUtil.stringClean(Build.MODEL);
            if ("".equals(tempString)) {
                tempString = "UNKNOWN";
            }
            tempString = tempString.replace("|", "");
            mHashMap.put(DEVICEMODEL, tempString + "|");//11

            mHashMap.put(OPERATOR, ContextUtil.getSimCardType(context) + "|");//12
            mHashMap.put(BLOCKID, "|");//13

            mHashMap.put(UDID, UDIDUtil.getUdid(context) + "|");//14
            mHashMap.put(OS, "0|");//15
            mHashMap.put(ANDROIDID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "|");//android专用id,16
            mHashMap.put(PLATFORM,"|");//17
            mHashMap.put(AGGRTYPE,"");//18
        } catch (Exception e) {
            // An exception here leaves the later keys unset, and generatePostParams then appends
            // "null" for each missing key, since StringBuilder appends a null String as that text.
            e.printStackTrace();
        }
    }

    /**
     * 拼装上报参数
     */
    private String generatePostParams(Context context, ReportInfoBean mReportInfoBean) {
        StringBuilder mBuilder = new StringBuilder();
        String mPostString = "";
        try {
            // If initAnalysisBuilder never ran, the map is null and an empty string is returned
            // and posted.
            if (mHashMap != null) {
                mBuilder.append(mHashMap.get(APPVERSION)); //0
                mBuilder.append(mHashMap.get(SDKVERSION));//1
                mBuilder.append(mHashMap.get(APPKEY));//2
                mBuilder.append(mHashMap.get(CHANNELID));//3

                // Bean fields are joined by string concatenation, so eventType "8" gives "8|" and
                // a null eventType gives "null|".
                mBuilder.append(mReportInfoBean.eventType + "|");//可以传 null 值，4
                mBuilder.append(mHashMap.get(SERVERTIME));//5
                mBuilder.append(mHashMap.get(UUID));//6
                mBuilder.append(mReportInfoBean.thirdPartySdkVersion + "|");//7
                mBuilder.append(mHashMap.get(IMEI));//8
                mBuilder.append(mHashMap.get(CLIENTID));//9
                mBuilder.append(mHashMap.get(DEVICEBRAND));//10
                mBuilder.append(mHashMap.get(DEVICEMODEL));//11
                // 12 wifi为5，否则为运营商类型
                if ("wifi".equals(ContextUtil.getSimpleNetwork(context))) {
                    mBuilder.append("5|");
                } else {
                    mBuilder.append(ContextUtil.getSimCardType(context) + "|");
                }
                mBuilder.append(mReportInfoBean.blockId + "|");//可以传 null 值,13
                mBuilder.append(mHashMap.get(UDID));//14
                mBuilder.append(mHashMap.get(OS));//15
                mBuilder.append(mHashMap.get(ANDROIDID));//16
                //17
                mBuilder.append(mReportInfoBean.platform + "|");
                //18
                mBuilder.append(mReportInfoBean.aggrType+ "");

                mPostString = mBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // on failure the parameters built so far are reported
            mPostString = mBuilder.toString();
        }
        return mPostString;
    }

    /**
     * 上报话单数据，只需调用这个方法即可。
     */
    public void postEvent(Context context, ReportInfoBean mReportInfoBean) {
        // The report line, including the network check, is built on the calling thread before
        // NetworkExecute receives it.
        NetworkExecute.getInstance().executorAnalysisPost(context, generatePostParams(context, mReportInfoBean), null);
    }

}
