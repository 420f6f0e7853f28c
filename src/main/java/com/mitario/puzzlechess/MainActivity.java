/*
 * MainActivity shows one page fragment at a time in the main_page_container. It keeps
 * currentFragmentTag pointing at that page so back handling can find it by tag. On a fresh start
 * it opens either the challenge page or the main page, depending on the launch intent. It also
 * starts a game download task, records the first start time, sets the language, initializes the
 * database manager and subscribes to Firebase topics built from the locale. A back press passes
 * through a chain of checks, and the first one that handles it ends the press.
 */
package com.mitario.puzzlechess;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.puzzlechess.custom.CustomFragment;
import com.mitario.puzzlechess.game.Game;
import com.mitario.puzzlechess.services.DbOpenHelper;
import com.mitario.puzzlechess.services.MyFirebaseMessagingService;
import com.mitario.puzzlechess.util.Constants;
import com.mitario.puzzlechess.util.Logs;
import com.mitario.puzzlechess.util.PrefUtils;
import com.mitario.puzzlechess.util.UtilityFn;
import com.mitario.puzzlechess.windows.main.ChallengeFragment;
import com.mitario.puzzlechess.windows.main.MainFragment;

public class MainActivity extends MyActivity {

    /**
     * Tag of the main page; every call to openFragmentWithPage in this class first sets
     * currentFragmentTag to the tag it passes, so lookups by currentFragmentTag find the page just
     * opened.
     */
    private static String FRAGMENT_TAG = "MAIN_FRAGMENT";
    private String currentFragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);
        // A recreated activity gets its page fragments back from the saved state, so it only
        // takes up the tag of the one on screen.
        if (savedInstanceState == null) {
            handleEventReceived(getIntent());
        } else {
            currentFragmentTag = getFragmentManager().findFragmentById(R.id.main_page_container).getTag();
        }
        (new MyFirebaseMessagingService.DownloadGames()).execute();
        Long tt = System.currentTimeMillis();
        Logs.logE("************** App start time: " + tt + " ****************");
        // The stored value is below 1 only while it still holds the default 0, so only the first
        // start's time is kept and later starts leave it alone.
        if (PrefUtils.loadFromPrefsLong("INSTALL_TIME", 0L) < 1) {
            PrefUtils.saveToPrefsLong("INSTALL_TIME",tt);
        }
        UtilityFn.setLanguage(this);
        DbOpenHelper.DatabaseManager.initializeInstance(this);
        // For a locale such as "en_US", lng becomes "en" and country becomes "_US", giving topics
        // "lng_en" and "cntr__US"; for a two-letter locale such as "fr", both parts stay "fr".
        String lng = MainApplication.getAppContext().getResources().getConfiguration().locale.toString();
        String country = lng;
        if (lng.length() > 2) {
            lng = lng.substring(0,2);
            country = country.substring(2);
        }
        FirebaseMessaging.getInstance().subscribeToTopic("lng_"+lng);
        FirebaseMessaging.getInstance().subscribeToTopic("cntr_"+country);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnScreen = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Finishes whatever activity mActivity holds; an exception from finish is printed and
     * swallowed.
     */
    public static void shutDownAnyCurrentRunningActivity() {
        try {
            if ( mActivity != null) {
                mActivity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored value of -3 is clamped to 0 and becomes 20, while 5 becomes 25. The flag is set
        // to "true" before the dialog is shown, so cancelling the dialog cannot grant the reward
        // again on a later resume.
        if ("give".equals(PrefUtils.loadFromPrefs("RATE_APP_FIVE","false"))) {
            Integer rh = PrefUtils.loadFromPrefsInt("REWARDSHINT_FEATURE", 0);
            if (rh < 0) rh = 0;
            rh = rh + 20 ;
            PrefUtils.saveToPrefsInt("REWARDSHINT_FEATURE", rh);
            PrefUtils.saveToPrefs("RATE_APP_FIVE", "true");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivityOnScreen());
            builder.setMessage(R.string.receive_five_star)
                    .setCancelable(true)
                    .setTitle(R.string.thank_you)
                    .setPositiveButton(getString(R.string.ok_st), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // user clicked Yes.
                            PrefUtils.saveToPrefsLong("RATE_APP_GIVE", System.currentTimeMillis() + Constants.DAY_MS * 280);
                            PrefUtils.saveToPrefs("RATE_APP_FIVE", "true");
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    @Override
    public void onBackPressed() {
        // A step that returns true ends the press. If popBackStackImmediate pops an entry, a fresh
        // main page is opened and added to the back stack. If the stack is empty, the default back
        // behaviour runs.
        if (getActivityStateFragment().isRequestInProgress() ) {
            // do nothing while a request is in progress
            return;
        } else if ( currentPageHandlesOnBackButtonPressedInternally()) {
            return;
        } else if (currentPageGoBack() ) {
            return;
        } else {
            try {
                if (getFragmentManager().popBackStackImmediate())  {
                    currentFragmentTag = FRAGMENT_TAG;
                    openFragmentWithPage(new MainFragment(),currentFragmentTag,true,true);
                } else {
                    super.onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public CustomFragment getCurrentlyDisplayedFragment() {
        return (CustomFragment) getFragmentManager().findFragmentByTag(currentFragmentTag);
    }

    /**
     * When the page's state is null or GAME, the running activity is finished and true is
     * returned. For any other state, a ChallengeFragment pops the back stack and still returns
     * false, so the chain goes on. Other pages return their own handledOnBackPressed result.
     */
    private boolean currentPageHandlesOnBackButtonPressedInternally() {
        boolean internal= false;
        Fragment openf = getFragmentManager().findFragmentByTag(currentFragmentTag);
        if (openf != null && getCurrentlyDisplayedFragment() != null) {
            if (getCurrentlyDisplayedFragment().getCurrentState() != null && !getCurrentlyDisplayedFragment().getCurrentState().equals(MyFragment.Window.GAME)) {
                if (getCurrentlyDisplayedFragment() != null && (getCurrentlyDisplayedFragment() instanceof ChallengeFragment)) {
                    getFragmentManager().popBackStackImmediate();
                } else
                    internal = ((MyFragment)openf).handledOnBackPressed();
            } else {
                // game in progress
                shutDownAnyCurrentRunningActivity();
                return true;
            }

        }
        return internal;
    }
    /**
     * Returns false when no fragment carries the current tag; otherwise the page decides whether
     * it stepped back.
     */
    private boolean currentPageGoBack() {
        Fragment openf = getFragmentManager().findFragmentByTag(currentFragmentTag);
        boolean goback = false;
        if (openf != null) {
            goback = ((MyFragment)openf).currentPageGoBack();
        }
        return goback;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleEventReceived(intent);
        super.onNewIntent(intent);

    }
    /**
     * A non-null "isChallenge" extra is looked up as a game's public id. If a game is found, its
     * id is saved under "gameId" before the challenge page opens under the "isChallenge" tag. If
     * the lookup finds no game, or the extra or extras are missing, the main page opens instead.
     * If the lookup throws, the exception is printed and no page is opened.
     */
    private void handleEventReceived(Intent intent) {

        if (intent != null && intent.getExtras() != null) {
            String isChallenge = intent.getStringExtra("isChallenge");
            if (isChallenge != null) {
                try {
                    Game game = DbOpenHelper.getGameFromPublicId(isChallenge);
                    if (game == null) {
                        currentFragmentTag = FRAGMENT_TAG;
                        openFragmentWithPage(new MainFragment(), currentFragmentTag, true, true);
                    } else {
                        currentFragmentTag = "isChallenge";
                        ChallengeFragment newfragment = new ChallengeFragment();
                        PrefUtils.saveToPrefsInt("gameId", game.getId());

                        openFragmentWithPage(newfragment, currentFragmentTag, true, true);
                        Logs.logMsg("Open from notif.");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                currentFragmentTag = FRAGMENT_TAG;
                openFragmentWithPage(new MainFragment(), currentFragmentTag, true, true);
            }
        } else {
            currentFragmentTag = FRAGMENT_TAG;
            openFragmentWithPage(new MainFragment(), currentFragmentTag, true, true);
        }

    }
    /**
     * clearState resets the fragment before it is shown. canGoBack puts the transaction on the
     * back stack, so a pop brings back the page it replaced. The tag passed to replace is the one
     * findFragmentByTag later searches for.
     */
    public void openFragmentWithPage(CustomFragment newfragment, String tagname, boolean canGoBack, boolean clearState) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (clearState) newfragment.clearState();
        if (canGoBack) fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.main_page_container,newfragment,tagname);
        fragmentTransaction.commit();
    }
}
