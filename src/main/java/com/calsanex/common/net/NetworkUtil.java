/*
 * Sorts the active network into a NetworkType. A null context, a missing service or an unconnected
 * network all count as NETWORK_NO.
 */
package com.calsanex.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetConnected(Context context) {
        // Any type other than NETWORK_NO counts as connected, including NETWORK_OTHER.
        return getNetworkType(context) != NetworkType.NETWORK_NO;
    }

    public static NetworkType getNetworkType(Context context) {
        if (context == null) {
            return NetworkType.NETWORK_NO;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is still connecting is reported as NETWORK_NO.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.NETWORK_MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            // Other connection types, such as ConnectivityManager.TYPE_VPN, fall here.
            default:
                return NetworkType.NETWORK_OTHER;
        }
    }
}
