/*
 * A knight captures by its eight L-shaped jumps, each tried once because it does not slide, and
 * scores 3 points.
 */
package com.mitario.puzzlechess.game.pieces;

import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.Coordinate;

public class Knight extends Piece {
    private static final int[][] JUMPS = {{-2, -1}, {-2, 1}, {-1, -2}, {-1, 2}, {1, -2}, {1, 2}, {2, -1}, {2, 1}};

    public Knight(Coordinate position, String color) {
        super(position, color, JUMPS, false, 3, R.string.knight);
    }
}
