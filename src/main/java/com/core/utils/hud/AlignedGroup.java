/*
 * Places children against the group's edges or center, and keeps a name-to-actor registry so
 * nested widgets can be found by slash-separated paths. addAligned adds a child and passes its
 * current position plus an offset to alignActor, which turns the align bits into a point inside
 * the group. register fills the registry. find splits a path and walks it through nested
 * AlignedGroup and GridScrollPane registries, each resolving one segment and passing on the rest.
 */
package com.core.utils.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Arrays;
import java.util.List;

public class AlignedGroup extends Group {
    /**
     * Filled only through register, not by addActor, so an added child is found by find only once
     * it is registered.
     */
    protected ObjectMap<String, Actor> actors;

    public AlignedGroup(float width, float height) {
        this.setSize(width, height);

        actors = new ObjectMap<String, Actor>();
    }

    public void addAligned(Actor actor, int align) {
        addAligned(actor, 0, 0, align);
    }

    public void addAligned(Actor actor, int x, int y, int align) {
        addActor(actor);

        // The actor's existing x and y are added to the offset, so a position set before adding
        // acts as extra offset.
        alignActor(actor.getX() + x, actor.getY() + y, align, actor);
    }

    // Positions the actor relative to this group's edges or center according to the align flags
    public void alignActor(float x, float y, int align, Actor actor) {
        int finalAlignment = 0;
        float alignedX = 0f;
        float alignedY = 0f;

        if ((align & Align.center) == Align.center) {
            finalAlignment = Align.center;
            alignedX = getWidth() / 2f + x;
            alignedY = getHeight() / 2f + y;
        }
        // Later checks override earlier ones: left or right replaces the centered x, and top or
        // bottom replaces the centered y. Example: with width 100, align center|right and x 10
        // give alignedX 90, not 60.
        if ((align & Align.left) == Align.left) {
            finalAlignment |= Align.left;
            alignedX = x;
        }
        if ((align & Align.right) == Align.right) {
            finalAlignment |= Align.right;
            alignedX = getWidth() - x;
        }
        if ((align & Align.top) == Align.top) {
            finalAlignment |= Align.top;
            alignedY = getHeight() - y;
        }
        if ((align & Align.bottom) == Align.bottom) {
            finalAlignment |= Align.bottom;
            alignedY = y;
        }

        if (actor instanceof Label) {
            ((Label) actor).setAlignment(finalAlignment);
        }

        // The caller's align flags go to setPosition, so the matching point of the actor, not its
        // bottom-left corner, lands on (alignedX, alignedY).
        actor.setPosition(alignedX, alignedY, align);
    }

    public void notifyName(String name) {
    }

    public void register(String name, Actor actor) {
        // Null and empty names are ignored, and a repeated name replaces the earlier actor.
        if(name != null && !name.equals("")) {
            actors.put(name, actor);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Actor> T find(String path, Class<T> clazz) {
        // "a/b/c" becomes [a, b, c]. clazz only fixes T and is never checked, so a mismatch shows
        // up as a ClassCastException where the result is used.
        return this.findByPath(Arrays.asList(path.split("/")), clazz);
    }

    @SuppressWarnings("unchecked")
    <T extends Actor> T findByPath(List<String> path, Class<T> clazz) {
        if(path == null || path.size() == 0) {
            return null;
        } else if(path.size() == 1) {
            return (T) actors.get(path.get(0));
        } else {
            Actor found = actors.get(path.get(0));
            // A middle segment naming any actor other than an AlignedGroup or GridScrollPane ends
            // the search with null.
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
