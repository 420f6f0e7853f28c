package com.mitario.puzzlechess.game;

/**
 * A square of the board: x is the file (column), y the rank (row), both from 0.
 */
public class Coordinate {
    public int x;
    public int y;

    public Coordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isOnTheBoard(int size) {
        return x >= 0 && y >= 0 && x < size && y < size;
    }

    /**
     * The chess name of the square: (0,0) is "a1", (2,4) is "c5".
     */
    public String toDisplay() {
        return (char) ('a' + x) + "" + (y + 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Coordinate)) return false;
        Coordinate that = (Coordinate) o;
        return x == that.x && y == that.y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return x + "," + y;
    }
}
