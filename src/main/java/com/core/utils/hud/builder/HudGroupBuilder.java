/*
 * Records size, transform and lock flags; make() creates the group that build() then fills with
 * the child builders' actors, which an AlignedGroup parent registers and places.
 */
package com.core.utils.hud.builder;

import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.TransformingGroup;

/**
 * Builds a TransformingGroup of size() (0 x 0 without it).
 */
public class HudGroupBuilder extends TypedBuilder<AlignedGroup, HudGroupBuilder> {
    /**
     * Boxed so that null means transform() was never called, and the group keeps its own transform
     * setting.
     */
    private Boolean transform;
    private boolean locked;

    public static HudGroupBuilder create() {
        return new HudGroupBuilder();
    }

    public HudGroupBuilder transform(boolean transform) {
        this.transform = transform;
        return this;
    }

    public HudGroupBuilder setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    @Override
    protected AlignedGroup make() {
        TransformingGroup group = new TransformingGroup(width, height);
        group.setLocked(locked);
        if (transform != null) {
            group.setTransform(transform);
        }
        return group;
    }
}
