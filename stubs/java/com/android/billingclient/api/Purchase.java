/* Stand-in for Play Billing (no store here): it answers unpaid. */
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final ArrayList<String> skus;
    private final long purchaseTime;
    private final boolean acknowledged;

    Purchase(ArrayList<String> skus, long purchaseTime, boolean acknowledged) {
        this.skus = skus;
        this.purchaseTime = purchaseTime;
        this.acknowledged = acknowledged;
    }

    /**
     * Always PURCHASED here, while Play Billing can also report pending purchases.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return "token-" + skus + "-" + purchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase" + skus;
    }
}
