/*
 * Checks the puzzle's chess rules on small hand-built boards: which squares each piece kind
 * attacks and can step back to, the pawn and bishop square limits, the text forms a piece and a
 * move read back from, and which captures Game accepts and undoes. Boards are Piece[size][size]
 * arrays indexed [x][y], filled by board() from each piece's own position, and square lists are
 * compared as sets plus a size check. Later tests build every level BoardUtils offers and replay
 * its stored moves. They also run the asynchronous solver through solve(), which blocks until each
 * piece's search reports its end. The last test sets GameOld's static player list.
 */
package com.mitario.puzzlechess.game;

import com.mitario.puzzlechess.AppTestBase;
import com.mitario.puzzlechess.custom.OnSolutionsUpdate;
import com.mitario.puzzlechess.game.pieces.Bishop;
import com.mitario.puzzlechess.game.pieces.King;
import com.mitario.puzzlechess.game.pieces.Knight;
import com.mitario.puzzlechess.game.pieces.Pawn;
import com.mitario.puzzlechess.game.pieces.Piece;
import com.mitario.puzzlechess.game.pieces.Queen;
import com.mitario.puzzlechess.game.pieces.Rook;
import com.mitario.puzzlechess.util.BoardUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PuzzleRulesTest extends AppTestBase {

    private static Coordinate at(int x, int y) {
        return new Coordinate(x, y);
    }

    /**
     * Places each piece at board[x][y] from its own position. Unnamed squares stay null, which the
     * piece methods treat as empty. When two pieces share a square, the later one wins, and a
     * position off the array throws ArrayIndexOutOfBoundsException.
     */
    private static Piece[][] board(int size, Piece... pieces) {
        Piece[][] board = new Piece[size][size];
        for (Piece piece : pieces) {
            board[piece.getPosition().x][piece.getPosition().y] = piece;
        }
        return board;
    }

    /**
     * Compares as sets so order does not matter, then checks the size so a duplicate fails: [a, a,
     * b] against (a, b) passes the set check but has size 3.
     */
    private static void assertSquares(List<Coordinate> actual, Coordinate... expected) {
        assertEquals(new HashSet<>(Arrays.asList(expected)), new HashSet<>(actual));
        assertEquals(expected.length, actual.size());
    }

    @Test
    public void slidersStopAtTheFirstPieceInEachDirection() {
        Rook rook = new Rook(at(0, 0), "0");
        // Rook at (0,0): up the column (0,3) hides (0,4), along the row (3,0) comes first, and
        // (2,2) is on neither line, so only (0,3) and (3,0) are attacked.
        Piece[][] board = board(5, rook, new Pawn(at(0, 3), "0"), new Pawn(at(0, 4), "0"), new Pawn(at(3, 0), "0"), new Pawn(at(2, 2), "0"));
        assertSquares(rook.getPositionsAttack(board), at(0, 3), at(3, 0));
        // Backwards gives the empty squares before the first piece in each direction, the squares
        // the rook could have come from.
        assertSquares(rook.getPositionsAttackBackwards(board), at(0, 1), at(0, 2), at(1, 0), at(2, 0));

        Bishop bishop = new Bishop(at(2, 2), "0");
        board = board(5, bishop, new Pawn(at(0, 0), "0"), new Pawn(at(3, 3), "0"), new Pawn(at(4, 4), "0"));
        // From (2,2) the first pieces toward (0,0) and (4,4) are (0,0) and (3,3); (4,4) is hidden
        // behind (3,3).
        assertSquares(bishop.getPositionsAttack(board), at(0, 0), at(3, 3));
        // The two empty diagonals run to the edge, (1,3),(0,4) and (3,1),(4,0), while the occupied
        // one toward (0,0) gives only (1,1).
        assertSquares(bishop.getPositionsAttackBackwards(board), at(1, 1), at(1, 3), at(0, 4), at(3, 1), at(4, 0));

        Queen queen = new Queen(at(1, 1), "0");
        // On a 3 by 3 board both pawns are adjacent, one straight and one diagonal, so the queen
        // takes along both kinds of line.
        board = board(3, queen, new Pawn(at(1, 2), "0"), new Pawn(at(2, 2), "0"));
        assertSquares(queen.getPositionsAttack(board), at(1, 2), at(2, 2));
    }

    @Test
    public void knightAndKingReachOnlyTheirSquaresOnTheBoard() {
        Knight knight = new Knight(at(0, 0), "0");
        Piece[][] board = board(4, knight, new Pawn(at(1, 2), "0"), new Pawn(at(1, 1), "0"), new Pawn(at(3, 3), "0"));
        // (1,2) is a knight jump from (0,0); (1,1) is not, and (3,3) is out of reach.
        assertSquares(knight.getPositionsAttack(board), at(1, 2));
        // (2,1) is the only other jump from the corner that stays on the board, and it is empty.
        assertSquares(knight.getPositionsAttackBackwards(board), at(2, 1));

        King king = new King(at(3, 3), "0");
        board = board(4, king, new Pawn(at(2, 2), "0"), new Pawn(at(1, 1), "0"));
        // The corner king at (3,3) has three neighbours: (2,2) is occupied, while (2,3) and (3,2)
        // are empty; (1,1) is two steps away.
        assertSquares(king.getPositionsAttack(board), at(2, 2));
        assertSquares(king.getPositionsAttackBackwards(board), at(2, 3), at(3, 2));
    }

    @Test
    public void aPawnCapturesDiagonallyUpTheBoardAndNeverStandsOnItsFirstRank() {
        Pawn pawn = new Pawn(at(1, 1), "0");
        Piece[][] board = board(4, pawn, new Rook(at(0, 2), "0"), new Rook(at(2, 2), "0"), new Rook(at(1, 2), "0"), new Rook(at(0, 0), "0"));
        // Only the diagonals one rank up, y + 1, are captures; the piece straight ahead at (1,2)
        // is not.
        assertSquares(pawn.getPositionsAttack(board), at(0, 2), at(2, 2));
        // Backwards looks one diagonal down, y - 1: (0,0) is occupied, so only (2,0) remains.
        assertSquares(pawn.getPositionsAttackBackwards(board), at(2, 0));
        // (2,0) is still listed backwards but hasRestriction flags it, since y = 0 is the pawn's
        // first rank; y = 1 is allowed.
        assertTrue(pawn.hasRestriction(at(2, 0)));
        assertFalse(pawn.hasRestriction(at(2, 1)));
    }

    @Test
    public void aBishopKeepsToTheColourOfItsSquare() {
        Bishop bishop = new Bishop(at(0, 0), "0");
        // Ties the bishop to the colour of (1,2): x + y = 3 is odd, so (2,2), with sum 4, is
        // refused and (2,1), with sum 3, is allowed.
        bishop.setRestriction(at(1, 2));
        assertTrue(bishop.hasRestriction(at(2, 2)));
        assertFalse(bishop.hasRestriction(at(2, 1)));
        // After the int form with 0, (2,2) is no longer refused.
        bishop.setRestriction(0);
        assertFalse(bishop.hasRestriction(at(2, 2)));
        // A bishop parsed from text gets the same colour rule from its own square, so the bishop
        // at (1,2) again refuses (2,2).
        assertTrue(BoardUtils.getPieceFromString("1,2,0,Bishop").hasRestriction(at(2, 2)));
    }

    @Test
    public void theTextFormsReadBackAsTheSamePiece() {
        Piece[] pieces = {new King(at(0, 1), "0"), new Queen(at(1, 2), "0"), new Rook(at(2, 3), "0"),
                new Bishop(at(3, 4), "0"), new Knight(at(4, 5), "0"), new Pawn(at(5, 6), "0")};
        for (Piece piece : pieces) {
            String kind = piece.getClass().getSimpleName();
            // Both text forms are x,y,0, followed by the kind: toString uses the full class name,
            // forPush its first four letters, so the knight at (4,5) gives 4,5,0,Knight and
            // 4,5,0,Knig.
            String text = piece.getPosition().x + "," + piece.getPosition().y + ",0,";
            assertEquals(text + kind, piece.toString());
            assertEquals(text + kind.substring(0, Math.min(4, kind.length())), piece.forPush());
            // Both forms must parse back to a piece with the same toString, so four letters must
            // tell all six kinds apart, King and Knig for instance.
            assertEquals(piece.toString(), BoardUtils.getPieceFromString(piece.toString()).toString());
            assertEquals(piece.toString(), BoardUtils.getPieceFromString(piece.forPush()).toString());
        }
        // The display form names the column by a letter from x and the rank as y + 1: x 4 gives e,
        // and y 5 gives 6.
        assertEquals("Knight e6", pieces[4].toDisplay());
        assertEquals("a1", at(0, 0).toDisplay());
        Move move = new Move(pieces[2], pieces[3]);
        assertEquals(move, new Move(move.toString()));
    }

    @Test
    public void aCaptureTakesAReachablePieceTheKingOnlyLastAndUndoPutsBothBack() {
        Game game = new Game();
        game.setBoardSize(4);
        // The 4 by 4 board holds King (1,2), Queen (3,1), Bishop (1,0) and Rook (0,1).
        game.setPiecesInitFromString("1,2,0,King;3,1,0,Queen;1,0,0,Bishop;0,1,0,Rook");
        // A move to an empty square is refused.
        assertFalse(game.addUserMove(at(1, 2), at(2, 2)));
        // The rook cannot reach (1,2), which lies on its diagonal.
        assertFalse(game.addUserMove(at(0, 1), at(1, 2)));
        // The queen captures along row 1 through the empty (2,1) and (1,1), and then stands on the
        // rook's square (0,1).
        assertTrue(game.addUserMove(at(3, 1), at(0, 1)));
        // The queen now reaches the king diagonally, but the capture is refused while the bishop
        // is still on the board.
        assertFalse(game.addUserMove(at(0, 1), at(1, 2)));
        assertTrue(game.addUserMove(at(0, 1), at(1, 0)));
        // With only the king and queen left, the king may be taken, and the queen ends on (1,2).
        assertTrue(game.addUserMove(at(1, 0), at(1, 2)));
        assertEquals("1,2,0,Queen", BoardUtils.getPiecesLeftStr(game.getBoard()));

        Game knights = new Game();
        knights.setBoardSize(4);
        knights.setPiecesInitFromString("0,0,0,Knight;1,2,0,Queen");
        assertTrue(knights.addUserMove(at(0, 0), at(1, 2)));
        // The test expects 3 user points for this single capture.
        assertEquals(3, knights.getUserPoints());
        assertEquals("1,2,0,Knight", BoardUtils.getPiecesLeftStr(knights.getBoard()));

        // Undo puts the knight back on (0,0), restores the queen and returns the points to 0.
        knights.undoMove();
        assertEquals("0,0,0,Knight;1,2,0,Queen", BoardUtils.getPiecesLeftStr(knights.getBoard()));
        assertEquals(0, knights.getUserPoints());
    }

    /**
     * Every level the app offers: the four presets and custom boards 4 to 8 with 4 to 8 pieces,
     * with and without knights only.
     */
    @Test
    public void everyLevelIsAPuzzleThatItsStoredMovesClear() {
        // Each entry is {board size, piece count}: the four presets and then 25 custom pairs, 29
        // levels, each run with the knights flag off and on, so 58 games in all.
        List<int[]> levels = new ArrayList<>(Arrays.asList(new int[]{4, 4}, new int[]{4, 6}, new int[]{5, 7}, new int[]{6, 8}));
        for (int size = 4; size <= 8; size++) {
            for (int pieces = 4; pieces <= 8; pieces++) {
                levels.add(new int[]{size, pieces});
            }
        }
        for (int[] level : levels) {
            for (boolean knights : new boolean[]{false, true}) {
                // The piece count goes in both of the first two arguments, and the board size goes
                // last.
                Game game = BoardUtils.getInstance().getGameData(level[1], level[1], knights, level[0]);
                String name = "board " + level[0] + " pieces " + level[1] + " knights " + knights;
                assertEquals(name, level[1], game.getPiecesInit().size());
                // The stored moves must form a valid path on the untouched board before any of
                // them is replayed.
                assertTrue(name, BoardUtils.checkPath(game.getBoard(), game.getMoves(), new ArrayList<Move>()));
                for (Move move : game.getMoves()) {
                    assertFalse(name, move.getTo() instanceof King);
                    // Every stored move must also pass addUserMove, the same path a player would
                    // take.
                    assertTrue(name, game.addUserMove(move.getFrom().getPosition(), move.getTo().getPosition()));
                }
                // Each capture removes one piece, so a full path leaves exactly one.
                assertEquals(name, 1, BoardUtils.getPiecesLeftCount(game.getBoard()));
                assertEquals(name, (int) game.getPoints(), game.getUserPoints());
                Move last = game.getMoves().get(game.getMoves().size() - 1);
                // Since no stored move takes a king, a level with a king must end with the king
                // making the last capture.
                assertTrue(name, !game.getPiecesInitStr().contains("King") || last.getFrom() instanceof King);
            }
        }
    }

    /**
     * Runs the solver on the board and waits for the search of each of its pieces to end; returns
     * the highest solution count reported and adds each best path reported to found.
     */
    private static int solve(Piece[][] board, final List<ArrayList<Move>> found) throws Exception {
        // There is one count per piece on the board, because the solver's search for each piece
        // reports an empty move list when it ends.
        final CountDownLatch searchesDone = new CountDownLatch(BoardUtils.getPiecesLeftCount(board));
        final AtomicInteger solutions = new AtomicInteger();
        BoardUtils.getInstance().getBestPath(board, new OnSolutionsUpdate() {
            @Override
            public void onSolutionCountUpdated(ArrayList<Move> moves, int count, int bestPoints) {
                if (moves.isEmpty()) {
                    searchesDone.countDown();
                } else {
                    // Counts can arrive from several searches, so the highest is kept. found is
                    // locked because the callbacks may run on other threads.
                    solutions.accumulateAndGet(count, Math::max);
                    synchronized (found) {
                        found.add(moves);
                    }
                }
            }
        });
        // Fails if any search has not reported its end within 60 seconds. If no solution is
        // reported, the result is 0.
        assertTrue(searchesDone.await(60, TimeUnit.SECONDS));
        return solutions.get();
    }

    @Test
    public void theSolverCountsEverySolutionAndSolvesASmallAndALargeLevel() throws Exception {
        Game given = new Game();
        given.setBoardSize(5);
        given.setPiecesInitFromString("2,2,0,Pawn;0,4,0,Bishop;1,1,0,Pawn;1,3,0,Rook;0,2,0,Rook");
        // This 5 by 5 position with five pieces must have exactly 29 solutions.
        assertEquals(29, solve(given.getBoard(), new ArrayList<ArrayList<Move>>()));

        for (int[] level : new int[][]{{4, 4}, {8, 8}}) {
            Game game = BoardUtils.getInstance().getGameData(level[1], level[1], false, level[0]);
            ArrayList<ArrayList<Move>> found = new ArrayList<>();
            solve(game.getBoard(), found);
            assertFalse(found.isEmpty());
            for (ArrayList<Move> solution : found) {
                // An n-piece level is cleared in n - 1 captures, so the 8-piece level takes 7
                // moves.
                assertEquals(level[1] - 1, solution.size());
                assertTrue(BoardUtils.checkPath(game.getBoard(), solution, new ArrayList<Move>()));
            }
        }
    }

    @Test
    public void theOldGameIsOverWhenOnePlayerIsLeft() {
        Player first = new Player();
        first.id = "a";
        first.team = 1;
        Player second = new Player();
        second.id = "b";
        second.team = 2;
        // players is static, so this two-player list stays set for any later test in the same JVM.
        GameOld.players = new Player[]{first, second};
        assertFalse(GameOld.isGameOver());

        // Removing player a succeeds and leaves team 2 as the winner.
        assertTrue(GameOld.removePlayer("a"));
        assertEquals(2, GameOld.getWinnerTeam());
    }
}
