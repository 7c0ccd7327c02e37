/*
 * Gathers the column count, spacing and scroll locks through chained setters; make() then builds a
 * GridScrollPane from them, with the width and height from size() and centre alignment.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.utils.Align;
import com.core.utils.hud.GridScrollPane;

/**
 * Builds an empty GridScrollPane of size(); callers fill it with addActor(actor, name).
 */
public class GridBuilder extends TypedBuilder<GridScrollPane, GridBuilder> {
    /**
     * Stays 0 unless columns() is called; make() passes it on unchanged.
     */
    private int columns;
    private float spacing;
    private boolean disableX, disableY;

    public static GridBuilder create() {
        return new GridBuilder();
    }

    public GridBuilder columns(int columns) {
        this.columns = columns;
        return this;
    }

    public GridBuilder spacing(float spacing) {
        this.spacing = spacing;
        return this;
    }

    /** true disables scrolling along that axis. */
    public GridBuilder scrolling(boolean disableX, boolean disableY) {
        // Both default to false, so scrolling stays enabled on both axes unless this is called.
        this.disableX = disableX;
        this.disableY = disableY;
        return this;
    }

    @Override
    protected GridScrollPane make() {
        GridScrollPane grid = new GridScrollPane(width, height, columns, spacing, Align.center);
        grid.setScrollingDisabled(disableX, disableY);
        return grid;
    }
}
