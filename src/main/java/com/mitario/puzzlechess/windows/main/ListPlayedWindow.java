/*
 * Shows a scrolling list of stored games and opens the tapped one in the window given at
 * construction. On configure it reads the first page of games, either challenge games or played
 * games depending on the fragment's current window. It hands them to the adapter along with a
 * listener that fetches further pages keyed by the last item's updated value. A touch listener
 * turns a single tap on a row into that game's id, stores it in preferences and switches the
 * fragment to the play window.
 */
package com.mitario.puzzlechess.windows.main;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitario.puzzlechess.MyFragment;
import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.custom.CustomWindow;
import com.mitario.puzzlechess.custom.GameGenListAdapter;
import com.mitario.puzzlechess.game.Game;
import com.mitario.puzzlechess.services.DbOpenHelper;
import com.mitario.puzzlechess.util.Constants;
import com.mitario.puzzlechess.util.Logs;
import com.mitario.puzzlechess.util.PrefUtils;

import java.util.ArrayList;

public class ListPlayedWindow extends CustomWindow {


    private RecyclerView containerList;
    private GameGenListAdapter adapter;
    /**
     * The window opened when a row is tapped, so the same list can lead to different play pages.
     */
    private Enum playPageName;
    public ListPlayedWindow(MyFragment fragment, final Enum playPageName) {
        super(fragment, R.layout.fragment_list, R.drawable.ic_launcher);
        this.playPageName = playPageName;
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(MyFragment.Window.GAME, MyFragment.ShiftStyle.SHIFT_FROM_TOP);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup myView, LayoutInflater inflater, Resources resources) {

        containerList = myView.findViewById(R.id.history_list);
        // Page size used for every database read, both the first page and the later ones.
        Integer page = Constants.LIST_SIZE;
        // The same list shows the challenge games on CHALLENGE_GAMES.
        boolean challenge = fragment.getCurrentState() == MyFragment.Window.CHALLENGE_GAMES;
        // The first read passes no cursor; later reads pass the updated value of the last game
        // shown.
        ArrayList<Game> gamesPlayed = challenge ? DbOpenHelper.getGamesChallenge(page, null) : DbOpenHelper.getGamesPlayed(page, null);

        // Loads the next page of games older than the last one shown
        GameGenListAdapter.OnEndOfListListener listener = new GameGenListAdapter.OnEndOfListListener() {
            @Override
            public void addResults(Game lastItem) {
                // Since challenge and page are captured here, every later page comes from the same
                // query as the first.
                ArrayList<Game> games = challenge ? DbOpenHelper.getGamesChallenge(page, lastItem.getUpdated()) : DbOpenHelper.getGamesPlayed(page, lastItem.getUpdated());
                adapter.addGames(games);

            }
        };

        adapter = new GameGenListAdapter(gamesPlayed, fragment, playPageName,listener);
        containerList.setAdapter(adapter);
        containerList.setLayoutManager(new LinearLayoutManager(fragment.getActivityOnScreen()));
        containerList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            // Recognizes only a single tap. onSingleTapUp returning true is what lets
            // onInterceptTouchEvent forward the event.
            GestureDetector gestureDetector = new GestureDetector(fragment.getActivityOnScreen(), new GestureDetector.SimpleOnGestureListener(){

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    Logs.logMsg("onSingleTapUp:" + e.toString());
                    return true;
                }

            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Forwards taps by calling onTouchEvent directly and always returns false, so the
                // RecyclerView never claims the gesture and scrolling still reaches the list.
                if(gestureDetector.onTouchEvent(e)){
                    onTouchEvent(rv, e);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // Reacts only when the finger lifts. A position of NO_POSITION means no adapter
                // row lies under the touch point.
                if(e.getActionMasked() == MotionEvent.ACTION_UP){
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    int position = rv.getChildAdapterPosition(child);
                    Logs.logMsg("position: " + position);
                    if(position != RecyclerView.NO_POSITION){
                        // The adapter's long id is narrowed to an int for the int preference, e.g.
                        // 42L becomes 42.
                        int gameID = Long.valueOf(adapter.getItemId(position)).intValue();
                        PrefUtils.saveToPrefsInt("gameId", gameID);
                        Logs.logMsg("gameId:" + gameID);

                        // Clears the flag that LevelWindow sets while it is configured, and puts
                        // "tries" into the state before opening the play window.
                        PrefUtils.saveToPrefsBoolean("selected", false);
                        fragment.putState("tries", true);
                        fragment.configurePage(playPageName, MyFragment.ShiftStyle.SHIFT_FROM_TOP);

                    } else{
                        Logs.logE("Invalid position for the game!!!!!!!!!!!");
                    }
                }

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

        });
    }
}
