package com.mitario.puzzlechess.custom;

import com.mitario.puzzlechess.game.Move;

import java.util.ArrayList;

/**
 * Gets the solver's progress: the best moves found so far, how many solutions and their best
 * points.
 */
public interface OnSolutionsUpdate {
    void onSolutionCountUpdated(ArrayList<Move> moves, int solutions, int bestPoints);
}
