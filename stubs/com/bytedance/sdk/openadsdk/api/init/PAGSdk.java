// Stand-in for the Pangle SDK (not served): setAdRevenue records each ad revenue report and logs it.
package com.bytedance.sdk.openadsdk.api.init;

import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PAGSdk {
    /** Every revenue report made in this process, in order. */
    public static final List<JSONObject> AD_REVENUES = new CopyOnWriteArrayList<>();

    public static void setAdRevenue(JSONObject revenue) {
        AD_REVENUES.add(revenue);
        Log.i("PAGSdk", "setAdRevenue: " + revenue);
    }
}
