/*
 * Overrides every setter of GroupBuilder to call it and cast its result, this, to S, so a chain
 * keeps the concrete type: HudCharacter.create().size(10, 10).skeleton("a") compiles because size
 * returns HudCharacter.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * The common setters of GroupBuilder, returning the concrete builder S so that a chain can go on
 * with S's own setters.
 */
@SuppressWarnings("unchecked")
public abstract class TypedBuilder<T extends Actor, S extends TypedBuilder<T, S>> extends GroupBuilder<T> {
    /**
     * The cast is unchecked and erased, so it holds only when a subclass names itself as S, as
     * HudCharacter, ImageBuilder and the other builders here do.
     */
    @Override
    public S size(float width, float height) {
        return (S) super.size(width, height);
    }

    @Override
    public S offset(float x, float y) {
        return (S) super.offset(x, y);
    }

    @Override
    public S position(float x, float y, int align) {
        return (S) super.position(x, y, align);
    }

    @Override
    public S align(int align) {
        return (S) super.align(align);
    }

    @Override
    public S origin(int align) {
        return (S) super.origin(align);
    }

    @Override
    public S scale(float scale) {
        return (S) super.scale(scale);
    }

    @Override
    public S scaleXY(float scaleX, float scaleY) {
        return (S) super.scaleXY(scaleX, scaleY);
    }

    @Override
    public S name(String name) {
        return (S) super.name(name);
    }

    @Override
    public S addTo(Group parent) {
        return (S) super.addTo(parent);
    }

    /**
     * Children of any builder type are accepted; they are built into this builder's actor only
     * when its build() runs.
     */
    @Override
    public S children(GroupBuilder<?>... children) {
        return (S) super.children(children);
    }

    @Override
    public S setVisible(boolean visible) {
        return (S) super.setVisible(visible);
    }

    @Override
    public S touchable(boolean touchable) {
        return (S) super.touchable(touchable);
    }

    @Override
    public S setDepth(int depth) {
        return (S) super.setDepth(depth);
    }

    /**
     * clip keeps GroupBuilder's no-op and only returns S.
     */
    @Override
    public S clip(boolean clip) {
        return (S) super.clip(clip);
    }
}
