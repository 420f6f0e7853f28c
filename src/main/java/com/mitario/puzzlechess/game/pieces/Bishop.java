package com.mitario.puzzlechess.game.pieces;

import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.Coordinate;

public class Bishop extends Piece {
    /**
     * The colour of the squares this bishop stands on: (x + y) % 2.
     */
    private int restriction;

    public Bishop(Coordinate position, String color) {
        super(position, color, DIAGONAL, true, 3, R.string.bishop);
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
