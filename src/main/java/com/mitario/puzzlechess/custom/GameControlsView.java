/*
 * Builds its buttons in code: two rows of five equal-width buttons, then a text view that serves
 * as a message log. Every tap goes through the single onClick, which compares the clicked view
 * with the stored buttons and calls the matching OnFeatureClickedListener method; a long press on
 * the new-game button calls onNewGameLongClick instead. The listener must be set before the first
 * tap, since neither path checks it for null. The undo, hint and location buttons also work as
 * switches, and the caller turns their backgrounds green or grey.
 */
package com.mitario.puzzlechess.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitario.puzzlechess.R;

/**
 * The game's controls, two rows of buttons, and the message log under them (newest line first).
 */
public class GameControlsView extends LinearLayout implements View.OnClickListener {
    /**
     * The plain button colour, then the on and off colours that the three switch buttons take once
     * the caller sets them.
     */
    private static final int BUTTON = Color.rgb(69, 90, 100);
    private static final int FEATURE_ON = Color.rgb(46, 125, 50);
    private static final int FEATURE_OFF = Color.rgb(158, 158, 158);

    public interface OnFeatureClickedListener {
        void onNewGame();

        void onNewGameLongClick();

        void onRetryGame();

        void onUndoMove();

        void onHint();

        void onShowLocation();

        void onLevel();

        void onHistory();

        void onChallenge();

        void onSettings();

        void onHelp();
    }

    private final TextView newGame, retry, undo, hint, location, level, history, challenge, settings, help;
    private final TextView messages;
    private OnFeatureClickedListener listener;

    public GameControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = addRow();
        newGame = addButton(row, R.string.new_game);
        retry = addButton(row, R.string.retry);
        undo = addButton(row, R.string.undo);
        hint = addButton(row, R.string.hint);
        location = addButton(row, R.string.location);
        row = addRow();
        level = addButton(row, R.string.levels);
        history = addButton(row, R.string.history);
        challenge = addButton(row, R.string.challenges);
        settings = addButton(row, R.string.settings);
        help = addButton(row, R.string.help);
        // Returning true consumes the long press, so the ordinary click to onNewGame does not also
        // fire.
        newGame.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onNewGameLongClick();
                return true;
            }
        });
        messages = new TextView(context);
        messages.setTextColor(Color.BLACK);
        // Only four lines show; since addMessage puts the newest line first, the oldest lines are
        // the ones cut off.
        messages.setMaxLines(4);
        addView(messages);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row);
        return row;
    }

    /**
     * Width 0 with weight 1 shares the row's width evenly among its five buttons; the padding and
     * margins are in pixels, the text size in scaled points.
     */
    private TextView addButton(LinearLayout row, int wordId) {
        TextView button = new TextView(getContext());
        button.setText(wordId);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        button.setGravity(Gravity.CENTER);
        button.setPadding(2, 12, 2, 12);
        button.setBackgroundColor(BUTTON);
        button.setOnClickListener(this);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(2, 2, 2, 2);
        row.addView(button, params);
        return button;
    }

    public void setOnItemClickListener(OnFeatureClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by identity, so each new button needs its own branch here.
        if (view == newGame) {
            listener.onNewGame();
        } else if (view == retry) {
            listener.onRetryGame();
        } else if (view == undo) {
            listener.onUndoMove();
        } else if (view == hint) {
            listener.onHint();
        } else if (view == location) {
            listener.onShowLocation();
        } else if (view == level) {
            listener.onLevel();
        } else if (view == history) {
            listener.onHistory();
        } else if (view == challenge) {
            listener.onChallenge();
        } else if (view == settings) {
            listener.onSettings();
        } else if (view == help) {
            listener.onHelp();
        }
    }

    /**
     * These only recolour the button; what a tap does stays the same.
     */
    public void setUndoIcon(boolean isOn) {
        undo.setBackgroundColor(isOn ? FEATURE_ON : FEATURE_OFF);
    }

    public void setShowHintIcon(boolean isOn) {
        hint.setBackgroundColor(isOn ? FEATURE_ON : FEATURE_OFF);
    }

    public void setShowLocationIcon(boolean isOn) {
        location.setBackgroundColor(isOn ? FEATURE_ON : FEATURE_OFF);
    }

    /**
     * Replaces the whole log.
     */
    public void setMessage(String text) {
        messages.setText(text);
    }

    public void addMessage(String line) {
        String old = getMessages();
        // An empty log takes the line alone, with no trailing newline; with "b" shown, adding "c"
        // gives "c" above "b".
        messages.setText(old.length() < 1 ? line : line + "\n" + old);
    }

    public String getMessages() {
        return messages.getText().toString();
    }
}
