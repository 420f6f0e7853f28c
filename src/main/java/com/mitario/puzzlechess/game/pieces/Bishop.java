package com.mitario.puzzlechess.game.pieces;

import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.Coordinate;

public class Bishop extends Piece {
    private static final int[][] STEPS = {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};

    /**
     * The colour of the squares this bishop stands on: (x + y) % 2.
     */
    private int restriction;

    public Bishop(Coordinate position, String color) {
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
        return 3;
    }

    @Override
    public int getStringId() {
        return R.string.bishop;
    }

    @Override
    public boolean hasRestriction(Coordinate coordinate) {
        return (coordinate.x + coordinate.y) % 2 != restriction;
    }

    public void setRestriction(int restriction) {
        this.restriction = restriction;
    }

    /**
     * Keeps the bishop on the colour of this square.
     */
    public void setRestriction(Coordinate coordinate) {
        this.restriction = (coordinate.x + coordinate.y) % 2;
    }
}
