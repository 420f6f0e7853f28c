/*
 * Checks the HISTORY and CHALLENGE_GAMES pages, which share the history_list RecyclerView. It
 * covers the row count, the row ids and their order, paging on scroll, and that a tapped row opens
 * its game on the GAME page.
 */
package com.mitario.puzzlechess;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mitario.puzzlechess.game.Game;
import com.mitario.puzzlechess.game.GamePublic;
import com.mitario.puzzlechess.services.DbOpenHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileReader;

import static org.junit.Assert.assertEquals;

public class ListsTest extends AppTestBase {

    private RecyclerView list() {
        return view(R.id.history_list);
    }

    /**
     * Scrolls to the end of the list, which asks for the next page.
     */
    private void scrollToEnd() {
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        // Idling lets the next page's rows arrive before the count is read.
        ShadowLooper.idleMainLooper();
    }

    private long tapRow(int position) {
        View row = list().getLayoutManager().findViewByPosition(position);
        long id = list().getAdapter().getItemId(position);
        // Touches the list at the centre of the row's view, so the row must already be laid out;
        // returns the id the adapter reported before the tap.
        touch(list(), row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        return id;
    }

    @Test
    public void historyListsEachPlayedGameOnceNewestFirstAndATapReplaysIt() throws Exception {
        // Thirty saved games plus the started one make 31. The first page holds 25, one scroll
        // brings the other 6, and the rows are ordered by id from 31 down.
        addPlayedGames(30);
        startApp();
        tapControl(R.string.history);
        assertEquals(25, list().getAdapter().getItemCount());

        scrollToEnd();

        assertEquals(31, list().getAdapter().getItemCount());
        for (int position = 0; position < 31; position++) {
            assertEquals(31 - position, list().getAdapter().getItemId(position));
        }
        list().scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // Row 1 is game 30, and opening it from history counts one more try.
        int triesBefore = DbOpenHelper.getGame(30).getTries();
        assertEquals(30, tapRow(1));
        assertEquals(MyFragment.Window.GAME, page());
        assertEquals(30, (int) savedGame().getId());
        assertEquals(triesBefore + 1, savedGame().getTries());
    }

    @Test
    public void theChallengePageListsTheChallengeGamesAndATapPlaysOne() throws Exception {
        // Reads the challenge games from a JSON file under stubs/server, resolved from the test's
        // working directory, and stores them before the app starts.
        GamePublic[] games = new Gson().fromJson(new FileReader("stubs/server/public-games.json"), GamePublic[].class);
        DbOpenHelper.addGamesPublic(games);
        startApp();
        tapControl(R.string.challenges);
        assertEquals(games.length, list().getAdapter().getItemCount());

        long id = tapRow(0);

        assertEquals(MyFragment.Window.GAME, page());
        Game played = savedGame();
        assertEquals(id, (long) played.getId());
        // The board description lists the pieces separated by ", ", so its part count matches the
        // game's piece count.
        assertEquals(played.getPiecesInit().size(), boardShows().split(", ").length);
    }

    @Test
    public void withNoChallengeGamesTheChallengePageIsEmpty() {
        startApp();
        tapControl(R.string.challenges);
        assertEquals(0, list().getAdapter().getItemCount());
    }
}
