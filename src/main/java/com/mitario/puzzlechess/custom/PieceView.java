/*
 * Draws the selected piece the way BoardView draws it on the board, followed by its display name,
 * and shows nothing when given null.
 */
package com.mitario.puzzlechess.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mitario.puzzlechess.game.pieces.Piece;

/**
 * Shows the piece the player has selected, or nothing.
 */
public class PieceView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Piece piece;

    public PieceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPiece(Piece piece) {
        this.piece = piece;
        // The display name doubles as the accessibility description and is cleared along with the
        // piece.
        setContentDescription(piece == null ? null : piece.toDisplay());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (piece == null) {
            return;
        }
        // All sizes come from the height: the disc's centre is half the height in and its radius
        // is 0.4 of the height, so the disc ends at 0.9 and the name starts just past it at 1.2.
        float radius = getHeight() * 0.4f;
        BoardView.drawPiece(canvas, paint, piece, getHeight() / 2f, getHeight() / 2f, radius);
        // drawPiece leaves the paint white and centre-aligned, so the colour and alignment are set
        // again for the name.
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(radius);
        canvas.drawText(piece.toDisplay(), getHeight() * 1.2f, getHeight() / 2f + radius / 3, paint);
    }
}
