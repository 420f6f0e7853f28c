/*
 * Acts as the app's Application object: it holds process-wide static state (a current context, the
 * connectivity service, cached SKU details, app name and version) and sets up billing, ads and
 * lifecycle tracking in onCreate. onCreate stores the context and locale, starts the Play Billing
 * connection and, when BuyUtil reports ads as visible, configures AdColony and Mobile Ads and
 * creates the app open ad manager. The activity callbacks and the process lifecycle observer then
 * keep currentActivity and the static context pointing at a live screen. On each return to the
 * foreground an app open ad is shown if a fresh one is loaded. Interstitials are loaded through Ad
 * Manager, and an AdColony interstitial is requested when that load fails.
 */
package com.mitario.puzzlechess;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.mitario.puzzlechess.util.AdsUtil;
import com.mitario.puzzlechess.util.BuyUtil;
import com.mitario.puzzlechess.util.Logs;
import com.mitario.puzzlechess.util.PrefUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registered in onCreate as both the process lifecycle observer and the activity lifecycle
 * callback, so both sets of callbacks share currentActivity and the static context.
 */
@SuppressWarnings({"ConstantConditions", "UnusedReturnValue"})
public class MainApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleEventObserver {

    // Filled from the package info in onCreate; it stays null if that lookup throws.
    private static String VERSION_NAME;
    // Read and written only through hasAds and setHasAds; ad loading in this class is gated by
    // BuyUtil.hasAdsVisible instead.
    private static boolean hasAds = false;
    private static boolean appIsInForeground = false;
    //only for debug!
    private static boolean isDebugMockup;
    private static Handler handler = null;
    // Starts as the application context in onCreate and is swapped to an activity by the lifecycle
    // callbacks; the static helpers below resolve services and strings through it.
    private static Context context = null;
    // Looked up once on first use by the network helpers and then reused.
    private static ConnectivityManager connectivityMgr = null;
    // Cached on the first getAppName call, so later locale changes do not refresh it.
    private static String appName = null;
    // True only between an OK billing setup result and the next service disconnect.
    private boolean isBillingInit = false;
    // Created in onCreate only when ads are visible at startup, so null means no app open ads for
    // this process.
    private AppOpenAdManager appOpenAdManager;
    private BillingClient billingClient;
    // The last MyActivity seen in onActivityStarted, cleared when that activity is destroyed.
    private MyActivity currentActivity;
    // Cache of SKU details from billing queries; created lazily by getAllBuyItems and deduplicated
    // by SKU.
    private static ArrayList<SkuDetails> allBuyItems;
    // Captured from the configuration in onCreate and used only as a prefix in analytics labels;
    // ad callbacks call toString on it, so it must be set before any ad is loaded.
    private Locale locale;
    // Non-null means a loaded interstitial that has not been dismissed yet; loadInterstitial skips
    // loading while it is set.
    private AdManagerInterstitialAd adManagerInterstitialAd;

    // The AdColony interstitial currently held; set when a request is filled and cleared when it
    // closes or expires.
    private AdColonyInterstitial ad;

    public boolean isAdsIsLoadedInterstitial() {
        return adManagerInterstitialAd != null;
    }

    public AdManagerInterstitialAd getAdManagerInterstitialAd() {
        return adManagerInterstitialAd;
    }

    public boolean isBillingInit() {
        return isBillingInit;
    }

    public AdColonyInterstitial getAd() {
        return ad;
    }

    public void setAd(AdColonyInterstitial ad) {
        this.ad = ad;
    }

    public MyActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Is used to reset the admob Interstitial Ads.
     */
    public void resetAdMobInt() {
        adManagerInterstitialAd = null;
    }
    public void setCurrentActivity(MyActivity mCurrentActivity) {
        this.currentActivity = mCurrentActivity;
    }

    /**
     * Interface definition for a callback to be invoked when the app open ad
     * is complete.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * Inner class that loads and shows app open ads.
     */
    private class AppOpenAdManager {

