/*
 * Base activity for the game's screens. On creation it registers itself with the application
 * object, subscribes to a messaging topic for the device language, may show an app-open ad, starts
 * billing, attaches a retained state fragment and applies immersive full-screen mode.
 * showInterstitial shows an interstitial only if ads are not bought and several stored timestamps
 * allow it. If the main interstitial is not loaded or fails to show, it falls back to a second ad
 * source from getAd. onResume refreshes the start time that showInterstitial checks. Back presses
 * are ignored while the state fragment reports a request in progress.
 */
package com.mitario.puzzlechess;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.puzzlechess.util.AdsUtil;
import com.mitario.puzzlechess.util.BuyUtil;
import com.mitario.puzzlechess.util.Logger;
import com.mitario.puzzlechess.util.Logs;
import com.mitario.puzzlechess.util.PrefUtils;
import com.mitario.puzzlechess.util.TextUtil;

import java.util.Locale;

public class MyActivity extends AppCompatActivity {

    public static boolean isOnScreen = false;

    /**
     * Three time gates apply: more than the configured spacing since "AdsClick", more than five
     * seconds since "app_start_time", and, if the interstitial is loaded, more than 30 seconds
     * since "LAST_ADS". fromScreen is only used as a label in the logged events.
     */
    public void showInterstitial(final String fromScreen) {
        if (BuyUtil.hasAdsVisible()) {
            AdsUtil.getAdsId(this, false);
            long timeFromLastAds = System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("AdsClick", 0L);
            // The spacing defaults to 35000 ms and is capped at 99000 ms. A stored "Adstimer" of
            // 120000 gives min(99000, 120000) = 99000, so 99 seconds must pass since the last ad
            // click.
            boolean timeStep1 = timeFromLastAds > Math.min(99 * 1000l, PrefUtils.loadFromPrefsLong("Adstimer", 35 * 1000l));
            Long timerStart = PrefUtils.loadFromPrefsLong("app_start_time", 0L);
            Long timerLimit = System.currentTimeMillis() - 5 * 1000l;

            Logs.logE("TIMER:" + timeFromLastAds + "  distance:" + Math.min(99 * 1000l, PrefUtils.loadFromPrefsLong("Adstimer", 35 * 1000l)));
            Logs.logE("timerStart:" + timerStart + "  fiveSecAgo:" + timerLimit + "  DIFF:" +(timerLimit - timerStart));
            // onResume rewrites "app_start_time", so this fails for five seconds after a resume.
            // With timerStart = 1000 and now = 4000, timerLimit is -1000 and no ad is shown.
            boolean timeStep2 = timerStart < timerLimit;
            if (timeStep1 && timeStep2) {
                // "LAST_ADS" lives in a separate preferences file from the PrefUtils keys.
                SharedPreferences appSharedPrefs = getBaseContext().getSharedPreferences("PREFERENCE_FILES", 0);
                Long lastads = appSharedPrefs.getLong("LAST_ADS", 0);
                if (mainApplication.isAdsIsLoadedInterstitial()) {
                    final Long time30secAgo = System.currentTimeMillis() - 30 * 1000l;
                    if (!isFinishing() && lastads < time30secAgo) {
                        // The click time is saved before showing, so a second call straight after
                        // this one fails the spacing gate.
                        PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                        // The callback is set on the loaded ad before show(), so every event of
                        // this display reaches it. Most events stamp "AdsClick" again, which
                        // restarts the spacing gate.
                        mainApplication.getAdManagerInterstitialAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                          @Override
                          public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            Logs.pushClickedEvents("Rclm_I", "adError_I", locale.toString() + "_", fromScreen + "_" + Logs.getTimeFromInstall());
                            Logs.logE(" AdERROR:" + adError);
                            // error code 1: reset the AdMob interstitial
                            if (adError.getCode() == 1) {
                                mainApplication.resetAdMobInt();
                            }
                            // A new interstitial is requested either way, and the second source is
                            // shown now if one is ready or loaded for a later call otherwise.
                            mainApplication.loadInterstitial();
                            if (mainApplication.getAd() != null) {
                              Logs.logE(" Show ADS ADCOLONY INTERSTITIAL ADMOB ERROR!" + adError);
                              mainApplication.getAd().show();
                            } else {
                              mainApplication.loadAdColonyAdsInt();
                            }
                          }
                          @Override
                          public void onAdShowedFullScreenContent() {
                            PrefUtils.saveToPrefsLong("AdsLoadIntrst", System.currentTimeMillis());
                            Logs.pushClickedEvents("Rclm_I", "onAdShowedFullScr_I", locale.toString() + "_", fromScreen + "_" + Logs.getTimeFromInstall());
                            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                            super.onAdShowedFullScreenContent();
                          }
                          @Override
                          public void onAdDismissedFullScreenContent() {
                            PrefUtils.saveToPrefsLong("AdsLoadIntrst", System.currentTimeMillis());
                            Logs.pushClickedEvents("Rclm_I", "onAdDismissedFullScr_I", locale.toString() + "_", fromScreen + "_" + Logs.getTimeFromInstall());
                            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                            mainApplication.loadInterstitial();
                            super.onAdDismissedFullScreenContent();
                          }
                          @Override
                          public void onAdImpression() {
                            Logs.pushClickedEvents("Rclm_I", "onAdImpression_I", locale.toString() + "_", fromScreen + "_" + Logs.getTimeFromInstall());
                            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                            super.onAdImpression();
                          }
                          @Override
                          public void onAdClicked() {
                            PrefUtils.saveToPrefsLong("AdsLoadIntrst", System.currentTimeMillis());
                            Logs.pushClickedEvents("Rclm_I", "onAdClicked_I", locale.toString() + "_", fromScreen + "_" + Logs.getTimeFromInstall());
                            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                            mainApplication.loadInterstitial();
                            super.onAdClicked(); }
                        });
                        // "LAST_ADS" is written as soon as show() is called, not when the ad
                        // actually appears.
                        mainApplication.getAdManagerInterstitialAd().show(this);
                        SharedPreferences.Editor editor = appSharedPrefs.edit();
                        editor.putLong("LAST_ADS", System.currentTimeMillis());
                        editor.apply();
                    }
                } else {
                    // In this branch the 30-second "LAST_ADS" gate and the isFinishing check are
                    // not applied before the fallback ad is shown.
                    Logs.logE("adManagerInterstitialAd is null at SHOW.");
                        mainApplication.loadInterstitial();
                        if (mainApplication.getAd() != null) {
                          Logs.logE(" Show ADS ADCOLONY INTERSTITIAL!");
                          mainApplication.getAd().show();
                        } else {
                          mainApplication.loadAdColonyAdsInt();
                        }
                }
            } else {
                Logs.logMsg("Not the time for Ads Interst");
            }
        }else{
          Logs.logMsg("NO showInterstitial, Ads bought.");
        }
    }

    /**
     * Intent extra. When true, back sends the user to the home screen instead of finishing this
     * activity.
     */
    public static final String ACT_AS_ROOT = "act_as_root";
    private static final String ACTIVITY_STATE_FRAGMENT = "activity_state";
    /**
     * Both static fields are assigned in onCreate and are shared by every subclass instance.
     * mActivity holds the activity created most recently.
     */
    protected static MainApplication  mainApplication;
    protected static MyActivity mActivity; //my current activity on SCREEN
    /**
     * Read once when the class is loaded, so a later locale change does not alter the event
     * labels. The application context must already be available at that point.
     */
    private static Locale locale = MainApplication.getAppContext().getResources().getConfiguration().locale;
    private boolean actAsRootActivity;

    protected MyActivity() {
    }

    /**
     * Any failure, such as a null view, is printed and swallowed, so callers never see an
     * exception.
     */
    public static void closeKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void updateActionBar() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("************** App start time: " + System.currentTimeMillis() + " ****************");

        // mainApplication must be assigned here before the ad and billing calls below use it.
        mActivity = this;
        FirebaseApp.initializeApp(this);
        mainApplication = (MainApplication) getApplication();
        mainApplication.setAppContext(this);
        mainApplication.setCurrentActivity(this);

        String lang  = getResources().getConfiguration().locale.toString();
        // A locale such as "en_US" is cut to "en", giving the topic "lng_en".
        if (lang.length() > 2) lang = lang.substring(0, 2);
        if (lang != null && lang.length() > 0) {
            FirebaseMessaging.getInstance().subscribeToTopic("lng_" + lang);
        }
        // The default is the current time, so on first launch fromStart is not a minute old and no
        // app-open ad is shown. The value must be read before the save below overwrites it.
        Long fromStart = PrefUtils.loadFromPrefsLong("APP_CREATE_TIME", System.currentTimeMillis());
        // If APP_CREATE_TIME was saved 90 seconds ago, fromStart is below now minus one minute and
        // the app-open ad is shown. If it was saved 30 seconds ago, it is not.
        Long timerStart = System.currentTimeMillis() - TextUtil.ONE_MIN_MS;
        Logs.logE("timerStart:" + fromStart  + "    Now - minute:" + timerStart + "   DIF:" +(timerStart - fromStart) );
        if (BuyUtil.hasAdsVisible() && fromStart < timerStart ) {
            Logs.logE("SHOW AD START!!!!!!");
            mainApplication.showAdIfAvailable(MyActivity.this, new MainApplication.OnShowAdCompleteListener() {
                        @Override
                        public void onShowAdComplete() {
                        }
                    });
        }
        mainApplication.startBilling();
        PrefUtils.saveToPrefsLong("APP_CREATE_TIME", System.currentTimeMillis());

        actAsRootActivity = getIntent().getBooleanExtra(MyActivity.ACT_AS_ROOT, false);
        // Called for its side effect of creating the state fragment early; the return value is not
        // needed here.
        getActivityStateFragment();
        // Full-screen is on unless the preference has been saved as false.
        boolean isFullScreen = PrefUtils.loadFromPrefsBoolean("FULL_SCREEN", true);
        Logs.pushClickedEvents("GAME", "MAIN", "laCreare", "FULL_SCRN_" + isFullScreen);
        if (isFullScreen) {
            getWindow().getDecorView().setSystemUiVisibility(
                  View.SYSTEM_UI_FLAG_LOW_PROFILE
                  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                  | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            final View decorView = getWindow().getDecorView();
            decorView
                  .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                      // re-apply the immersive flags once the status bar is shown again
                      if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(
                              View.SYSTEM_UI_FLAG_LOW_PROFILE
                              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                              | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                      }
                    }
                  });
        }
        // Preloads an interstitial so that a later showInterstitial can find it loaded.
        mainApplication.loadInterstitial();
    }

    /**
     * Empty hooks for dialog buttons; subclasses override the ones they need.
     */
    public void negativeActionDialogClick(int dialogTag, String... args) { }

    public void positiveActionDialogClick(int dialogTag, String... args) { }

    @Override
    protected void onResume() {
      super.onResume();
      // The stored time is refreshed only if it is older than two seconds. A second resume within
      // two seconds keeps the earlier value, so the five-second ad gate runs from the first
      // resume.
      Long timerStart = PrefUtils.loadFromPrefsLong("app_start_time", 0L);
      if (timerStart < System.currentTimeMillis() - 2 * 1000) {
        PrefUtils.saveToPrefsLong("app_start_time", System.currentTimeMillis());
      }
    }

    @Override
    protected void onPause() {
      super.onPause();
    }

    @Override
    protected void onDestroy() {
      super.onDestroy();
    }

    /**
     * Finds the fragment by tag or adds a new one. executePendingTransactions makes the new
     * fragment findable at once, so a second call right after this one does not add a duplicate.
     */
    public InitialFragment getActivityStateFragment() {
        FragmentManager fm = getFragmentManager();
        InitialFragment activityStateFragment = (InitialFragment) fm.findFragmentByTag(ACTIVITY_STATE_FRAGMENT);

        if (activityStateFragment == null) {
            activityStateFragment = new InitialFragment();
            fm.beginTransaction().add(activityStateFragment, ACTIVITY_STATE_FRAGMENT).commit();
            // Make sure the fragment is sync'ed immediately
            fm.executePendingTransactions();
        }
        return activityStateFragment;
    }

    /**
     * Empty no-argument version called by onBackPressed. Subclasses can override it to hide their
     * own keyboard.
     */
    public void closeKeyboard() {}

    /**
     * The id must exist in the current layout, or findViewById returns null and setting the
     * listener throws.
     */
    protected void wireViewToBackButtonPressed(int id) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    @Override
    public void onBackPressed() {
        closeKeyboard();
        // ignore the pressed buttons if a request is in progress
        InitialFragment activityStateFragment = getActivityStateFragment();
        if (activityStateFragment.isRequestInProgress()) {
            return;
        }

        // As a root screen, back moves the task to the background rather than finishing it.
        if (actAsRootActivity) {
            goToHomeScreen(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set so the home launcher starts in its own task.
     */
    public static void goToHomeScreen(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Returns the activity whose onCreate ran last, which may not be the one now visible.
     */
    public MyActivity  getActivityOnScreen() {
        return mActivity;
    }
}
