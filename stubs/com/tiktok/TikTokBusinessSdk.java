// Stand-in for the TikTok Business SDK (not served): keeps the configuration it is started with and logs; nothing is
// tracked or sent anywhere.
package com.tiktok;

import android.app.Application;
import android.util.Log;

public class TikTokBusinessSdk {
    private static TTConfig config;

    public static void initializeSdk(TTConfig ttConfig) {
        config = ttConfig;
        Log.i("TikTokBusinessSdk", "initializeSdk appId=" + ttConfig.appId + " ttAppId=" + ttConfig.ttAppId);
    }

    public static void startTrack() {
        if (config == null) {
            Log.w("TikTokBusinessSdk", "startTrack before initializeSdk");
            return;
        }
        Log.i("TikTokBusinessSdk", "startTrack (auto IAP track " + config.autoIapTrack + ")");
    }

    public static class TTConfig {
        String appId;
        String ttAppId;
        boolean autoIapTrack;

        /**
         * The application argument is ignored in this stub, unlike the TikTok SDK, whose
         * configuration keeps the app it is given.
         */
        public TTConfig(Application application) {
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig enableAutoIapTrack() {
            this.autoIapTrack = true;
            return this;
        }
    }
}
