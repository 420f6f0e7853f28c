/*
 * Walks through the app's pages. Each control opens its page and back returns to GAME, a recreated
 * activity keeps its page, and the first start shows help by itself. Level presets and the custom
 * choice shape the new puzzle, while settings, promos, the like dialog and the five-star reward
 * act on prefs. Dialog steps read and answer the latest alert dialog.
 */
package com.mitario.puzzlechess;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.puzzlechess.game.Game;
import com.mitario.puzzlechess.game.pieces.Knight;
import com.mitario.puzzlechess.game.pieces.Piece;
import com.mitario.puzzlechess.util.AdsUtil;
import com.mitario.puzzlechess.util.BuyUtil;
import com.mitario.puzzlechess.util.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTestBase {

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Clicks a button of the latest alert and idles, so that whatever it opens is showing before
     * the next check.
     */
    private void answerDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachControlOpensItsPageAndBackReturnsToGame() {
        startApp();
        // The two arrays pair up by index, matching each control label with the page it must open.
        int[] controls = {R.string.levels, R.string.history, R.string.challenges, R.string.settings, R.string.help};
        MyFragment.Window[] pages = {MyFragment.Window.LEVELS, MyFragment.Window.HISTORY,
                MyFragment.Window.CHALLENGE_GAMES, MyFragment.Window.SETTINGS, MyFragment.Window.HELP};
        for (int i = 0; i < controls.length; i++) {
            tapControl(controls[i]);
            assertEquals(pages[i], page());
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals(MyFragment.Window.GAME, page());
        }
        // a recreated activity, as on a rotation, keeps its page and its one way back
        tapControl(R.string.levels);
        // Reads activity again because recreate replaces the instance; one back must still land on
        // GAME, and a back from GAME finishes the activity.
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(MyFragment.Window.LEVELS, page());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(MyFragment.Window.GAME, page());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFirstStartAfterInstallShowsHelpByItself() {
        // Without the install-time mark that startApp sets, the start counts as the first, and
        // help opens by itself after a second.
        startJustInstalledApp();
        assertEquals(MyFragment.Window.GAME, page());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(MyFragment.Window.HELP, page());
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Tap a piece to select it", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void eachPresetAndTheCustomChoiceStartPuzzlesOfTheirKind() {
        startApp();
        // Each row holds a preset button id, then the board size and the piece count that the
        // started puzzle must have.
        int[][] presets = {{R.id.intermediate, 4, 6}, {R.id.advanced, 5, 7}, {R.id.expert, 6, 8}, {R.id.beginner, 4, 4}};
        for (int[] preset : presets) {
            tapControl(R.string.levels);
            tap(view(preset[0]));
            assertEquals(MyFragment.Window.GAME, page());
            Game game = savedGame();
            assertEquals(preset[1], (int) game.getBoardSize());
            assertEquals(preset[2], game.getPiecesInit().size());
        }

        tapControl(R.string.levels);
        Game game;
        // The custom panel stays hidden until custom is tapped, then opens with a board size of
        // four and four pieces.
        assertEquals(View.GONE, view(R.id.custom_container).getVisibility());
        tap(view(R.id.custom));
        assertEquals(View.VISIBLE, view(R.id.custom_container).getVisibility());
        assertEquals(R.id.board_four, ((RadioGroup) view(R.id.board_size_group)).getCheckedRadioButtonId());
        assertEquals(R.id.pieces_four, ((RadioGroup) view(R.id.pieces_group)).getCheckedRadioButtonId());
        // Picks a board of 7, 8 pieces and the knight box, which makes start give only knights.
        tap(view(R.id.board_seven));
        tap(view(R.id.pieces_eight));
        tap(view(R.id.checkBox_knight));
        tap(view(R.id.start));

        game = savedGame();
        assertEquals(7, (int) game.getBoardSize());
        assertEquals(8, game.getPiecesInit().size());
        for (Piece piece : game.getPiecesInit()) {
            assertTrue(piece instanceof Knight);
        }
    }

    @Test
    public void settingsShowTheVersionLanguagesFullScreenPromosAndBuyButtons() {
        startApp();
        tapControl(R.string.settings);

        assertEquals("Version 1.2.47", ((TextView) view(R.id.textViewVersion)).getText());
        Spinner languages = view(R.id.spinner1Set);
        // Two languages are offered, with English at index 1; choosing it saves en under
        // defaultLimba.
        assertEquals(2, languages.getAdapter().getCount());
        assertEquals("English", languages.getAdapter().getItem(1).toString());
        languages.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("en", PrefUtils.loadFromPrefs("defaultLimba", ""));
        // Each of the four promo slots holds one promoted app.
        for (int promo : new int[]{R.id.my_apps_math, R.id.my_apps_cs, R.id.my_apps_conv, R.id.my_apps_fin}) {
            assertEquals(1, ((LinearLayout) view(promo)).getChildCount());
        }
        assertEquals(View.GONE, view(R.id.buy_container).getVisibility());

        // The buy button starts a purchase that is never paid, so the button stays visible and
        // nothing is bought.
        tap(view(R.id.buy_all_unl));
        assertFalse(BuyUtil.hasAllFeaturesForever());
        assertEquals(View.VISIBLE, view(R.id.buy_all_unl).getVisibility());

        // Turning full screen off is saved in FULL_SCREEN and applies to the next activity, whose
        // window no longer carries the fullscreen flag.
        tap(view(R.id.cb_full_screen));
        assertFalse(PrefUtils.loadFromPrefsBoolean("FULL_SCREEN", true));
        controller.pause().stop().destroy();
        startApp();
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void aDismissedPromoStaysAway() {
        startApp();
        // setMyApps fills a new container with one promo; closing it empties the container, and a
        // second call with the same arguments adds nothing.
        LinearLayout container = new LinearLayout(activity);
        AdsUtil.setMyApps(activity.getCurrentlyDisplayedFragment(), container, 5);
        assertEquals(1, container.getChildCount());

        tap(container.getChildAt(0).findViewById(R.id.close_promote));
        assertEquals(0, container.getChildCount());

        AdsUtil.setMyApps(activity.getCurrentlyDisplayedFragment(), container, 5);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aWeekAfterTheFirstStartTheLikeDialogLeadsToRateOrFeedback() {
        // A LIKE_UPDATE eight days back makes the start ask the like question, and yes leads to
        // the rate dialog.
        PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        startApp();
        assertEquals(activity.getString(R.string.like_q), dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.rate_app), dialogMessage());

        // Once it is set back again, a pause and resume ask the question once more, and no leads
        // to the feedback dialog.
        PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.like_q), dialogMessage());
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.feedback_msg), dialogMessage());
    }

    @Test
    public void aFiveStarRatingGivesTwentyHints() {
        // A pending five-star mark credits 20 hints at start, shows the thanks message and is
        // stored as true.
        PrefUtils.saveToPrefs("RATE_APP_FIVE", "give");
        startApp();

        assertEquals(20, (int) PrefUtils.loadFromPrefsInt("REWARDSHINT_FEATURE", 0));
        assertEquals(activity.getString(R.string.receive_five_star), dialogMessage());
        assertEquals("true", PrefUtils.loadFromPrefs("RATE_APP_FIVE", ""));
    }
}
