/*
 * Once init registers the lifecycle callbacks, every activity start except one whose simple class
 * name is CustomUnityPlayerActivity hides the virtual buttons through UUtils. It also consumes key
 * events on the window's decor view and adds an enabled back callback whose only action is a
 * toast. The callback never disables itself or finishes the activity, so back presses on those
 * activities leave the screen unchanged. This work is redone on every start, not only on creation.
 */
package com.calsanex.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

public class NewShowActivityManager {

    // 视图层级拦截（核心逻辑）
    private static void setupViewLevelInterceptor(Activity activity) {
        activity.getWindow().getDecorView().setOnKeyListener((v, keyCode, event) -> {
            // Returning true marks each key event that reaches this listener as handled, so no
            // default key handling follows it.
            return true;
        });
    }

    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    // The match is exact on the simple class name, so subclasses with other names are still
    // intercepted.
    @Override
    public void onActivityStarted(Activity activity) {
        // 排除Unity初始化Activity
        if (!"CustomUnityPlayerActivity".equals(activity.getClass().getSimpleName())) {
            // 隐藏虚拟按键
            UUtils.hideVirtualButton(activity);

            // 设置视图层级拦截
            setupViewLevelInterceptor(activity);

            // 设置返回拦截
            setupBackPressInterceptor(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
};

    // 统一返回键拦截
    private static void setupBackPressInterceptor(Activity activity) {
        // Only a ComponentActivity has a back dispatcher; other activities get the key listener
        // and button hiding but no back callback.
        if (activity instanceof ComponentActivity) {
            ComponentActivity componentActivity = (ComponentActivity) activity;
            // The true argument registers the callback as enabled, so it takes back presses ahead
            // of the activity's default handling.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // 显示提示
                    activity.runOnUiThread(() -> {
                        Toast.makeText(activity, "广告播放中，请稍候...", Toast.LENGTH_SHORT).show();
                    });
                }
            };
            componentActivity.getOnBackPressedDispatcher().addCallback(callback);
        }
    }

    public static void init(Application app) {
        // 注册Activity生命周期回调
        app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

}
