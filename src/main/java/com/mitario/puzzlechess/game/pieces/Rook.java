package com.mitario.puzzlechess.game.pieces;

import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.Coordinate;

public class Rook extends Piece {
    private static final int[][] STEPS = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};

    public Rook(Coordinate position, String color) {
        super(position, color);
    }

    @Override
    protected int[][] getSteps() {
        return STEPS;
    }

    @Override
    protected boolean isSlider() {
        return true;
    }

    @Override
    public int getValue() {
        return 5;
    }

    @Override
    public int getStringId() {
        return R.string.rook;
    }
}
