package com.catgames.catgames;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsanex.common.model.DataManager;
import com.catgames.backend.BackendServer;
import com.unity3d.player.CustomUnityPlayerActivity;
import com.unity3d.player.UnityBridgeDispatcher;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** Starts the app as its users do: the backend stand-in on loopback, then the launcher activity from the manifest. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static int nextCbId = 500;
    protected static BackendServer backend;
    protected ActivityController<CustomUnityPlayerActivity> controller;
    protected CustomUnityPlayerActivity activity;

    @Before
    public void startBackend() {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("catgames.backend.url", backend.baseUrl());
        UnityPlayer.MESSAGES.clear();
    }

    protected CustomUnityPlayerActivity launch() {
        controller = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Launches with no login data left from an earlier test, then waits until this launch has logged in. */
    protected void launchAndLogin() throws Exception {
        forgetLogin();
        launch();
        assertTrue(waitFor(() -> DataManager.getInstance().isAndroidLogin()));
    }

    protected static void forgetLogin() throws Exception {
        Field f = DataManager.class.getDeclaredField("mAndroidLoginData");
        f.setAccessible(true);
        f.set(DataManager.getInstance(), null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers from the backend come on other threads). */
    protected static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Installs an app with one activity answering the filter, as a phone would have it. */
    static void installApp(String packageName, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    protected String call(String method, String json) {
        String result = UnityBridgeDispatcher.call(activity, method, json);
        idle();
        return result;
    }

    /** The value of the callback Unity gets for this call, waited for. */
    protected String callback(String method, String json) {
        int cbId = nextCbId++;
        UnityBridgeDispatcher.callJavaMethodNeedCallback(activity, method, json, cbId);
        String[] value = new String[1];
        assertTrue(method, waitFor(() -> {
            for (String m : sent("OnNativeCallback")) {
                JSONObject o = JSON.parseObject(m);
                if (o.getIntValue("cbId") == cbId) value[0] = o.getString("value");
            }
            return value[0] != null;
        }));
        return value[0];
    }

    /** The messages sent to Unity with this method name ("OnNativeEvent" or "OnNativeCallback"). */
    protected static List<String> sent(String unityMethod) {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.MESSAGES) {
            if (m[1].equals(unityMethod)) {
                out.add(m[2]);
            }
        }
        return out;
    }
}
