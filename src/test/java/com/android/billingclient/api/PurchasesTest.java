/*
 * Drives BuyUtil through BillingClient and checks the feature flags it leaves behind. A started
 * buy stays unbought, and an OK purchase update unlocks its sku. A purchase query saves what OWNED
 * holds and clears every feature when OWNED is empty, and a buy without a network shows the
 * not-connected alert. Each test starts the app first.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.mitario.puzzlechess.AppTestBase;
import com.mitario.puzzlechess.MainApplication;
import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.util.BuyUtil;
import com.mitario.puzzlechess.util.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store stand-in answers unpaid; only these tests make it answer paid, through the
 * package-private parts of the stand-in.
 */
public class PurchasesTest extends AppTestBase {

    private MainApplication app() {
        return (MainApplication) activity.getApplication();
    }

    /**
     * One purchase of the given sku, timed now, with the acknowledged flag as given.
     */
    private static Purchase purchaseOf(String sku, boolean acknowledged) {
        return new Purchase(new ArrayList<>(Collections.singletonList(sku)), System.currentTimeMillis(), acknowledged);
    }

    @After
    public void ownNothing() {
        // OWNED is static, so without this a purchase added by one test would still be owned when
        // the next test starts.
        BillingClient.OWNED.clear();
    }

    @Test
    public void aBuyRunsThroughTheStoreAndEndsUnpaidWithTheFeatureLocked() {
        startApp();
        String sku = activity.getString(R.string.sku_ads_unl);

        // The buy starts but is never paid, so only the BUY_START mark changes while the ads stay
        // visible.
        BuyUtil.buyAdsRemove(app());

        assertEquals(sku, PrefUtils.loadFromPrefs("BUY_START", ""));
        assertFalse(BuyUtil.isFeatureBought(sku));
        assertTrue(BuyUtil.hasAdsVisible());
    }

    @Test
    public void aPurchaseTheStoreAnswersPaidIsAcknowledgedAndUnlocksTheFeature() {
        startApp();
        String sku = activity.getString(R.string.sku_magic_unl);

        // Hands the inventory listener an OK result with an unacknowledged purchase of the magic
        // sku, the way the store reports a finished buy.
        BuyUtil.getListenerInventory(app()).onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(purchaseOf(sku, false)));

        assertTrue(BuyUtil.isFeatureBought(sku));
        assertTrue(BuyUtil.isMagicUnlimited());
    }

    @Test
    public void theOwnedPurchasesAreSavedAndWithNoneOwnedEveryFeatureIsCleared() {
        startApp();
        String location = activity.getString(R.string.sku_loc_unl);
        BillingClient.OWNED.add(purchaseOf(location, true));

        BuyUtil.queryPurchases(app());
        assertTrue(BuyUtil.getLocationIsOn());

        // Emptying OWNED and querying again must turn the location feature back off.
        BillingClient.OWNED.clear();
        BuyUtil.queryPurchases(app());
        assertFalse(BuyUtil.getLocationIsOn());
    }

    @Test
    public void withNoNetworkABuyShowsTheNotConnectedAlert() {
        startApp();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the buy ends in an alert that appears once the looper idles, and
        // nothing is unlocked.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        BuyUtil.buyAllFeatures(app());
        ShadowLooper.idleMainLooper();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_not_connected), message.getText().toString());
        assertFalse(BuyUtil.hasAllFeaturesForever());
    }
}
