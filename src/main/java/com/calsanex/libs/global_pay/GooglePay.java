/*
 * Drives one shared BillingClient through a singleton. Connecting, reporting the result to a
 * one-shot handler and then querying lost orders always happen in that order. Product prices are
 * looked up before any purchase flow starts. Only one purchase answer is pending at a time, held
 * in payHandler until onPurchasesUpdated takes it. Lost orders are kept by token, handed out one
 * at a time, and finished only after notificationLostOrderCheckOver. A purchase is finished by
 * consuming or acknowledging it.
 */
package com.calsanex.libs.global_pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;

import wendu.dsbridge.CompletionHandler;

/**
 * Google Play billing for the shop: connects, prices products, runs purchase flows and hands paid purchases that were
 * never finished (lost orders) to Helper.orderlostHandler, one at a time. All billing work runs on the main thread.
 * Purchase answers are JSON: errcode 0 with the purchase token, -1 when the player cancelled, 1 when the product can't be
 * sold, 2 when the store failed.
 */
public class GooglePay implements PurchasesUpdatedListener {
    private static final String TAG = "GooglePay";
    private static final int OK = BillingClient.BillingResponseCode.OK;
    /**
     * Created lazily by getInstance.
     */
    private static GooglePay instance;

    /**
     * The last purchase a flow reported as PURCHASED.
     */
    public Purchase lastPurchase;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by purchase token, so a purchase returned by repeated queries is queued once; orders
     * go out in the order they were first seen.
     */
    private final LinkedHashMap<String, Purchase> lostOrders = new LinkedHashMap<>();
    private BillingClient billingClient;
    private Context context;
    /**
     * Stops a second startConnection while one is still running.
     */
    private boolean connecting;
    /**
     * Both handlers are volatile, so a handler registered on another thread is seen when the main
     * thread reads it.
     */
    private volatile CompletionHandler<String> connectionFinishHandler;
    private volatile CompletionHandler<String> launchBillingFlowHandler;
    /**
     * The answer of the one flow in progress; a new launch replaces it.
     */
    private CompletionHandler<String> payHandler;
    private boolean payConsumable;
    /**
     * The lost order handed out and not yet settled; while it is set, no other order is handed
     * out.
     */
    private Purchase checkingLostOrder;

    /**
     * synchronized, so concurrent first calls make one instance.
     */
    public static synchronized GooglePay getInstance() {
        if (instance == null) {
            instance = new GooglePay();
        }
        return instance;
    }

    /** Completed once, with the billing response code, when the next connection attempt has finished. */
    public void registerConnectionFinishHandler(CompletionHandler<String> handler) {
        connectionFinishHandler = handler;
    }

    /** Told the response code of every purchase flow launch. */
    public void registerLaunchBillingFlowHandler(CompletionHandler<String> handler) {
        launchBillingFlowHandler = handler;
    }

    public void init(Activity activity) {
        // The application context outlives the activity, so the billing client does not keep the
        // activity alive.
        context = activity.getApplicationContext();
        mainHandler.post(this::connect);
    }

