// Part of the AdMob stand-in (the Google Mobile Ads SDK is not served): what the stand-in ads share. Callbacks are
// posted to the main thread, never made inside the call; a load fails as the SDK does when the device is offline
// (nothing is asked of a network); each impression is paid at a fixed stand-in price.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class StandIn {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final long IMPRESSION_MICROS = 2000;

    private StandIn() {
    }

    /** The error a load gets now: null when the device is online, else the SDK's network error (code 2). */
    public static LoadAdError loadError(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? null : new LoadAdError(2, "Network Error");
    }

    public static AdValue impressionValue() {
        return new AdValue("USD", IMPRESSION_MICROS);
    }

    public static ResponseInfo responseInfo() {
        return new ResponseInfo(new AdapterResponseInfo("AdMob Network"));
    }
}
