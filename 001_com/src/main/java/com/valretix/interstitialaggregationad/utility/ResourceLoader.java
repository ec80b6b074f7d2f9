/*
 * A process-wide singleton that looks up a string resource by its name in the host app's package.
 */
package com.valretix.interstitialaggregationad.utility;

import android.content.Context;

/**
 * 读取接入方在应用资源中配置的字符串(如channel_id)，未配置返回null
 */
public class ResourceLoader {
    private static ResourceLoader sResourceLoader;
    private final Context mContext;

    private ResourceLoader(Context context) {
        // The application context is kept so the singleton never holds on to an Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized ResourceLoader getDefault(Context context) {
        // Only the first caller's context is used, and later contexts are ignored.
        if (sResourceLoader == null) {
            sResourceLoader = new ResourceLoader(context);
        }
        return sResourceLoader;
    }

    public String getConfig(String key) {
        int id = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
        // getIdentifier gives 0 for a name with no string resource, and that becomes null.
        return id == 0 ? null : mContext.getString(id);
    }
}
