// Stand-in for the Google Mobile Ads SDK entry point (not served): initialization completes later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StandIn.MAIN.post(() -> listener.onInitializationComplete(Collections::emptyMap));
    }
}
