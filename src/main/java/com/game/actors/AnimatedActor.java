/*
 * Draws an Animation of texture regions at natural size, centred on the actor, picking frames by
 * stateTime. Subclasses advance stateTime in update. When a one-shot animation with a set
 * atlasName finishes, act rebuilds it from that atlas and restarts it.
 */
package com.game.actors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.game.MainGame;

public class AnimatedActor extends PooledActor {
    float frameDuration;
    protected float stateTime = 0;
    Animation<TextureRegion> animation;
    boolean looping = true;
    String atlasName = "";

    @Override
    public void act(float delta) {
        // The base update throws a NullPointerException, so act works only in subclasses that
        // override update.
        update(delta);

        // False while no animation is set.
        if (isFinished()) {
            // A finished one-shot animation reloads the atlas named by atlasName and plays it from
            // the start.
            if (!looping && !atlasName.equals("")) {
                // The rebuild keeps the last frameDuration; resetting stateTime starts it again
                // from the first frame.
                setAtlasAnimation(atlasName, frameDuration);
                stateTime = 0;
            }
        }
        super.act(delta);
    }

    public void update(float delta) {
        throw null;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (animation != null) {
            TextureRegion current = animation.getKeyFrame(stateTime, looping);

            float width = current.getRegionWidth();
            float height = current.getRegionHeight();

            float adjustX = width / 2f;
            float adjustY = height / 2f;

            float originX = getX(Align.center);
            float originY = getY(Align.center);

            // Centred on the actor and raised by 1. Example: centre (100,200) with a 40x30 region
            // draws at (80,186).
            drawRegion(
                    batch,
                    current,
                    originX - adjustX,
                    originY - adjustY + 1,
                    width,
                    height
            );
        }
    }

    protected void drawRegion(Batch batch, TextureRegion region, float x, float y,
                              float width, float height) {
        // The origin is the region's middle, so scale and rotation act around the centre.
        batch.draw(region, x, y, width / 2, height / 2, width, height,
                getScaleX(), getScaleY(), getRotation());
    }

    public void setSingleFrame(TextureRegion region, float frameDuration) {
        // Treat a single frame as a one frame 'animation'
        this.frameDuration = frameDuration;
        Array<TextureRegion> frames = new Array<>();
        frames.add(region);

        this.animation = new Animation<>(frameDuration, frames);
    }

    public void setAtlasAnimation(String name, float frameDuration) {
        this.frameDuration = frameDuration;
        TextureAtlas atlas = MainGame.getAssets().getAtlas(name);
        // The frames are all of the atlas's regions, in atlas order.
        this.animation = new Animation<>(frameDuration, atlas.getRegions());
    }

    public boolean isFinished() {
        return animation != null && animation.isAnimationFinished(stateTime);
    }
}