    private void connect() {
        // The client is built once and reused by later connects.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        }
        // Already connected: report OK at once, which also queries lost orders again.
        if (billingClient.isReady()) {
            connectionFinished(OK);
            return;
        }
        // An attempt is running; its own completion will complete the registered handler.
        if (connecting) {
            return;
        }
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                connecting = false;
                connectionFinished(result.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next init connects again.
                connecting = false;
            }
        });
    }

    private void connectionFinished(int code) {
        // The handler is read and cleared before it runs, so it fires at most once per
        // registration.
        CompletionHandler<String> handler = connectionFinishHandler;
        connectionFinishHandler = null;
        if (handler != null) {
            handler.complete(String.valueOf(code));
        }
        // Lost orders are queried only after a successful connection.
        if (code == OK) {
            queryLostOrders();
        }
    }

    /** Completes with [{sku, price, priceCurrencyCode, price_amount_micros}], or "null" when the store knows none. */
    public void getGoodsInfo(ArrayList<String> goods, CompletionHandler<String> handler) {
        // Example: goods ["a", "b"] where the store knows only "a" gives a one-item array. A
        // product without a one-time offer is left out.
        mainHandler.post(() -> queryDetails(BillingClient.ProductType.INAPP, goods, list -> {
            JSONArray array = new JSONArray();
            for (ProductDetails details : list) {
                ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                if (offer != null) {
                    JSONObject item = new JSONObject();
                    item.put("sku", details.getProductId());
                    item.put("price", offer.getFormattedPrice());
                    item.put("priceCurrencyCode", offer.getPriceCurrencyCode());
                    item.put("price_amount_micros", offer.getPriceAmountMicros());
                    array.add(item);
                }
            }
            // A client that is not ready also ends here with "null".
            handler.complete(array.isEmpty() ? "null" : array.toJSONString());
        }));
    }

    private void queryDetails(String type, List<String> ids, Consumer<List<ProductDetails>> callback) {
        // Not connected: callers see an empty list, as for an unknown product.
        if (billingClient == null || !billingClient.isReady()) {
            callback.accept(Collections.emptyList());
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        // A non-OK code or a null list is also reported as an empty list.
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, list) -> callback.accept(result.getResponseCode() == OK && list != null ? list : Collections.emptyList()));
    }

    public void launchBillingFlow(Activity activity, String product, CompletionHandler<String> handler) {
        launchBillingFlow(activity, product, 1, handler);
    }

    /**
     * product is "sku:::orderId"; the order id goes with the purchase so that a lost order can be matched later.
     * proType is the item's type in the shop list: 1 is bought again and again, so it is consumed once paid; other
     * types stay with the player and are acknowledged.
     */
    public void launchBillingFlow(Activity activity, String product, int proType, CompletionHandler<String> handler) {
        // Example: "sku1:::order9" splits into sku1 and order9; "sku1" alone leaves no order id.
        String[] parts = product.split(":::");
        mainHandler.post(() -> queryDetails(BillingClient.ProductType.INAPP, Collections.singletonList(parts[0]), list -> {
            if (list.isEmpty()) {
                handler.complete(answer(1, activity.getString(R.string.launch_fail_1), null));
                return;
            }
            // Only proType 1 is consumed after payment.
            launch(activity, BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(list.get(0)).build(),
                    parts.length > 1 ? parts[1] : null, proType == 1, handler);
        }));
    }

    /** Buys the subscription product with the base plan offerId. */
    public void subscribe(Activity activity, String product, String offerId, CompletionHandler<String> handler) {
        mainHandler.post(() -> queryDetails(BillingClient.ProductType.SUBS, Collections.singletonList(product), list -> {
            // Takes the first offer whose base plan id equals offerId; with no product or no
            // match, the answer is errcode 1.
            List<ProductDetails.SubscriptionOfferDetails> offers = list.isEmpty() ? null : list.get(0).getSubscriptionOfferDetails();
            if (offers != null) {
                for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                    if (offer.getBasePlanId().equals(offerId)) {
                        launch(activity, BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(list.get(0))
                                .setOfferToken(offer.getOfferToken()).build(), null, false, handler);
                        return;
                    }
                }
            }
            handler.complete(answer(1, activity.getString(R.string.launch_fail_1), null));
        }));
    }

    private void launch(Activity activity, BillingFlowParams.ProductDetailsParams params, String orderId,
                        boolean consumable, CompletionHandler<String> handler) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params));
        // nextLostOrder reads this order id back as order_id.
        if (orderId != null) {
            builder.setObfuscatedAccountId(orderId);
        }
        // Set before the launch, because onPurchasesUpdated may arrive for this flow.
        payHandler = handler;
        payConsumable = consumable;
        BillingResult result = billingClient.launchBillingFlow(activity, builder.build());
        if (launchBillingFlowHandler != null) {
            launchBillingFlowHandler.complete(String.valueOf(result.getResponseCode()));
        }
        // Cleared on failure so a later onPurchasesUpdated does not answer this call a second
        // time; the message ends with the code, e.g. "... 7".
        if (result.getResponseCode() != OK) {
            payHandler = null;
            handler.complete(answer(2, activity.getString(R.string.launch_fail_2) + " " + result.getResponseCode(), null));
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Taken and cleared, so each flow is answered once.
        CompletionHandler<String> handler = payHandler;
        payHandler = null;
        if (handler == null) {
            // No flow is waiting: a paid purchase is left for the lost-order check.
            return;
        }
        // The first PURCHASED item answers the flow. An OK result holding only pending purchases
        // falls through to errcode 2 with code 0.
        if (result.getResponseCode() == OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    lastPurchase = purchase;
                    handler.complete(answer(0, context.getString(R.string.pay_success), purchase.getPurchaseToken()));
                    // The answer goes out first, then the purchase is consumed or acknowledged
                    // according to the flow's type.
                    finish(purchase, payConsumable);
                    return;
                }
            }
        }
        if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            handler.complete(answer(-1, context.getString(R.string.pay_cancel), null));
        } else {
            handler.complete(answer(2, context.getString(R.string.launch_fail_2) + " " + result.getResponseCode(), null));
        }
    }

    /**
     * Example: answer(-1, "x", null) gives {"errcode":-1,"msg":"x"}; the token key appears only
     * when a token is given.
     */
    private static String answer(int errcode, String msg, String token) {
        JSONObject object = new JSONObject();
        object.put("errcode", errcode);
        object.put("msg", msg);
        if (token != null) {
            object.put("token", token);
        }
        return object.toJSONString();
    }

    private void queryLostOrders() {
        // Two separate async queries; each one tries to hand out an order when it returns.
        for (String type : new String[]{BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS}) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), (result, purchases) -> {
                if (result.getResponseCode() != OK || purchases == null) {
                    return;
                }
                for (Purchase p : purchases) {
                    // The order being checked is not queued again.
                    boolean checking = checkingLostOrder != null && checkingLostOrder.getPurchaseToken().equals(p.getPurchaseToken());
                    if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !p.isAcknowledged() && !checking) {
                        lostOrders.put(p.getPurchaseToken(), p);
                    }
                }
                nextLostOrder();
            });
        }
    }

    /** Hands the next lost order, as {order_id, token, product_id}, to the handler while none is being checked. */
    private void nextLostOrder() {
        // Orders wait in the queue until a handler exists and the current check is over.
        if (checkingLostOrder != null || lostOrders.isEmpty() || Helper.orderlostHandler == null) {
            return;
        }
        // Takes the oldest queued order and removes it from the queue.
        Iterator<Purchase> it = lostOrders.values().iterator();
        checkingLostOrder = it.next();
        it.remove();
        AccountIdentifiers ids = checkingLostOrder.getAccountIdentifiers();
        JSONObject order = new JSONObject();
        // order_id is empty when the purchase has no account identifiers; product_id is the
        // purchase's first product.
        order.put("order_id", ids == null ? "" : ids.getObfuscatedAccountId());
        order.put("token", checkingLostOrder.getPurchaseToken());
        order.put("product_id", checkingLostOrder.getProducts().get(0));
        Helper.orderlostHandler.complete(order.toJSONString());
    }

    /** The server has settled the lost order being checked: finish that purchase and go on with the next. */
    public void notificationLostOrderCheckOver() {
        mainHandler.post(() -> {
            if (checkingLostOrder == null) {
                return;
            }
            // A purchase that does not auto-renew is consumed; an auto-renewing one is
            // acknowledged.
            finish(checkingLostOrder, !checkingLostOrder.isAutoRenewing());
            // Cleared only after the purchase is finished, then the next order goes out.
            checkingLostOrder = null;
            nextLostOrder();
        });
    }

    /**
     * Results are only logged; a failed consume or acknowledge is not retried here.
     */
    private void finish(Purchase purchase, boolean consume) {
        if (consume) {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    (result, token) -> Log.d(TAG, "consume " + token + ": " + result.getResponseCode()));
        } else if (!purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    result -> Log.d(TAG, "acknowledge: " + result.getResponseCode()));
        }
    }
}
