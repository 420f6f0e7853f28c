package com.mitario.puzzlechess.util;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class Listeners {

    /**
     * Gets the products the store answered, or null when it answered none.
     */
    public interface OnFinishSkuItemsQuery {
        void onFinish(List<SkuDetails> skuDetails);
    }
}
