package com.game.model;

/**
 * Progress counted over one run of the game.
 */
public class GameProgress {

    /**
     * Levels started since the game was launched.
     */
    public static int playCount;
}
