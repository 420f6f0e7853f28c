package com.mitario.puzzlechess.game.pieces;

import com.mitario.puzzlechess.MainApplication;
import com.mitario.puzzlechess.game.Coordinate;

import java.util.ArrayList;

/**
 * A chess piece on the puzzle board. Its text form is "x,y,color,Kind", the form that
 * BoardUtils.getPieceFromString reads back and that games are stored in.
 */
public abstract class Piece {
    private Coordinate position;
    private final String color;

    public Piece(Coordinate position, String color) {
        this.position = position;
        this.color = color;
    }

    public Coordinate getPosition() {
        return position;
    }

    public void setPosition(Coordinate position) {
        this.position = position;
    }

    /**
     * The steps of this piece's move, forward.
     */
    protected abstract int[][] getSteps();

    /**
     * True for the pieces that repeat their step until a piece stops them.
     */
    protected boolean isSlider() {
        return false;
    }

    /**
     * The points a capture by this piece earns.
     */
    public abstract int getValue();

    /**
     * The string resource of the piece's name.
     */
    public abstract int getStringId();

    /**
     * True where this piece may not stand.
     */
    public boolean hasRestriction(Coordinate coordinate) {
        return false;
    }

    /**
     * The squares holding a piece that this piece captures from where it stands.
     */
    public ArrayList<Coordinate> getPositionsAttack(Piece[][] board) {
        return getSquares(board, 1);
    }

    /**
     * The empty squares from which this piece could have captured onto its own square.
     */
    public ArrayList<Coordinate> getPositionsAttackBackwards(Piece[][] board) {
        return getSquares(board, -1);
    }

    private ArrayList<Coordinate> getSquares(Piece[][] board, int direction) {
        ArrayList<Coordinate> squares = new ArrayList<>();
        for (int[] step : getSteps()) {
            Coordinate square = position;
            do {
                square = new Coordinate(square.x + direction * step[0], square.y + direction * step[1]);
                if (!square.isOnTheBoard(board.length)) {
                    break;
                }
                if (board[square.x][square.y] != null) {
                    if (direction > 0) {
                        squares.add(square);
                    }
                    break;
                }
                if (direction < 0) {
                    squares.add(square);
                }
            } while (isSlider());
        }
        return squares;
    }

    public String toDisplay() {
        return MainApplication.getAppContext().getString(getStringId()) + " " + position.toDisplay();
    }

    public String toDisplay(String extra) {
        return toDisplay() + extra;
    }

    /**
     * The text form with the kind cut to its first four letters, as pushed to other devices.
     */
    public String forPush() {
        String kind = getClass().getSimpleName();
        return position.x + "," + position.y + "," + color + "," + kind.substring(0, Math.min(4, kind.length()));
    }

    @Override
    public String toString() {
        return position.x + "," + position.y + "," + color + "," + getClass().getSimpleName();
    }
}
