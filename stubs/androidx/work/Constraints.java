// Replacement for androidx.work's Constraints (the AAR is not on Maven Central): what must hold for a run;
// WorkManager checks it before each run.
package androidx.work;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

public final class Constraints {
    private final NetworkType networkType;
    private final boolean batteryNotLow;

    private Constraints(Builder builder) {
        networkType = builder.networkType;
        batteryNotLow = builder.batteryNotLow;
    }

    /**
     * Unlike androidx.work, where work waits until its constraints hold, this check runs once at
     * each due time, and a false answer makes this stub's WorkManager skip that run until the next
     * period.
     */
    boolean areMet(Context context) {
        if (networkType == NetworkType.CONNECTED) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return false;
            }
        }
        if (batteryNotLow) {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null && battery.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false)) {
                return false;
            }
        }
        return true;
    }

    public static final class Builder {
        private NetworkType networkType;
        private boolean batteryNotLow;

        public Builder setRequiredNetworkType(NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
            this.batteryNotLow = requiresBatteryNotLow;
            return this;
        }

        public Constraints build() {
            return new Constraints(this);
        }
    }
}
