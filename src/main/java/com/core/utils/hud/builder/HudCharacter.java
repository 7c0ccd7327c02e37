/*
 * Records a skeleton name, an optional skin, an optional animation and a loop flag; make(), called
 * from GroupBuilder.build(), creates the actor, applies the skin and then starts the animation.
 */
package com.core.utils.hud.builder;

import app.ui.SkeletonActor;

/**
 * Builds a SkeletonActor playing one animation; its size comes from the skeleton.
 */
public class HudCharacter extends TypedBuilder<SkeletonActor, HudCharacter> {
    private String skeleton;
    private String skin;
    private String animation;
    private boolean loop;

    public static HudCharacter create() {
        return new HudCharacter();
    }

    public HudCharacter skeleton(String skeleton) {
        this.skeleton = skeleton;
        return this;
    }

    public HudCharacter skin(String skin) {
        this.skin = skin;
        return this;
    }

    public HudCharacter animation(String animation) {
        this.animation = animation;
        return this;
    }

    public HudCharacter loop(boolean loop) {
        this.loop = loop;
        return this;
    }

    @Override
    protected SkeletonActor make() {
        SkeletonActor actor = new SkeletonActor(skeleton, false);
        if (skin != null) {
            actor.setSkin(skin);
        }
        // Without animation() nothing is played; loop defaults to false, so an animation plays
        // once unless loop(true) was set.
        if (animation != null) {
            actor.play(animation, loop);
        }
        return actor;
    }
}
