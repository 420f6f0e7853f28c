/*
 * Lets the player pick a game setup and opens the game window with it. Four preset buttons each
 * fix a board size and a piece count. A custom panel of two radio groups feeds the boardSizeVal
 * and pieces fields, which the start button reads. Each choice is written to the fragment state
 * and to preferences, together with the knight checkbox, before the GAME window opens and a click
 * event is pushed. The "selected" preference is true while this window is configured and is set
 * back to false on going back.
 */
package com.mitario.puzzlechess.windows.main;

import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.mitario.puzzlechess.MyFragment;
import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.custom.CustomWindow;
import com.mitario.puzzlechess.util.AdsUtil;
import com.mitario.puzzlechess.util.Logs;
import com.mitario.puzzlechess.util.PrefUtils;

public class LevelWindow extends CustomWindow {

    private CheckBox checkKnight;
    private View container;
    private RadioGroup boardSize;
    private RadioGroup numberOfPieces;
    /**
     * Custom piece count. It stays null until the first configure loads it from preferences. After
     * that only the pieces radio listener changes it.
     */
    Integer pieces;

    /**
     * Custom board size. It follows the same rules as pieces: loaded once from preferences with a
     * default of 7, then changed only by the board size radio listener.
     */
    Integer boardSizeVal;
    public LevelWindow(MyFragment fragment) {
        super(fragment, R.layout.activity_game_levels, R.drawable.ic_launcher);
    }

