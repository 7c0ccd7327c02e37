package com.game.board;

/**
 * Equality and hashCode compare col and row by value. toString renders col=3, row=5 as "3-5".
 */
public class GridCell {
    public int col, row;

    public GridCell(int col, int row) {
        this.col = col;
        this.row = row;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GridCell) {
            GridCell other = (GridCell) obj;
            return this.col == other.col && this.row == other.row;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * col + row;
    }

    @Override
    public String toString() {
        return col + "-" + row;
    }
}
