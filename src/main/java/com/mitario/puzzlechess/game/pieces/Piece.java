package com.mitario.puzzlechess.game.pieces;

import com.mitario.puzzlechess.MainApplication;
import com.mitario.puzzlechess.game.Coordinate;

import java.util.ArrayList;

/**
 * A chess piece on the puzzle board. Its text form is "x,y,color,Kind", the form that
 * BoardUtils.getPieceFromString reads back and that games are stored in.
 */
public abstract class Piece {
    protected static final int[][] STRAIGHT = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
    protected static final int[][] DIAGONAL = {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};
    protected static final int[][] ALL_WAYS = {{-1, -1}, {-1, 0}, {-1, 1}, {0, -1}, {0, 1}, {1, -1}, {1, 0}, {1, 1}};

    private Coordinate position;
    private final String color;
    private final int[][] steps;
    private final boolean slider;
    private final int value;
    private final int stringId;

    /**
     * steps are the piece's moves forward; a slider repeats its step until a piece stops it.
     * value is the points a capture by this piece earns, stringId the resource of its name.
     */
    protected Piece(Coordinate position, String color, int[][] steps, boolean slider, int value, int stringId) {
        this.position = position;
        this.color = color;
        this.steps = steps;
        this.slider = slider;
        this.value = value;
        this.stringId = stringId;
    }

    public Coordinate getPosition() {
        return position;
    }

    public void setPosition(Coordinate position) {
        this.position = position;
    }

    public int getValue() {
        return value;
    }

    public int getStringId() {
        return stringId;
    }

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
        for (int[] step : steps) {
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
            } while (slider);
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