    @Override
    public boolean currentPageGoBack() {
        // Undoes the "selected" flag set in configureForPageState, then returns to the game window
        // and returns true.
        PrefUtils.saveToPrefsBoolean("selected", false);
        fragment.configurePage(MyFragment.Window.GAME, MyFragment.ShiftStyle.SHIFT_FROM_TOP);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup myView, LayoutInflater inflater, Resources resources) {

        checkKnight = myView.findViewById(R.id.checkBox_knight);
        boardSize = myView.findViewById(R.id.board_size_group);
        numberOfPieces = myView.findViewById(R.id.pieces_group);
        container = myView.findViewById(R.id.custom_container);

        // The saved values are loaded and their radios checked only on the first configure of this
        // instance; later configures keep the fields as the user left them. For example, a saved
        // board size of 6 checks child 6 - 4 = 2, the third radio. These checks run before the
        // listeners below are attached.
        if(boardSizeVal == null){
            boardSizeVal = PrefUtils.loadFromPrefsInt("boardSize", 7);
            checkValue(boardSize, boardSizeVal);
        }
        if(pieces == null){
            pieces = PrefUtils.loadFromPrefsInt("PIECES_ON_THE_BOARD", 7);
            checkValue(numberOfPieces, pieces);
        }
        PrefUtils.saveToPrefsBoolean("selected", true);

        myView.findViewById(R.id.beginner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presets write to the fragment state and to preferences but not to boardSizeVal
                // and pieces, so this instance's custom panel keeps its own values.
                fragment.putState("boardSize", 4);
                fragment.putState("PIECES_ON_THE_BOARD", 4);
                PrefUtils.saveToPrefsInt("boardSize", 4);
                PrefUtils.saveToPrefsInt("PIECES_ON_THE_BOARD", 4);
                // The knight flag is read from the checkbox at the moment of the click, for
                // presets and custom starts alike.
                fragment.putState("IS_KNIGHT", checkKnight.isChecked());
                fragment.configurePage(MyFragment.Window.GAME, MyFragment.ShiftStyle.SHIFT_FROM_TOP);
                // The event text encodes size, pieces and the knight flag, e.g. "b4|P:4|Kfalse"
                // when the box is unchecked.
                sendEvent("b4|P:4|K"+ checkKnight.isChecked());
                Log.e("Click", "beginner");
            }
        });

        myView.findViewById(R.id.intermediate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same board as beginner, but with two more pieces.
                fragment.putState("boardSize", 4);
                fragment.putState("PIECES_ON_THE_BOARD", 6);
                PrefUtils.saveToPrefsInt("boardSize", 4);
                PrefUtils.saveToPrefsInt("PIECES_ON_THE_BOARD", 6);
                fragment.putState("IS_KNIGHT", checkKnight.isChecked());
                fragment.configurePage(MyFragment.Window.GAME, MyFragment.ShiftStyle.SHIFT_FROM_TOP);
                sendEvent("b4|P:6|K"+ checkKnight.isChecked());
            }
        });


        myView.findViewById(R.id.advanced).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.putState("boardSize", 5);
                fragment.putState("PIECES_ON_THE_BOARD", 7);
                PrefUtils.saveToPrefsInt("boardSize", 5);
                PrefUtils.saveToPrefsInt("PIECES_ON_THE_BOARD", 7);
                fragment.putState("IS_KNIGHT", checkKnight.isChecked());
                fragment.configurePage(MyFragment.Window.GAME, MyFragment.ShiftStyle.SHIFT_FROM_TOP);
                sendEvent("b5|P:7|K"+ checkKnight.isChecked());
                Log.e("Click", "advanced");
            }
        });


        myView.findViewById(R.id.expert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.putState("boardSize", 6);
                fragment.putState("PIECES_ON_THE_BOARD", 8);
                PrefUtils.saveToPrefsInt("boardSize", 6);
                PrefUtils.saveToPrefsInt("PIECES_ON_THE_BOARD", 8);
                fragment.putState("IS_KNIGHT", checkKnight.isChecked());
                fragment.configurePage(MyFragment.Window.GAME, MyFragment.ShiftStyle.SHIFT_FROM_TOP);
                sendEvent("b6|P:8|K"+ checkKnight.isChecked());
                Log.e("Click", "expert");
            }
        });

        // Toggles the panel with the custom board size and piece count choices
        myView.findViewById(R.id.custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(container.getVisibility() == View.VISIBLE){
                    container.setVisibility(View.GONE);
                } else {
                    container.setVisibility(View.VISIBLE);
                }
            }
        });

        myView.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the custom values, which come either from preferences (default 7 each) or
                // from the radio listeners below. Both are non-null here because configure loaded
                // them before this listener was set.
                fragment.putState("boardSize", boardSizeVal);
                fragment.putState("PIECES_ON_THE_BOARD", pieces);
                PrefUtils.saveToPrefsInt("boardSize", boardSizeVal);
                PrefUtils.saveToPrefsInt("PIECES_ON_THE_BOARD", pieces);

                fragment.putState("IS_KNIGHT", checkKnight.isChecked());

                fragment.configurePage(MyFragment.Window.GAME, MyFragment.ShiftStyle.SHIFT_FROM_TOP);
                // For example, board 8 with 5 pieces and the knight box checked sends
                // "b8|P:5|Ktrue".
                sendEvent("b"+boardSizeVal+"|P:"+pieces+"|K"+ checkKnight.isChecked());
                Log.e("Click", "start");
            }
        });

        numberOfPieces.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e("tap", "pieces radio id:" + checkedId);
                // Maps the five radios to counts 4 to 8. Any other id, such as -1 after the group
                // is cleared, leaves pieces unchanged.
                if (R.id.pieces_four == checkedId) {
                    pieces = 4;
                } else if (R.id.pieces_five == checkedId) {
                   pieces = 5;
                } else if (R.id.pieces_six == checkedId) {
                    pieces = 6;
                } else if (R.id.pieces_seven == checkedId) {
                    pieces = 7;
                } else if (R.id.pieces_eight == checkedId) {
                    pieces = 8;
                }
            }
        });

        boardSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e("tap", "board size radio id:" + checkedId);
                // Maps the five radios to sizes 4 to 8, so board_six sets 6; other ids leave the
                // value as it was.
                if (R.id.board_four == checkedId) {
                    boardSizeVal = 4;
                } else if (R.id.board_five == checkedId) {
                    boardSizeVal = 5;
                } else if (R.id.board_six == checkedId) {
                    boardSizeVal = 6;
                } else if (R.id.board_seven == checkedId) {
                    boardSizeVal = 7;
                } else if (R.id.board_eight == checkedId) {
                    boardSizeVal = 8;
                }
            }
        });

        // The interstitial is requested on every configure, tagged "LEVELS".
        AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "LEVELS");

    }

    /**
     * Checks the radio of the value; each group holds the radios of 4 to 8 in order, and a value
     * without a radio (9 pieces) leaves none checked.
     */
    private static void checkValue(RadioGroup group, int value) {
        View radio = group.getChildAt(value - 4);
        group.check(radio == null ? View.NO_ID : radio.getId());
    }

    /**
     * Every start, preset or custom, is logged under the same GAME, LEVEL and NEW categories, with
     * the setup string as content.
     */
    private void sendEvent(String content){
        Logs.pushClickedEvents("GAME", "LEVEL", "NEW", content);
    }

}
