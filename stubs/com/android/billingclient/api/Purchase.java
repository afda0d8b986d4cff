// Stand-in for Google Play Billing's Purchase: one paid purchase the billing stand-in sold, with its token.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String productId;
    private final String token = UUID.randomUUID().toString();
    private final AccountIdentifiers accountIdentifiers;
    private final boolean subscription;
    volatile boolean acknowledged;

    Purchase(String productId, String obfuscatedAccountId, boolean subscription) {
        this.productId = productId;
        this.accountIdentifiers = obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
        this.subscription = subscription;
    }

    public String getPurchaseToken() {
        return token;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /**
     * Always PURCHASED in this stub, unlike Play Billing, which can also report a pending
     * purchase.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return subscription;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
