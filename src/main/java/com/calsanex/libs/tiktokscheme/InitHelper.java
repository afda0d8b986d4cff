package com.calsanex.libs.tiktokscheme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.calsanex.common.utils.UUtils;

import java.io.File;

import wendu.dsbridge.CompletionHandler;

/**
 * Shares an image to TikTok. Reached by reflection (ReflectionCallUtil), so it keeps a public no-argument constructor.
 */
public class InitHelper {

    public InitHelper() {
    }

    /**
     * Sends the image file at imagePath to the installed TikTok app (the global app first, then the regional one) as a
     * content Uri served by ShareImageProvider. Completes "1" when the share intent was started, "" when TikTok is
     * missing, the file is missing or starting fails.
     */
    public void TikTokShareImage(Activity activity, String imagePath, CompletionHandler<String> handle) {
        if (activity == null || TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile()) {
            if (handle != null) {
                handle.complete("");
            }
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                String packageName = UUtils.isInstallApp(activity, "com.zhiliaoapp.musically") ? "com.zhiliaoapp.musically"
                        : UUtils.isInstallApp(activity, "com.ss.android.ugc.trill") ? "com.ss.android.ugc.trill" : "";
                if (TextUtils.isEmpty(packageName)) {
                    if (handle != null) {
                        handle.complete("");
                    }
                    return;
                }

                Uri imageUri = ShareImageProvider.uriFor(activity, new File(imagePath));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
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