        private static final String LOG_TAG = "AppOpenAdManager";
        final private String AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID";

        /**
         * The loaded ad waiting to be shown; set to null once it is dismissed or fails to show, so
         * it is shown at most once.
         */
        private AppOpenAd appOpenAd = null;
        /**
         * Set before an async load starts and cleared in both load callbacks, so a second loadAd
         * call during a request returns early.
         */
        private boolean isLoadingAd = false;
        /**
         * Set just before show and cleared in the dismiss and failure callbacks; onActivityStarted
         * reads it too.
         */
        private boolean isShowingAd = false;


        /**
         * Epoch milliseconds of the last successful load; it stays 0 until one arrives.
         */
        private long loadTime = 0;

        public AppOpenAdManager() {
        }

        /**
         * Load an ad.
         *
         */
        private void loadAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoadingAd || isAdAvailable() || context == null || !BuyUtil.hasAdsVisible()) {
                return;
            }
            // Records the load attempt with the locale and the time since install.
            Logs.pushClickedEvents("Rclm_AO", "load_AO", locale.toString() + "_", Logs.getTimeFromInstall());
            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context, AD_UNIT_ID, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoadingAd = false;
                            // Starts the freshness window checked by isAdAvailable.
                            loadTime = (new Date()).getTime();
                            Logs.logMsg(LOG_TAG, "onAdLoaded.");
                            Logs.pushClickedEvents("Rclm_AO", "loaded_AO", locale.toString() + "_", Logs.getTimeFromInstall());
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            isLoadingAd = false;
                            Logs.logMsg(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                            // A failed load leaves appOpenAd unchanged, so the next
                            // showAdIfAvailable call finds no ad and tries again.
                            Logs.pushClickedEvents("Rclm_AO", "fail_AO", locale.toString() + "_" + "err" + loadAdError.getMessage(), loadAdError + "_" + Logs.getTimeFromInstall());
                        }
                    });
        }

        /**
         * Check if ad was loaded less than n hours ago.
         *
         */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            // Age of the loaded ad in milliseconds, measured from loadTime.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            // With numHours 4 the limit is 4 * 3600000 = 14400000 ms; an ad loaded 3 hours ago has
            // an age of 10800000 and passes, one loaded 5 hours ago does not.
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        /**
         * Check if ad exists and can be shown.
         */
        private boolean isAdAvailable() {
            // The ads-visible check runs each time, so if ads stop being visible during the
            // session a stored ad is no longer shown.
            return BuyUtil.hasAdsVisible() && appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }
        private void showAdIfAvailable(final @NonNull Activity activity) {
            // Only show ad if there is not already an app open ad currently showing
            // and an ad is available.
            showAdIfAvailable(activity, new OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {
                    Logs.pushClickedEvents("Rclm_AO", "show_AO", locale.toString() + "_show", "AOshow_" + Logs.getTimeFromInstall());
                }
            });
        }

        private void showAdIfAvailable(@NonNull final Activity activity,
                                      @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                Logs.logMsg(LOG_TAG, "The app open ad is already showing.");
                return;
            }
            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                Logs.logMsg(LOG_TAG, "The app open ad is not ready yet.");
                // The caller is told to go on at once instead of waiting for the load that starts
                // next.
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }
            Logs.logMsg(LOG_TAG, "Will show ad.");
            // The callback is attached before show so the dismiss and failure paths can clear the
            // ad, tell the listener and start the next load.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                            Logs.logMsg(LOG_TAG, "onAdDismissedFullScreenContent.");
                            Logs.pushClickedEvents("Rclm_AO", "dism_AO", locale.toString() + "_dism", "AOdism_" + Logs.getTimeFromInstall());
                            onShowAdCompleteListener.onShowAdComplete();
                            // Preloads the next ad so a later return to the foreground can show
                            // it.
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            appOpenAd = null;
                            isShowingAd = false;

                            Logs.logMsg(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            Logs.pushClickedEvents("Rclm_AO", "fail_AO", locale.toString() + "_fail", "AOfail_" + Logs.getTimeFromInstall());
                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Logs.logMsg(LOG_TAG, "onAdShowedFullScreenContent.");
                            Logs.pushClickedEvents("Rclm_AO", "swFul_AO", locale.toString() + "_swFul", "swFul_" + Logs.getTimeFromInstall());
                        }
                    });
            // Set before show so that a second ON_START, or an activity starting while the ad is
            // up, does not show another ad or change currentActivity.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }

    public void loadInterstitial() {
        if(!isAdsIsLoadedInterstitial()) {
            Logs.logE("LOAD ADMOB INTERST!!!");
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
                    .build();
            // The unit id is resolved by AdsUtil; the false argument is passed as it stands.
            String id = AdsUtil.getAdsId(this, false);
            AdManagerInterstitialAd.load(this, id, adRequest,
                    new AdManagerInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                            Logs.logE("ADMOB ads loaded.");
                            adManagerInterstitialAd = interstitialAd;
                            // The dismiss callback is the only place the stored interstitial is
                            // cleared here, which lets the next loadInterstitial call load a fresh
                            // one.
                            adManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    adManagerInterstitialAd = null;

                                    final long MULTIPLIER = 60 * 60 * 1000;// H
                                    // If no install time is stored, the default is the current
                                    // time, so the difference is about 0.
                                    long diffTime = System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("INSTALL_TIME_KEY", System.currentTimeMillis());
                                    // Whole hours by integer division: an install 90 minutes ago
                                    // gives 5400000 / 3600000 = 1.
                                    long diffTimeH = diffTime / MULTIPLIER;
                                    Logs.pushClickedEvents("RCLI_A", "Rclm_Load", "Error_I", diffTimeH + "");
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Logs.logMsg("AdManagerInterstitialAd error loading ads:" + loadAdError);
                            Logs.pushClickedEvents("RCLI_A", "Rclm_fail", "Error_I", "ERROR_" + loadAdError + "");
                            // Falls back to AdColony when the Ad Manager load fails.
                            loadAdColonyAdsInt();
                            // If an AdColony interstitial was already held, the request above is
                            // skipped and that stored ad is shown here.
                            if(ad!=null) {
                                ad.show();
                            }
                        }
                    });
        }else {
            Logs.logMsg("The ads Inter is already loaded.");
        }
    }

    void loadAdColonyAdsInt() {
        // Only one AdColony interstitial is held at a time. A new request is skipped until the
        // stored one is closed or expires, which clears it.
        if(ad !=null) {
            Logs.logE("AdColony already loaded");
            return;
        }
        AdColony.requestInterstitial(getString(R.string.adcollony_zone_id_iz),
                new AdColonyInterstitialListener() {
                    @Override
                    public void onRequestFilled(AdColonyInterstitial ad) {
                        Logs.pushClickedEvents("AdsAcl_I", "onRequestFilled_I", locale.toString()+"_ACL", Logs.getTimeFromInstall());
                        // Stored so loadAdColonyAdsInt skips new requests and loadInterstitial's
                        // failure path can show it.
                        setAd(ad);
                    }
                    @Override
                    public void onRequestNotFilled(AdColonyZone zone) {
                        super.onRequestNotFilled(zone);
                        Logs.pushClickedEvents("AdsAcl_I", "onRequestNotFilled_I", locale.toString()+"_ACL", Logs.getTimeFromInstall());
                    }

                    @Override
                    public void onOpened(AdColonyInterstitial ad) {
                        super.onOpened(ad);
                        Logs.pushClickedEvents("AdsAcl_I", "onOpened_I", locale.toString()+"_ACL", Logs.getTimeFromInstall());
                        // The open, close, leave-application and click events all store the
                        // current time under the AdsClick key.
                        PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                    }

                    @Override
                    public void onClosed(AdColonyInterstitial ad) {
                        super.onClosed(ad);
                        Logs.pushClickedEvents("AdsAcl_I", "onClosed_I", locale.toString()+"_ACL", Logs.getTimeFromInstall());
                        PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                        // Clearing on close lets the next loadAdColonyAdsInt call request a new
                        // ad.
                        setAd(null);
                    }

                    @Override
                    public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
                        super.onIAPEvent(ad, product_id, engagement_type);
                        Logs.pushClickedEvents("AdsAcl_I", "onIAPEvent_I", locale.toString()+"_ACL", Logs.getTimeFromInstall());
                    }

                    @Override
                    public void onExpiring(AdColonyInterstitial ad) {
                        super.onExpiring(ad);
                        Logs.pushClickedEvents("AdsAcl_I", "onExpiring_I", locale.toString()+"_ACL", Logs.getTimeFromInstall());
                        // An expired ad is dropped the same way as a closed one so it is not shown
                        // later.
                        setAd(null);
                    }

                    @Override
                    public void onLeftApplication(AdColonyInterstitial ad) {
                        super.onLeftApplication(ad);
                        Logs.pushClickedEvents("AdsAcl_I", "onLeftApplication_I", locale.toString()+"_ACL", Logs.getTimeFromInstall());
                        PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                    }

                    @Override
                    public void onClicked(AdColonyInterstitial ad) {
                        super.onClicked(ad);
                        Logs.pushClickedEvents("AdsAcl_I", "onClicked_I", locale.toString()+"_ACL", Logs.getTimeFromInstall());
                        PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                    }
                });
    }
    // Builds a separate Resources over the same assets and display metrics with an English locale,
    // so strings read through it resolve in English whatever the device language is. The
    // configuration is copied first, so the app's own resources keep their locale.
    public Resources getResourcesEN() {
        Resources res = getResources();
        Configuration configEN = new Configuration(res.getConfiguration());
        configEN.locale = Locale.ENGLISH;
        return new Resources(res.getAssets(), res.getDisplayMetrics(), configEN);
    }
    // Created lazily on first call and reused; purchase updates go to the listener supplied by
    // BuyUtil, and pending purchases are enabled on the builder.
    public BillingClient getBillingClient() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(BuyUtil.getListenerInventory(this))
                    .build();
        }
        return billingClient;
    }
    public void startBilling() {
        Logs.logE("STARTING BILLING!!");
        // Connection is skipped while a successful setup holds. isBillingInit is set only on an OK
        // response and cleared on disconnect, so the next call connects again.
        if(billingClient== null || !isBillingInit) {
            getBillingClient().startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    Logs.pushClickedEvents("INIT_INV", "INIT", "BILLING" + billingResult.getResponseCode(), "bilRes:" + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        isBillingInit = true;
                        // Products are queried first, then existing purchases, each through
                        // BuyUtil with this application.
                        BuyUtil.queryItemsInApp(MainApplication.this, null);
                        BuyUtil.queryPurchases(MainApplication.this);
                    } else {
                        Logs.logE("Billing not setup!");
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Logs.logMsg("onBillingServiceDisconnected");
                    isBillingInit = false;
                }
            });
        }
    }

    // Returns the two zone ids from string resources, in that order, as the array
    // AdColony.configure takes in onCreate.
    public String[] getAdsColonyIds(Context context) {
        ArrayList<String> names = new ArrayList<>();
        names.add(context.getString(R.string.adcollony_zone_id_bz));
        names.add(context.getString(R.string.adcollony_zone_id_iz));
        String[] res = new String[names.size()];
        int i =0;
        for(String s: names) {
            res[i++] = s;
        }
        return res;
    }

    public static void setAppContext(Context context) {
        MainApplication.context = context;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // ON_START comes from the process lifecycle, so it fires when the whole app returns to the
        // foreground. The activity used is the last MyActivity recorded in onActivityStarted; with
        // none on record, or after it was destroyed, the app context stays as it is.
        if(Lifecycle.Event.ON_START.equals(event) && currentActivity != null) {
            // The static context is switched to that activity before the ad is shown, so
            // getAppContext returns a live screen while the app is in front.
            MainApplication.setAppContext(currentActivity);
            if(appOpenAdManager!=null) {
                appOpenAdManager.showAdIfAvailable(currentActivity);
            }
        }
    }
    @Override
    public void onActivityStarted(Activity activo) {
        // No app open ad manager exists when ads are disabled.
        if (appOpenAdManager == null || !appOpenAdManager.isShowingAd) {
            // A MyActivity is only recorded here; the static context is moved to it later, on
            // ON_START. Any other activity becomes the static context directly.
            if(activo instanceof MyActivity) {
                currentActivity = (MyActivity) activo;
            }else{
                MainApplication.setAppContext(activo);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity context, Bundle savedInstanceState) {
    }
    @Override
    public void onActivityResumed(Activity context) {

    }
    @Override
    public void onActivityPaused(Activity context) {

    }
    @Override
    public void onActivityStopped(Activity context) {

    }
    @Override
    public void onActivitySaveInstanceState(Activity context, Bundle outState) {

    }
    @Override
    public void onActivityDestroyed(Activity context) {
        // A destroyed activity is let go, so neither a later ON_START nor the static context
        // keeps it.
        if (context == currentActivity) {
            currentActivity = null;
        }
        if (context == getAppContext()) {
            MainApplication.setAppContext(getApplicationContext());
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    // Returns a localized error message when there is no active network or it is not connected,
    // and an empty string when it is connected.
    public static String isNetworkAvailable() {
        try {
            if (connectivityMgr == null) {
                // A failed lookup is only logged, leaving the manager null, which the check below
                // treats as having no active network.
                connectivityMgr = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkInfo activeNetwork = connectivityMgr == null ? null : connectivityMgr.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return getAppContext().getResources().getString(R.string.error_connection);
        }
        if (!activeNetwork.isConnected()) {
            return getAppContext().getResources().getString(R.string.error_not_connected);
        }
        return "";
    }

    // Returns -1 when there is no active network, -2 when one exists but is not connected, and
    // otherwise the ConnectivityManager type, such as TYPE_WIFI (1) or TYPE_MOBILE (0); those
    // types are not negative, so they never collide with the two error values.
    public static int getNetworkType() {
        final int NO_INTERNET = -1;
        final int NOT_WORKING_INTERNET = -2;

        int type = NO_INTERNET;
        try {
            if (connectivityMgr == null) {
                connectivityMgr = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkInfo activeNetwork = connectivityMgr == null ? null : connectivityMgr.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return NO_INTERNET;
        }
        if (!activeNetwork.isConnected()) {
            return NOT_WORKING_INTERNET;
        }
        type = activeNetwork.getType();
        return type;
    }

    // Reports whether the mobile network is available, which is not the same as connected; it is
    // false when the connectivity service cannot be obtained.
    public static Boolean isMobileNetworkAvailable() {
        try {
            if (connectivityMgr == null) {
                connectivityMgr = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkInfo networkMobile = connectivityMgr == null ? null : connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean availabiliyty = false;
        if (networkMobile != null && networkMobile.isAvailable()) {
            availabiliyty = true;
        }
        return availabiliyty;
    }

    // Adds the details unless one with the same SKU is stored already. getBuyItem runs first and
    // creates the list if it is null, so the add never hits a missing list.
    public static void addSkuDetails(SkuDetails skuDetails) {
        if(getBuyItem(skuDetails.getSku()) == null){
            allBuyItems.add(skuDetails);
        } else {
            Logs.logMsg("BUY Item is in the list." + skuDetails.getSku() + " descr:"+ skuDetails.getDescription());
        }
    }

    // Each entry goes through addSkuDetails, so a SKU already stored, or repeated within the list,
    // ends up stored once.
    public static void addAllSkuDetails(List<SkuDetails> skuDetailsList) {
        for(SkuDetails sku: skuDetailsList) {
            addSkuDetails(sku);
        }
    }

    // Replaces the list rather than clearing it, so a list returned earlier by getAllBuyItems
    // keeps its old entries.
    public static void resetAllBuyItems(){
        allBuyItems = new ArrayList<>();
    }

    public static ArrayList<SkuDetails> getAllBuyItems() {
        if(allBuyItems == null) {
            resetAllBuyItems();
        }
        return allBuyItems;
    }

    // Linear search by SKU; returns null for a null SKU or when nothing matches.
    public static SkuDetails getBuyItem(String sku) {
        if(sku == null) {
            return null;
        }
        for(SkuDetails skuDetails: getAllBuyItems()) {
            if( sku.equals(skuDetails.getSku()) ) {
                return skuDetails;
            }
        }
        return null;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static boolean hasAds() {
        return hasAds;
    }

    public static void setHasAds(boolean b) {
        hasAds = b;
    }

    static public boolean isDebug() {
        return isDebugMockup;
    }

    static public Context getAppContext() {
        return context;
    }

    static public String getAppName() {
        if (appName == null) {
            // Read through the static context, so it must be set before the first call.
            appName = MainApplication.getAppContext().getResources().getString(R.string.app_name);
        }
        return appName;
    }

    static public String getAndroidId() {
        // Reads the device's ANDROID_ID setting through the static context's content resolver.
        return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the static helpers and the ad code below resolve services and strings
        // through it.
        context = getApplicationContext();
        // The locale must be set before any ad load, because the ad callbacks build their log
        // labels from it.
        locale = getResources().getConfiguration().locale;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            VERSION_NAME = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Billing starts whether or not ads are shown, because purchases decide ad visibility.
        startBilling();
        try {
            // When ads are hidden at startup, neither ad SDK is configured and appOpenAdManager
            // stays null, which turns off app open ads for this process.
            if (BuyUtil.hasAdsVisible()) {
                AdColony.configure(this, getString(R.string.adcollony_app_id), getAdsColonyIds(this));
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Logs.logMsg("MobileAds initializationStatus:" + initializationStatus);
                        // Logs latency, state and description for each adapter the Mobile Ads SDK
                        // reports; a failure on one adapter is caught so the rest are still
                        // logged.
                        for (String adapterClass : initializationStatus.getAdapterStatusMap().keySet()) {
                            try {
                                if (initializationStatus.getAdapterStatusMap().get(adapterClass) != null) {
                                    Logs.logMsg("MobileAds initializationLatency:" + adapterClass + "   " + initializationStatus.getAdapterStatusMap().get(adapterClass).getLatency());
                                    Logs.logMsg("MobileAds initializationState:" + initializationStatus.getAdapterStatusMap().get(adapterClass).getInitializationState());
                                    Logs.logMsg("MobileAds initialization Description:" + initializationStatus.getAdapterStatusMap().get(adapterClass).getDescription());
                                } else {
                                    Logs.logMsg("MobileAds initializationStatus: is null");
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                appOpenAdManager = new AppOpenAdManager();
            }else {
                Logs.logMsg("Ads not visible. Bought NO ADS!");
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        //init pentru AppOpenAd
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Both registrations come last, after the ad manager exists, so the first ON_START can
        // already show an ad.
        registerActivityLifecycleCallbacks(this);
    }


    /**
     * Shows the app open ad.
     *
     * @param activity             the activity that shows the app open ad
     * @param onShowAdCompleteListener the listener to be notified when an app open ad is complete
     */
    public void showAdIfAvailable(
            @NonNull final Activity activity,
            @NonNull OnShowAdCompleteListener onShowAdCompleteListener) {
        // When ads were hidden at startup there is no manager and the listener is never called.
        if(appOpenAdManager!=null) {
            appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
        }
    }

    static public String getNamePackage() {
        // Uses the static context, so it depends on onCreate having run.
        return context.getPackageName();
    }
    static public boolean isQABuild() {
        // Both build checks are constant false.
        return false;
    }
    static public boolean isTestBuild() {
        return false;
    }
}
