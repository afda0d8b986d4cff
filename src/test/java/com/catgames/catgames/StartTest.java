/*
 * Checks what launch sets up and how the bridge handles a few basic calls: the application and ad
 * SDK classes, the content view's children, values kept across a restart, splash removal, scene
 * tracking, error envelopes for bad method names and a single callback to Unity.
 */
package com.catgames.catgames;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsanex.common.ad.AdSdkInterfaceManager;
import com.calsanex.common.ad.ToponAndAdmob;
import com.calsanex.common.logic.BigData;
import com.calsanex.common.model.DataManager;
import com.unity3d.player.UnityBridgeDispatcher;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void appStartsWithSetUpGameViewBannerSlotAndSplash() {
        launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // Launch stores a launch time greater than zero.
        assertTrue(DataManager.getInstance().getLongValue(BigData.APP_LAUNCH_TIME) > 0);
        assertTrue(AdSdkInterfaceManager.getInstance().getAdSdkInterface() instanceof ToponAndAdmob);
        FrameLayout content = activity.findViewById(android.R.id.content);
        View slot = content.findViewWithTag("BannerAd_Parent");
        assertTrue(slot instanceof FrameLayout);
        // Three children are expected right after launch; GameStart removes one (see
        // gameStartRemovesTheSplash).
        assertEquals(3, content.getChildCount());
    }

    @Test
    public void storedValuesSurviveARestart() {
        launch();
        DataManager.getInstance().set("dc_mydata_version", 7);
        // The activity is torn down and MMKV set up again, so 7 must come back from storage.
        controller.pause().stop().destroy();
        DataManager.getInstance().initMMKV(RuntimeEnvironment.getApplication());
        assertEquals(7, DataManager.getInstance().getIntValue("dc_mydata_version"));
    }

    @Test
    public void gameStartRemovesTheSplash() {
        launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        call("GameStart", "{}");
        assertEquals(before - 1, content.getChildCount());
    }

    @Test
    public void sceneChangeMarksShopScenesAndIgnoresEmptyNames() {
        launch();
        // "mall" marks a shop scene with 1 and "battle" resets it to 0.
        call("updateGameSceneName", "{\"value\":\"mall\"}");
        assertEquals(1, DataManager.getInstance().getIntValue("IS_SHOP_SCENE"));
        call("updateGameSceneName", "{\"value\":\"battle\"}");
        assertEquals(0, DataManager.getInstance().getIntValue("IS_SHOP_SCENE"));
        // An empty name is ignored, so the stored scene stays "battle".
        call("updateGameSceneName", "{\"value\":\"\"}");
        assertEquals("battle", DataManager.getInstance().getStringValue("CURRENT_SCENE_NAME"));
    }

    @Test
    public void unknownAndEmptyMethodsAnswerErrorEnvelopes() {
        launch();
        JSONObject unknown = JSON.parseObject(call("noSuchMethod", "{}"));
        // An unknown method answers code -1003 and an empty name -1002.
        assertEquals(-1003, unknown.getIntValue("code"));
        assertEquals(-1002, JSON.parseObject(call("", "{}")).getIntValue("code"));
        // Each of the two errors is also sent to OnNativeEvent, giving two events.
        assertEquals(2, sent("OnNativeEvent").size());
    }

    @Test
    public void callbackReachesUnityOnce() throws Exception {
        launchAndLogin(); // the login sets isOnlineVersion from the backend
        // With isOnlineVersion at 0, showVideoAd is expected to return 0 and send exactly one
        // callback, with value "1", for id 7.
        DataManager.getInstance().set("isOnlineVersion", 0);
        assertEquals(0, UnityBridgeDispatcher.callJavaMethodNeedCallback(activity, "ad.showVideoAd", "{}", 7));
        idle();
        List<String> callbacks = sent("OnNativeCallback");
        assertEquals(callbacks.toString(), 1, callbacks.size());
        JSONObject callback = JSON.parseObject(callbacks.get(0));
        assertEquals(7, callback.getIntValue("cbId"));
        assertEquals("1", callback.getString("value"));
        DataManager.getInstance().set("isOnlineVersion", true); // back to what the backend sent, for the next test
    }
}
