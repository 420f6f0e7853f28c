/*
 * A pawn captures one step diagonally toward higher ranks, scores 1 point, and may not stand on
 * rank 0.
 */
package com.mitario.puzzlechess.game.pieces;

import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.Coordinate;

public class Pawn extends Piece {
    /**
     * Both steps raise y, so a backwards search finds capturing squares on the rank below.
     */
    private static final int[][] CAPTURES = {{-1, 1}, {1, 1}};

    public Pawn(Coordinate position, String color) {
        super(position, color, CAPTURES, false, 1, R.string.pawn);
    }

    /**
     * A pawn never stands on its first rank.
     */
    @Override
    public boolean hasRestriction(Coordinate coordinate) {
        return coordinate.y == 0;
    }
}
