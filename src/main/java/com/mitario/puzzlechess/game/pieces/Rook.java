/*
 * Rook piece: like Queen, but it passes STRAIGHT instead of ALL_WAYS and 5 instead of 9.
 */
package com.mitario.puzzlechess.game.pieces;

import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.Coordinate;

public class Rook extends Piece {
    public Rook(Coordinate position, String color) {
        super(position, color, STRAIGHT, true, 5, R.string.rook);
    }
}
