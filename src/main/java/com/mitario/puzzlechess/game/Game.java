/*
 * Holds one puzzle's setup, its stored solution, the player's progress through it, and a mutable
 * board grid on which the player's captures are played and undone. The board is built from the
 * starting pieces and needs boardSize to be set first. addUserMove checks a capture, applies it to
 * the grid and records it. undoMove reverses the last recorded capture, and resetUserGameData
 * rebuilds the grid from piecesInit. Progress is compared with the stored solution to give hints,
 * and the state is exported as ContentValues, a compact info string or a JSON text.
 */
package com.mitario.puzzlechess.game;

import android.content.ContentValues;

import com.mitario.puzzlechess.custom.OnSolutionsUpdate;
import com.mitario.puzzlechess.game.pieces.King;
import com.mitario.puzzlechess.game.pieces.Knight;
import com.mitario.puzzlechess.game.pieces.Piece;
import com.mitario.puzzlechess.util.BoardUtils;
import com.mitario.puzzlechess.util.Logs;
import com.mitario.puzzlechess.util.TextUtil;

import java.util.ArrayList;

public class Game {
    private Integer id;                    // hold database id
    private Long created, updated;                  // hold the creation and update date and time
    private Integer pieces, boardSize, points;            // represents the starting number of pieces and the board size
    private int rate;                       // represents user rate of the game
    private int tries;                        // represents the number of tries to finish the game
    private int duration;                   // duration of the game in seconds
    private String extraData;                // may hold some additional info
    private boolean isPublic;             // tells us if the game is public

    /**
     * Number of solutions recorded for this puzzle; it is copied in from a solved game by
     * updateSolutions and saved with the game.
     */
    private int solutionsCount;
    /**
     * Piece the player has currently picked; a successful addUserMove clears it, and
     * getContentValues stores its string form under "selected".
     */
    private Piece pieceSelected;
    private ArrayList<Piece> piecesInit = new ArrayList<Piece>();          // hold the pieces on the board when starting the game
    private Piece[][] board;               // holds a 2d array that represents the current state of the game board

    private ArrayList<Move> moves = new ArrayList<Move>();   // holds the solution of the game before the user start solving it
    private ArrayList<Move> userMoves = new ArrayList<Move>();  // holds the moves the user is done while solving the puzzle
    private int userPoints;           // represents the user points while solving the current game

    public Game() {

    }

    public int getSolutionsCount() {
        return solutionsCount;
    }

    public void setSolutionsCount(int SolutionsCount) {
        this.solutionsCount = SolutionsCount;
    }

    public ArrayList<Piece> getPiecesInit() {
        return piecesInit;
    }

    /**
     * Joins the string form of each starting piece with ";", so three pieces give "a;b;c" and an
     * empty list gives "". setPiecesInitFromString reads this format back.
     */
    public String getPiecesInitStr() {
        if (piecesInit == null) {
            piecesInit = new ArrayList<Piece>();
        }
        String result = "";
        for (Piece piece : piecesInit) {
            result += (result.length() < 1 ? "" : ";") + piece.toString();
        }
        return result;
    }

    /**
     * Same ";"-joined layout as getPiecesInitStr, but each piece is written in its forPush form.
     */
    public String getPiecesInitPush() {
        if (piecesInit == null) {
            piecesInit = new ArrayList<Piece>();
        }
        String result = "";
        for (Piece piece : piecesInit) {
            result += (result.length() < 1 ? "" : ";") + piece.forPush();
        }
        return result;
    }

    /**
     * Rebuilds the board at boardSize by boardSize, so setBoardSize must come first. Each grid
     * cell gets a piece rebuilt from its string form rather than the list entry itself, so
     * captures on the board do not move the entries kept in piecesInit.
     */
    public void setPiecesInit(ArrayList<Piece> pieces) {
        board = new Piece[boardSize][boardSize];
        piecesInit = new ArrayList<Piece>();
        for (Piece piece : pieces) {
            piecesInit.add(piece);
            board[piece.getPosition().getX()][piece.getPosition().getY()] = BoardUtils.getPieceFromString(piece.toString());
        }
    }

