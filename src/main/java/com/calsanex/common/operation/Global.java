/*
 * Keeps one process-wide Context in a static field; getContext returns null until setContext has
 * been called.
 */
package com.calsanex.common.operation;

import android.content.Context;

public class Global {
    private static Context mContext = null;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }
}
