// Part of the TopOn stand-in (the SDK is not served): what the stand-in ads share. Callbacks are posted to the main
// thread, never made inside the call; a load fails as the SDK does before init or when the device is offline (nothing
// is asked of a network); each impression is paid at a fixed stand-in price.
package com.anythink.core.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class StandIn {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final double IMPRESSION_USD = 0.002;

    private StandIn() {
    }

    /** The error a load gets now, or null when it fills. */
    public static AdError loadError(Context context) {
        if (!ATSDK.isInited()) return new AdError("sdk_not_init", "SDK not initialized");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? null : new AdError("network_unavailable", "Network is not available");
    }

    /** What TopOn reports about one impression of the placement's ad. */
    public static ATAdInfo impression(String placementId, String adFormat) {
        return new ATAdInfo(placementId, adFormat, "TopOn", IMPRESSION_USD, "USD");
    }
}
