/*
 * Plays the GAME page through its views. The board's content description stands for what is on the
 * squares, the controls' message log for what the page said, and the top summary's text children
 * for time, tries and points. Tests that replay the solution first call solvedGame, because the
 * moves of a fresh puzzle are read only after the background solver is done and the paused page
 * has saved them. Moves are taps on the 4x4 board of the default puzzle, made through
 * AppTestBase's move and tapControl.
 */
package com.mitario.puzzlechess;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitario.puzzlechess.game.Game;
import com.mitario.puzzlechess.game.Move;
import com.mitario.puzzlechess.game.pieces.Knight;
import com.mitario.puzzlechess.game.pieces.Piece;
import com.mitario.puzzlechess.util.PrefUtils;
import com.mitario.puzzlechess.windows.main.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class GamePageTest extends AppTestBase {

    /**
     * The game once the solver is done with it and the page has saved it (pausing does), so that
     * its moves are the ones the page plays with.
     */
    private Game solvedGame() throws Exception {
        // Waits until no thread is in getMovesPath, then pauses so the page saves the game with
        // its moves before it is read; resuming and idling put the page back in play.
        waitForSolver();
        controller.pause();
        Game game = savedGame();
        controller.resume();
        ShadowLooper.idleMainLooper();
        return game;
    }

    private String summary(int index) {
        // Text of one top summary child: index 0 holds the time, 1 the tries and 3 the points.
        return ((TextView) ((ViewGroup) view(R.id.top_summary)).getChildAt(index)).getText().toString();
    }

    @Test
    public void startShowsANewPuzzleWithItsSummaryAndClock() throws Exception {
        startApp();

        assertTrue(activity.getCurrentlyDisplayedFragment() instanceof MainFragment);
        assertEquals(MyFragment.Window.GAME, page());
        Game game = savedGame();
        // A fresh start gives a puzzle of four pieces, and each of them must appear in the board's
        // description.
        assertEquals(4, game.getPiecesInit().size());
        for (Piece piece : game.getPiecesInit()) {
            assertTrue(boardShows().contains(piece.toDisplay()));
        }
        assertEquals("Tries\n1", summary(1));
        assertEquals("Points\n0", summary(3));
        // Three idle seconds on the main looper advance the clock to 00:03.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Time\n00:03", summary(0));
        assertTrue(messages().contains("NEW GAME"));
    }

    @Test
    public void aCaptureMovesThePieceAndIsLogged() throws Exception {
        startApp();
        Game game = solvedGame();
        Move first = game.getMoves().get(0);

        move(first.getFrom().getPosition(), first.getTo().getPosition(), 4);

        assertTrue(messages().startsWith(first.toDisplay()));
        // The moved piece now shows on the target square and its old entry is gone; the points
        // become the value of the move's from piece.
        assertTrue(boardShows().contains(activity.getString(first.getFrom().getStringId()) + " " + first.getTo().getPosition().toDisplay()));
        assertFalse(boardShows().contains(first.getFrom().toDisplay()));
        assertEquals("Points\n" + first.getFrom().getValue(), summary(3));
    }

    @Test
    public void aMoveThePieceCannotMakeIsRefused() throws Exception {
        startApp();
        Game game = savedGame();
        String before = boardShows();
        for (Piece from : game.getPiecesInit()) {
            for (Piece to : game.getPiecesInit()) {
                // Looks for a pair where the first piece cannot attack the second one's square;
                // the board must stay as it was, and the not-valid message must name both squares.
                if (from != to && !from.getPositionsAttack(game.getBoard()).contains(to.getPosition())) {
                    move(from.getPosition(), to.getPosition(), 4);
                    assertTrue(messages().startsWith(activity.getString(R.string.not_valid_move_str,
                            from.getPosition().toDisplay(), to.getPosition().toDisplay())));
                    assertEquals(before, boardShows());
                    return;
                }
            }
        }
        // Reached only if the puzzle has no such pair.
        fail("every piece can capture every other");
    }

    @Test
    public void theLastCaptureShowsTheEndSummaryAndAStarRatesThePuzzle() throws Exception {
        startApp();
        Game game = solvedGame();
        assertEquals(View.GONE, view(R.id.end_game_summary).getVisibility());

        // Plays the whole solution in order, one from-to tap pair per move.
        for (Move move : game.getMoves()) {
            move(move.getFrom().getPosition(), move.getTo().getPosition(), 4);
        }

        assertEquals(View.VISIBLE, view(R.id.end_game_summary).getVisibility());
        // The expected points add up the value of each move's from piece and are shown against the
        // puzzle's own points.
        int points = 0;
        for (Move move : game.getMoves()) {
            points += move.getFrom().getValue();
        }
        assertEquals(activity.getString(R.string.points_end_game, points, game.getPoints()), ((TextView) view(R.id.points_end)).getText());
        // No step here idles the looper for a set time, so the clock still reads 00:00.
        assertEquals("Time: 00:00", ((TextView) view(R.id.time_end)).getText());
        // Tapping the hard image stores rate 3 with the game and names the level as hard.
        tap(view(R.id.img_hard));
        assertEquals(3, savedGame().getRate());
        assertEquals(activity.getString(R.string.hard), ((TextView) view(R.id.difficulty_level)).getText());
    }

    @Test
    public void undoPutsBothPiecesBack() throws Exception {
        startApp();
        Move first = solvedGame().getMoves().get(0);
        String before = boardShows();
        move(first.getFrom().getPosition(), first.getTo().getPosition(), 4);

        // Undo must restore the board exactly and bring the points back to 0.
        tapControl(R.string.undo);

        assertEquals(before, boardShows());
        assertTrue(messages().startsWith("UNDO: "));
        assertEquals("Points\n0", summary(3));
    }

    @Test
    public void afterTenGamesUndoIsFreeOncePerGameThenOffered() throws Exception {
        // With ten earlier games, the first undo in a game is free. The second is refused and the
        // board stays moved, with the reward-or-buy offer shown only as a message; a third tap
        // opens the offer as a dialog.
        addPlayedGames(10);
        startApp();
        Move first = solvedGame().getMoves().get(0);
        move(first.getFrom().getPosition(), first.getTo().getPosition(), 4);
        tapControl(R.string.undo);
        String restored = boardShows();
        move(first.getFrom().getPosition(), first.getTo().getPosition(), 4);
        String moved = boardShows();
        assertNotEquals(restored, moved);

        tapControl(R.string.undo);
        assertEquals(moved, boardShows());
        String offer = activity.getString(R.string.features_buy_rwd_msg, "UNDO", 5);
        assertTrue(messages().startsWith(offer));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        tapControl(R.string.undo);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(offer, shadowOf(dialog).getMessage());
    }

    @Test
    public void hintShowsTheNextMoveOfTheSolution() throws Exception {
        startApp();
        Move first = solvedGame().getMoves().get(0);

        tapControl(R.string.hint);

        // The hint comes from background work, so the test waits for the message instead of
        // checking it once.
        waitFor(() -> messages().startsWith("HINT: " + first.toDisplay()));
    }

    @Test
    public void retryPutsThePuzzleBackAndCountsATry() throws Exception {
        startApp();
        Move first = solvedGame().getMoves().get(0);
        String before = boardShows();
        move(first.getFrom().getPosition(), first.getTo().getPosition(), 4);

        tapControl(R.string.retry);

        assertEquals(before, boardShows());
        // Retry restores the starting board and raises the tries from 1 to 2.
        assertEquals("Tries\n2", summary(1));
        assertTrue(messages().startsWith("RETRY: " + activity.getString(R.string.retry_game)));
    }

    @Test
    public void newGameFromTheControlsNeedsARewardOrPurchase() throws Exception {
        startApp();
        int firstId = savedGame().getId();

        // Without rewards, the new-game control only shows the offer and keeps the same game; one
        // REWARDSNEW credit starts a new game and is used up.
        tapControl(R.string.new_game);
        assertEquals(activity.getString(R.string.features_buy_rwd_msg, "NEW GAME", 5),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(firstId, (int) savedGame().getId());

        PrefUtils.saveToPrefsInt("REWARDSNEW", 1);
        tapControl(R.string.new_game);
        assertNotEquals(firstId, (int) savedGame().getId());
        assertEquals(0, (int) PrefUtils.loadFromPrefsInt("REWARDSNEW", 0));
    }

    @Test
    public void aNewGameAfterGameNineHasOneMorePieceAndOnlyKnights() throws Exception {
        // Eight earlier games make the started game id 9; the new game from the end summary gets
        // id 10 with five pieces, all of them knights.
        addPlayedGames(8);
        startApp();
        assertEquals(9, (int) savedGame().getId());

        tap(view(R.id.new_game_summary));

        Game next = savedGame();
        assertEquals(10, (int) next.getId());
        assertEquals(5, next.getPiecesInit().size());
        for (Piece piece : next.getPiecesInit()) {
            assertTrue(piece instanceof Knight);
        }
    }

    @Test
    public void theSquaresControlTurnsTheMarkingOffAndOn() throws Exception {
        startApp();

        // Each tap flips SHOW_SQUARE and logs the new state, starting from on.
        tapControl(R.string.location);
        assertTrue(messages().startsWith("SQUARES off"));
        assertFalse(PrefUtils.loadFromPrefsBoolean("SHOW_SQUARE", true));

        tapControl(R.string.location);
        assertTrue(messages().startsWith("SQUARES on"));
        assertTrue(PrefUtils.loadFromPrefsBoolean("SHOW_SQUARE", false));
    }

    @Test
    public void aPausedAndResumedGameKeepsItsMovesAndItsClock() throws Exception {
        startApp();
        Move first = solvedGame().getMoves().get(0);
        move(first.getFrom().getPosition(), first.getTo().getPosition(), 4);
        String moved = boardShows();
        // Five seconds before the pause and two after it add up to 00:07, so both the clock and
        // the played move survive a full pause, stop, restart and resume.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(moved, boardShows());
        assertEquals("Time\n00:07", summary(0));
    }
}
