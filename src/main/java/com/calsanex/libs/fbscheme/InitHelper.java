package com.calsanex.libs.fbscheme;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calsanex.common.utils.UUtils;

import wendu.dsbridge.CompletionHandler;

/**
 * Shares the app's link to Facebook. Reached by reflection (ReflectionCallUtil), so it keeps a public no-argument
 * constructor.
 */
public class InitHelper {

    public InitHelper() {
    }

    /**
     * Sends the app's default share link to the installed Facebook app (the main app first, then Lite). Completes "1"
     * when the share intent was started, "" when Facebook is missing or starting fails.
     */
    public void FaceBookShare(Activity activity, CompletionHandler<String> handle) {
        String link = UUtils.getDefaultShareAppLink(activity);
        if (activity == null || TextUtils.isEmpty(link)) {
            if (handle != null) {
                handle.complete("");
            }
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                String packageName = UUtils.isInstallApp(activity, "com.facebook.katana") ? "com.facebook.katana"
                        : UUtils.isInstallApp(activity, "com.facebook.lite") ? "com.facebook.lite" : "";
                if (TextUtils.isEmpty(packageName)) {
                    if (handle != null) {
                        handle.complete("");
                    }
                    return;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                shareIntent.setPackage(packageName);
                activity.startActivity(shareIntent);
                if (handle != null) {
                    handle.complete("1");
                }
            } catch (Exception ignored) {
                if (handle != null) {
                    handle.complete("");
                }
            }
        });
    }
}
