/*
 * Holds one button-click report: the constructor fixes uid, the app version as ref and a
 * millisecond timestamp as session, and each report call overwrites url and btnId, then passes
 * this object to Statistics.reportClick, so several clicks can share one session.
 */
package com.hy.changxianandroidsdk.data;

import android.content.Context;

import com.hy.changxianandroidsdk.statistics.Statistics;
import com.hy.changxianandroidsdk.util.Util;

public class ClickStatisticalData {

    public String uid;
    public String session;
    public String ref;
    public String url;
    public String channel;
    public int btnId;

    private Context context;

    public ClickStatisticalData(Context context, String channel) {
        this.context = context;

        this.uid = Util.getUid(context);
        this.session = String.valueOf(System.currentTimeMillis());
        this.ref = Util.getAppVersion(context);
        this.url = "";
        this.channel = channel;
        this.btnId = 0;
    }

    public void report(int btnId) {
        this.report("", btnId);
    }

    public void report(String url, int btnId) {
        this.url = url;
        this.btnId = btnId;

        Statistics.reportClick(context, this);
    }

}
