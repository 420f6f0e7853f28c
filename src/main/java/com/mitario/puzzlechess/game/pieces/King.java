/*
 * A king captures one square away in any of the eight directions and scores 4 points.
 */
package com.mitario.puzzlechess.game.pieces;

import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.Coordinate;

public class King extends Piece {
    public King(Coordinate position, String color) {
        super(position, color, ALL_WAYS, false, 4, R.string.king);
    }
}
