/*
 * Represents one capture as two pieces: the mover on its starting square and the piece it takes on
 * the target square. Moves are rebuilt from the pieces' string forms, written as "from-to", and
 * compared by those strings. toDisplay gives a localized "piece from square to square" text.
 */
package com.mitario.puzzlechess.game;

import com.mitario.puzzlechess.MainApplication;
import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.pieces.Piece;
import com.mitario.puzzlechess.util.BoardUtils;
import com.mitario.puzzlechess.util.Logs;

public class Move {
    Piece from, to;

    /**
     * Stores pieces rebuilt from the string form of the arguments, not the arguments themselves.
     * Later changes to the board pieces therefore do not alter a recorded move.
     */
    public Move(Piece old, Piece _new) {
        this.from = BoardUtils.getPieceFromString(old.toString());
        this.to = BoardUtils.getPieceFromString(_new.toString());
    }

    public Move(Move move) {
        this.from = BoardUtils.getPieceFromString(move.getFrom().toString());
        this.to = BoardUtils.getPieceFromString(move.getTo().toString());
    }

    /**
     * Parses the "from-to" text that toString produces; this round trip needs the piece strings to
     * hold no "-". A null string leaves both pieces unset.
     */
    public Move(String moveString) {
        if (moveString == null) {
            Logs.logE("Can not parse the move. Move is null");
            return;
        }
        if (!moveString.contains("-")) {
            Logs.logE("Can not parse the move. Move:" + moveString);
        }
        String[] parts = moveString.split("-");
        this.from = BoardUtils.getPieceFromString(parts[0]);
        this.to = BoardUtils.getPieceFromString(parts[1]);
    }

    public Piece getFrom() {
        return from;
    }

    public void setFrom(Piece from) {
        this.from = from;
    }

    public Piece getTo() {
        return to;
    }

    public void setTo(Piece to) {
        this.to = to;
    }

    @Override
    public String toString() {
        return from + "-" + to;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Move)) return false;

        Move move = (Move) o;

        // Two moves are equal when both pieces have matching string forms, so rebuilt pieces
        // compare equal to the originals.
        if (!getFrom().toString().equals(move.getFrom().toString())) return false;
        return getTo().toString().equals(move.getTo().toString());
    }

    @Override
    public int hashCode() {
        int result = getFrom().hashCode();
        result = 31 * result + getTo().hashCode();
        return result;
    }

    /**
     * Builds the text from the mover's name resource, the words for "from" and "to", and the
     * display forms of both squares. It needs the application context to be available.
     */
    public String toDisplay() {
        return MainApplication.getAppContext().getResources().getString(from.getStringId()) + " "
                + MainApplication.getAppContext().getResources().getString(R.string.from) + " "
                + from.getPosition().toDisplay() + " "
                + MainApplication.getAppContext().getResources().getString(R.string.to) + " "
                + to.getPosition().toDisplay();
    }

    public void getJson() {
    }
}
