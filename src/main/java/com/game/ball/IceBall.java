/*
 * A ball of the ice model that turns into a color ball when broken. onBreak switches its type to
 * the given ball type once, plays a break sound and spawns ice particles. From then on, draw
 * overlays a looping smoke animation built in init. While its model is the ice type it matches no
 * index filter, and reset clears the broken flag so the ball can break again.
 */
package com.game.ball;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.board.GameController;
import com.game.filter.IndexFilter;

import app.ui.effects.ParticleEffects;

public class IceBall extends Ball implements IndexFilter {

    /**
     * Guards onBreak so the sound and particles fire once per life; only reset turns it back to
     * false.
     */
    private boolean broken = false;

    Animation<TextureRegion> smokeAnimation;

    @Override
    public boolean accept(int filterData) {
        // Matches only when the model is not the ice type and the type id equals the filter value.
        return !getModel().equals(BallType.ICE_BALL) && getTypeId() == filterData;
    }

    public void onBreak(BallType breakType) {
        if (!broken) {
            setType(breakType.getId());
            SoundPlayer.play("egg_break.mp3");
            // Particles go to the grid at the ball's horizontal center and y 0.
            ParticleEffects.load("ice").spawn(grid, getX(Align.center), 0);
            broken = true;
        }
    }

    @Override
    public void onHit(GameController gameController) {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (broken) {
            // Looping lookup: a stateTime past the last frame wraps back to the start.
            TextureRegion textureRegion = smokeAnimation.getKeyFrame(stateTime, true);
            float width = textureRegion.getRegionWidth();
            float height = textureRegion.getRegionHeight();
            batch.draw(textureRegion,
                    (getX(Align.center) - width / 2),
                    (getY(Align.center) - height / 2),
                    width / 2,
                    height / 2,
                    width,
                    height,
                    getScaleX(),
                    getScaleY(),
                    getRotation());
            Color color = getColor();
            Color batchColor = batch.getColor();
            // The second pass uses the actor's alpha, and the alpha is then set back to 1 for
            // later draws.
            batchColor.a = color.a;
            batch.setColor(batchColor);
            batch.draw(textureRegion,
                    (getX(Align.center) - width / 2),
                    (getY(Align.center) - height / 2),
                    width / 2,
                    height / 2,
                    width,
                    height,
                    getScaleX(),
                    getScaleY(),
                    getRotation());
            batchColor.a = 1;
            batch.setColor(batchColor);
        }
    }

    @Override
    public void init() {
        super.init();
        TextureAtlas textureAtlas = MainGame.getAssets().getAtlas("smoke_effect");
        Array<TextureAtlas.AtlasRegion> smokeArray = new Array<TextureAtlas.AtlasRegion>();
        // Frames ball_smoke_0 through ball_smoke_180, 181 in all; at about 0.08 s each, one loop
        // lasts about 14.5 s.
        for (int i = 0; i <= 180; i++) {
            smokeArray.add(textureAtlas.findRegion("ball_smoke_" + i));
        }
        smokeAnimation = new Animation<TextureRegion>(0.080000006f, smokeArray);
        // A random start time puts each ball at a different point of its smoke loop.
        stateTime = MathUtils.random(0, 100.0f);
    }

    @Override
    public void reset() {
        super.reset();
        broken = false;
    }
}
