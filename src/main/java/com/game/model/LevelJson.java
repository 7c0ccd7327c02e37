/*
 * Field-for-field target that Json fills from a stored level string.
 */
package com.game.model;

public class LevelJson {
    public int[][] rows;
    public float speed;
    public int move;
    public int mission;
    public int count_egg_type;
    public int free_line;

    public LevelJson() {
    }
}
