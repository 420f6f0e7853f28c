package com.mitario.puzzlechess.game;

/**
 * One player of GameOld: its id and the team it plays for.
 */
public class Player {
    public String id;
    public int team;
}