    public void setPiecesInitFromString(String pieces) {
        setPiecesInitFromString(pieces, ";");
    }

    public void setPiecesInitFromString(String pieces, String splitter) {
        piecesInit = new ArrayList<Piece>();
        // Input with no splitter, such as a single piece, or shorter than three characters is
        // rejected. In that case piecesInit is left empty and the board keeps its previous
        // contents.
        if (!pieces.contains(splitter) || pieces.length() < 3) {
            Logs.logE("Pieces does not contain splitter. Pieces:" + pieces + " splitter:" + splitter);
            return;
        }
        board = new Piece[boardSize][boardSize];
        String[] piecesStr = pieces.split(splitter);
        for (String pieceStr : piecesStr) {
            Piece piece = BoardUtils.getPieceFromString(pieceStr);

            board[piece.getPosition().getX()][piece.getPosition().getY()] = piece;
            piecesInit.add(piece);
        }
    }

    public Piece getPieceSelected() {
        return pieceSelected;
    }

    public void setPieceSelected(Piece pieceSelected) {
        this.pieceSelected = pieceSelected;
    }

    /**
     * Rebuilds the selection from its saved string form; null clears the selection.
     */
    public void setPieceSelectedStr(String pieceSelectedStr) {
        this.pieceSelected = pieceSelectedStr == null ? null : BoardUtils.getPieceFromString(pieceSelectedStr);
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setMoves(ArrayList<Move> moves) {
        this.moves = moves;
    }

    public Integer getPieces() {
        return pieces;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    public Integer getPiecesCounter() {
        return pieces;
    }

    public void setPieces(Integer pieces) {
        this.pieces = pieces;
    }

    public Integer getBoardSize() {
        return boardSize;
    }

    public void setBoardSize(Integer boardSize) {
        this.boardSize = boardSize;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public ArrayList<Move> getMoves() {
        return moves;
    }

    public void addMove(Move move) {
        addMove(-1, move);
    }

    /**
     * A negative index appends the move, and any other index inserts it at that position. The list
     * is created on first use if it is null.
     */
    public void addMove(int index, Move move) {
        if (moves == null) {
            moves = new ArrayList<Move>();
        }
        if (index < 0) {
            moves.add(move);
        } else {
            moves.add(index, move);
        }
    }

    /**
     * A string with no ";" (even a single move) resets the solution to an empty list. Otherwise
     * the parsed moves are appended to the list already held.
     */
    public void setMoves(String moves) {
        if (!moves.contains(";")) {
            this.moves = new ArrayList<Move>();
            return;
        }
        String[] allMoves = moves.split(";");
        for (String moveStr : allMoves) {
            addMove(new Move(moveStr));
        }
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean addUserMove(Move move) {
        return addUserMove(-1, move);
    }

    public boolean addUserMove(int index, Move move) {
        if (userMoves == null) {
            userMoves = new ArrayList<Move>();
        }
        if (index < 0) {
            userMoves.add(move);
        } else {
            userMoves.add(index, move);
        }

        return true;
    }

    /**
     * Unlike setMoves(String), this accepts a single move with no ";", because split then returns
     * that one element. The parsed moves are appended to the moves already held.
     */
    public void setUserMoves(String moves) {
        if (moves == null || moves.length() < 1) {
            userMoves = new ArrayList<Move>();
            return;
        }
        String[] allMoves = moves.split(";");
        for (String moveStr : allMoves) {
            addUserMove(new Move(moveStr));
        }
    }

    public Piece[][] getBoard() {
        return board;
    }

    public Integer getGameId() {
        return id;
    }

    public void setGameId(Integer id) {
        this.id = id;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Converts the stored seconds to milliseconds, for example 90 becomes 90000.
     */
    public int getDurationMs() {
        return duration * 1000;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUserLastMoveDisplay() {
        Move move = getUserLastMove();
        return move == null ? "" : move.toDisplay();
    }

    public Move getUserLastMove() {
        if (userMoves == null || userMoves.size() < 1) {
            return null;
        }
        return userMoves.get(userMoves.size() - 1);
    }

    public ArrayList<Move> getUserMoves() {
        if (userMoves == null) {
            userMoves = new ArrayList<Move>();
        }
        return userMoves;
    }

    /**
     * Joins the user's moves with ";" in the same "from-to" form that setUserMoves parses.
     */
    public String getUserMovesStr() {
        String result = "";
        for (Move move : userMoves) {
            result += (result.length() > 0 ? ";" : "") + move.toString();
        }
        return result;
    }

    public String getMovesInitStr() {
        String result = "";
        for (Move move : moves) {
            result += (result.length() > 0 ? ";" : "") + move.toString();
        }
        return result;
    }

    public void setUserMoves(ArrayList<Move> moves) {
        this.userMoves = moves;
    }

    public int getTries() {
        return tries;
    }

    public void setTries(Integer tries) {
        this.tries = tries;
    }

    public void addTries() {
        this.tries++;
    }

    public int getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(int points) {
        this.userPoints = points;
    }

    /**
     * Reverses the last recorded capture. It takes the moving piece's value back off userPoints,
     * never going below zero, then puts both the mover and the captured piece back on their
     * recorded squares. Returns null when there is nothing to undo.
     */
    public Move undoMove() {
        if (userMoves == null || userMoves.size() < 1) {
            return null;
        }
        Move move = userMoves.get(userMoves.size() - 1);
        userPoints -= move.getFrom().getValue();
        if (userPoints < 0) {
            userPoints = 0;
        }
        // put both pieces of the last move back on their squares
        Coordinate from = move.getFrom().getPosition();
        Coordinate to = move.getTo().getPosition();
        board[from.x][from.y] = move.getFrom();
        board[to.x][to.y] = move.getTo();

        userMoves.remove(userMoves.size() - 1);
        return move;
    }

    /**
     * Validates and applies a capture from one square to another. The checks run in order: a board
     * exists, both squares are on it, a piece stands on _from and can reach _to, _to holds a
     * piece, and a King is taken only as the last capture. On success it adds the mover's value to
     * userPoints, records the move, moves the piece and clears the selection. It returns false on
     * the first failed check and leaves the game unchanged.
     */
    public boolean addUserMove(Coordinate _from, Coordinate _to) {
        if (board == null || board.length < 1 || board[0].length < 1) {
            Logs.logE("Board not set!");
            return false;
        }
        // The on-board check uses the width of the first row, so the grid is treated as square.
        boolean isNewValid = _to != null && _to.isOnTheBoard(board[0].length);
        if (!isNewValid) {
            Logs.logE("New position is not a valid Coordinate");
            return false;
        }
        boolean isOldValid = _from != null && _from.isOnTheBoard(board[0].length);
        if (!isOldValid) {
            Logs.logE("Old position is not a valid Coordinate");
            return false;
        }

        Piece from = board[_from.x][_from.y];
        // && binds tighter than ||, so a null attack list skips the reach check. Only a non-null
        // list that lacks _to blocks the move.
        if (from == null || from.getPositionsAttack(board) != null && !from.getPositionsAttack(board).contains(_to)) {
            if (from == null) {
                Logs.logMsg("not possible to move there. pieceToMove is null");
            } else {
                Logs.logMsg("not possible to move there. Possible size:" + from.getPositionsAttack(board).size());
            }
            return false;
        }

        Piece to = board[_to.x][_to.y];

        //        the target square must hold a piece
        if (board[_to.x][_to.y] == null) {
            Logs.logMsg("not possible to move there. board item is null.");
            return false;
        }

        Logs.logMsg("MOVE piece old:" + (board[_from.x][_from.y] == null ? "null" : board[_from.x][_from.y].toString())
                + "  old_pos: " + _from.x + " " + _from.y + "  piece new:" + (board[_to.x][_to.y] == null ? "null" : board[_to.x][_to.y].toString())
                + "  new pos:" + _to.x + " " + _to.y);

//        the King may only be taken by the last capture, when two pieces are left
        if (BoardUtils.getPiecesLeftCount(board) > 2 && to instanceof King) {
            Logs.logMsg("King should be last");
            return false;
        }

        // from is known to be non-null at this point, so the mover's full value is always added.
        int point = from == null ? 0 : from.getValue();
        userPoints += point;
        // The Move is built before the grid changes, so it records the mover on its old square and
        // the captured piece on its square; undoMove relies on this.
        Move move = new Move(board[_from.x][_from.y], board[_to.x][_to.y]);
        addUserMove(move);
        Logs.logMsg("userMoves:" + userMoves.toString());
        // The mover is rebuilt from its string form at the target's position, so the piece on the
        // grid carries its new coordinate.
        Piece newTo = BoardUtils.getPieceFromString(move.getFrom().toString(), move.getTo().getPosition());
        board[_to.x][_to.y] = newTo;

        board[_from.x][_from.y] = null;

        setPieceSelected(null);
        return true;
    }

    /**
     * Rebuilds the grid from piecesInit, filling each square with a piece rebuilt from the
     * starting piece's string form.
     */
    private void resetBoard() {
        board = new Piece[boardSize][boardSize];
        for (Piece piece : piecesInit) {
            board[piece.getPosition().x][piece.getPosition().y] = BoardUtils.getPieceFromString(piece.toString());
        }
    }

    /**
     * Starts a new attempt: points go to zero, the user's moves are cleared, the try counter goes
     * up by one and the grid returns to the starting layout.
     */
    public void resetUserGameData() {
        setUserPoints(0);
        setUserMoves(new ArrayList<Move>());
        addTries();
        resetBoard();
    }

    /**
     * Fields that are null are left out of the values. Primitive fields and the user's moves are
     * always written, and isPublic is stored as "t" or "f".
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        if (created != null) {
            values.put("created", created);
        }
        if (piecesInit != null) {
            values.put("data", getPiecesInitStr());
        }
        if (pieces != null) {
            values.put("pieces", pieces);
        }
        if (boardSize != null) {
            values.put("boardSize", boardSize);
        }
        if (points != null) {
            values.put("points", points);
        }
        values.put("rate", rate);
        values.put("tries", tries);
        values.put("user_points", userPoints);
        values.put("duration", duration);
        values.put("solutionsCount", solutionsCount);
        if (moves != null) {
            values.put("moves", getMovesInitStr());
        }
        values.put("user_moves", getUserMovesStr());
        values.put("selected", getPieceSelected() == null ? null : getPieceSelected().toString()); // Piece that is selected in current game (string)
        values.put("isPublic", Boolean.TRUE.equals(isPublic) ? "t" : "f");
        values.put("extra_data", extraData);

        return values;
    }

    /**
     * True when every starting piece is a Knight, including when there are no starting pieces at
     * all.
     */
    public boolean isKnight() {
        for (Piece piece : piecesInit) {
            if (!(piece instanceof Knight)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the next solution move, or null while a new path is computed. With no user moves
     * yet, it gives the first stored move, or starts getBestPath if no solution is stored.
     * Otherwise the user's moves must match the start of the stored solution and be fewer than it.
     * For example, 2 matching user moves out of 4 stored return stored move index 2, while 4 user
     * moves or any mismatch trigger getBestPath on the current board.
     */
    public Move getNextMoveHint(OnSolutionsUpdate listener) {
        boolean movesExist = getMoves() != null && getMoves().size() > 0;

        if (userMoves == null || userMoves.size() < 1) {
            if (movesExist) {
                if (listener != null) {
                    listener.onSolutionCountUpdated(getMoves(), 1, 1);
                }
                return getMoves().get(0);
            } else {
                // no stored solution, compute one asynchronously
                BoardUtils.getInstance().getBestPath(board, listener);
                return null;
            }
        }

        boolean isUserMoveCorrect = movesExist;

        if (movesExist) {
            for (int i = 0; i < userMoves.size(); i++) {
                if (!userMoves.get(i).equals(getMoves().get(i))) {
                    isUserMoveCorrect = false;
                    break;
                }
            }
        }

        if (!isUserMoveCorrect || userMoves.size() >= getMoves().size()) {
            // user left the stored solution, compute a new one asynchronously
            BoardUtils.getInstance().getBestPath(board, listener);
            return null;
        }

        // The listener receives a one-move list holding just the hinted move.
        if (listener != null) {
            ArrayList<Move> moves = new ArrayList<Move>();
            moves.add(getMoves().get(userMoves.size()));
            listener.onSolutionCountUpdated(moves, 1, 1);
        }

        return getMoves().get(userMoves.size());
    }

    /**
     * Replays the recorded user moves onto the current grid, so the grid must still hold the
     * starting layout. Points and the move list are not changed.
     */
    public void doUserMoves() {
        if (userMoves != null && userMoves.size() > 0) {
            for (Move userMove : userMoves) {
                Logs.logMsg("User Move to do:" + userMove.toDisplay());
                Piece newTo = BoardUtils.getPieceFromString(userMove.getFrom().toString(), userMove.getTo().getPosition());
                board[userMove.getTo().getPosition().getX()][userMove.getTo().getPosition().getY()] = newTo;
                board[userMove.getFrom().getPosition().getX()][userMove.getFrom().getPosition().getY()] = null;
            }
        }
    }

    @Override
    public String toString() {
        return "Game{" +
                "id=" + id +
                ", created=" + created +
                ", updated=" + updated +
                ", \nmoves=" + getMovesInitStr() +
                ", \npiecesInit=" + getPiecesInitStr() +
                ", pieces=" + pieces +
                ", boardSize=" + boardSize +
                ", points=" + points +
                ", rate=" + rate +
                ", tries=" + tries +
                ", \npieceSelected=" + (pieceSelected == null ? "null" : pieceSelected.toString()) +
                ", board=" + BoardUtils.getPiecesLeftStr(board) +
                ", \nduration=" + duration +
                ", userMoves=" + getUserMovesStr() +
                ", \nuserPoints=" + userPoints +
                ", isPublic=" + isPublic +
                ", extraData='" + extraData + '\'' +
                '}';
    }

    /**
     * True when the user has made as many moves as the stored solution holds. Two empty lists also
     * count as ended.
     */
    public boolean isEnded() {
        return moves != null && userMoves != null && moves.size() == userMoves.size();
    }

    /**
     * Takes the solution, points and solution count from another game; the board and the user's
     * progress are not touched.
     */
    public void updateSolutions(Game solutionGame) {
        setMoves(solutionGame.getMoves());
        setPoints(solutionGame.getPoints());
        setSolutionsCount(solutionGame.getSolutionsCount());
    }

    /**
     * Builds a compact tagged summary (id, size, pieces, points, count, knight flag, rate, tries,
     * pieces in push form and solution moves) in one string.
     */
    public String getBoardInfo() {
        return "g" + getId() + "b" + getBoardSize() + "-" + getPiecesCounter() + "p" + getPoints() + "c" + getSolutionsCount() + "K" + (isKnight() ? "t" : "f") + "s" + getRate() + "t:" + getTries() + "p:" + getPiecesInitPush() + "M:" + getMovesInitStr();
    }

    /**
     * created and publicID both come from the current time. The numeric fields are written
     * unquoted, and the piece and move strings are written in quotes.
     */
    public String getJsonObj() {
        return "{\n\"created\":\"" + TextUtil.getDateAsStringDashesGMT(System.currentTimeMillis())
                + "\",\n\"publicID\":\"" + System.currentTimeMillis()
                + "\",\n\"pieces\":" + getPieces()
                + ",\n\"boardSize\":" + getBoardSize()
                + ",\n\"points\":" + getPoints()
                + ",\n\"data\":\"" + getPiecesInitStr()
                + "\",\n\"moves\":\"" + getMovesInitStr()
                + "\",\n\"rate\":" + getRate()
                + ",\n\"solutionsCount\":" + getSolutionsCount()
                + "\n}";
    }
}
