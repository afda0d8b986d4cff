/*
 * Robolectric tests of the ad flow, driven through UnityBridgeDispatcher as Unity would drive it.
 * Outcomes are read from the recorded FirebaseAnalytics.EVENTS and PAGSdk.AD_REVENUES lists, the
 * banner slot's views and the messages sent to Unity. They cover the interstitial gate, banner
 * show, hide and refresh, rewarded-video callbacks, preloading, event and revenue logging, and VIP
 * removing ads. Each test resets the records and any in-memory VIP before it starts, because the
 * singletons outlive a test.
 */
package com.catgames.catgames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.calsanex.common.ad.AdSdkInterfaceManager;
import com.calsanex.common.model.DataManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityBridgeDispatcher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class AdsTest extends AppTestBase {

    @Before
    public void freshUser() {
        FirebaseAnalytics.EVENTS.clear();
        PAGSdk.AD_REVENUES.clear();
        // Singletons outlive a test: log in as a new backend user, with no VIP left in memory by an earlier test.
        DataManager.getInstance().set("tempOpenId", "");
        // Only a logged-in session has login data whose vip_endtime can be overwritten.
        if (DataManager.getInstance().isAndroidLogin()) {
            DataManager.getInstance().updateLoginData(JSON.parseObject("{\"vip_endtime\":1}"));
        }
    }

    /** Names of the ad events logged through AdEvent49Logger (its analytics event "ad_event_49"). */
    private static List<String> adEvents() {
        return firebase("ad_event_49", "name");
    }

    /**
     * Collects the given parameter from every recorded event with this name, in the order they
     * were logged.
     */
    private static List<String> firebase(String event, String param) {
        List<String> out = new ArrayList<>();
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.EVENTS) {
            if (e.name.equals(event)) {
                out.add(e.params.getString(param));
            }
        }
        return out;
    }

    /** Runs the main looper in 50 ms steps of its clock until the condition holds (at most 5 s). */
    private static boolean until(BooleanSupplier condition) {
        // idleFor advances the looper's clock, not real time. The final check is returned, so
        // false means the condition still failed after 100 steps.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    private void goOffline() {
        // A null active network makes the device look offline to ConnectivityManager.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Asks with a Unity callback and returns the value Unity gets back. */
    private String callback(String method, String json, int cbId) {
        // Unlike the base class's two-argument callback, the caller picks the cbId and the wait
        // runs on looper time. The result is null if no answer came within 5 s. If several answers
        // share the id, the last one wins.
        UnityBridgeDispatcher.callJavaMethodNeedCallback(activity, method, json, cbId);
        String[] value = new String[1];
        until(() -> {
            for (String m : sent("OnNativeCallback")) {
                if (JSON.parseObject(m).getIntValue("cbId") == cbId) {
                    value[0] = JSON.parseObject(m).getString("value");
                }
            }
            return value[0] != null;
        });
        return value[0];
    }

    private FrameLayout bannerSlot() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).findViewWithTag("BannerAd_Parent");
    }

    private long count(String adEvent) {
        // Counts exact matches of one ad event name.
        return adEvents().stream().filter(adEvent::equals).count();
    }

    @Test
    public void interstitialShowsOnlyWhenTheGatesAllowIt() {
        launch();
        // With ads stopped, neither route shows an interstitial, even after a second of looper
        // time.
        call("ad.stopAd", "{}");
        call("ad.showInterstitial", "{}");
        call("showInterstitialAd", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, count("topon&show&&int"));

        call("ad.resumeAd", "{}");
        // Called without idling, so the tasks below run one by one. Running stops at the first
        // show event, while the ad is still open for the check that follows.
        UnityBridgeDispatcher.call(activity, "ad.showInterstitial", "{}");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (count("topon&show&&int") == 0 && !looper.isIdle()) {
            looper.runOneTask();
        }
        assertTrue(AdSdkInterfaceManager.getInstance().isInsertAdOrRewardVideoAdShow());
        // The ad closes by itself later on the looper; once it has, a new show brings the count to
        // 2.
        assertTrue(until(() -> !AdSdkInterfaceManager.getInstance().isInsertAdOrRewardVideoAdShow()));
        call("showInterstitialAd", "{}");
        assertTrue(until(() -> count("topon&show&&int") == 2));
    }

    @Test
    public void bannerFillsTheSlotUntilHiddenAndRefreshes() {
        launch();
        call("ad.showBanner", "{}");
        // The slot holds one container, and that container holds the single ad view.
        assertTrue(until(() -> bannerSlot().getChildCount() == 1 && ((ViewGroup) bannerSlot().getChildAt(0)).getChildCount() == 1));
        TextView block = (TextView) ((ViewGroup) bannerSlot().getChildAt(0)).getChildAt(0);
        assertEquals("Ad", block.getText().toString());
        int height = Integer.parseInt(call("getBannerHeightPixels", "{}"));
        assertTrue(height > 0);
        JSONObject inset = JSON.parseObject(call("ad.getBannerInsetInfo", "{}"));
        assertEquals(height, inset.getIntValue("heightPx"));
        assertTrue(inset.getBooleanValue("visible"));

        call("ad.stopBannerAutoRefresh", "{}");
        // Stopping auto-refresh empties the slot, so the reported height falls to 0. Restarting
        // brings back the same height.
        assertTrue(until(() -> "0".equals(call("getBannerHeightPixels", "{}"))));
        call("ad.startBannerAutoRefresh", "{}");
        assertTrue(until(() -> String.valueOf(height).equals(call("getBannerHeightPixels", "{}"))));
        // A shop scene hides the banner view; a battle scene shows it again.
        call("updateGameSceneName", "{\"value\":\"shop\"}");
        assertTrue(until(() -> !block.isShown()));
        call("updateGameSceneName", "{\"value\":\"battle\"}");
        assertTrue(until(block::isShown));

        long loads = count("admob&load_success&&banner");
        // Ten seconds of looper time should bring a new banner load: the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(until(() -> count("admob&load_success&&banner") > loads));
    }

    @Test
    public void rewardedVideoAnswersOneAfterTheRewardAndMinusOneWhenItFails() {
        launch();
        // The callback answers "1" once the reward is given.
        assertEquals("1", callback("ad.showVideoAd", "{}", 1));

        call("showRewardVideoAd", "{}");
        assertTrue(sent("OnNativeEvent").toString().contains("ad_reward_requested"));
        assertTrue(until(() -> sent("OnNativeEvent").toString().contains("{\"result\":\"1\"},\"event\":\"ad_reward_closed\"")));

        goOffline();
        AdSdkInterfaceManager.getInstance().clear(activity); // drops an ad reloaded after the last one closed
        idle();
        // Offline, with no cached ad, the show fails: the callback answers "-1" and an error event
        // is logged.
        assertEquals("-1", callback("ad.showVideoAd", "{}", 2));
        assertTrue(adEvents().contains("topon&error&&rew"));
    }

    @Test
    public void startShowsTheSplashAdAndPreloadsEveryKind() {
        launch();
        // The message lists the logged events if the check fails.
        assertTrue(adEvents().toString(), until(() -> adEvents().containsAll(List.of("admob&preload&&banner", "admob&preload&&splash",
                "admob&preload&&nat", "topon&preload&&int", "topon&preload&&rew", "admob&show&admob network&splash&0.002"))));
    }

    @Test
    public void adEventsReachTheLoggerAnalyticsAndRevenueStandIns() {
        launch();
        call("showInterstitialAd", "{}");
        assertTrue(adEvents().toString(), until(() -> adEvents().containsAll(
                List.of("topon&load&topon&int", "topon&show&&int", "topon&show&topon&int&0.002"))));
        assertTrue(firebase("ad_impression", "ad_platform").contains("topon"));
        assertTrue(until(() -> !PAGSdk.AD_REVENUES.isEmpty()));
        // The first revenue record comes from the ad with format "AppOpen".
        assertEquals("AppOpen", PAGSdk.AD_REVENUES.get(0).optString("ad_format"));
    }

    @Test
    public void vipFromARedemptionCodeClearsTheAds() {
        launch();
        call("ad.showBanner", "{}");
        assertEquals(1, bannerSlot().getChildCount());
        backend.addRedemptionCode("NOADS", 0, 30);
        // The redemption's callback (cbId 4) is not awaited. waitFor runs on real time because the
        // backend answers on other threads.
        UnityBridgeDispatcher.callJavaMethodNeedCallback(activity, "useRedemptionCode", "{\"data\":{\"code\":\"NOADS\"}}", 4);
        assertTrue(waitFor(() -> bannerSlot().getChildCount() == 0));
        call("showInterstitialAd", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With VIP, an interstitial request shows nothing.
        assertEquals(0, count("topon&show&&int"));
    }
}
