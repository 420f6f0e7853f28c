package com.mitario.puzzlechess.game.pieces;

import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.Coordinate;

public class King extends Piece {
    private static final int[][] STEPS = {{-1, -1}, {-1, 0}, {-1, 1}, {0, -1}, {0, 1}, {1, -1}, {1, 0}, {1, 1}};

    public King(Coordinate position, String color) {
        super(position, color);
    }

    @Override
    protected int[][] getSteps() {
        return STEPS;
    }

    @Override
    public int getValue() {
        return 4;
    }

    @Override
    public int getStringId() {
        return R.string.king;
    }
}
