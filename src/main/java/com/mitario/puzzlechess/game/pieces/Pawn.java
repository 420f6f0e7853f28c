package com.mitario.puzzlechess.game.pieces;

import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.Coordinate;

public class Pawn extends Piece {
    private static final int[][] STEPS = {{-1, 1}, {1, 1}};

    public Pawn(Coordinate position, String color) {
        super(position, color);
    }

    @Override
    protected int[][] getSteps() {
        return STEPS;
    }

    @Override
    public int getValue() {
        return 1;
    }

    @Override
    public int getStringId() {
        return R.string.pawn;
    }

    /**
     * A pawn never stands on its first rank.
     */
    @Override
    public boolean hasRestriction(Coordinate coordinate) {
        return coordinate.y == 0;
    }
}
