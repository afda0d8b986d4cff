package com.catgames.catgames;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.catgames.backend.BackendServer;
import com.unity3d.player.CustomUnityPlayerActivity;
import com.unity3d.player.UnityConsole;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README), not a test: runs the backend stand-in and the app under Robolectric, on a device with a
 * browser and a store app as a phone has them, then the Unity console on stdin; activities that the app starts are
 * printed. Surefire leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleLauncher {
    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.start(0);
        System.setProperty("catgames.backend.url", backend.baseUrl());
        installApp("org.example.browser", "https");
        installApp("org.example.store", "market");
        CustomUnityPlayerActivity activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long[] last = {System.nanoTime()};
        // The app's clock runs with the real one, so timers (banner refresh, the hourly push worker) come due.
        Runnable idle = () -> {
            long now = System.nanoTime();
            looper.idleFor(Duration.ofNanos(now - last[0]));
            last[0] = now;
            for (Intent started; (started = nextStarted(app, activity)) != null; ) {
                System.out.println("started activity: " + started.toUri(0));
            }
        };
        new UnityConsole(activity, idle, System.out).run(new BufferedReader(new InputStreamReader(System.in)));
        backend.stop();
    }

    private static Intent nextStarted(ShadowApplication app, CustomUnityPlayerActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started != null ? started : app.getNextStartedActivity();
    }

    private static void installApp(String packageName, String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        AppTestBase.installApp(packageName, filter);
    }
}
