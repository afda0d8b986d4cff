/*
 * Sets up the process-wide services once, when the app process starts, before any activity runs.
 * The shared context is registered and key-value storage is initialised first. After that come ANR
 * diagnostics, activity tracking, analytics, the ad SDK, the network receiver and push.
 */
package com.catgames.catgames;

import android.app.Application;

import com.calsanex.common.ad.AdSdkInterfaceManager;
import com.calsanex.common.diagnostics.AnrBreadcrumbStore;
import com.calsanex.common.diagnostics.AnrWatchdog;
import com.calsanex.common.diagnostics.PreviousAnrReporter;
import com.calsanex.common.logic.BigData;
import com.calsanex.common.logic.PushManager;
import com.calsanex.common.model.DataManager;
import com.calsanex.common.net.NetStateChangeReceiver;
import com.calsanex.common.operation.Global;
import com.calsanex.common.ui.UIHelper;
import com.calsanex.common.utils.AnalyticsHaiwi;
import com.calsanex.common.utils.NewShowActivityManager;

import java.util.concurrent.Executors;

/**
 * Once-per-process set-up of the app's services.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Global.setContext(this);
        DataManager.getInstance().initMMKV(this);
        AnrBreadcrumbStore.init(this);
        AnrWatchdog.start(this);
        // The report of an earlier ANR runs on its own single-thread executor, so startup does not
        // wait for it. It comes after the breadcrumb store and watchdog are set up.
        PreviousAnrReporter.reportPreviousAnrAsync(this, Executors.newSingleThreadExecutor());
        UIHelper.initActivityLifecycleCallbacks(this);
        NewShowActivityManager.init(this);
        // The analytics singleton gets its context here, before init() runs on the next line.
        AnalyticsHaiwi.getInstance().initContenx(this);
        AnalyticsHaiwi.getInstance().init();
        BigData.getInstance().Init();
        AdSdkInterfaceManager.getInstance().initSdk(this);
        NetStateChangeReceiver.registerReceiver(this);
        // PushManager.init runs before initWorks.
        PushManager.init(this);
        PushManager.initWorks();
    }
}
