/*
 * Checks the answers a launched CustomUnityPlayerActivity gives to the bridge calls Unity makes:
 * system, device and app info, network state, opening URLs, apps, settings and store pages, the
 * clipboard, and saving and picking pictures, plus the progress dialog used by other activities.
 * Most tests call launch() first, drive one bridge name through call or the typed
 * UnityBridgeDispatcher entry points (callS, callI, callZ, callJavaMethodNeedCallback), then read
 * the outcome from Robolectric shadows: started intents, dialogs, the content resolver, or the
 * messages sent back to Unity as read through sent. Answers that arrive later are awaited with
 * waitFor or idle before anything is asserted, and backend reports are read from the backend's
 * received requests.
 */
package com.catgames.catgames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsanex.common.ui.UIHelper;
import com.calsanex.common.utils.UUtils;
import com.unity3d.player.CustomUnityPlayerActivity;
import com.unity3d.player.UnityBridgeDispatcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;

/** Device and app info, opening things, clipboard and pictures, as Unity calls them on the launched app. */
public class DeviceTest extends AppTestBase {

    /**
     * Runs the same query at two stages: while the activity is only created, and after a full
     * launch.
     */
    @Test
    public void systemInfoGivesScreenPlatformOpenidAndNotch() {
        // Asked while the activity is created, before its views are attached to a window.
        activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).create().get();
        // Only create() has run, so no window is attached yet; the notch query must still answer a
        // notch width of 0 rather than fail.
        assertEquals(Integer.valueOf(0), JSON.parseObject(call("getSystemInfo", "{}")).getInteger("notchWidth"));
        launch();
        JSONObject info = JSON.parseObject(call("getSystemInfo", "{}"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, info.getIntValue("screenWidth"));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, info.getIntValue("screenHeight"));
        assertEquals("android", info.getString("platform"));
        assertEquals(UUtils.getAndroidTempOpenId(activity), info.getString("openid"));
        assertEquals(0, info.getIntValue("notchWidth"));
        // The ad.-prefixed name through callS must answer exactly the same JSON object as the
        // plain name through call.
        assertEquals(info, JSON.parseObject(UnityBridgeDispatcher.callS(activity, "ad.getSystemInfo", "{}")));
    }

    /**
     * Shows that one bridge name can answer in two shapes, depending on the entry point used.
     */
    @Test
    public void deviceAndAppInfoAnswerThroughTypedCalls() {
        launch();
        JSONObject device = JSON.parseObject(call("getDeviceInfo", "{}"));
        // Through call, device info comes wrapped in a code/data object, and a device_info event
        // is also sent to OnNativeEvent.
        assertEquals(0, device.getIntValue("code"));
        assertEquals(Build.MODEL, device.getJSONObject("data").getString("model"));
        assertTrue(sent("OnNativeEvent").stream().anyMatch(e -> "device_info".equals(JSON.parseObject(e).getString("event"))));
        // Through callS the same name answers the bare object, so fields such as sdkInt sit at the
        // top level and not under data.
        JSONObject unwrapped = JSON.parseObject(UnityBridgeDispatcher.callS(activity, "getDeviceInfo", "{}"));
        assertEquals(Build.VERSION.SDK_INT, unwrapped.getIntValue("sdkInt"));

        JSONObject app = JSON.parseObject(call("getAppInfo", "{}"));
        assertEquals("795", app.getString("appId"));
        assertEquals(UUtils.getAndroidReal(activity), app.getString("userid"));
        // The link under yinsi must be an http or https URL.
        assertTrue(JSON.parseObject(call("getProtocolConfig", "{}")).getString("yinsi").startsWith("http"));
        assertEquals(Locale.getDefault().toString(), UnityBridgeDispatcher.callS(activity, "getLocalLanguage", "{}"));
        assertEquals(Locale.getDefault().toString(), call("getLanguageTag", "{}"));
        assertEquals("google", UnityBridgeDispatcher.callS(activity, "getCurPlatform", "{}"));
        // This name is called with an empty string instead of "{}" and answers the path of the
        // files dir.
        assertEquals(activity.getFilesDir().getPath(), call("getUserDataPath", ""));
    }

    /**
     * Reads the same connectivity state through three return types.
     */
    @Test
    public void networkAvailableFollowsConnectivity() {
        launch();
        // Robolectric starts with an active network, so the integer answer is 1.
        assertEquals(1, UnityBridgeDispatcher.callI(activity, "ad.isNetworkAvailable", "{}"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the string answer is "0" and the boolean answer is false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0", call("ad.isNetworkAvailable", "{}"));
        assertFalse(UnityBridgeDispatcher.callZ(activity, "ad.isNetworkAvailable", "{}"));
    }

    @Test
    public void browserOpensTheUrlOnlyWhenABrowserIsInstalled() {
        // Nothing handles https view intents yet, so openBrowser must start no activity rather
        // than throw.
        launch();
        call("openBrowser", "{\"url\":\"https://example.org/help\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers an app that accepts VIEW intents for https links, as a browser does, before
        // calling the second name.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        installApp("org.example.browser", filter);
        call("showWebWithUrl", "{\"url\":\"https://example.org/help\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/help", started.getDataString());
    }

    /**
     * The app id from the request is reported to the backend with a navigateType that tells which
     * branch ran: 2 when the installed app was launched, 1 when its market page was opened.
     */
    @Test
    public void openAppLaunchesAnInstalledAppElseItsMarketPageAndReportsTheClick() {
        launch();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        installApp("org.example.othergame", filter);
        call("openApp", "{\"package\":\"org.example.othergame\",\"test_icon_name\":\"icon_a\",\"id\":\"801\"}");
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.othergame", launched.getComponent().getPackageName());
        // The launch intent carries the extra type 100 and the caller's temporary open id in
        // from_app_userid.
        assertEquals(100, launched.getIntExtra("type", 0));
        assertEquals(UUtils.getAndroidTempOpenId(activity), launched.getStringExtra("from_app_userid"));
        // The click report reaches the backend later, so the test waits until a matching request
        // has been received.
        assertTrue(waitFor(() -> backend.received("add_navigate_click").stream()
                .anyMatch(r -> "801".equals(r.getString("to_appid")) && r.getIntValue("navigateType") == 2)));

        call("openApp", "{\"package\":\"org.example.absent\",\"test_icon_name\":\"icon_b\",\"id\":\"802\"}");
        assertEquals("market://details?id=org.example.absent", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(waitFor(() -> backend.received("add_navigate_click").stream()
                .anyMatch(r -> "802".equals(r.getString("to_appid")) && r.getIntValue("navigateType") == 1)));
    }

    /**
     * APPUpdate opens the Play store page at once; APPForceUpdate first shows a dialog that cannot
     * be cancelled, and only its positive button opens the same page.
     */
    @Test
    public void settingsAndUpdatesOpenTheirPages() {
        launch();
        call("openNetworkSettings", "{}");
        assertEquals(Settings.ACTION_NETWORK_OPERATOR_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        String store = "https://play.google.com/store/apps/details?id=com.catgames.catgames";
        call("APPUpdate", "{}");
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
        call("APPForceUpdate", "{}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(UnityBridgeDispatcher.callZ(activity, "isAllowAppUpdate", "{}"));
    }

    @Test
    public void clipboardHoldsTheText() {
        launch();
        // The name is used here as the bridge registers it.
        call("ad.setPtimatyClip", "{\"content\":\"invite-7Q2\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-7Q2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Round-trips a 40 by 30 PNG from the files dir into the media store and checks the bytes that
     * arrive there.
     */
    @Test
    public void savePictureToAlbumWritesAPngToTheMediaStore() throws Exception {
        launch();
        try (FileOutputStream out = new FileOutputStream(activity.getFilesDir() + "/pic.png")) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // Whatever the app writes to the first inserted image row is captured in album, so the
        // saved picture can be decoded again.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), album); // the album's first image

        // The callback entry point answers 0 at once; the real result arrives later as an
        // OnNativeCallback message with id 31.
        assertEquals(0, UnityBridgeDispatcher.callJavaMethodNeedCallback(activity, "savePictureToAlbum", "{\"name\":\"pic.png\"}", 31));
        assertTrue(waitFor(() -> sent("OnNativeCallback").size() == 1));
        assertEquals("success", JSON.parseObject(sent("OnNativeCallback").get(0)).getString("value"));
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The captured bytes decode to width 40, so the picture was written out whole and not just
        // registered as a row.
        assertEquals(40, BitmapFactory.decodeByteArray(album.toByteArray(), 0, album.size()).getWidth());

        // Called without a callback id, the same name answers an empty string but still inserts a
        // second row.
        assertEquals("", call("savePictureToAlbum", "{\"name\":\"pic.png\"}"));
        assertTrue(waitFor(() -> resolver.getInsertStatements().size() == 2));
    }

    @Test
    public void savePictureToAlbumAnswersFailForAMissingFile() throws Exception {
        // The file is missing in one call, and the other call names no file; both must answer fail
        // through the callback.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a phone decodes no image from a missing file
        launch();
        UnityBridgeDispatcher.callJavaMethodNeedCallback(activity, "savePictureToAlbum", "{\"name\":\"absent.png\"}", 32);
        UnityBridgeDispatcher.callJavaMethodNeedCallback(activity, "savePictureToAlbum", "{}", 33);
        assertTrue(waitFor(() -> sent("OnNativeCallback").size() == 2));
        for (String message : sent("OnNativeCallback")) {
            assertEquals("fail", JSON.parseObject(message).getString("value"));
        }
        // A file with a .png name but text content is not decoded as a picture, so saveAlbum
        // returns 0.
        File notAnImage = new File(activity.getFilesDir(), "note.png");
        Files.write(notAnImage.toPath(), "not an image".getBytes());
        assertEquals(0, UUtils.saveAlbum(activity, notAnImage.getPath()));
    }

    /** An activity of the kind whose progress dialog is dismissed on pause and shown again on resume. */
    public static class DIYCollectionMallActivity extends Activity {
    }

    /**
     * Checks that a second progress dialog replaces the first, that pause and resume hide and show
     * it again, and that a dialog hidden while paused stays gone.
     */
    @Test
    public void progressDialogReplacesTheLastAndReturnsAfterAPause() {
        ActivityController<DIYCollectionMallActivity> mall = Robolectric.buildActivity(DIYCollectionMallActivity.class).setup();
        UIHelper.showProgressDialog(5000);
        ProgressDialog first = UIHelper.dialog;
        UIHelper.showProgressDialog(5000);
        // Showing a new dialog dismisses the one before it.
        assertFalse(first.isShowing());
        mall.pause().resume();
        assertTrue(UIHelper.dialog.isShowing());
        mall.pause();
        // Hiding while paused must clear UIHelper.dialog, so that the next resume has nothing to
        // show again.
        UIHelper.hideProgressDialog();
        mall.resume();
        assertNull(UIHelper.dialog);
    }

    /**
     * Feeds a picked 1600 by 1200 PNG through the picker result and expects a JPEG in Base64 that
     * fits 800 pixels. Scaling by 800/1600 = 0.5 gives 800 by 600, which keeps the 4:3 shape.
     */
    @Test
    public void choosePicSendsThePickedImageAsBase64JpegFittingIn800() throws Exception {
        launch();
        Uri picked = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/9");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver serves the PNG bytes for the picked image URI, as the gallery
        // would.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

        UnityBridgeDispatcher.callJavaMethodNeedCallback(activity, "choosePic", "{}", 41);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers RESULT_OK with the picked URI to the pick request; idle then lets the result
        // handler finish and send its callback.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle();

        List<String> callbacks = sent("OnNativeCallback");
        assertEquals(1, callbacks.size());
        String value = JSON.parseObject(callbacks.get(0)).getString("value");
        // The Base64 text must be one line with no line breaks.
        assertFalse(value.contains("\n"));
        byte[] jpeg = Base64.decode(value, Base64.DEFAULT);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the picture was re-encoded as JPEG and
        // not passed through as PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(800, image.getWidth());
        assertEquals(600, image.getHeight());
    }
}
