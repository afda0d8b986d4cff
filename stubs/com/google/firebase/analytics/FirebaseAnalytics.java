// Stand-in for Firebase Analytics (the service is not rebuilt): logEvent records each event and logs it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    /** Every event logged in this process, in order: its name and params. */
    public static final List<Event> EVENTS = new CopyOnWriteArrayList<>();
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        EVENTS.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
    }
}
