package com.game.ads;

/**
 * Equality compares a and b by value. toString renders a=3, b=5 as "3-5".
 */
public class GridCell {
    public int a, b;

    public GridCell(int a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GridCell) {
            GridCell other = (GridCell) obj;
            return this.a == other.a && this.b == other.b;
        }
        return false;
    }

    @Override
    public String toString() {
        return a + "-" + b;
    }
}
