/*
 * A scroll pane whose content is a Table laid out as a grid, a single column or a single row,
 * depending on columns, and which records each added actor by name. addActor and addActorSpanning
 * append a cell, register the name, start a new row when needed and resize the table to the pane's
 * preferred size. findActor resolves the same slash paths as AlignedGroup, passing the rest of a
 * path to a nested AlignedGroup or GridScrollPane.
 */
package com.core.utils.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.List;

public class GridScrollPane extends ScrollPane {
    ObjectMap<String, Actor> actors;
    Table table;
    int columns;
    float padding;

    public GridScrollPane(float width, float height, int columns, float padding, int align) {
        super(new Table());
        // The Table given to super is the pane's widget, and keeping a reference lets cells be
        // added to it later.
        table = (Table) getActor();
        table.align(align);
        this.setSize(width, height);
        actors = new ObjectMap<String, Actor>();
        this.columns = columns;
        this.padding = padding;
    }

    // columns > 1: grid, columns == 1: single column, columns == 0: single row
    public void addActor(Actor actor, String name) {
        if(actor != null) {
            if(columns > 1) {
                table.add(actor).pad(padding);
                actors.put(name, actor);

                // Row breaks follow the map size. With 3 columns, the third distinct name closes
                // the first row, while a repeated name adds a cell without growing the count and
                // so shifts later breaks.
                if(actors.size % columns == 0) {
                    table.row();
                }
            } else if(columns == 1) {
                table.add(actor).padTop(padding).row();
                actors.put(name, actor);
            } else if(columns == 0) {
                // No row() call here, so every cell stays on one line. A negative columns value
                // matches no branch and adds nothing.
                table.add(actor).padRight(padding).padLeft(padding);
                actors.put(name, actor);
            }
        }

        // This runs even for a null actor and resizes the table to the pane's preferred size.
        table.setSize(getPrefWidth(), getPrefHeight());
    }

    public void addActorSpanning(Actor actor, String name, int span) {
        if(actor != null) {
            if(columns > 1) {
                table.add(actor).pad(padding).colspan(span);
                actors.put(name, actor);

                // A spanning cell counts as one name, so with span 2 the break still comes after
                // every `columns` names, not after `columns` filled columns.
                if(actors.size % columns == 0) {
                    table.row();
                }
            } else if(columns == 1) {
                table.add(actor).colspan(span).padTop(padding).row();
                actors.put(name, actor);
            } else if(columns == 0) {
                table.add(actor).colspan(span).padRight(padding).padLeft(padding);
                actors.put(name, actor);
            }
        }

        table.setSize(getPrefWidth(), getPrefHeight());
    }

    @SuppressWarnings("unchecked")
    <T extends Actor> T findActor(List<String> path, Class<T> clazz) {
        if(path == null || path.size() == 0) {
            return null;
        } else if(path.size() == 1) {
            return (T) actors.get(path.get(0));
        } else {
            Actor found = actors.get(path.get(0));
            // This is the same walk as AlignedGroup.findByPath. A middle segment naming any other
            // actor yields null.
            if(found instanceof AlignedGroup) {
                return ((AlignedGroup) found).findByPath(path.subList(1, path.size()), clazz);
            } else if(found instanceof GridScrollPane) {
                return ((GridScrollPane) found).findActor(path.subList(1, path.size()), clazz);
            } else {
                return null;
            }
        }
    }
}
