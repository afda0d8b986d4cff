/*
 * Tests the app against the loopback backend: login data handed to Unity, login retries against a
 * stopped server, redemption codes, restoring a user, routing of commonHttpRequst, and play-time
 * and ad-event reports. Most tests log in as a fresh user id, so the backend holds no earlier
 * record for them. The id is reset after each test.
 */
package com.catgames.catgames;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsanex.common.model.DataManager;
import com.calsanex.common.net.HttpUtils;
import com.catgames.backend.BackendServer;
import com.unity3d.player.CustomUnityPlayerActivity;
import com.unity3d.player.UnityBridgeDispatcher;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BackendTest extends AppTestBase {

    /** Logs in as a user the backend has not seen, with no login data left from an earlier test. */
    private String asNewUser() throws Exception {
        // nanoTime makes the id differ between tests in one run.
        String userid = "user" + System.nanoTime();
        DataManager.getInstance().setBridgeUserId(userid);
        forgetLogin();
        return userid;
    }

    @After
    public void backToDeviceUser() {
        // Clears the bridge user id so later tests do not reuse it.
        DataManager.getInstance().setBridgeUserId("");
    }

    @Test
    public void loginAtStartGivesUnityTheAccountData() throws Exception {
        String userid = asNewUser();
        // buildActivity without setup yields the activity before onCreate, so the request below is
        // queued before any login. setup() then runs onCreate, which logs in.
        controller = Robolectric.buildActivity(CustomUnityPlayerActivity.class);
        activity = controller.get();
        // Asked before the activity logs in: answered once the login comes back.
        UnityBridgeDispatcher.callJavaMethodNeedCallback(activity, "getLoginData", "{}", 1);
        controller.setup();
        assertTrue(waitFor(() -> !sent("OnNativeCallback").isEmpty()));
        String value = JSON.parseObject(sent("OnNativeCallback").get(0)).getString("value");
        assertFalse(value, value.contains("$ref")); // plain JSON for Unity, no fastjson references
        JSONObject login = JSON.parseObject(value);
        assertEquals(1, login.getJSONObject("cfg").getIntValue("dc_mydata_version"));
        assertEquals(userid, login.getString("userid"));
        assertTrue(login.getBooleanValue("is_show"));
        // The backend's most recent login request carries this user id.
        assertEquals(userid, backend.received("login").get(backend.received("login").size() - 1).getString("userid"));
        assertEquals("[1,1,1,0,2,1,0]", callback("getIsShowTypes", "{}"));
        assertEquals("1", call("isOnlineVersion", "{}"));
        assertEquals("0", call("ad.getIsVip", "{}"));
        assertEquals("0", call("getCoin", "{}"));
    }

    @Test
    public void loginAgainstAStoppedBackendRetriesThenGivesUpAndTheAppRuns() {
        // Starting and stopping a server gives a URL that nothing listens on.
        BackendServer stopped = BackendServer.start(0);
        stopped.stop();
        System.setProperty("catgames.backend.url", stopped.baseUrl());
        // These statics survive earlier tests, so they are reset before the count is checked.
        HttpUtils.reconnect = 0;
        HttpUtils.isAndroidLoginFail = false;
        boolean[] toldOfFailure = new boolean[1];
        HttpUtils.registerLoginFailCallback(data -> toldOfFailure[0] = true);
        launch();
        assertTrue(waitFor(() -> HttpUtils.isAndroidLoginFail));
        // Giving up happens only after the retry count reaches MAX_RECONNECT_COUNT.
        assertEquals(HttpUtils.MAX_RECONNECT_COUNT, HttpUtils.reconnect);
        assertTrue(toldOfFailure[0]);
        assertEquals("google", call("getCurPlatform", "{}"));
        // With no backend, a forwarded request answers code -1.
        assertEquals(-1, JSON.parseObject(callback("commonHttpRequst", "{\"acturl\":\"/erge_api.php?act=get_shop_info\",\"act\":\"ergsi\"}")).getIntValue("code"));
    }

    @Test
    public void redemptionCodeUpdatesCoinsAndVip() throws Exception {
        asNewUser();
        launchAndLogin();
        // A code the backend does not know is refused; once added with 50 coins it grants the
        // coins and VIP, and a second use is refused.
        assertEquals("invalid code", JSON.parseObject(callback("useRedemptionCode", "{\"data\":{\"code\":\"GIFT\"}}")).getString("errmsg"));
        backend.addRedemptionCode("GIFT", 50, 7);
        JSONObject answer = JSON.parseObject(callback("useRedemptionCode", "{\"data\":{\"code\":\"GIFT\"}}"));
        assertEquals(50, answer.getIntValue("coin"));
        assertEquals("50", call("getCoin", "{}"));
        assertEquals("1", call("ad.getIsVip", "{}"));
        assertEquals("code already used", JSON.parseObject(callback("useRedemptionCode", "{\"data\":{\"code\":\"GIFT\"}}")).getString("errmsg"));
    }

    @Test
    public void findUserBackRestoresTheBackendRecord() throws Exception {
        String userid = asNewUser();
        launchAndLogin();
        // Only the local copy gets 999 coins. findUserBack reloads the backend record, which has
        // 0.
        DataManager.getInstance().getAndroidLoginData().put("coin", 999);
        JSONObject answer = JSON.parseObject(callback("findUserBack", "{}"));
        assertEquals(userid, answer.getString("userid"));
        assertEquals("0", call("getCoin", "{}"));
    }

    @Test
    public void commonHttpRequstRoutesActsAndPosts() throws Exception {
        launchAndLogin();
        JSONObject shop = JSON.parseObject(callback("commonHttpRequst", "{\"acturl\":\"/erge_api.php?act=get_shop_info\",\"act\":\"ergsi\"}"));
        JSONObject first = shop.getJSONObject("data").getJSONArray("recharge").getJSONObject(0);
        assertEquals(BackendServer.PRODUCTS.get(0).productId, first.getString("product_id"));
        // Line breaks in the product intro come back as four spaces.
        assertEquals(BackendServer.PRODUCTS.get(0).intro.replace("\r\n", "    "), first.getString("intro"));
        assertEquals("invalid code", JSON.parseObject(callback("commonHttpRequst", "{\"acturl\":\"/erge_api.php?act=use_code2\",\"act\":\"use_code2\",\"code\":\"NONE\"}")).getString("errmsg"));
        assertEquals(0, JSON.parseObject(callback("commonHttpRequst", "{\"acturl\":\"/api.php?act=add_navigate_click\",\"act\":\"add_navigate_click\",\"to_appid\":\"9\"}")).getIntValue("errcode"));
        assertTrue(backend.received("add_navigate_click").stream().anyMatch(o -> "9".equals(o.getString("to_appid"))));
        // The task id from the report is also stored in the static DataManager.c_task_id.
        int task = JSON.parseObject(callback("commonHttpRequst", "{\"acturl\":\"/api.php?act=client_report_data\",\"play\":3}")).getIntValue("c_task_id");
        assertTrue(task > 0);
        assertEquals(task, DataManager.c_task_id);
        callback("commonHttpRequst", "{\"acturl\":\"/erge_api.php?act=save_feedback\",\"content\":\"hello\",\"base64_img_content_list\":[]}");
        assertEquals("hello", backend.received("save_feedback").get(0).getString("content"));
        // An act with no route gets this error message.
        assertEquals("parameters error  acturl", JSON.parseObject(callback("commonHttpRequst", "{\"acturl\":\"/api.php?act=x\"}")).getString("msg"));
    }

    @Test
    public void playTimeAndAdEventsAreReported() throws Exception {
        String userid = asNewUser();
        launchAndLogin();
        // Two sub-games run about 1.1 s each; hideSubGame with no name ends g2.
        call("showSubGame", "{\"gameName\":\"g1\"}");
        Thread.sleep(1100);
        call("hideSubGame", "{\"gameName\":\"g1\"}");
        call("showSubGame", "{\"gameName\":\"g2\"}");
        Thread.sleep(1100);
        call("hideSubGame", "{}");
        // Pausing sends the onhide reports and flushes logged ad events, whose content starts with
        // "49,".
        controller.pause();
        boolean hidden = waitFor(() -> stayed(userid, "795") >= 0);
        assertTrue("onhide at pause: " + backend.received("onhide"), hidden);
        boolean logged = waitFor(() -> backend.received("add_log").stream()
                .anyMatch(o -> userid.equals(o.getString("userid")) && o.getString("content").startsWith("49,")));
        assertTrue("ad events at pause from " + userid + ": " + backend.received("add_log"), logged);
        // Seconds stayed, on the real clock.
        assertTrue(stayed(userid, "g1") >= 1);
        assertTrue(stayed(userid, "g2") >= 1);
        // The report under name "795" spans both sleeps, so it shows at least 2 seconds.
        assertTrue(stayed(userid, "795") >= 2);
    }

    /** Seconds in the backend's onhide report from this user for this game, or -1. */
    private static int stayed(String userid, String game) {
        for (JSONObject o : backend.received("onhide")) {
            // The first report matching both user and game is used.
            if (userid.equals(o.getString("userid")) && game.equals(o.getString("sub_game_name"))) return o.getIntValue("stayorleave_second");
        }
        return -1;
    }
}
