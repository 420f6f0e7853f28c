/*
 * Draws a square grid of the pieces handed in through setEnvironment, and turns taps into
 * selection changes and capture requests for the OnChangeListener. The board array and the
 * selection are the state that drawing and touch handling share: onDraw reads both, and a tap
 * changes the selection, which repaints the grid and shows the selected piece in the attached
 * PieceView, if one is set. The same geometry maps squares to pixels when drawing and pixels back
 * to squares on a tap, so the two mappings must change together. A listener must be set before the
 * first tap on a board square, since taps call it without a null check.
 */
package com.mitario.puzzlechess.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitario.puzzlechess.game.Coordinate;
import com.mitario.puzzlechess.game.pieces.Piece;

import java.util.ArrayList;

/**
 * The board: boardSize x boardSize squares with rank 1 at the bottom, each piece a disc with its
 * short name. A tap selects a piece, and a tap on another piece asks to capture it.
 */
public class BoardView extends View {
    private static final int LIGHT_SQUARE = Color.rgb(240, 217, 181);
    private static final int DARK_SQUARE = Color.rgb(181, 136, 99);
    /**
     * These highlight colours take priority over the checker pair in onDraw, the selection first
     * and then the capture squares.
     */
    private static final int SELECTED_SQUARE = Color.rgb(246, 246, 105);
    private static final int CAPTURE_SQUARE = Color.rgb(229, 115, 115);

    public interface OnChangeListener {
        /**
         * Returns whether the move was taken.
         */
        boolean onPieceMove(Coordinate from, Coordinate to);

        /**
         * Called with null and false when a tap clears the selection, and with the tapped piece
         * and true when it becomes the new selection.
         */
        void onPieceTouched(Piece piece, boolean canBeMoved);

        void onMessage(String text, boolean inUIThread);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int boardSize;
    /**
     * Indexed board[x][y], x the file and y the rank; the array itself is kept, so changes the
     * caller makes to it show at the next draw.
     */
    private Piece[][] board;
    private boolean showSquares;
    /**
     * Null when nothing is selected.
     */
    private Coordinate selection;
    private PieceView pieceSelView;
    private OnChangeListener listener;

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnvironment(int boardSize, Piece[][] board, boolean showSquares) {
        this.boardSize = boardSize;
        this.board = board;
        this.showSquares = showSquares;
        // The accessibility description is the pieces' display names joined by ", ", column by
        // column.
        String pieces = "";
        for (Piece[] column : board) {
            for (Piece piece : column) {
                if (piece != null) {
                    pieces += (pieces.length() < 1 ? "" : ", ") + piece.toDisplay();
                }
            }
        }
        setContentDescription(pieces);
        // Refreshes the selected-piece view, because the piece under the selection may have
        // changed with the new board.
        showSelection();
    }

    public void setSelection(Coordinate selection) {
        this.selection = selection;
        showSelection();
    }

    /**
     * Turns the marking of the squares the selected piece can capture on or off.
     */
    public void setFeatureMove(boolean showSquares) {
        this.showSquares = showSquares;
        invalidate();
    }

