/*
 * Covers analytics events, per-user local storage, the main-thread watchdog and the report of a
 * block from an earlier session, network-change notices with the login that follows them, debug ad
 * overlays, and the debug reward dialog. Robolectric keeps static state across tests but gives
 * each test a new Application. For this reason tests reset statics by reflection through setField,
 * or unregister and register receivers again, before they use them. Firebase results are read back
 * from the EVENTS, exceptions and customKeys collections, and the watchdog's report file is found
 * through its log line by watchdogReport.
 */
package com.catgames.catgames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.calsanex.common.diagnostics.AnrBreadcrumbStore;
import com.calsanex.common.diagnostics.PreviousAnrReporter;
import com.calsanex.common.model.DataManager;
import com.calsanex.common.net.NetStateChangeObserver;
import com.calsanex.common.net.NetStateChangeReceiver;
import com.calsanex.common.net.NetworkType;
import com.calsanex.common.ui.DebugUIHelper;
import com.calsanex.libs.toponAndAdmob.util.LocalStorageHelp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DiagnosticsTest extends AppTestBase {

    /**
     * Each value in the event map arrives in analytics as a string, whatever its JSON type: 5
     * becomes "5" and true becomes "true".
     */
    @Test
    public void customEventReachesAnalyticsWithParamsAsStrings() {
        launch();
        call("addCustomEvent", "{\"key\":\"level_up\",\"value\":{\"level\":5,\"hard\":true,\"cat\":\"tom\"}}");
        FirebaseAnalytics.Event event = FirebaseAnalytics.EVENTS.get(FirebaseAnalytics.EVENTS.size() - 1);
        assertEquals("level_up", event.name);
        assertEquals("5", event.params.get("level"));
        assertEquals("true", event.params.get("hard"));
        assertEquals("tom", event.params.get("cat"));
    }

    /** The store behind the first-ad analytics flags: one file a game, one table a user. */
    @Test
    public void localStorageKeepsEachUsersValuesInTheGamesFile() {
        Application app = RuntimeEnvironment.getApplication();
        LocalStorageHelp.getInstance(app, "7", "u1").setItem("k", "one");
        LocalStorageHelp second = LocalStorageHelp.getInstance(app, "7", "u2");
        second.setItem("k", "two");
        assertEquals("two", second.getItem("k"));
        // New String objects with equal text return the same instance, so instances are looked up
        // by value and not by reference.
        assertSame(second, LocalStorageHelp.getInstance(app, new String("7"), new String("u2")));
        // User u1's value survives u2 writing the same key, because each user keeps its own table
        // inside game 7's file.
        assertEquals("one", LocalStorageHelp.getInstance(app, "7", "u1").getItem("k"));
    }

    @Test
    public void blockedMainThreadIsReportedOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric keeps the statics of the run but gives each test a new Application: bind the breadcrumbs to
        // this one, as a new process would.
        setField(AnrBreadcrumbStore.class, null, "initialized", false);
        // Both flags are cleared so that init binds to this Application and registers its
        // lifecycle callbacks again.
        setField(AnrBreadcrumbStore.class, null, "callbacksRegistered", false);
        AnrBreadcrumbStore.init(app);
        launch();
        // The resume of the launched activity must already be in the current session's
        // breadcrumbs.
        assertTrue(AnrBreadcrumbStore.getCurrentSessionSnapshot().contains("[lifecycle] resumed CustomUnityPlayerActivity"));

        // A main thread that keeps running gets no report (the watchdog checks once a second).
        for (long end = System.currentTimeMillis() + 1200; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertNull(watchdogReport());

        // Block the main thread (the test thread) in device time; Robolectric's clock restarts each test while the
        // watchdog keeps its 30 s cooldown from earlier ones, so block far longer than any test runs.
        SystemClock.sleep(TimeUnit.DAYS.toMillis(1));
        // Polls for up to 100 times 50 ms, that is 5 s, for the watchdog to notice the block and
        // log its report path.
        String report = null;
        for (int i = 0; i < 100 && report == null; i++) {
            Thread.sleep(50);
            report = watchdogReport();
        }
        assertNotNull("no watchdog report", report);
        File watchdogFile = new File(report);
        assertTrue(new String(Files.readAllBytes(watchdogFile.toPath()), StandardCharsets.UTF_8).contains("type=main_thread_watchdog"));
        // The watchdog starts once a run, in the first test's data dir; a phone has one files dir.
        File dir = new File(app.getFilesDir(), "anr-reports");
        if (!watchdogFile.getParentFile().equals(dir)) {
            dir.mkdirs();
            Files.copy(watchdogFile.toPath(), new File(dir, watchdogFile.getName()).toPath());
        }

        // The next start: the breadcrumbs roll over, then the earlier session is reported.
        setField(AnrBreadcrumbStore.class, null, "initialized", false);
        AnrBreadcrumbStore.init(app);
        // Runnable::run makes the async report run on this thread, so the Crashlytics records
        // exist when the next line reads them.
        PreviousAnrReporter.reportPreviousAnrAsync(app, Runnable::run);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        Throwable reported = crashlytics.exceptions.get(crashlytics.exceptions.size() - 1);
        assertEquals("Previous main thread block detected by watchdog", reported.getMessage());
        // The local report written for Crashlytics must sit in this app's anr-reports dir and name
        // the earlier watchdog file.
        File local = new File((String) crashlytics.customKeys.get("previous_anr_report_file"));
        assertEquals(dir, local.getParentFile());
        String text = new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("reason=watchdog_main_thread_blocked"));
        assertTrue(text.contains("resumed CustomUnityPlayerActivity"));
        assertTrue(text.contains(watchdogFile.getName()));
        // Once reported, the previous session's snapshot reads empty.
        assertEquals("", AnrBreadcrumbStore.getPreviousSessionSnapshot());
    }

    @Test
    public void networkChangeNotifiesTheActivityOnceAndRepeatsNobody() throws Exception {
        launch();
        Application app = RuntimeEnvironment.getApplication();
        // Registered once a process; Robolectric drops receivers between tests, so register it with this app.
        NetStateChangeReceiver.unRegisterReceiver(app);
        NetStateChangeReceiver.registerReceiver(app);
        List<String> seen = new ArrayList<>();
        NetStateChangeObserver recorder = new NetStateChangeObserver() {
            @Override
            public void onNetDisconnected() {
                seen.add("off");
            }

            @Override
            public void onNetConnected(NetworkType type) {
                seen.add(type.name());
            }
        };
        NetStateChangeReceiver.registerObserver(recorder);
        try {
            // Starts from a known offline state, then clears seen, so that the list records only
            // the changes that follow.
            broadcast(app, null);
            seen.clear();
            // Logged out while offline: the activity logs in again when the network comes back.
            forgetLogin();
            int logins = backend.received("login").size();
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            broadcast(app, wifi);
            assertTrue(waitFor(() -> DataManager.getInstance().isAndroidLogin()));
            assertTrue(backend.received("login").size() > logins);
            // A second wifi notice and a second offline notice repeat the current state, so
            // observers must get exactly one entry for each real change.
            broadcast(app, wifi);
            broadcast(app, null);
            broadcast(app, null);
            assertEquals(Arrays.asList("NETWORK_WIFI", "off"), seen);
        } finally {
            NetStateChangeReceiver.unRegisterObserver(recorder);
        }
    }

    /**
     * Checks that two banner calls add one view, and that hideAll and showAll switch the
     * visibility of both overlays.
     */
    @Test
    public void debugOverlaysShowHideAndClearOnTheActivity() {
        launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        int base = content.getChildCount();
        DebugUIHelper.showInterstitial(activity);
        DebugUIHelper.showBanner(activity);
        DebugUIHelper.showBanner(activity);
        idle();
        // The interstitial and a single banner make two new children, even though showBanner was
        // called twice.
        assertEquals(base + 2, content.getChildCount());
        ViewGroup interstitial = (ViewGroup) content.getChildAt(base);
        View banner = content.getChildAt(base + 1);
        DebugUIHelper.hideAll(activity);
        assertEquals(View.GONE, interstitial.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
        DebugUIHelper.showAll(activity);
        assertEquals(View.VISIBLE, interstitial.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Clicking the interstitial's second child detaches it from the content view.
        interstitial.getChildAt(1).performClick();
        idle();
        assertNull(interstitial.getParent());
        DebugUIHelper.clear(activity);
        idle();
        assertEquals(base, content.getChildCount());
    }

    /**
     * The positive button must answer "1" and the negative button "0", with the second dialog
     * dismissed afterwards.
     */
    @Test
    public void rewardDialogAnswersOneOnRewardAndZeroOnClose() {
        launch();
        List<String> results = new ArrayList<>();
        DebugUIHelper.showRewardDialog(activity, results::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DebugUIHelper.showRewardDialog(activity, results::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("1", "0"), results);
        assertFalse(dialog.isShowing());
    }

    /** The report file the watchdog logged in this test, or null. */
    private static String watchdogReport() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YYWL-ANR-Watchdog")) {
            if (item.msg.startsWith("Main thread blocked")) {
                return item.msg.substring(item.msg.indexOf("report=") + 7);
            }
        }
        return null;
    }

    /**
     * A null active network makes the device offline. The broadcast is then delivered by idle
     * before the method returns.
     */
    private static void broadcast(Application app, NetworkInfo active) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /**
     * Pass a null target to set a static field.
     */
    private static void setField(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
