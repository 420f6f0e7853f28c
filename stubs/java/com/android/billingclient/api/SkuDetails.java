/* Stand-in for Play Billing (no store here): it answers unpaid. */
package com.android.billingclient.api;

/**
 * Holds only an id, a price and a description, set through a package-private three-argument
 * constructor; the Play Billing class is built from the item's JSON string instead.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String description;

    SkuDetails(String sku, String price, String description) {
        this.sku = sku;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return sku + " " + price;
    }
}
