/*
 * Keeps process-wide static state for a multiplayer game: the player list, the local player's id,
 * a turn counter and the ids of players who are out. A player's removal feeds the game-over check,
 * which needs at most one player left, and the winner is the first player in the list who is still
 * alive. Four colors and four mode constants are defined for two- or four-player setups.
 */
package com.mitario.puzzlechess.game;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class GameOld {
    private static final int PROTOCOL_VERSION = 1;

    public static Player[] players;
    public static String myPlayerId;
    public static int turns;

    /**
     * List of Player ids of the dead players.
     */
    private static List<String> deadPlayers = new ArrayList<>();

    /**
     * One color per player slot, four in all.
     */
    private static final int[] PLAYER_COLOR = {
            Color.parseColor("#FF8800"),
            Color.parseColor("#99CC00"),
            Color.parseColor("#33B5E5"),
            Color.parseColor("#CC0000")
    };

    public static final int MODE_2_PLAYER_2_SIDES   = 1;
    public static final int MODE_2_PLAYER_4_SIDES   = 2;
    public static final int MODE_4_PLAYER_TEAMS     = 3;
    public static final int MODE_4_PLAYER_NO_TEAMS  = 4;

    /**
     * Returns the team of the first player who is still alive.
     */
    public static int getWinnerTeam() {
        Player dude = getWinner();
        return dude.team;
    }

    /**
     * Returns the first player still alive, or null if all players are dead
     */
    private static Player getWinner() {
        for (Player dude : players)
            if (!deadPlayers.contains(dude.id))
                return dude;
        return null;
    }

    /**
     * Over when at most one player is still alive; for example, four players with three removed
     * gives 4 - 3 = 1, so the game is over. Adding the same id twice counts it twice.
     */
    public static boolean isGameOver() {
        return players.length - deadPlayers.size() <= 1;
    }

    /**
     * Marks the player as out and reports at once whether the game is over.
     */
    public static boolean removePlayer(String playerId) {
        deadPlayers.add(playerId);
        return isGameOver();
    }

    public static void over() {
    }

    public static void moved() {
    }

    public static boolean myTurn() {
        return true;
    }

    public static void save(Context context) {
    }

    /**
     * Encodes "turns:id0,id1" from the first two players only, so at least two players are needed.
     */
    private static byte[] toBytes() {
        StringBuilder builder = new StringBuilder()
                .append(turns).append(":")
                .append(players[0].id).append(",")
                .append(players[1].id);

        return builder.toString().getBytes();
    }

    public static Player getPlayer(String id) {
        for (Player dude : players)
            if (dude.id.equals(id))
                return dude;
        return null;
    }

    public static String currentPlayer() {
        return "0";
    }
}
