/*
 * Queen piece: hands Piece its position and color with the ALL_WAYS directions, true, 9 and its
 * name string.
 */
package com.mitario.puzzlechess.game.pieces;

import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.Coordinate;

public class Queen extends Piece {
    public Queen(Coordinate position, String color) {
        super(position, color, ALL_WAYS, true, 9, R.string.queen);
    }
}
