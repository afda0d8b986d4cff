/*
 * Tests sharing from Unity to WhatsApp, TikTok and Facebook through UnityBridgeDispatcher under
 * Robolectric. Each test first shares while the target package is absent and expects an empty
 * answer and no ACTION_SEND intent. It then registers the package and expects "1" and a send
 * intent aimed at that package, calling the same share through more than one method name.
 */
package com.catgames.catgames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityBridgeDispatcher;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class ShareTest extends AppTestBase {
    /**
     * Static, so ids keep rising across tests in one JVM, and each call's callback packet can be
     * told apart from those of other calls.
     */
    private static int nextCbId = 9100;

    /** Calls a share method through the bridge and returns the value Unity's callback got (null when none came). */
    private String share(String method, String json) {
        int cbId = nextCbId++;
        UnityBridgeDispatcher.callJavaMethodNeedCallback(activity, method, json, cbId);
        idle();
        for (String m : sent("OnNativeCallback")) {
            JSONObject packet = JSON.parseObject(m);
            // The first packet carrying this call's id gives the value; packets from other calls
            // are passed over.
            if (packet.getIntValue("cbId") == cbId) {
                return packet.getString("value");
            }
        }
        return null;
    }

    /**
     * A PackageInfo holding only a name is enough here for the share code to see the app as
     * installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private Intent startedShare() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Drains the started-activity queue up to the first send; it gives null once the queue is
        // empty, which the not-installed checks rely on.
        while (intent != null && !Intent.ACTION_SEND.equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Built from the activity's own package name, so for package a.b the link ends in
     * details?id=a.b.
     */
    private String playLink() {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    @Test
    public void whatsAppGetsTheGivenOrDefaultLinkOnlyWhenInstalled() {
        launch();
        assertEquals("", share("shareAppToWhatsApp", "{\"content\":\"https://example.org/i\"}"));
        assertNull(startedShare());

        // Only the business app is installed at first, and the share is expected to go to it.
        install("com.whatsapp.w4b");
        assertEquals("1", share("shareToWhatsApp", "{\"content\":\"https://example.org/i\"}"));
        Intent intent = startedShare();
        assertEquals("com.whatsapp.w4b", intent.getPackage());
        assertEquals("text/plain", intent.getType());
        assertEquals("https://example.org/i", intent.getStringExtra(Intent.EXTRA_TEXT));

        // With both apps installed the plain app is expected to win, and "{}" with no content
        // falls back to the Play link.
        install("com.whatsapp");
        assertEquals("1", share("WhatsAppShare", "{}"));
        intent = startedShare();
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals(playLink(), intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tikTokGetsTheDefaultImageAsAReadableContentUri() throws Exception {
        launch();
        assertEquals("", share("TikTokShareImage", "{}"));
        assertNull(startedShare());

        install("com.zhiliaoapp.musically");
        assertEquals("1", share("shareToTikTok", "{}"));
        Intent intent = startedShare();
        assertEquals("com.zhiliaoapp.musically", intent.getPackage());
        assertEquals("image/*", intent.getType());
        // Without the read grant the receiving app could not open the content Uri.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", uri.getScheme());
        assertEquals("image/png", activity.getContentResolver().getType(uri));
        // Left open: closing a ParcelFileDescriptor under Robolectric needs --add-opens java.base/java.io.
        InputStream shared = activity.getContentResolver().openInputStream(uri);
        try (InputStream asset = activity.getAssets().open("share.png")) {
            assertTrue(Arrays.equals(asset.readAllBytes(), shared.readAllBytes()));
        }

        // An imagePath that does not exist fails the share even with TikTok installed.
        assertEquals("", share("shareTikTok", "{\"imagePath\":\"/no/such/image.png\"}"));
        assertNull(startedShare());
    }

    @Test
    public void facebookGetsTheAppLinkOnlyWhenInstalled() {
        launch();
        assertEquals("", share("FaceBookShare", "{}"));
        assertNull(startedShare());

        install("com.facebook.katana");
        assertEquals("1", share("shareToFacebook", "{}"));
        Intent intent = startedShare();
        assertEquals("com.facebook.katana", intent.getPackage());
        assertEquals("text/plain", intent.getType());
        assertEquals(playLink(), intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
