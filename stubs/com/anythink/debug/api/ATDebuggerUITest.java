// Stand-in for the TopOn debugger UI (not served): there is no debugger to show; it logs the request.
package com.anythink.debug.api;

import android.content.Context;
import android.util.Log;

public class ATDebuggerUITest {
    public static void showDebuggerUI(Context context) {
        Log.i("ATDebuggerUITest", "showDebuggerUI: no TopOn debugger in this build");
    }
}
