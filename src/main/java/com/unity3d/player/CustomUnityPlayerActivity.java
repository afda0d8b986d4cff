/*
 * Hosts the Unity player and lays two views over its content frame: a "Loading" splash cover and a
 * banner slot pinned to the bottom. onCreate wires the shared singletons in order: bridge, UI and
 * timer first, then the views, login, lost-order checks, billing after login, and ads. Lifecycle
 * calls go on to the data manager, HTTP layer, timer and ad SDK. A network observer retries the
 * login when the connection comes back. The public methods at the end serve scene changes, the
 * banner inset, store update prompts and removal of the splash.
 */
package com.unity3d.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsanex.common.ad.AdSdkInterfaceManager;
import com.calsanex.common.logic.PushManager;
import com.calsanex.common.model.DataManager;
import com.calsanex.common.net.HttpUtils;
import com.calsanex.common.net.NativeGameLog;
import com.calsanex.common.net.NetStateChangeObserver;
import com.calsanex.common.net.NetStateChangeReceiver;
import com.calsanex.common.net.NetworkType;
import com.calsanex.common.operation.MainTimer;
import com.calsanex.common.ui.UIHelper;
import com.calsanex.common.utils.AnalyticsHaiwi;
import com.calsanex.common.utils.ReflectionCallUtil;
import com.calsanex.common.utils.UUtils;

/**
 * The game's activity: the Unity view with a banner slot at the bottom and a splash cover until the game starts.
 */
public class CustomUnityPlayerActivity extends UnityPlayerActivity implements NetStateChangeObserver {
    /**
     * Other code finds the slot through this tag with findViewWithTag, as the tests do.
     */
    public static final String BANNER_PARENT_TAG = "BannerAd_Parent";

    private FrameLayout bannerParent;
    /**
     * Becomes null once removeSelfSplash has taken the splash off screen.
     */
    private View splashView;
    /** MainTimer keeps its tasks weakly, so the activity holds this one. */
    private final Runnable useTimeTask = () -> AnalyticsHaiwi.getInstance().saveAppUseTime(MainTimer.getInstance().getAppRunTime());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityBridgeDispatcher.Init(this);
        UIHelper.Init(this);
        MainTimer.getInstance().setActivityContex(this);
        // The timer's task records the app's run time through analytics.
        MainTimer.getInstance().on(useTimeTask);

        FrameLayout content = findViewById(android.R.id.content);
        TextView splash = new TextView(this);
        splash.setText("Loading");
        splash.setTextColor(Color.WHITE);
        splash.setTextSize(28);
        splash.setGravity(Gravity.CENTER);
        splash.setBackgroundColor(Color.rgb(0x2B, 0x3A, 0x8C));
        // 48 dp in pixels. At density 2.0 this is 96 px on three sides, and the bottom margin
        // doubles it to 192 px.
        int margin = (int) (48 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams splashParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashParams.setMargins(margin, margin, margin, margin * 2);
        splashView = splash;
        // The splash is added before the banner slot, so the slot is drawn on top of it in the
        // FrameLayout.
        content.addView(splashView, splashParams);

        bannerParent = new FrameLayout(this);
        bannerParent.setTag(BANNER_PARENT_TAG);
        bannerParent.setBackgroundColor(Color.DKGRAY);
        // The slot stays at least 50 dp tall even with no banner in it.
        bannerParent.setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
        content.addView(bannerParent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Removed again in onDestroy.
        NetStateChangeReceiver.registerObserver(this);
        // First login attempt; onNetConnected tries again if it has not succeeded.
        HttpUtils.androidLogin(null);
        // Paid purchases never settled with the server (lost orders) are verified now, one at a time.
        ReflectionCallUtil.registerLostOrderHandler(order -> {
            JSONObject o = JSON.parseObject(order);
            // Each lost order is a JSON string whose order_id and token go to the server check.
            HttpUtils.requstPayResult(o.getString("order_id"), o.getString("token"));
        });
        // Billing starts once logged in: a verified lost order updates the login data (DataManager.updateLoginData).
        HttpUtils.registerLoginCallback(data -> runOnUiThread(() -> ReflectionCallUtil.initGooglePay(this)));
        AdSdkInterfaceManager adSdk = AdSdkInterfaceManager.getInstance();
        adSdk.initActivity(this);
        adSdk.preLoad(this);
        // The splash ad shows only when the data manager's flag allows it. Preloading happens in
        // any case.
        if (DataManager.getInstance().isOpenSplashAd()) {
            adSdk.showSplashAd(this);
        }
        PushManager.checkLaunchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent, not the launch one.
        setIntent(intent);
        PushManager.checkLaunchIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataManager.getInstance().onResume();
        HttpUtils.onResume();
        MainTimer.getInstance().onResume();
        AdSdkInterfaceManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataManager.getInstance().onPause();
        HttpUtils.onPause();
        MainTimer.getInstance().onPause();
        AdSdkInterfaceManager.getInstance().onPause(this);
        // Pending native game logs are flushed whenever the activity pauses.
        NativeGameLog.getInstance().flush(true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The network observer and receiver are removed before super.onDestroy runs.
        NetStateChangeReceiver.unRegisterObserver(this);
        NetStateChangeReceiver.unRegisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onNetDisconnected() {
    }

    @Override
    public void onNetConnected(NetworkType networkType) {
        // A reconnect only logs in again when no login has succeeded yet. Disconnects are ignored.
        if (!DataManager.getInstance().isAndroidLogin()) {
            HttpUtils.androidLogin(null);
        }
    }

    /** A shop scene hides the ads; any other scene shows them again. */
    public void OnGameChacngeScene(String scene) {
        // The scene argument is not read. The choice rests on the stored IS_SHOP_SCENE value, so
        // that value has to be stored before this call.
        if (DataManager.getInstance().getIntValue("IS_SHOP_SCENE") == 1) {
            AdSdkInterfaceManager.getInstance().hideAll();
        } else {
            AdSdkInterfaceManager.getInstance().showAll();
        }
    }

    /** The banner slot's height while it shows a banner, else 0. */
    public int getCurrentBottomInsetPx() {
        // Returns 0 when the slot is empty or not shown, for example after hideAll. Before layout
        // getHeight is also 0.
        if (bannerParent == null || bannerParent.getChildCount() == 0 || !bannerParent.isShown()) {
            return 0;
        }
        return bannerParent.getHeight();
    }

    public void checkUpdate() {
        UUtils.goToMarketSelf(this);
    }

    public void checkForceUpdate() {
        // The positive button gets a null listener here and a real one after show(). Clicking it
        // then opens the store without dismissing the dialog, and the prompt cannot be cancelled.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Update")
                .setMessage("A new version is available. Please update to continue.")
                .setCancelable(false)
                .setPositiveButton("Update", null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // getButton returns the button only after show(), so this line has to follow it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> UUtils.goToMarketSelf(this));
    }

    public boolean isAllowUpdate() {
        // Updates are allowed only when the server's DC_VERSION_TIP_HIDE value is 0. Any other
        // value blocks them.
        return DataManager.getInstance().getServerAdConfig(DataManager.DC_VERSION_TIP_HIDE) == 0;
    }

    public void removeSelfSplash() {
        // Posted to the UI thread, so any thread may call it. The parent check makes repeat calls
        // harmless.
        runOnUiThread(() -> {
            if (splashView != null && splashView.getParent() != null) {
                ((ViewGroup) splashView.getParent()).removeView(splashView);
            }
            splashView = null;
        });
    }
}
