package com.mitario.puzzlechess.game.pieces;

import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.Coordinate;

public class Knight extends Piece {
    private static final int[][] STEPS = {{-2, -1}, {-2, 1}, {-1, -2}, {-1, 2}, {1, -2}, {1, 2}, {2, -1}, {2, 1}};

    public Knight(Coordinate position, String color) {
        super(position, color);
    }

    @Override
    protected int[][] getSteps() {
        return STEPS;
    }

    @Override
    public int getValue() {
        return 3;
    }

    @Override
    public int getStringId() {
        return R.string.knight;
    }
}
