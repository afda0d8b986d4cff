// Stand-in for Google Play Billing's BillingClient (the Play store can't be had here): it connects at once, sells the
// products of the backend stand-in's shop list (BackendServer.PRODUCTS, priced in US dollars) as one-time products, and
// answers every purchase flow as cancelled: unpaid. It holds the purchases it sold until they are consumed. Only test code
// may make it sell (paidForTest, addOwnedPurchaseForTest); a purchase it sells is reported paid to the backend stand-in.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.catgames.backend.BackendServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Test code only: while true, purchase flows end paid instead of cancelled. */
    public static volatile boolean paidForTest;
    /** Purchases the store holds for this device until they are consumed. */
    public static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test code only: a paid purchase the app has not finished yet, as if it had been bought before. */
    public static Purchase addOwnedPurchaseForTest(String productId, String obfuscatedAccountId) {
        Purchase p = new Purchase(productId, obfuscatedAccountId, false);
        OWNED.add(p);
        BackendServer.reportPaid(p.getPurchaseToken());
        return p;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        MAIN.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.products) {
            for (BackendServer.Product p : BackendServer.PRODUCTS) {
                if (ready && ProductType.INAPP.equals(wanted.productType) && p.productId.equals(wanted.productId)) {
                    found.add(new ProductDetails(p.productId, Math.round(p.price * 1000000), "USD"));
                }
            }
        }
        BillingResult r = new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, "");
        MAIN.post(() -> l.onProductDetailsResponse(r, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        MAIN.post(() -> {
            if (!paidForTest) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "cancelled"), null);
                return;
            }
            Purchase p = new Purchase(details.getProductId(), params.obfuscatedAccountId,
                    details.getOneTimePurchaseOfferDetails() == null);
            OWNED.add(p);
            BackendServer.reportPaid(p.getPurchaseToken());
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(p));
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase p : OWNED) {
            if (p.isAutoRenewing() == ProductType.SUBS.equals(params.productType)) {
                found.add(p);
            }
        }
        MAIN.post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean removed = OWNED.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        BillingResult r = new BillingResult(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "");
        MAIN.post(() -> l.onConsumeResponse(r, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase p : OWNED) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) {
                p.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        BillingResult r = new BillingResult(code, "");
        MAIN.post(() -> l.onAcknowledgePurchaseResponse(r));
    }
}
