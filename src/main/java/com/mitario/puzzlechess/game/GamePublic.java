/*
 * Holds a puzzle in the shape used for sharing, with its pieces and solution kept as plain
 * strings. getStringForDb turns one instance into a parenthesised SQL value tuple. It parses the
 * creation text into a long and doubles single quotes in the text fields.
 */
package com.mitario.puzzlechess.game;

import com.mitario.puzzlechess.util.TextUtil;

public class GamePublic {
    private Integer pieces, boardSize, points;            // represents the starting number of pieces and the board size
    private int rate;                       // represents user rate of the game
    private int solutionsCount;
    /**
     * created is date text here, converted to a long only when building the database row.
     */
    private String created, moves, extraData;                // extraData may hold some additional info
    private Boolean isChallenge;

    /**
     * data holds the starting pieces string, and it is read and written through getPiecesInit and
     * setPiecesInit.
     */
    private String publicID, data;

    public GamePublic() {

    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getSolutionsCount() {
        return solutionsCount;
    }

    public void setSolutionsCount(int SolutionsCount) {
        this.solutionsCount = SolutionsCount;
    }

    public String getPublicID() {
        return publicID;
    }

    public void setPublicID(String publicID) {
        this.publicID = publicID;
    }

    public String getMoves() {
        return moves;
    }

    public void setMoves(String moves) {
        this.moves = moves;
    }

    public String getPiecesInit() {
        return data;
    }

    public void setPiecesInit(String piecesInit) {
        this.data = piecesInit;
    }

    public Integer getPieces() {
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

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public Boolean getChallenge() {
        return isChallenge;
    }

    public void setChallenge(Boolean challenge) {
        isChallenge = challenge;
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escape(String value) {
        // For example, it's becomes it''s; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Column order: creation time, an empty string, public id, board size, piece count, points,
     * pieces, moves, rate, solution count, the literal 't', and extra data. A null extraData is
     * written as ''. Numeric fields are appended as they are, so a null Integer appears as null.
     */
    public String getStringForDb() {
        Long date = TextUtil.getDateLongFromString(getCreated());
        return "(" + date + ", '', '" + escape(getPublicID()) + "', " + getBoardSize() + ", " + getPieces() + ", " + getPoints() + ", '" + escape(getPiecesInit()) + "', '" + escape(getMoves()) + "', " + getRate() + ", " + getSolutionsCount() + ", 't', '" + (getExtraData() == null ? "" : escape(getExtraData())) + "')";
    }}
