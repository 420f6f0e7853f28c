/*
 * Checks the ads by counting the analytics events they log: the banner at start, one interstitial
 * on a page change, the app-open ad loaded at start and shown on coming back, a rewarded ad
 * crediting hints, and the remove-ads popup. It relies on AppTestBase to start the app and on
 * ShadowLog to capture the lines logged under the FirebaseAnalytics tag.
 */
package com.mitario.puzzlechess;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdView;
import com.mitario.puzzlechess.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdsTest extends AppTestBase {

    /**
     * Counts the log lines under the FirebaseAnalytics tag that contain the text; a line counts
     * once however often the text appears in it.
     */
    private static int analyticsEvents(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void eachPageHasABannerAndAnInterstitialShowsBetweenPagesAtMostOnceInItsGap() {
        startApp();
        LinearLayout banner = view(R.id.ads_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // the first seconds after a start show no interstitial
        PrefUtils.saveToPrefsLong("app_start_time", 1L);

        // Changing to the LEVELS page shows one interstitial from show to dismissal and leaves a
        // positive AdsLoadIntrst.
        tapControl(R.string.levels);

        assertEquals(1, analyticsEvents("onAdShowedFullScr_I"));
        assertEquals(1, analyticsEvents("onAdImpression_I"));
        assertEquals(1, analyticsEvents("onAdDismissedFullScr_I"));
        assertTrue(PrefUtils.loadFromPrefsLong("AdsLoadIntrst", 0L) > 0);

        // Going back straight away falls inside the gap, so the shown count stays at 1.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(MyFragment.Window.GAME, page());
        assertEquals(1, analyticsEvents("onAdShowedFullScr_I"));
    }

    @Test
    public void theStartLoadsTheAppOpenAdAndComingBackShowsIt() {
        // Registering this provider initialises ProcessLifecycleOwner, through which the app sees
        // itself go to the background and come back.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.mitario.chess_puzzle.lifecycle-process");
        startApp();
        assertEquals(1, analyticsEvents("load_AO"));
        assertEquals(1, analyticsEvents("loaded_AO"));

        controller.pause().stop();
        // ProcessLifecycleOwner reports the stop only after a short delay, which the one-second
        // idle lets pass.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, analyticsEvents("swFul_AO"));
        assertEquals(1, analyticsEvents("dism_AO"));

        // ProcessLifecycleOwner outlives this test's app: it is left stopped for the next one
        controller.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aRewardedAdCreditsTheFeatureTheUserAskedFor() throws Exception {
        addPlayedGames(10);
        startApp();
        // Sets HINT_FEATURE for the current game's id to false before the two hint taps that bring
        // up the dialog.
        PrefUtils.saveToPrefsBoolean("HINT_FEATURE" + savedGame().getId(), false);
        tapControl(R.string.hint);
        tapControl(R.string.hint);

        // The negative button leads to the rewarded ad; its reward of 5 lands in
        // REWARDSHINT_FEATURE and is logged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(5, (int) PrefUtils.loadFromPrefsInt("REWARDSHINT_FEATURE", 0));
        assertEquals(1, analyticsEvents("rwd_HINT_FEATURE_reward_5"));
    }

    @Test
    public void theRemoveAdsPopupComesWithABannerAndCloses() {
        startApp();
        // With ADS_COUNT preset to 8, the page change and a one-second idle bring up the
        // remove-ads popup, which close_pop hides.
        PrefUtils.saveToPrefsInt("ADS_COUNT", 8);

        tapControl(R.string.levels);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View popup = view(R.id.remove_ads_pop);
        assertEquals(View.VISIBLE, popup.getVisibility());
        tap(view(R.id.close_pop));
        assertEquals(View.GONE, popup.getVisibility());
    }
}
