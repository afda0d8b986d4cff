// Stand-in for the TopOn SDK entry point (not served): records that the SDK was started.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    private static volatile boolean inited;

    public static void init(Context context, String appId, String appKey) {
        inited = true;
        Log.i("ATSDK", "init appId=" + appId);
    }

    static boolean isInited() {
        return inited;
    }
}
