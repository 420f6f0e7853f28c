/*
 * Builds six equal-width columns in code, each a single text view that shows its label on the
 * first line and its value on the second. The label text is read from resources once and kept in
 * the view's tag. Each setter rewrites the whole text from that tag and the new value, and the
 * values arrive already formatted as strings.
 */
package com.mitario.puzzlechess.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitario.puzzlechess.R;

/**
 * The row above the board: the clock, tries, best points, the user's points, solutions and the
 * total, each under its label.
 */
public class GameTopSummaryView extends LinearLayout {
    private final TextView timer;
    private final TextView tries;
    private final TextView maxPoints;
    private final TextView currentPoints;
    private final TextView solutions;
    private final TextView totalPoints;

    public GameTopSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        timer = addValue(R.string.time);
        tries = addValue(R.string.tries);
        maxPoints = addValue(R.string.best_points);
        currentPoints = addValue(R.string.points);
        solutions = addValue(R.string.solutions);
        totalPoints = addValue(R.string.total_points);
    }

    private TextView addValue(int labelId) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Keeping the label in the tag lets setValue rebuild the two-line text without looking it
        // up again.
        view.setTag(getContext().getString(labelId));
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Until a value is set, the column shows its label over an empty line.
        setValue(view, "");
        return view;
    }

    private void setValue(TextView view, String value) {
        // With the label "Time" and the value "01:05", the view shows Time above 01:05.
        view.setText(view.getTag() + "\n" + value);
    }

    public void setTimer(String value) {
        setValue(timer, value);
    }

    public void setTries(String value) {
        setValue(tries, value);
    }

    public void setMaxPoints(String value) {
        setValue(maxPoints, value);
    }

    public void setCurrentPoints(String value) {
        setValue(currentPoints, value);
    }

    public void setSolutions(String value) {
        setValue(solutions, value);
    }

    public void setTotalPoints(String value) {
        setValue(totalPoints, value);
    }
}
