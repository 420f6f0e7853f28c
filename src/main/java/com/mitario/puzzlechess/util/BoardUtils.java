/*
 * Generates random capture-chain chess puzzles and searches a board for capture sequences that end
 * with one piece left. getGameData builds a puzzle backwards: it places one piece, then repeatedly
 * moves a placed piece to a square from getPositionsAttackBackwards and puts the next piece on the
 * square it left, so each move records a capture, and it replays the result with checkPath.
 * getBestPath starts one thread per piece, each running the recursive getMovesPath, which tries
 * every capture, rebuilds the board with getItemsAfterMove and stores complete paths in goodPaths
 * under their getMoves text. Pieces are copied between steps by turning them into text and parsing
 * it with getPieceFromString. The static counters and piecesInitialAtom are shared by all calls
 * and threads.
 */
package com.mitario.puzzlechess.util;

import android.util.Log;

import com.mitario.puzzlechess.custom.OnSolutionsUpdate;
import com.mitario.puzzlechess.game.Coordinate;
import com.mitario.puzzlechess.game.Game;
import com.mitario.puzzlechess.game.Move;
import com.mitario.puzzlechess.game.pieces.Bishop;
import com.mitario.puzzlechess.game.pieces.King;
import com.mitario.puzzlechess.game.pieces.Knight;
import com.mitario.puzzlechess.game.pieces.Pawn;
import com.mitario.puzzlechess.game.pieces.Piece;
import com.mitario.puzzlechess.game.pieces.Queen;
import com.mitario.puzzlechess.game.pieces.Rook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class BoardUtils {
    /**
     * Instance handed out by getInstance; goodPaths belongs to this instance while the counters
     * below are static.
     */
    private static final BoardUtils mBoard = new BoardUtils();
    /**
     * Set only by getGameData, to the getValues score of the move list it generated.
     */
    private static int maxPoints = 0; //value of the best solution
    /**
     * Gates the verbose logging; several Logs calls ignore it and always run.
     */
    private static boolean showLog = false;

    public static BoardUtils getInstance() {
        return mBoard;
    }

    /**
     * The joined text is the key of goodPaths and the text hasSolutions searches.
     */
    public static String getMoves(ArrayList<Move> moves) {
        return getMoves(moves, false);
    }

    /**
     * Each move is followed by ";", the last one too, so two moves give "a;b;" and an empty list
     * gives "". With display true the toDisplay text is used instead.
     */
    public static String getMoves(ArrayList<Move> moves, boolean display) {
        String newMoves = "";
        for (Move s : moves) {
            newMoves += (display ? s.toDisplay() : s.toString()) + ";";
        }
        return newMoves;
    }

    /**
     * Builds the fourteen-piece pool getGameData draws from, all at (-1,-1) with "0" as the
     * constructor's second argument. Order matters: getGameData trims from the end, so the
     * trailing pawns, then queen and king, go first.
     */
    private static ArrayList<Piece> getNewArrayPieces() {
        Coordinate coOrd = new Coordinate(-1, -1);
        Bishop bishB = new Bishop(coOrd, "0");
        // The two bishops get restrictions 0 and 1, so they are not interchangeable.
        bishB.setRestriction(0);

        Bishop bishW = new Bishop(coOrd, "0");
        bishW.setRestriction(1);
        return new ArrayList(Arrays.asList(new Knight(coOrd, "0"), new Knight(coOrd, "0"),
                bishB, new Rook(coOrd, "0"), new Rook(coOrd, "0"),
                bishW, new Pawn(coOrd, "0"), new Pawn(coOrd, "0"),
                new Pawn(coOrd, "0"), new Pawn(coOrd, "0"),
                new King(coOrd, "0"), new Queen(coOrd, "0"), new Pawn(coOrd, "0"),
                new Pawn(coOrd, "0")));
    }

    /**
     * create a new piece based on string data (ex.: 0,1,0,Knight) if string is null return null
     */
    public static Piece getPieceFromString(String pieceData) {
        return getPieceFromString(pieceData, null);
    }

    /**
     * create a new piece based on string data (ex.: 0,1,0,Knight) if string is null return null
     */
    public static Piece getPieceFromString(String pieceData, Coordinate coordinate) {
        Piece piece = null;
        // Null or empty text logs and returns null.
        if (pieceData != null && pieceData.length() >= 1) {
            // Layout is x, y, the value passed as the constructor's second argument, then the type
            // name.
            String dDataArray[] = pieceData.split(",");//there must be 4 elements
            if (dDataArray.length == 4) {
                // A supplied coordinate overrides the first two fields, which are then not parsed;
                // without one, non-numeric x or y makes parseInt throw NumberFormatException.
                if (coordinate == null) {
                    coordinate = new Coordinate(Integer.parseInt(dDataArray[0]), Integer.parseInt(dDataArray[1]));
                }
                // Short aliases such as "Bish" or "Knig" give the same piece; any other name
                // reaches default and the method returns null.
                switch (dDataArray[3]) {
                    case "Bishop":
                    case "Bish":
                        // The bishop's restriction is taken from the square it is created on.
                        piece = new Bishop(coordinate, dDataArray[2]);
                        ((Bishop) piece).setRestriction(coordinate);
                        break;
                    case "King":
                        piece = new King(coordinate, dDataArray[2]);
                        break;
                    case "Knig":
                    case "Knight":
                        piece = new Knight(coordinate, dDataArray[2]);
                        break;
                    case "Queen":
                    case "Quee":
                        piece = new Queen(coordinate, dDataArray[2]);
                        break;
                    case "Rook":
                        piece = new Rook(coordinate, dDataArray[2]);
                        break;
                    case "Pawn":
                        piece = new Pawn(coordinate, dDataArray[2]);
                        break;
                    default:
                        break;
                }
            } else {
                Logs.logMsg("******** the pieceData can not be split to 4. ******** Piece:" + pieceData.toString());
            }
        } else {
            Logs.logMsg("******** the Piece string is null ********");
        }

        return piece;
    }

    /**
     * Builds a puzzle in which every move is a capture and one piece remains. knights true uses
     * only knights and skips clamping; in the other branch the pawnRestrictions argument is
     * overwritten. Any failed attempt restarts by calling this method again with the clamped
     * count.
     */
    public Game getGameData(int pieces, int pawnRestrictions, boolean knights, int boardSize) {
        if (showLog) {
            Log.d("START", "***************************************************************************************");
        }

        ArrayList<Move> moves = new ArrayList<Move>();
        ArrayList<Piece> pieceOnBoard;
        Random rand = new Random();
        Piece[][] boardToUse = new Piece[boardSize][boardSize];

        Game game = new Game();

        // startAtom is set only when zero and reset to zero on success, so across restarts it
        // keeps the first attempt's time and the final log shows both durations.
        long start = System.currentTimeMillis();
        if (startAtom.get() == 0) {
            startAtom.set(System.currentTimeMillis());//we started at this time
        }

        if (showLog) {
            Logs.logMsg("*********** startTime:" + start);
        }
        ArrayList<Coordinate> nextAvlb = new ArrayList<>();//hold a list of available spots
        Coordinate cor = new Coordinate(0, 0);
        ArrayList<Piece> piecesToUse = new ArrayList<>();
        if (knights) {
            for (int i = 0; i < pieces; i++) {
                piecesToUse.add(0, new Knight(cor, "0"));
            }
        } else {
            pieceOnBoard = getNewArrayPieces();//get a new set of pieces
            // The piece count is clamped to 4..9.
            if (pieces < 4) {
                pieces = 4;
            }
            if (pieces > 9) {
                pieces = 9;
            }
            // Worked: pieces=4 gives 2 and removes the two trailing pawns, keeping king and queen;
            // pieces=6 gives 4 and removes pawn, pawn, queen and king; pieces=9 gives 7 but the
            // loop stops after five removals, once the pool is down to 9.
            pawnRestrictions = 12 + pieces - pieceOnBoard.size();
            int pawnRem = 0;
            while (pawnRem < pawnRestrictions && pieces < pieceOnBoard.size()) {
                pieceOnBoard.remove(pieceOnBoard.size() - 1);
                pawnRem++;
            }

            int index;
            int kingIndex = -1;
            // Draws pieces at random without replacement from the trimmed pool.
            for (int i = 0; i < pieces; i++) {
                index = rand.nextInt(pieceOnBoard.size());
                piecesToUse.add(pieceOnBoard.get(index));
                if (pieceOnBoard.get(index) instanceof King) {
                    kingIndex = i;
                }
                pieceOnBoard.remove(index);
            }
            // A drawn king is replaced by a new King at the front, so it is placed first; the
            // first piece is never the captured piece of any move, so played forward it is the
            // survivor.
            if (kingIndex >= 0) {
                piecesToUse.remove(kingIndex);
                piecesToUse.add(0, new King(cor, "0"));
            }
        }

        Logs.logMsg("All pieces:" + piecesToUse);
        //get first piece
        int x, y;
        Coordinate positionG;
        Piece pieceGoFirst = piecesToUse.get(0);
        // Retries random squares until hasRestriction is false for the first piece.
        do {
            x = rand.nextInt(boardSize);
            y = rand.nextInt(boardSize);
        } while (pieceGoFirst.hasRestriction(new Coordinate(x, y)));//a spot that should not be use for this piece

        positionG = new Coordinate(x, y);
        pieceGoFirst.setPosition(positionG);
        boardToUse[x][y] = pieceGoFirst;
        Logs.logMsg("first piece:" + pieceGoFirst);
        //compute the temporary moves.
        nextAvlb = pieceGoFirst.getPositionsAttackBackwards(boardToUse);
        pieceOnBoard = new ArrayList<>();
        pieceOnBoard.add(pieceGoFirst);
        int id;
        int index;
        int count = 0;
        while (true) {
            // id is both the number of placed pieces and the index in piecesToUse of the next
            // piece to place, since pieces go down in list order.
            id = pieceOnBoard.size();
            // When the mover has no candidate square, another placed piece is drawn at random to
            // move instead.
            while (nextAvlb.size() < 1) {//there were no more possible moves
                count++;
                index = rand.nextInt(pieceOnBoard.size());//get next piece from the available
                pieceGoFirst = pieceOnBoard.get(index);//get next piece
                nextAvlb = pieceGoFirst.getPositionsAttackBackwards(boardToUse);
                if (count > 10) {
                    //a problem, start over
                    return getGameData(pieces, pawnRestrictions, knights, boardSize);
                }
                if (showLog) {
                    Logs.logMsg("count:" + count + " piece onTheBoard:" + pieceOnBoard.get(index));
                }
            }
            // count covers tries for the current placement in both loops and is reset only after a
            // placement, so more than ten tries restarts the attempt.
            count++;
            index = rand.nextInt(nextAvlb.size());
            Coordinate coordinate = new Coordinate(nextAvlb.get(index).x, nextAvlb.get(index).y);//the new coordinate
            if (count > 10) {
                //a problem, start over
                if (showLog) {
                    Logger.log("TOO MUCH, START OVER!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                }
                return getGameData(pieces, pawnRestrictions, knights, boardSize);

            }
            if (showLog) {
                Logs.logMsg("count:" + count + "|coordAvl" + nextAvlb + " \nnextCoord:" + coordinate.toString());
            }

            //check if we can move a piece to this new location
            if (boardToUse[coordinate.getX()][coordinate.getY()] != null
                    || pieceGoFirst.hasRestriction(coordinate) //if there is a restriction we must stay away
                    || piecesToUse.get(id).hasRestriction(new Coordinate(pieceGoFirst.getPosition().getX(), pieceGoFirst.getPosition().getY())) //make sure the next piece does not have a restriction to go here
                    ) {
                // The square is rejected if occupied, if the mover is restricted there, or if the
                // next piece is restricted on the square the mover leaves, since that piece goes
                // there; the same nextAvlb is drawn from again.
                continue; //retry to get new spot
            }
            Coordinate positionPrev = new Coordinate(pieceGoFirst.getPosition().getX(), pieceGoFirst.getPosition().getY());
            //now we have the piece we can move
            if (pieceOnBoard.size() > 1) {
                if (pieceGoFirst instanceof King) {
                    return getGameData(pieces, pawnRestrictions, knights, boardSize);//start over
                }
            }

            // The mover goes back to the chosen square and the next piece takes its old square, so
            // played forward the mover captures that piece.
            pieceGoFirst.setPosition(new Coordinate(coordinate.x, coordinate.y));
            boardToUse[coordinate.x][coordinate.y] = pieceGoFirst;
            pieceGoFirst = piecesToUse.get(id);//new piece to put on the board
            pieceGoFirst.setPosition(positionPrev);

            boardToUse[positionPrev.x][positionPrev.y] = pieceGoFirst;

            // Inserting at index 0 keeps the list in forward order: the last capture generated is
            // the first played.
            Move move = new Move(boardToUse[coordinate.getX()][coordinate.getY()], boardToUse[positionPrev.x][positionPrev.y]);//new move added to the list
            Logs.logMsg("new move:" + move.toDisplay());
            moves.add(0, move);
            Logs.logMsg("moves game so far:" + moves);
            pieceOnBoard.add(pieceGoFirst);
            // While id is at most 2 the newly placed piece moves next; after that the mover is
            // drawn at random.
            if (id > 2) {
                pieceGoFirst = pieceOnBoard.get(rand.nextInt(pieceOnBoard.size()));
            }

            nextAvlb = pieceGoFirst.getPositionsAttackBackwards(boardToUse);
            Logs.logMsg("next piece to move:" + pieceGoFirst + "\navlbCoord:" + nextAvlb);
            if (showLog) {
                Logger.log("repeat id:" + id);
            }
            // With all pieces placed the moves are replayed forward by checkPath; a failed replay
            // restarts.
            if (pieceOnBoard.size() == pieces) {//all pieces are on the board

                if (!checkPath(boardToUse, moves, new ArrayList<Move>())) {//check if the moves can succeed

                    if (showLog) {
                        Logs.logMsg("CHECK failed. Start over to get a new game:" + moves);
                    }
                    return getGameData(pieces, pawnRestrictions, knights, boardSize);//we start over
                }

            }
            // On success the score and path go into goodPaths and the Game, and piecesInitialAtom
            // records the piece count so a later search knows when a path is complete.
            if (pieceOnBoard.size() >= pieces) {//no more move
                Logger.log("Create userMoves:" + getMoves(moves));
                maxPoints = getValues(moves);
                goodPaths.put(getMoves(moves), moves);
                game.setBoardSize(boardSize);
                game.setPieces(pieceOnBoard.size());
                game.setPoints(maxPoints);
                game.setPiecesInit(pieceOnBoard);
                game.setSolutionsCount(1);//might be more than one
                game.setMoves(moves);
                piecesInitialAtom.set(pieceOnBoard.size());
                long end = System.currentTimeMillis();
                Logs.logMsg("*********** endTime:" + end + " duration last:" + (end - start) +
                        "\n duration Total:" + (end - startAtom.get()));
                // Reset so the next call starts a fresh total timer.
                startAtom.set(0);
                return game;
            }
            count = 0;//a piece was placed, the next one gets its own tries
        }
    }


    public static int getMaxPoints() {
        return maxPoints;
    }

    /**
     * Collects fresh copies of every non-null piece, parsed from its toString, row by row, so
     * changing the copies leaves the board's pieces alone. A piece whose text does not parse adds
     * a null entry.
     */
    private static ArrayList<Piece> getPieces(Piece[][] pieces){
        ArrayList<Piece> newList = new ArrayList<>();
        for(Piece[] piece1 : pieces){
            for(Piece piece2 : piece1){
                if(piece2!=null){
                    if(newList.contains(piece2)){
                        Logs.logMsg("************ DUPLICATE ITEM ****************");
                    }
                    newList.add(getPieceFromString(piece2.toString()));
                }
            }
        }
        return newList;
    }

    /**
     * Parses ";"-separated piece text as written by getPiecesLeftStr; entries that do not parse
     * are dropped, and null or empty text gives an empty list.
     */
    public static ArrayList<Piece> getPieces(String items) {
        ArrayList<Piece> newList = new ArrayList<>();
        if (items != null) {
            if (items.length()>0||items.contains(";")) {
                for (String s : items.split(";")) {
                    if(s!=null) {
                        if(newList.contains(s)){
                            Logs.logMsg("************ DUPLICATE ITEM ****************");
                        }
                        Piece p = getPieceFromString(s.toString());
                        if(p!=null) {
                            newList.add(p);
                        }
                    }
                }
            }
        }
        return newList;
    }

    /**
     * Counts getMovesPath calls since getBestPath last reset it.
     */
    private static AtomicLong counterAtom = new AtomicLong();
    /**
     * Start of the current getGameData run; zero when none is running.
     */
    private static AtomicLong startAtom = new AtomicLong();
    /**
     * Piece count at the start of the puzzle; a path is complete after one fewer capture.
     */
    private static AtomicInteger piecesInitialAtom = new AtomicInteger();

    /**
     * Found solutions keyed by their getMoves text; filled by getGameData and by the search
     * threads, which lock this map when adding.
     */
    public HashMap<String, ArrayList<Move>> goodPaths = new HashMap<>();

    /**
     * Depth-first search: tries each capture open to startPiece on the given board and, for each,
     * either records the path once it has piecesInitialAtom minus one moves or recurses from every
     * piece on the resulting board. moves is not changed; each branch works on its own copy.
     */
    private void getMovesPath(Piece startPiece, ArrayList<Move> moves, Piece[][] pieces, OnSolutionsUpdate updateSolutions) {
        counterAtom.set(counterAtom.get() + 1);

        // Board side taken from the array, 8 if it is null or empty.
        int boardSize = 8;
        if (pieces != null && pieces.length >= 1) {
            boardSize = pieces[0].length;
        }

        ArrayList<Piece> piecesLeft = getPieces(pieces);
        Piece startPieceCopy = getPieceFromString(startPiece.toString());

        for (Piece pReplace : piecesLeft) {
            Piece pieceReplaceCopy = getPieceFromString(pReplace.toString());
            // Pieces are compared by their text, so the start piece skips itself.
            if (startPieceCopy.toString().equals(pieceReplaceCopy.toString())) {
                continue;//same piece
            }
            ArrayList<Move> local = new ArrayList<Move>(moves);
            Piece[][] piecesToUpdate = new Piece[boardSize][boardSize];
            //the start piece must hit the replacement piece; a king is only taken when less than 3 pieces are left
            if (!startPieceCopy.getPositionsAttack(pieces).contains(pieceReplaceCopy.getPosition())
                    || (piecesLeft.size() >= 3 && pieceReplaceCopy instanceof King)) {
                continue;
            }
            Move move;
            // With a king and at most one other piece, the king captures the start piece if it
            // attacks it; otherwise the start piece captures the king if it can reach it.
            if (piecesLeft.size() < 3 && pieceReplaceCopy instanceof King) {
                if (pieceReplaceCopy.getPositionsAttack(pieces).contains(startPieceCopy.getPosition())) {
                    // alreadyThere drops the branch when the start piece's text already appears as
                    // a mover in this path.
                    if (alreadyThere(local, startPieceCopy)) {
                        if (showLog) {
                            Logs.logE("Duplicate item to move King:" + local + " start Piece:" + startPieceCopy + "|pieceToReplace:" + pieceReplaceCopy);
                        }
                        continue;
                    }
                    move = new Move(pieceReplaceCopy, startPieceCopy);//the king takes the start piece
                } else {
                    if (startPieceCopy.getPositionsAttack(pieces) == null
                            || !startPieceCopy.getPositionsAttack(pieces).contains(pieceReplaceCopy.getPosition())) {
                        Logs.logE("can not move:" + local);
                        continue;
                    }
                    if (alreadyThere(local, startPieceCopy)) {
                        if (showLog) {
                            Logs.logE("Duplicate item to move King rev:" + local + " start Piece:" + startPieceCopy + "|pieceToReplace:" + pieceReplaceCopy);
                        }
                        continue;
                    }
                    move = new Move(startPieceCopy, pieceReplaceCopy);
                }
            } else {
                if (alreadyThere(local, startPieceCopy)) {//check if move already used
                    if (showLog) {
                        Logs.logE("Duplicate item to move:" + local + " start Piece:" + startPieceCopy + "|pieceToReplace:" + pieceReplaceCopy);
                    }
                    continue;
                }
                move = new Move(startPieceCopy, pieceReplaceCopy);
            }
            local.add(move);
            // The new board is built from the copies in piecesLeft, so the board passed in is left
            // untouched.
            piecesToUpdate = getItemsAfterMove(boardSize, move, piecesLeft);

            //a full path was found
            if (local.size() >= piecesInitialAtom.get() - 1) {
                // the searches of every start piece, each in its own thread, share goodPaths
                synchronized (goodPaths) {
                    // Worked: with 4 starting pieces a path is full at 3 moves. A path whose moves
                    // all appear in a stored key counts as found, so the same captures in another
                    // order are stored once; the listener gets the best path, the count and its
                    // score.
                    if (!hasSolutions(local)) {
                        goodPaths.put(getMoves(local), local);
                        ArrayList<Move> bestMoves = getBestValue();
                        if (updateSolutions != null) {
                            updateSolutions.onSolutionCountUpdated(bestMoves, goodPaths.size(), getValues(bestMoves));
                        }
                    }
                }
                continue;
            }
            // Each piece on the new board may make the next capture unless it already moved on
            // this path; moves are copied so branches share no Move objects.
            for (Piece p : getPieces(piecesToUpdate)) { //continue the path with every piece left
                ArrayList<Move> localToPass = new ArrayList<>();
                for (Move previous : local) {
                    localToPass.add(new Move(previous));
                }
                if (!alreadyThere(localToPass, p)) {
                    // clone copies only the outer array; the callee rebuilds its own pieces from
                    // text.
                    getMovesPath(p, localToPass, (Piece[][]) piecesToUpdate.clone(), updateSolutions);
                }
            }
        }
    }

    /**
     * Worked: if a stored key is "a;b;c;", a path with moves b then a counts as found, since "a"
     * and "b" both appear in the key.
     */
    private boolean hasSolutions(ArrayList<Move> moves) {
        for (String s : goodPaths.keySet()) {
            boolean found = true;
            for (Move move : moves) {
                if (!s.contains(move.toString())) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when some move's text contains the piece's text followed by "-"; null or empty moves
     * give false.
     */
    public static boolean alreadyThere(ArrayList<Move> moves, Piece p) {
        if (moves != null && moves.size() >= 1) {
            for (Move move : moves) {
                if (move.toString().contains(p.toString() + "-")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replays m on a copy of p1, skipping moves that prevMoves contains, and returns false as soon
     * as a move's source or target square is empty or the mover cannot attack the target; a null
     * board gives false and p1 is not changed.
     */
    public static boolean checkPath(Piece[][] p1, ArrayList<Move> m, ArrayList<Move> prevMoves) {
        int boardSize = 8;
        if (p1 != null && p1.length >= 1) {
            boardSize = p1[0].length;
        }
        Piece[][] pCopy = new Piece[boardSize][boardSize];
        if (p1 == null) {
            return false;
        }
        for (Piece[] pp : p1) {
            for (Piece p : pp) {
                if (p != null) {
                    // Copies are placed at each piece's own position, not at the array index it
                    // came from.
                    pCopy[p.getPosition().getX()][p.getPosition().getY()] = getPieceFromString(p.toString());
                }
            }
        }
        int x1, x2, y1, y2;
        boolean canAttackNewPosition = false;
        for (Move s : m) {
            if (prevMoves.contains(s)) {
                continue;
            }

            if (s.getFrom() != null) {
                canAttackNewPosition = (s.getFrom().getPositionsAttack(pCopy).contains(s.getTo().getPosition()));
            }
            x1 = s.getFrom().getPosition().x;
            y1 = s.getFrom().getPosition().y;
            x2 = s.getTo().getPosition().x;
            y2 = s.getTo().getPosition().y;

            if (pCopy[x1][y1] == null || pCopy[x2][y2] == null || !canAttackNewPosition) {
                return false;
            }
            // The mover's copy replaces the captured piece and its old square is cleared, so later
            // moves see the updated board.
            pCopy[x2][y2] = getPieceFromString(s.getFrom().toString());
            pCopy[x1][y1] = null;

        }
        if (showLog) {
            Logs.logMsg("GOOD_PATH:" + m);
        }
        return true;

    }


    /**
     * Rebuilds the board from fresh copies of piecesLeft and applies move if both squares are
     * occupied and the mover can attack the target; a null move returns the rebuilt board, and a
     * move that fails is logged and leaves the board unchanged.
     */
    public static Piece[][] getItemsAfterMove(int boardSize, Move move, ArrayList<Piece> piecesLeft) {
        Piece[][] pCopy = new Piece[boardSize][boardSize];

        for (Piece p : piecesLeft) {
            pCopy[p.getPosition().getX()][p.getPosition().getY()] = getPieceFromString(p.toString());
        }
        if (move == null) {
            return pCopy;
        }

        Coordinate c1 = new Coordinate(move.getFrom().getPosition().x, move.getFrom().getPosition().y);
        Coordinate c2 = new Coordinate(move.getTo().getPosition().x, move.getTo().getPosition().y);

        boolean canMove = false;
        if (move.getFrom() != null) {
            canMove = move.getFrom().getPositionsAttack(pCopy).contains(c2);
        }

        if (pCopy[c1.x][c1.y] != null && pCopy[c2.x][c2.y] != null && canMove) {
            Piece p = getPieceFromString(move.getFrom().toString());
            // The copy gets the target square as its position so its next attacks are computed
            // from there.
            p.setPosition(new Coordinate(c2.x, c2.y));
            pCopy[c2.x][c2.y] = p;//move the piece
            pCopy[c1.x][c1.y] = null;//make old spot empty
        } else {
            Logs.logMsg("************ ERROR MOVES*********" + move.toString());
        }

        return pCopy;
    }

    /**
     * Counts occupied squares.
     */
    public static int getPiecesLeftCount(Piece[][] p) {

        int sum = 0;
        for (Piece[] pp : p) {
            for (Piece p2 : pp) {
                if (p2 != null) {
                    sum++;
                }
            }
        }
        return sum;
    }

    /**
     * Joins piece texts with ";" between them and none at the end, the format getPieces(String)
     * reads; an empty board gives "".
     */
    public static String getPiecesLeftStr(Piece[][] p) {
        String items = "";
        for (Piece[] s2 : p) {
            for (Piece p2 : s2) {
                if (p2 != null) {
                    items += (items.length() < 1 ? "" : ";") + p2.toString();
                }
            }
        }
        return items;
    }

    public HashMap<String, ArrayList<Move>> getGoodPaths() {
        return goodPaths;
    }

    /**
     * Clears earlier solutions and counters, records the piece count, then starts one thread per
     * piece, each calling getMovesPath from that piece on its own shallow copy of the array.
     * Returns at once; the listener gets each new solution and, as each thread finishes, a call
     * with an empty list and zeros. A null board does nothing.
     */
    public  void getBestPath(Piece[][] pieces, final OnSolutionsUpdate updateSolutions){
        if(pieces==null)return;
        goodPaths.clear();
        counterAtom.set(0);
        final AtomicLong counterOldAtom = new AtomicLong();
        counterOldAtom.set(0);
        // This count sets the full-path length that getMovesPath checks.
        piecesInitialAtom.set(BoardUtils.getPieces(pieces).size());
        for(Piece[] pp : pieces){
            for(final Piece piece : pp){
                if(piece!=null){
                    new Thread(){
                        @Override
                        public void run() {
                            try {
                                BoardUtils.this.getMovesPath(piece, new ArrayList<Move>(),(Piece[][])pieces.clone(), updateSolutions);
                                if(showLog){
                                Logs.logMsg(goodPaths.size() +" start_with piece:"+piece.toDisplay()+""+
                                        "\ncounterAtom.get()="+counterAtom.get() +" | counterOldAtom.get()="
                                        +counterOldAtom.get());
                                }
                                if(updateSolutions!=null){
                                    updateSolutions.onSolutionCountUpdated(new ArrayList<Move>(),
                                            0, 0);//done
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }
    }


    /**
     * Returns a new list with the Move objects of the stored path that has the highest getValues
     * score; ties keep the first met in HashMap iteration order, which is not fixed. With no
     * paths, or all scoring 0, the list is empty, since a score must beat 0.
     */
    public ArrayList<Move> getBestValue() {

        ArrayList<Move> MovesList = new ArrayList<>();
        String keyString = "";
        int value;
        int bvalue = 0;
        if(goodPaths.size()>0){
            for (String motions : goodPaths.keySet()) {
                value = getValues(goodPaths.get(motions));
                if (bvalue < value) {
                    keyString = motions;
                    bvalue = value;
                    MovesList.clear();
                    for(Move move:goodPaths.get(motions)){
                        MovesList.add(move);
                    }
                    if(showLog){
                    Logs.logMsg("** best val:"+bvalue+"**** GOOD solution:\n"+motions);
                   }
                }
            }
            Logger.log("Found "+goodPaths.size()+" solutions. Best Value:" + bvalue + "\n moves are:" + goodPaths.get(keyString));

        }

        return MovesList;

    }


    /**
     * Sums the value of the piece making each move; worked: movers worth 3 and 5 give 8, and an
     * empty list gives 0.
     */
    public int getValues(ArrayList<Move> moves) {
        int best = 0;

            for (Move move : moves) {
                best += move.getFrom().getValue();
            }

        return best;
    }

}
