/*
 * Drives PushManager's pushes in three ways: an hour passing that runs the queued worker, direct
 * onHourBegin calls for a given hour, and PushTaskWorker.doWork run by hand. Tests pick the local
 * hour by replacing the default time zone through localHour. They set how long ago the app was
 * last opened through PRE_OPEN_APP_TIME in DataManager, and then read notification 0 from the
 * NotificationManager shadow. The @After method restores the zone and runs PushManager.init again,
 * because tests change the default zone and PushManager's statics.
 */
package com.catgames.catgames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker;

import com.alibaba.fastjson.JSONArray;
import com.calsanex.common.logic.PushManager;
import com.calsanex.common.model.DataManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.CustomUnityPlayerActivity;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

public class PushTest extends AppTestBase {
    private static final long HOUR = 3_600_000L;
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        PushManager.init(app);
    }

    /** The worker reads the hour from the wall clock: a zone in which it is now half past this hour. */
    private static void localHour(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long offset = (hour * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE)) * 60_000L;
        // Keeps the offset within -12 h to +12 h. For example, at 01:00 UTC with hour 23, 22.5 h
        // becomes -1.5 h, which is 23:30 on the day before.
        offset = Math.floorMod(offset + 12 * HOUR, 24 * HOUR) - 12 * HOUR;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "push-test"));
    }

    private static void lastOpenHoursAgo(int hours) {
        DataManager.getInstance().set("PRE_OPEN_APP_TIME", System.currentTimeMillis() - hours * HOUR);
    }

    private Notification posted() {
        return shadowOf(nm).getNotification(0);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void anHourPassingAtEightPostsTheDailyPushAndItsTapOpensTheGame() throws Exception {
        // initWorks enqueues on its own thread and logs "over" once more when it has
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("background").stream()
                .filter(l -> l.msg.startsWith("initWorks: over")).count() == 2));
        // Local time becomes 8:30. Moving the clock on one hour lets the queued worker come due,
        // and idle runs it.
        localHour(8);
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        idle();

        Notification n = posted();
        assertEquals("Time to play", title(n));
        assertEquals("Your cats miss you. Come and play!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("yywl_channel_001", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("yywl_channel_001"));
        assertEquals(1, DataManager.getInstance().getIntValue("DAY_PUSH_COUNT"));

        // Tapping the notification opens the game activity with opens set to 1.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomUnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("opens", -1));
    }

    @Test
    public void threeDaysAwayNoonAddsTheStorePushAndItsOpensLeadToTheStorePage() {
        // At 71 hours away the call only sets the baseline count. At 72 hours the same noon call
        // adds two pushes instead.
        lastOpenHoursAgo(71);
        PushManager.onHourBegin(12);
        int oneHourShort = DataManager.getInstance().getIntValue("DAY_PUSH_COUNT");
        lastOpenHoursAgo(72);
        PushManager.onHourBegin(12);
        assertEquals(oneHourShort + 2, DataManager.getInstance().getIntValue("DAY_PUSH_COUNT"));

        // A launch intent with opens 0 sends the user to the game's Play store page.
        PushManager.checkLaunchIntent(new Intent().putExtra("opens", 0));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.catgames.catgames", store.getDataString());
    }

    @Test
    public void aDayAfterTheLastOpenTheMilestonePushGoesOutOnce() {
        lastOpenHoursAgo(24);
        PushManager.onHourBegin(9);
        assertEquals("We miss you", title(posted()));

        // After cancelAll, a null notification 0 means the hour-10 run posted nothing new, so the
        // milestone push goes out once.
        nm.cancelAll();
        PushManager.onHourBegin(10);
        assertNull(posted());
    }

    @Test
    public void aWorkerErrorIsReportedAndTheWorkerStillSucceeds() {
        // With jsonArray emptied, the worker's run fails inside, yet doWork still answers success.
        // It logs a PUSH_ERR event with an errmsg and posts nothing.
        PushManager.jsonArray = new JSONArray();
        lastOpenHoursAgo(24);
        ListenableWorker.Result result = new PushManager.PushTaskWorker(app, null).doWork();

        assertSame(ListenableWorker.Result.success(), result);
        FirebaseAnalytics.Event last = FirebaseAnalytics.EVENTS.get(FirebaseAnalytics.EVENTS.size() - 1);
        assertEquals("PUSH_ERR", last.name);
        assertNotNull(last.params.getString("errmsg"));
        assertNull(posted());
    }
}
