package com.catgames.catgames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.calsanex.common.model.DataManager;
import com.catgames.backend.BackendServer;
import com.unity3d.player.UnityBridgeDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends AppTestBase {
    /**
     * Set in launchAsNewUser before each test; orders() filters by it.
     */
    private String userid;

    /** Each test starts the app as a new backend user. */
    @Before
    public void launchAsNewUser() {
        // nanoTime makes each test's user distinct within one backend, so earlier orders never
        // match.
        userid = "shop" + System.nanoTime();
        DataManager.getInstance().setBridgeUserId(userid);
        launch();
        // Blocks until login has finished for this user, so no test acts before the backend knows
        // it.
        assertTrue(waitFor(() -> String.valueOf(DataManager.getInstance().getAndroidLoginData()).contains(userid)));
    }

    @After
    public void unpaidAgain() {
        BillingClient.paidForTest = false;
        BillingClient.OWNED.clear();
        DataManager.getInstance().setBridgeUserId("");
    }

    /** This user's orders at the backend. */
    private JSONArray orders() {
        JSONArray mine = new JSONArray();
        for (JSONObject o : backend.orders()) {
            if (userid.equals(o.getString("userid"))) mine.add(o);
        }
        return mine;
    }

    @Test
    public void rechargeListIsPricedByTheStoreThenAnsweredFromTheCache() {
        // Clearing the cache forces the first call to fetch prices; the "ergsi" count is taken
        // before it.
        DataManager.getInstance().cacheGoogleGoodsInfo(null);
        int asked = backend.received("ergsi").size();
        String shop = callback("GoogleRechargeList", "{}");
        JSONArray items = JSON.parseObject(shop).getJSONObject("data").getJSONArray("recharge");
        // One item per backend product.
        assertEquals(BackendServer.PRODUCTS.size(), items.size());
        assertEquals("coins_100", items.getJSONObject(0).getString("product_id"));
        assertEquals("$0.99", items.getJSONObject(0).getString("priceText"));
        assertEquals("100 coins    for the shop", items.getJSONObject(0).getString("intro"));
        // The second call must give the same text while the backend sees only one more "ergsi"
        // request, so the cache answered it.
        assertEquals(shop, callback("GoogleRechargeList", "{}"));
        assertEquals(asked + 1, backend.received("ergsi").size());
    }

    @Test
    public void unpaidPurchaseIsCancelledAndBadCallsMakeNoOrder() {
        // An unpaid flow is answered as cancelled, yet an order with status 0 was already made.
        assertEquals("pay cancel!", callback("GooglePayWithProductId", "{\"product_id\":\"coins_100\"}"));
        assertEquals(1, orders().size());
        assertEquals(0, orders().getJSONObject(0).getIntValue("status"));

        // Without product_id the dispatcher returns -1 and a toast names the missing key.
        assertEquals(-1, UnityBridgeDispatcher.callJavaMethodNeedCallback(activity, "GooglePayWithProductId", "{}", nextCbId++));
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("product_id")));
        // With no active network the purchase fails before any order, so the count stays at 1.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("network err!", callback("GooglePayWithProductId", "{\"product_id\":\"coins_100\"}"));
        assertEquals(1, orders().size());
    }

    @Test
    public void paidPurchaseIsVerifiedByTheServerAndClearsTheAds() {
        ViewGroup banner = ((ViewGroup) activity.findViewById(android.R.id.content)).findViewWithTag("BannerAd_Parent");
        call("ad.showBanner", "{}");
        assertTrue(waitFor(() -> banner.getChildCount() == 1));
        BillingClient.paidForTest = true; // the player pays
        assertEquals("pay success!", callback("GooglePayWithProductId", "{\"product_id\":\"vip_30days\"}"));
        assertEquals(1, orders().getJSONObject(0).getIntValue("status"));
        assertEquals("1", call("ad.getIsVip", "{}"));
        assertTrue(waitFor(() -> banner.getChildCount() == 0 && BillingClient.OWNED.isEmpty()));
    }

    @Test
    public void lostOrderFoundAtStartIsVerifiedThenFinished() throws Exception {
        // The cancelled purchase leaves an order whose order_id is then used as the purchase's
        // account id, tying the two together.
        callback("GooglePayWithProductId", "{\"product_id\":\"coins_100\"}");
        // The store took the money for that order, but the app never heard of it.
        BillingClient.addOwnedPurchaseForTest("coins_100", orders().getJSONObject(0).getString("order_id"));
        forgetLogin(); // the app starts again
        launch();
        // At the new start the app is expected to find the owned purchase, have the backend mark
        // the order paid, and consume it.
        assertTrue(waitFor(() -> orders().getJSONObject(0).getIntValue("status") == 1 && BillingClient.OWNED.isEmpty()));
        assertTrue(waitFor(() -> DataManager.getInstance().getCoin() == 100));
    }

    @Test
    public void openAppraiseRunsThePlayReviewFlow() {
        call("openAppraise", "{}");
        // Success is seen only through this log line.
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("Cocos2dxActivity").stream().anyMatch(l -> l.msg.contains("googleplayAppraise onSuccess"))));
    }
}
