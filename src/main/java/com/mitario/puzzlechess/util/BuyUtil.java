/*
 * Tracks which in-app products the user owns and drives purchases through the Google Play Billing
 * library. Ownership lives in preferences: each product's key is the SHA-256 hex of its product
 * id, and its value is a hash of the id joined with fixed suffixes, so every check recomputes the
 * expected hash and compares it with the stored one. Billing callbacks for purchase updates,
 * purchase queries and acknowledgements feed the saveData overloads that write these values, while
 * resetData overwrites them with a marker that cannot match. Buying runs buyItem, buyItemInApp, an
 * async product-details query, checkItems and finally buySKU, which launches the billing flow.
 */
package com.mitario.puzzlechess.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mitario.puzzlechess.MainApplication;
import com.mitario.puzzlechess.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BuyUtil {
    private static final String TAG = "BuyUtil";
    /**
     * Suffixes mixed into hashed values: EXTRA followed by INAPP marks an owned in-app product,
     * and EXTRA followed by SUBSC marks the yearly subscription.
     */
    private static final String INAPP = "hsgfklhkl";
    private static final String SUBSC = "fdhgfshgf";
    private static final String EXTRA = "eAdevarat";
    private static final Long ONE_MIN_MS = (long) (1 * 60 * 1000);

    /**
     * Resolves a string resource through the application context, so static code needs no
     * caller-supplied context; every product id in this class comes through here.
     */
    public static String getString(int id) {
        return MainApplication.getAppContext().getString(id);
    }

    /**
     * Ads stay hidden when the ads-removal product's own stored value matches its expected hash,
     * or when either bundle (yearly subscription or lifetime all-features) is owned. With no
     * stored entry, the default is a hash built from "n"+"adevarat" instead of EXTRA, which
     * differs from the expected hash, so a missing entry reads as not owned.
     */
    public static boolean hasAdsVisible() {
        String skuAdsUnl = PrefUtils.loadFromPrefs(pixHash(getString(R.string.sku_ads_unl)), pixHash(getString(R.string.sku_ads_unl) + "n" + "adevarat" + INAPP));
        String skuAllUnlGood = pixHash(getString(R.string.sku_ads_unl) + EXTRA + INAPP);

        Logs.logMsg("skuAdsUnl:" + skuAdsUnl + " allGood" + skuAllUnlGood);
        if (skuAdsUnl.equals(skuAllUnlGood)) {
            Logs.logMsg("Match Ads remove forever");
            return false;
        }

        return !hasAllSubscription() && !hasAllFeaturesForever();

    }

    /**
     * Reports each product's own stored flag only, through isFeatureBought, so bundle ownership
     * does not show up in the individual lines; the result is logged and returned for display.
     */
    public static String logAllFeatures() {
        String result = "";

        result = "Check ALL_PURCHASES"
                + getString(R.string.sku_all_unl) + " is " + isFeatureBought(getString(R.string.sku_all_unl)) + "\n"
                + getString(R.string.sku_all_y) + " is " + isFeatureBought(getString(R.string.sku_all_y)) + "\n"
                + getString(R.string.sku_ads_unl) + " is " + isFeatureBought(getString(R.string.sku_ads_unl)) + "\n"
                + getString(R.string.sku_dbl_points) + " is " + isFeatureBought(getString(R.string.sku_dbl_points)) + "\n"
                + getString(R.string.sku_magic_unl) + " is " + isFeatureBought(getString(R.string.sku_magic_unl)) + "\n"
                + getString(R.string.sku_undo_unl) + " is " + isFeatureBought(getString(R.string.sku_undo_unl)) + "\n"
                + getString(R.string.sku_loc_unl) + " is " + isFeatureBought(getString(R.string.sku_loc_unl));

        Logs.logMsg(result);
        return result;
    }


    /**
     * Unlike logAllFeatures, this reports effective entitlements including the bundle fallbacks.
     * For example, undo reads true when only the all-features product is owned. The ads line
     * negates hasAdsVisible, so true means ads are removed.
     */
    public static String getPurchases() {
        String result = "";

        result = getString(R.string.sku_all_unl) + " is " + hasAllFeaturesForever() + "\n"
                + getString(R.string.sku_all_y) + " is " + hasAllSubscription() + "\n"
                + getString(R.string.sku_ads_unl) + " is " + !hasAdsVisible() + "\n"
                + getString(R.string.sku_dbl_points) + " is " + getDblPointsIsOn() + "\n"
                + getString(R.string.sku_magic_unl) + " is " + isMagicUnlimited() + "\n"
                + getString(R.string.sku_undo_unl) + " is " + getUndoIsOn() + "\n"
                + getString(R.string.sku_loc_unl) + " is " + getLocationIsOn();

        Logs.logMsg(result);
        return result;
    }

    /**
     * Checks only the lifetime all-features product's own flag, with no further fallback; the
     * other getters call it as their last resort.
     */
    public static boolean hasAllFeaturesForever() {
        String skuAllUnl = PrefUtils.loadFromPrefs(pixHash(getString(R.string.sku_all_unl)), pixHash(getString(R.string.sku_all_unl) + "n" + "adevarat" + INAPP));
        String skuAllUnlGood = pixHash(getString(R.string.sku_all_unl) + EXTRA + INAPP);

        Logs.logMsg("skuAllUnl:" + skuAllUnl + " allGood: " + skuAllUnlGood);
        if (skuAllUnl.equals(skuAllUnlGood)) {
            Logs.logMsg("Match all remove forever");
            return true;
        }
        return false;
    }

    public static boolean hasAllSubscription() {
        // The stored value is compared with the SUBSC form of the hash, so a value written with
        // the INAPP suffix does not satisfy this check.
        String skuAllYear = PrefUtils.loadFromPrefs(pixHash(getString(R.string.sku_all_y)), pixHash(getString(R.string.sku_all_y) + "n" + "adevarat" + SUBSC));

        String skuAllYearGood = pixHash(getString(R.string.sku_all_y) + EXTRA + SUBSC);

        Logs.logMsg("skuAllYear:" + skuAllYear + "\n" + "skuAllYear:" + skuAllYearGood);
        if (skuAllYear.equals(skuAllYearGood))
        {
            Logs.logMsg("Match YEAR subscription ALL");
            return true;
        }

        return false;
    }

    /**
     * Each feature getter follows the same pattern: it first checks its own product's flag, then
     * falls back to the yearly subscription and the lifetime bundle.
     */
    public static boolean getUndoIsOn() {
        String skuUndoUnl = PrefUtils.loadFromPrefs(pixHash(getString(R.string.sku_undo_unl)), pixHash(getString(R.string.sku_undo_unl) + "n" + "adevarat" + INAPP));
        String skuUndoUnlGood = pixHash(getString(R.string.sku_undo_unl) + EXTRA + INAPP);
        Logs.logMsg("skuUndoUnl:" + skuUndoUnl + "\nskuUndoUnlGood:" + skuUndoUnlGood);
        if (skuUndoUnl.equals(skuUndoUnlGood)) {
            Logs.logMsg("Match select undo forever");
            return true;
        }

        return hasAllSubscription() || hasAllFeaturesForever();
    }

    /**
     * Same pattern as getUndoIsOn, applied to the double-points product.
     */
    public static boolean getDblPointsIsOn() {
        String skuHintUnl = PrefUtils.loadFromPrefs(pixHash(getString(R.string.sku_dbl_points)), pixHash(getString(R.string.sku_dbl_points) + "n" + "adevarat" + INAPP));
        String skuHintUnlGood = pixHash(getString(R.string.sku_dbl_points) + EXTRA + INAPP);
        Logs.logMsg("skuDblPointsUnl:" + skuHintUnl + "\nskuDblUnlGood:" + skuHintUnlGood);
        if (skuHintUnl.equals(skuHintUnlGood)) {
            Logs.logMsg("Match select dbl points");
            return true;
        }

        return hasAllSubscription() || hasAllFeaturesForever();
    }

    /**
     * Same pattern as getUndoIsOn, applied to the location product.
     */
    public static boolean getLocationIsOn() {
        String skuLocUnl = PrefUtils.loadFromPrefs(pixHash(getString(R.string.sku_loc_unl)), pixHash(getString(R.string.sku_loc_unl) + "n" + "adevarat" + INAPP));
        String skuLocUnlGood = pixHash(getString(R.string.sku_loc_unl) + EXTRA + INAPP);
        Logs.logMsg("skuLocationUnl:" + skuLocUnl + "\nshould be:" + skuLocUnlGood);
        if (skuLocUnl.equals(skuLocUnlGood)) {
            Logs.logMsg("Match select Location forever");
            return true;
        }

        return hasAllSubscription() || hasAllFeaturesForever();
    }

    /**
     * The default uses "ne" rather than "n", so an absent entry still hashes to something other
     * than the EXTRA form and reads as not owned.
     */
    public static boolean isMagicUnlimited() {
        String defaultValue = pixHash(getString(R.string.sku_magic_unl) + "ne" + "adevarat" + INAPP);
        String valueToCheck = PrefUtils.loadFromPrefs(pixHash(getString(R.string.sku_magic_unl)), defaultValue);
        String correctValue = pixHash(getString(R.string.sku_magic_unl) + EXTRA + INAPP);

        // Logs the default and the expected hash; the value actually read from preferences is not
        // printed.
        Logs.logMsg("\nMagic defaultVal:" + defaultValue + " \nvalToCheck:" + correctValue);

        if (valueToCheck.equals(correctValue)) {
            Logs.logMsg("Match select Magic Wands forever");
            return true;
        }
        return hasAllSubscription() || hasAllFeaturesForever();
    }

    /**
     * Same check as isMagicUnlimited, applied to the new-game product, including the same fallback
     * to both bundles.
     */
    public static boolean isNewUnlimited() {
        String defaultValue = pixHash(getString(R.string.sku_new_game) + "ne" + "adevarat" + INAPP);
        String valueToCheck = PrefUtils.loadFromPrefs(pixHash(getString(R.string.sku_new_game)), defaultValue);
        String correctValue = pixHash(getString(R.string.sku_new_game) + EXTRA + INAPP);

        Logs.logMsg("\nNew Game defaultVal:" + defaultValue + " \nvalToCheck:" + correctValue);

        if (valueToCheck.equals(correctValue)) {
            Logs.logMsg("Match select New game forever");
            return true;
        }

        return hasAllSubscription() || hasAllFeaturesForever();
    }

    /**
     * Checks only the named product's own flag, always against the INAPP form, with no bundle
     * fallback. The default "NONE" is not a hex digest, so an absent key gives false.
     * checkPurchaseData relies on this to tell whether a purchase was already recorded.
     */
    public static boolean isFeatureBought(String skuToCheck) {
        String valueToCheck = PrefUtils.loadFromPrefs(pixHash(skuToCheck), "NONE");
        String correctValue = pixHash(skuToCheck + EXTRA + INAPP);

        Logs.logMsg("\nskuToCheck:" + skuToCheck + " hashToCheck:" + correctValue);

        if (valueToCheck.equals(correctValue)) {
            Logs.logMsg("Match selected " + skuToCheck + " forever");
            return true;
        } else
            Logs.logMsg("\n\nvalueToCheck: " + valueToCheck + " \n hashToCheck:" + correctValue);

        return false;
    }

    /**
     * Produces the 64-character lowercase hex SHA-256 of the text. The same function builds both
     * preference keys and preference values, so save and check must pass identical strings.
     */
    public static String pixHash(String secretInfo) {
        return bin2hex(hash(secretInfo));
    }

    public static String bin2hex(final byte[] data) {
        // BigInteger(1, data) reads the bytes as an unsigned positive number, and the width "%0" +
        // 2×length + "x" keeps leading zero bytes. For example, {0x00, 0x0f} gives width 4, which
        // formats as "000f" rather than "f".
        return String.format("%0" + (data.length * 2) + "x", new BigInteger(1, data));
    }

    /**
     * reset clears any prior state before digesting. getBytes uses the platform default charset,
     * and saving and checking go through this same path.
     */
    private static byte[] hash(String password) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            e.printStackTrace();
        }

        digest.reset();

        return digest.digest(password.getBytes());
    }

    /**
     * Shows a single-button dialog and also writes the message to the debug log. The context must
     * be able to host a dialog.
     */
    public static void alert(Context context, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("inApp", "Error: " + message);
        bld.create().show();
    }

    public static void saveData(Purchase purchase) {
        // Only purchases whose state compares below Purchase.PurchaseState.PURCHASED reach the
        // save below. Null or other states are logged and dropped.
        if (purchase == null || purchase.getPurchaseState() >= Purchase.PurchaseState.PURCHASED) {
            Logs.logMsg("purchase is " + (purchase == null ? "null" : " with state:" + purchase.getPurchaseState()));
            return;
        }

        saveData(purchase.getSkus(), purchase.getPurchaseTime());
    }

    /**
     * Records each product id as active.
     */
    public static void saveData(ArrayList<String> skuList, Long purchaseTime) {

        saveData(skuList, purchaseTime, true);
    }

    /**
     * Writes each id in turn, then reads it back through isFeatureBought so the log confirms the
     * stored value matches what the checks expect.
     */
    public static void saveData(ArrayList<String> skuList, Long purchaseTime, boolean isActive) {
        for (String skuBought : skuList) {
            saveData(skuBought, purchaseTime, isActive);
            Logs.logE("is bought: " + isFeatureBought(skuBought));
        }
    }

    /**
     * purchaseTime only feeds the log; the stored value does not depend on it.
     */
    public static void saveData(String skuBought, Long purchaseTime, boolean isActive) {
        Logs.logE("SAVE " + skuBought + " time:" + Logs.getDateTimeAsString(purchaseTime));

        //inApp
        PrefUtils.saveToPrefs(pixHash(skuBought), pixHash(skuBought + (isActive ? EXTRA : "nsa") + INAPP));
        // Reads the value back with " NONE" as default, so a failed write shows up plainly in the
        // log.
        Logs.logE("SAVED:" + skuBought + " val:" + PrefUtils.loadFromPrefs(pixHash(skuBought), " NONE"));
    }

    /**
     * Overwrites flags with "RESETDATA", which is not a hex digest and therefore never matches an
     * expected hash. With forAll true, every listed product is cleared. Otherwise only the product
     * whose id equals skuReset is cleared, and skuReset must then be non-null because equals is
     * called on it. The double-points product is included here even though getSkuListInapp leaves
     * it out.
     */
    public static void resetData(String skuReset, boolean forAll) {
        if (forAll || skuReset.equals(getString(R.string.sku_ads_unl)))
            PrefUtils.saveToPrefs(pixHash(getString(R.string.sku_ads_unl)), "RESETDATA");
        if (forAll || skuReset.equals(getString(R.string.sku_dbl_points)))
            PrefUtils.saveToPrefs(pixHash(getString(R.string.sku_dbl_points)), "RESETDATA");
        if (forAll || skuReset.equals(getString(R.string.sku_loc_unl)))
            PrefUtils.saveToPrefs(pixHash(getString(R.string.sku_loc_unl)), "RESETDATA");
        if (forAll || skuReset.equals(getString(R.string.sku_undo_unl)))
            PrefUtils.saveToPrefs(pixHash(getString(R.string.sku_undo_unl)), "RESETDATA");
        if (forAll || skuReset.equals(getString(R.string.sku_new_game)))
            PrefUtils.saveToPrefs(pixHash(getString(R.string.sku_new_game)), "RESETDATA");
        if (forAll || skuReset.equals(getString(R.string.sku_magic_unl)))
            PrefUtils.saveToPrefs(pixHash(getString(R.string.sku_magic_unl)), "RESETDATA");

        if (forAll || skuReset.equals(getString(R.string.sku_all_y))) {
            // The yearly subscription also has a long value stored under its hashed key plus
            // SUBSC; it is zeroed alongside the flag.
            PrefUtils.saveToPrefsLong(pixHash(getString(R.string.sku_all_y)) + SUBSC, 0L);
            PrefUtils.saveToPrefs(pixHash(getString(R.string.sku_all_y)), "RESETDATA");
        }

        if (forAll || skuReset.equals(getString(R.string.sku_all_unl)))
            PrefUtils.saveToPrefs(pixHash(getString(R.string.sku_all_unl)), "RESETDATA");

        // Dumps the raw per-product flags after the reset, in debug builds only.
        if (MainApplication.isDebug()) Logs.logMsg("DATA RESET" + logAllFeatures());
    }

    /**
     * Returns true as soon as any id in the list is already recorded as owned. A null or empty
     * list gives false, which makes queryPurchases treat the purchase as new and save it.
     */
    public static boolean checkPurchaseData(ArrayList<String> skuList, Long purchaseTime) {
        if (skuList == null || skuList.size() < 1) {
            Logs.logMsg("no SKU to check.");
            return false;
        }

        boolean isActive = false;
        for (String productId : skuList) {
            if (BuyUtil.isFeatureBought(productId)) {
                isActive = true;
                break;
            }
        }

        return isActive;
    }

    /**
     * Each buy method maps one product id onto buyItem with the in-app path. Note that buyHint
     * uses the magic product id.
     */
    public static void buyLocation(MainApplication mainActivity) {
        Logs.logMsg("buy Location");

        buyItem(mainActivity, getString(R.string.sku_loc_unl));
    }

    public static void buyHint(MainApplication mainActivity) {
        Logs.logMsg("buy Hint");

        buyItem(mainActivity, getString(R.string.sku_magic_unl));
    }

    public static void buyNewGame(MainApplication mainActivity) {
        Logs.logMsg("buy New game");

        buyItem(mainActivity, getString(R.string.sku_new_game));
    }

    public static void buyUndo(MainApplication mainActivity) {
        Logs.logMsg("buy Undo");

        buyItem(mainActivity, getString(R.string.sku_undo_unl));
    }

    public static void buyAdsRemove(MainApplication mainActivity) {
        Logs.logMsg("buy remove ads");

        buyItem(mainActivity, getString(R.string.sku_ads_unl));
    }

    public static void buyAllFeatures(MainApplication mainActivity) {
        Logs.logMsg("buy all features");

        buyItem(mainActivity, getString(R.string.sku_all_unl));
    }

    public String getBuyer() {
        // Instance method, unlike the rest of the class; it returns the device's Android id from
        // MainApplication.
        return MainApplication.getAndroidId();
    }

    /**
     * Returns the six product ids used both for detail queries and for the owned-purchase scan.
     * The double-points product and the yearly subscription are not in this list, so buyItemInApp
     * finds no details for them.
     */
    private static List<String> getSkuListInapp(Context context) {
        List<String> skuList = new ArrayList<String>();
        skuList.add(context.getResources().getString(R.string.sku_ads_unl));
        skuList.add(context.getResources().getString(R.string.sku_loc_unl));
        skuList.add(context.getResources().getString(R.string.sku_undo_unl));
        skuList.add(context.getResources().getString(R.string.sku_new_game));
        skuList.add(context.getResources().getString(R.string.sku_magic_unl));
        skuList.add(context.getResources().getString(R.string.sku_all_unl));

        return skuList;
    }

    public static void queryItemsInApp(final MainApplication activity, Listeners.OnFinishSkuItemsQuery onFinishSkuItemsQuery) {
        final SkuDetailsParams.Builder q = SkuDetailsParams.newBuilder();
        // Clears the application's cached items before the async query so it refills only from
        // this response.
        MainApplication.resetAllBuyItems();
        q.setSkusList(getSkuListInapp(activity))
                .setType(BillingClient.SkuType.INAPP);

        // The response code is not checked. Any non-empty details list is cached and passed to
        // checkItems with an empty target, which only logs the items and buys nothing.
        activity.getBillingClient().querySkuDetailsAsync(q.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                             @Nullable List<SkuDetails> localSkuDetails) {
                if (localSkuDetails != null && localSkuDetails.size() >= 1) {
                    Logs.logMsg("sku Details List not empty, has:" + localSkuDetails.size());

                    MainApplication.addAllSkuDetails(localSkuDetails);

                    checkItems(activity, localSkuDetails, "");

                    if (onFinishSkuItemsQuery != null) onFinishSkuItemsQuery.onFinish(localSkuDetails);
                } else {
                    // The finish callback runs on both branches, so callers must accept a null or
                    // empty list.
                    if (onFinishSkuItemsQuery != null) onFinishSkuItemsQuery.onFinish(localSkuDetails);
                    Logs.logMsg("skuDetailsList for InApp is empty.");
                }
            }
        });
    }

    /**
     * diffHours is whole hours since purchase, truncated; a purchase 90 minutes old gives 1.
     * Acknowledged purchases are recorded directly. Unacknowledged ones go to verifyPurchase,
     * which records them only after acknowledging, and only when their state is PURCHASED.
     */
    public static void saveData(MainApplication activity, Purchase purchase) {
        if (purchase != null) {
            long diff = System.currentTimeMillis() - purchase.getPurchaseTime();
            long diffHours = (diff / (60 * 60 * 1000));
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                try {
                    // The analytics push is wrapped so a failure in building the event does not
                    // stop the save below.
                    Logs.pushClickedEvents("OWNED", purchase.toString()
                            , "SV_itm:" + Arrays.toString(purchase.getSkus().toArray())
                            , "SaVe_PURCH:" + Arrays.toString(purchase.getSkus().toArray()) + "_" + diffHours + "h");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (purchase.isAcknowledged()) {
                Logs.logMsg("isAck sku size:" + (purchase.getSkus() == null ? " empty" : purchase.getSkus().size()));
                // getSkus() is iterated directly, so the null case shown in the log line above
                // would throw here.
                for (String skuBought : purchase.getSkus()) {
                    Logs.pushClickedEvents("OWNED", skuBought
                            , "SV_itm:" + skuBought
                            , "SV_sk:" + skuBought + "_" + diffHours + "h");
                }

                BuyUtil.saveData(purchase.getSkus(), purchase.getPurchaseTime());
            } else {
                verifyPurchase(activity, purchase);
            }
        } else {
            Logs.logE("purchase is null");
        }
    }

    /**
     * Purchases that are not in the PURCHASED state are ignored entirely, and already-acknowledged
     * ones are only logged, so the only save here happens after an acknowledgement.
     */
    public static void verifyPurchase(MainApplication activity, Purchase purchaseInApp) {
        if (purchaseInApp.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchaseInApp.isAcknowledged()) {
                // The id string is built before the async call so the callback can use it without
                // re-reading the purchase.
                String skus = Arrays.toString(purchaseInApp.getSkus().toArray());
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseInApp.getPurchaseToken()).build();
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        Logs.logE("onAcknowledgePurchaseResponse - billingResult:" + billingResult.getResponseCode());

                        long diff = System.currentTimeMillis() - purchaseInApp.getPurchaseTime();
                        long diffHours = (diff / (60 * 60 * 1000));
                        Logs.pushClickedEvents("PURCHASE", "Ack" + skus
                                , "itm:" + skus
                                , "sk:" + skus + "_" + diffHours + "h");

                        BuyUtil.saveData(purchaseInApp.getSkus(), purchaseInApp.getPurchaseTime());
                    }
                };
                activity.getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            } else {
                Logs.logMsg("purchase is Acknowledged for:" + purchaseInApp.toString());
            }
        }
    }

    /**
     * On an OK response, each owned purchase not yet recorded goes through saveData(activity,
     * purchase), and a purchase that checkPurchaseData finds already recorded ends the inner scan
     * for that product id. A non-OK response only logs and leaves stored flags as they are.
     */
    public static void queryPurchases(final MainApplication activity) {
        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                Logs.logMsg("PURCHASES INAPP QUERY finished size:" + list.size());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    boolean found = false, hasError = false;
                    if (list.size() > 0) {
                        for (String skuToCheck : getSkuListInapp(activity)) {
                            found = false;
                            hasError = false;
                            for (Purchase purswitch : list) {
                                try {
                                    // checkPurchaseData tests the purchase's own product ids, not
                                    // skuToCheck, so the same purchase is considered once for each
                                    // of the six ids.
                                    if (BuyUtil.checkPurchaseData(purswitch.getSkus(), purswitch.getPurchaseTime())) {
                                        Logs.logE("the purchase is already saved.");
                                        found = true;
                                        break;
                                    } else {
                                        saveData(activity, purswitch);
                                        try {
                                            Logs.logMsg("INAPP_skuDetail:" + Arrays.toString(purswitch.getSkus().toArray()) + " json:" + purswitch.toString());
                                            Logs.logMsg("INAPP_purchase:" + purswitch.toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception ex) {
                                    Logs.logException(ex);
                                    hasError = true;
                                }
                                found = true;
                            }

                            if (!found && !hasError) {
                                resetData(skuToCheck, false);
                            }
                        }
                    } else {
                        // Google Play reports no owned in-app purchases, so every stored flag is
                        // cleared, including both bundles.
                        resetData("", true);
                    }
                } else {
                    Logs.logE("Billing Purchases response CODE:" + billingResult.getResponseCode());
                }
            }
        };

        // Queries in-app purchases only; subscriptions are not covered by this query.
        activity.getBillingClient().queryPurchasesAsync(BillingClient.SkuType.INAPP, purchasesResponseListener);

    }

    /**
     * Returns the listener that receives billing-flow results. On OK, each purchase goes through
     * saveData(activity, purchase), which acknowledges or records it. A null list is reported as
     * zero items.
     */
    public static PurchasesUpdatedListener getListenerInventory(MainApplication activity) {
        PurchasesUpdatedListener mListenerInv = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                Log.d("QueryInventory", "Query inventory finished.");

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("QueryInventory", "Query inventory was successful.");

                    int listSize = 0;
                    String sku = "";
                    if (list == null || list.size() < 1) {
                        Logs.pushClickedEvents("OWNED", "Inv", "BOUGHT_" + (list == null ? 0 : list.size()), "OWNED_0");
                    } else {
                        listSize = list.size();
                        for (Purchase purch : list) {
                            // Joins purchases with "|", so two purchases p1 and p2 give "p1|p2" in
                            // the analytics event.
                            sku += ((sku.length() < 1 ? "" : "|") + purch);
                            Logs.logMsg("INVENTORY purchased item:" + purch);

                            BuyUtil.saveData(activity, purch);
                        }

                        String device = MainApplication.getAndroidId();


                        Logs.pushClickedEvents("OWNED", "Inv" + listSize
                                , "BOUGHT_" + list.size()
                                , "OWNED_" + sku + "_" + device);
                    }
                } else {
                    // On a failed update, the response is only reported; no stored flag changes.
                    String response = "ERROR";
                    Logs.logE("Failed to query INVENTORY: " + billingResult);
                    Logs.pushClickedEvents("OWNED", response + billingResult.getDebugMessage()
                            , "Code:" + billingResult.getResponseCode()
                            , "resp:" + billingResult.getResponseCode());
                }
            }
        };

        return mListenerInv;
    }

    private static void buySKU(MainApplication activity, SkuDetails skuDetails) {

        Logs.pushClickedEvents("BUY", skuDetails.getPrice(), skuDetails.getSku(),
                "S:" + skuDetails.getSku() + "P:" + skuDetails.getPrice() + "A:" +
                        skuDetails.toString());

        // Remembers which product id was being bought before the flow starts.
        PrefUtils.saveToPrefs("BUY_START", skuDetails.getSku());

        BillingFlowParams mBillingParams
                = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // The flow needs the activity currently on screen. The returned code only says whether the
        // flow launched; the purchase itself arrives later through the PurchasesUpdatedListener.
        BillingResult response = activity.getBillingClient().launchBillingFlow(activity.getCurrentActivity(), mBillingParams);

        Logs.pushClickedEvents("BUY", skuDetails.getPrice(), skuDetails.getSku(), "Res:" + response.getResponseCode()
                + "_sk:" + skuDetails.getSku() + "_P:" + skuDetails.getPrice());
    }

    public static void buyItemInApp(final MainApplication activity, final String skuToBuy) {
        // Zeros the UPDATE_PURCHASE long before every purchase attempt.
        PrefUtils.saveToPrefsLong("UPDATE_PURCHASE", 0L);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setType(BillingClient.SkuType.INAPP);
        params.setSkusList(getSkuListInapp(activity));

        // Details are fetched again for all six ids rather than taken from the cache, and
        // checkItems then launches the flow only for the one matching skuToBuy. An id outside the
        // list gets no details, so nothing is launched.
        activity.getBillingClient().querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                             @Nullable List<SkuDetails> skuDetailsList) {
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    checkItems(activity, skuDetailsList, skuToBuy);
                    } else {
                    Logs.logE("billingResult Buy Item Inapp: "
                            + (billingResult == null ? "null" : billingResult.getResponseCode()));
                    }
                }
        });
    }

    /**
     * Launches buySKU for every detail whose id equals skuToBuy; an empty skuToBuy only logs the
     * items. Any exception is printed and swallowed, so a failed launch ends silently here.
     */
    private static void checkItems(MainApplication activity, List<SkuDetails> skuDetailsList, String skuToBuy) {
        try {
            if (skuDetailsList == null || skuDetailsList.size() < 1) {
                Logs.logMsg("skuDetailList is: null");
                return;
            }

            for (SkuDetails skuDetails : skuDetailsList) {
                String sku = skuDetails.getSku();
                String price = skuDetails.getPrice();
                Logs.logMsg("sku:" + sku + "| price:" + price + " all:" + skuDetails.toString());

                if (!TextUtils.isEmpty(skuToBuy) && skuToBuy.equals(sku)) {
                    buySKU(activity, skuDetails);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Defaults to the in-app path.
     */
    public static void buyItem(MainApplication activity, String skuId) {
        buyItem(activity, skuId, true);
    }

    public static void buyItem(MainApplication activity, String skuId, boolean inApp) {
        // isNetworkAvailable returns text, and any non-empty result is treated as an error
        // message, which stops the purchase before anything is stored.
        if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
            // a dialog needs the activity on screen, not the application
            alert(activity.getCurrentActivity(), activity.getResources().getString(R.string.error_not_connected));
            return;
        }

        // The flag is set before the query. With inApp false, nothing else happens after it.
        PrefUtils.saveToPrefsBoolean("BUY_STARTED", true);
        if (inApp) {
            buyItemInApp(activity, skuId);
        }
    }

}