    public void setPieceSelView(PieceView pieceSelView) {
        this.pieceSelView = pieceSelView;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    private Piece getSelectedPiece() {
        // Null when nothing is selected, no board is set, or the selection lies off the board, so
        // callers need no bounds checks of their own.
        return selection == null || board == null || !selection.isOnTheBoard(board.length) ? null : board[selection.x][selection.y];
    }

    private void showSelection() {
        if (pieceSelView != null) {
            pieceSelView.setPiece(getSelectedPiece());
        }
        invalidate();
    }

    private float getCellSize() {
        // The largest cell that fits both sides: a 1080 x 1200 view with a 6-square board gives
        // 180 per cell.
        return Math.min(getWidth(), getHeight()) / (float) boardSize;
    }

    private float getBoardLeft() {
        return (getWidth() - getCellSize() * boardSize) / 2;
    }

    private float getBoardTop() {
        // Centres the grid; in the example above the left margin is 0 and the top margin (1200 -
        // 1080) / 2 = 60.
        return (getHeight() - getCellSize() * boardSize) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width takes all it is offered; height matches it when the parent sets no limit, and
        // otherwise takes the smaller of the two.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width : Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setEnvironment supplies a board; a boardSize of 0 would also make
        // the cell size infinite.
        if (board == null || boardSize < 1) {
            return;
        }
        float cell = getCellSize();
        Piece selected = getSelectedPiece();
        // Capture squares are only worked out when the feature is on and a piece is selected;
        // otherwise an empty list keeps the contains check below false.
        ArrayList<Coordinate> captures = showSquares && selected != null ? selected.getPositionsAttack(board) : new ArrayList<Coordinate>();
        for (int x = 0; x < boardSize; x++) {
            for (int y = 0; y < boardSize; y++) {
                Coordinate square = new Coordinate(x, y);
                float left = getBoardLeft() + x * cell;
                // Ranks count from the bottom: on a 6-square board y 0 lands in the lowest row and
                // y 5 in the top row.
                float top = getBoardTop() + (boardSize - 1 - y) * cell;
                // (0,0), that is a1, comes out dark, as on a chess board.
                paint.setColor(square.equals(selection) ? SELECTED_SQUARE : captures.contains(square) ? CAPTURE_SQUARE
                        : (x + y) % 2 == 0 ? DARK_SQUARE : LIGHT_SQUARE);
                canvas.drawRect(left, top, left + cell, top + cell, paint);
                if (board[x][y] != null) {
                    // The piece's disc has a radius of 0.4 cell around the cell's centre.
                    drawPiece(canvas, paint, board[x][y], left + cell / 2, top + cell / 2, cell * 0.4f);
                }
            }
        }
    }

    /**
     * A disc in the colour of the piece's kind with its short name: K, Q, R, B, N or P.
     */
    static void drawPiece(Canvas canvas, Paint paint, Piece piece, float centerX, float centerY, float radius) {
        String kind = piece.getClass().getSimpleName();
        int color;
        // The class name picks the colour; Pawn and any kind not listed fall to the grey default.
        switch (kind) {
            case "King":
                color = Color.rgb(184, 134, 11);
                break;
            case "Queen":
                color = Color.rgb(123, 31, 162);
                break;
            case "Rook":
                color = Color.rgb(198, 40, 40);
                break;
            case "Bishop":
                color = Color.rgb(46, 125, 50);
                break;
            case "Knight":
                color = Color.rgb(21, 101, 192);
                break;
            default:
                color = Color.rgb(66, 66, 66);
                break;
        }
        paint.setColor(color);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius);
        // Knight shows N because K already marks the King; the text size equals the radius, and
        // the baseline drops a third of it so the letter sits near the disc's centre.
        canvas.drawText(kind.equals("Knight") ? "N" : kind.substring(0, 1), centerX, centerY + radius / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of the finger acts, so a tap counts once; true is returned for every
        // event, the down event included, which keeps the rest of the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = getCellSize();
            // This reverses onDraw's mapping: with 180-pixel cells and a 60-pixel top margin, y
            // 150 gives row 0, which on a 6-square board is rank 5. Math.floor sends taps left of
            // or above the grid to -1, so the check below drops them. A plain cast would fold them
            // into row or column 0.
            Coordinate square = new Coordinate((int) Math.floor((event.getX() - getBoardLeft()) / cell),
                    boardSize - 1 - (int) Math.floor((event.getY() - getBoardTop()) / cell));
            if (square.isOnTheBoard(boardSize)) {
                onSquareTapped(square);
            }
        }
        return true;
    }

    private void onSquareTapped(Coordinate square) {
        Piece piece = board[square.x][square.y];
        Coordinate from = selection;
        // Tapping an empty square, or the selected piece again, drops the selection.
        if (piece == null || square.equals(from)) {
            setSelection(null);
            listener.onPieceTouched(piece, false);
        } else if (from == null) {
            setSelection(square);
            listener.onPieceTouched(piece, true);
        } else if (listener.onPieceMove(from, square)) {
            setSelection(null);
        }
    }
}
