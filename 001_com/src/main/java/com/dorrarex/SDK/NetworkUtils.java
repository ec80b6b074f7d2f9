package com.dorrarex.SDK;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Every check reports false, rather than throwing, when ACCESS_NETWORK_STATE is not granted.
 */
class NetworkUtils {
    /** Check the device to determine if it has any kind of network connectivity. */
    public static boolean isNetworkConnected(Context c) {
        /* Assume false if we are unable to check network connectivity. */
        if (!FileUtils.hasPermission(c, android.Manifest.permission.ACCESS_NETWORK_STATE))
            return false;

        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        } else {
            return false;
        }
    }


    /**Check on whether or not a given network type is currently available for connection */
    private static boolean isNetworkTypeConnected(Context c, int networkType) {
        /* Assume false if we are unable to check network connectivity. */
        if (!FileUtils.hasPermission(c, android.Manifest.permission.ACCESS_NETWORK_STATE))
            return false;

        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Before Lollipop, the per-type lookup is used. From Lollipop on, all networks are
        // scanned, so a type counts as connected if any network of that type is, not only the
        // active one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            NetworkInfo info = cm.getNetworkInfo(networkType);
            return info != null && info.isConnected();
        }

        return hasConnectedNetworkOfType(cm, networkType);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean hasConnectedNetworkOfType(ConnectivityManager cm, int networkType) {
        Network[] networks = cm.getAllNetworks();

        for (Network network : networks) {
            NetworkInfo info = cm.getNetworkInfo(network);
            if (info != null && info.getType() == networkType && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /** Check on whether or not the device is currently connected on a WiFi network. */
    public static boolean isWifiConnected(Context c) {
        return isNetworkTypeConnected(c, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Runs the callback whenever the connectivity changes.
     * @return {@code false} if the {@code Context} lacks the permission to read the network state,
     * {@code true} once the listener is registered.
     */
    public static boolean registerNetworkListener(Context c, final Runnable callback) {
        if (!FileUtils.hasPermission(c, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The receiver is not returned, so callers hold no handle to unregister it.
        // CONNECTIVITY_ACTION is a sticky broadcast, so the callback can run right after
        // registration with the current state.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callback.run();
            }
        };
        c.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return true;
    }
}
