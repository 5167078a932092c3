package com.safedk.android.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.safedk.android.SafeDK;

/**
 * Reads the network type through SafeDK's context, so SafeDK must be started first.
 */
public class NetworkStateManager {
    public enum NetworkTechnologyType { WIFI, MOBILE, OTHER, NONE }

    public static NetworkTechnologyType getCurrentNetworkTechnology() {
        ConnectivityManager connectivity = (ConnectivityManager) SafeDK.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // No active network, or one not connected yet, counts as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkTechnologyType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkTechnologyType.WIFI;
        }
        // Any other connected type, Ethernet for example, is OTHER.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkTechnologyType.MOBILE : NetworkTechnologyType.OTHER;
    }
}
