package com.core.utils.hud.builder;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.HudBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Declarative base of the HUD builders: the setters only record values, and build() makes the
 * actor, builds the children into it, adds it to its parent and places it there. In an
 * AlignedGroup parent the actor is registered under its name and placed with alignActor's
 * arithmetic; any other group lays it out itself.
 */
public abstract class GroupBuilder<T extends Actor> {
    public static HudBuilder.HudResourceSource resources;

    protected float width, height;
    protected boolean sized;
    protected float x, y;
    protected int align = Align.bottomLeft;
    /** The parent's point that position names; align then says which point of the actor goes there. */
    protected Integer place;
    protected Integer origin;
    protected float scaleX = 1, scaleY = 1;
    protected String name;
    protected Group parent;
    protected final List<GroupBuilder<?>> children = new ArrayList<GroupBuilder<?>>();
    protected boolean visible = true;
    protected Touchable touchable;
    protected int depth = -1;

    /** Makes the actor with its own size. */
    protected abstract T make();

    public GroupBuilder<T> size(float width, float height) {
        this.width = width;
        this.height = height;
        sized = true;
        return this;
    }

    public GroupBuilder<T> offset(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public GroupBuilder<T> position(float x, float y, int align) {
        place = align;
        return offset(x, y).align(align);
    }

    public GroupBuilder<T> align(int align) {
        this.align = align;
        return this;
    }

    public GroupBuilder<T> origin(int align) {
        origin = align;
        return this;
    }

    public GroupBuilder<T> scale(float scale) {
        return scaleXY(scale, scale);
    }

    public GroupBuilder<T> scaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        return this;
    }

    public GroupBuilder<T> name(String name) {
        this.name = name;
        return this;
    }

    public GroupBuilder<T> addTo(Group parent) {
        this.parent = parent;
        return this;
    }

    /** Each child is built into this builder's actor, whatever parent it was given before. */
    public GroupBuilder<T> children(GroupBuilder<?>... children) {
        Collections.addAll(this.children, children);
        return this;
    }

    public GroupBuilder<T> setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public GroupBuilder<T> touchable(boolean touchable) {
        this.touchable = touchable ? Touchable.enabled : Touchable.disabled;
        return this;
    }

    /** The z-index, set once the actor is in its parent. */
    public GroupBuilder<T> setDepth(int depth) {
        this.depth = depth;
        return this;
    }

    /** Groups draw unclipped; nothing asks for clipping. */
    public GroupBuilder<T> clip(boolean clip) {
        return this;
    }

    public T build() {
        T actor = make();
        actor.setName(name);
        if (origin != null) {
            actor.setOrigin(origin);
        }
        if (scaleX != 1 || scaleY != 1) {
            actor.setScale(scaleX, scaleY);
        }
        actor.setVisible(visible);
        if (touchable != null) {
            actor.setTouchable(touchable);
        }
        for (GroupBuilder<?> child : children) {
            child.addTo((Group) actor).build();
        }
        if (parent != null) {
            parent.addActor(actor);
            if (parent instanceof AlignedGroup) {
                ((AlignedGroup) parent).register(name, actor);
                int at = place != null ? place : align;
                ((AlignedGroup) parent).alignActor(x, y, at, actor);
                actor.setPosition(actor.getX(at), actor.getY(at), align);
            }
            if (depth >= 0) {
                actor.setZIndex(depth);
            }
        }
        return actor;
    }
}
