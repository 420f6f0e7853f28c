package com.mitario.puzzlechess;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.mitario.puzzlechess.custom.BoardView;
import com.mitario.puzzlechess.custom.GameControlsView;
import com.mitario.puzzlechess.game.Coordinate;
import com.mitario.puzzlechess.game.Game;
import com.mitario.puzzlechess.services.DbOpenHelper;
import com.mitario.puzzlechess.util.BoardUtils;
import com.mitario.puzzlechess.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import dalvik.system.CloseGuard;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as its host does and works its screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void freshApp() throws Exception {
        // the app keeps its context and database in statics, which outlive the app of the last test
        CloseGuard.setEnabled(false);
        setStatic(PrefUtils.class, "context", RuntimeEnvironment.getApplication());
        setStatic(DbOpenHelper.DatabaseManager.class, "instance", null);
        setStatic(DbOpenHelper.DatabaseManager.class, "mDatabaseHelper", null);
        setStatic(MainApplication.class, "connectivityMgr", null);
    }

    /**
     * A search still running would write into the next test's database.
     */
    @After
    public void waitForSolver() throws Exception {
        waitFor(() -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getMethodName().equals("getMovesPath")) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    /**
     * ProcessLifecycleOwner is one for the whole test JVM, and every test's app observes it: the
     * app leaves it with its test, as a device's app ends with its process.
     */
    @After
    public void leaveProcessLifecycle() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver((MainApplication) RuntimeEnvironment.getApplication());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Starts the app as the launcher does on a day after its install.
     */
    protected void startApp() {
        PrefUtils.saveToPrefsLong("INSTALL_TIME", 1L);
        startJustInstalledApp();
    }

    protected void startJustInstalledApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            assertTrue("waited too long", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected MyFragment.Window page() {
        return activity.getCurrentlyDisplayedFragment().getCurrentState();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * Games played before, a few milliseconds apart; the first gets id 1.
     */
    protected static void addPlayedGames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Game played = BoardUtils.getInstance().getGameData(4, 4, false, 4);
            played.setUserPoints(3);
            DbOpenHelper.saveGame(played);
            Thread.sleep(2);
        }
    }

    /**
     * The game on the GAME page, as saved.
     */
    protected static Game savedGame() {
        return DbOpenHelper.getGame(PrefUtils.loadFromPrefsInt("gameId", -1));
    }

    protected void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected void tapControl(int wordId) {
        ArrayList<View> found = new ArrayList<>();
        view(R.id.controls_game).findViewsWithText(found, activity.getString(wordId), View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
    }

    protected String messages() {
        return ((GameControlsView) view(R.id.controls_game)).getMessages();
    }

    protected String boardShows() {
        return view(R.id.board).getContentDescription().toString();
    }

    protected void tapSquare(Coordinate square, int boardSize) {
        BoardView board = view(R.id.board);
        float cell = Math.min(board.getWidth(), board.getHeight()) / (float) boardSize;
        touch(board, (board.getWidth() - cell * boardSize) / 2 + (square.x + 0.5f) * cell,
                (board.getHeight() - cell * boardSize) / 2 + (boardSize - square.y - 0.5f) * cell);
    }

    /**
     * A finger's tap on the view at (x, y) in its own coordinates.
     */
    protected static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    protected void move(Coordinate from, Coordinate to, int boardSize) {
        tapSquare(from, boardSize);
        tapSquare(to, boardSize);
    }
}
