package com.catgames.catgames;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README), not a test: runs the backend stand-in and the app under Robolectric, then the Unity
 * console on stdin. Surefire leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleLauncher {
    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.start(0);
        System.setProperty("catgames.backend.url", backend.baseUrl());
        CustomUnityPlayerActivity activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long[] last = {System.nanoTime()};
        // The app's clock runs with the real one, so timers (banner refresh, the hourly push worker) come due.
        Runnable idle = () -> {
            long now = System.nanoTime();
            looper.idleFor(Duration.ofNanos(now - last[0]));
            last[0] = now;
        };
        new UnityConsole(activity, idle, System.out).run(new BufferedReader(new InputStreamReader(System.in)));
        backend.stop();
    }
}
