/*
 * Pairs a row view with one slot position inside it.
 */
package com.game.board;

import com.game.actors.ItemBar;

public class RowWithIndex {
    public ItemBar rowView;
    public int index;

    public RowWithIndex(ItemBar rowView, int index) {
        this.rowView = rowView;
        this.index = index;
    }

    public boolean isIndexEmpty(){
        // Out-of-range indices, negative or past the slot array, report false instead of throwing.
        return index >= 0 && index < rowView.slots.length && rowView.slots[index] == null;
    }

    @Override
    public String toString() {
        return "RowWithIndex{" +
                "rowView=" + rowView.getIndex() +
                ", index=" + index +
                '}';
    }
}
