package com.core.utils.convert;

import com.badlogic.gdx.utils.Array;

/**
 * Turns a level's JSON grid into board rows, order kept; -1 marks an empty cell.
 */
public class RowConverter {

    public static Array<int[]> toRowArray(int[][] rows) {
        Array<int[]> result = new Array<>(rows.length);
        for (int[] row : rows) {
            result.add(row);
        }
        return result;
    }
}
