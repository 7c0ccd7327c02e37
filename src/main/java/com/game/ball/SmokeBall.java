/*
 * Regular colour ball. On landing it takes its slot, collects its same-colour group, shakes its
 * neighbours and picks one outcome. An adjacent ExplodeBall is checked first, then an adjacent
 * SpikeBall, then a group of three or more; otherwise the ball may slide into an adjacent hole. In
 * every case an adjacent LightningBall pops after the destroy delay, and the next ball is spawned
 * here only when no positive pop delay was set. Drawing adds a looping smoke animation that init
 * builds, and init also lowers the actor alpha.
 */
package com.game.ball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.actors.AimController;
import com.game.board.GameController;
import com.game.board.GameConfig;
import com.game.board.GameScreen;
import com.game.logic.animation.FloodFillAnimation;
import com.game.filter.IndexFilter;
import com.game.logic.animation.PopAnimation;

public class SmokeBall extends Ball implements IndexFilter {
    Animation<TextureRegion> smokeAnimation;
    public PopAnimation popAnimation = new FloodFillAnimation();

    @Override
    public void onHit(GameController controller) {
        AimController.hitRow.place(this, AimController.slotIndex);
        Array<Ball> chainBalls = new Array<>();
        chainBalls.add(this);
        // The group starts from this ball and collects the balls that accept its type id.
        GameController.collectSameColor(this.getTypeId(), this, chainBalls);

        bounceNeighbors(this);
        bounceFromCursor();

        // Cleared before any explodeChain call, so each BrokenBall advances at most once on this
        // shot.
        explodingBalls.clear();

        Ball neighbor = findExplodeNeighbor();
        Ball lineNeighbor = findLineNeighbor();
        float delay = 0, delay2 = GameConfig.getDelayDestroyBall();

        // An explode ball is next to it
        if (neighbor != null) {
            // In this branch the group pops whatever its size, even a lone ball. The neighbouring
            // ExplodeBall pops only when the pop animation's delay has passed.
            controller.addComboScore(chainBalls.size);
            for (Ball ball : chainBalls) {
                Ball.explodeChain(ball);
            }
            delay = popAnimation.play(this);
            GameScreen.getInstance().addAction(Actions.delay(delay, Actions.run(() -> {
                neighbor.explode(false);
                GameScreen.getInstance().checkEndOfLevel();
            })));
            GameController.getInstance().shotCount = 0;
        }
        // A spike ball is next to it
        else if (hasSpikeNeighbor()) {
            // Only this ball pops, with particles but no added score. Its group stays on the
            // board.
            explodeScore(true, false);
            GameScreen.getInstance().checkEndOfLevel();
        }
        // No spike: a same-colour chain of 3 or more pops
        else if (chainBalls.size >= 3) {
            controller.addComboScore(chainBalls.size);
            for (Ball ball : chainBalls) {
                Ball.explodeChain(ball);
            }
            // The shot counter resets only on a pop, not on a miss.
            GameController.getInstance().shotCount = 0;
            delay = popAnimation.play(this);
            GameScreen.getInstance().addAction(Actions.delay(delay, Actions.run(() -> {
                GameScreen.getInstance().checkEndOfLevel();
            })));
        }
        // Nothing pops
        else {
            // Miss. The ball slides into an adjacent hole if there is one; in any case adjacent
            // BrokenBalls still advance and adjacent IceBalls are notified.
            flyIntoHole();
            Ball.explodeChain(this);
            notifyIceNeighbors();
            GameScreen.getInstance().checkEndOfLevel();
        }

        if (lineNeighbor != null) {
            lineNeighbor.addAction(Actions.delay(delay2, Actions.run(() -> {
                lineNeighbor.explode(false);
            })));
        }

        // delay stays 0 in the spike and miss branches, so only those branches spawn the next ball
        // here.
        if (!(delay > 0)) {
            controller.spawnNextBall();
        }
        SoundPlayer.play("bubble_bounce.mp3");
    }

    /**
     * Uses only the first adjacent HoleBall. The ball shrinks to zero while moving onto the hole's
     * centre over 0.3 s, then removes itself and clears its slot. With no adjacent hole, nothing
     * happens.
     */
    public void flyIntoHole() {
        for (Ball holeBall : GameController.getAdjacentOf(this)) {
            if (holeBall instanceof HoleBall) {
                Vector2 offset = new Vector2(holeBall.getPosition()).sub(getPosition());
                Gdx.app.log(MainGame.gameCode, "check hole: " + holeBall.getPosition() + "/" + MainGame.getHud().localToStageCoordinates(new Vector2(getX(), getY())));
                addAction(Actions.sequence(
                        Actions.parallel(
                                Actions.scaleTo(0, 0, 0.3f),
                                Actions.moveBy(offset.x, offset.y, 0.3f)),
                        Actions.run(() -> {
                            remove();
                            detachFromGrid();
                        })));
                break;
            }
        }
    }

    public boolean hasSpikeNeighbor() {
        for (Ball neighbor : GameController.getAdjacentOf(this)) {
            if (neighbor instanceof SpikeBall) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean accept(int id) {
        // Matches only its own type id, so groups are single-colour.
        return getTypeId() == id;
    }

    @Override
    public void draw(Batch spriteBatch, float parentAlpha) {
        super.draw(spriteBatch, parentAlpha);

        TextureRegion frame = smokeAnimation.getKeyFrame(stateTime, true);
        float width = frame.getRegionWidth(), height = frame.getRegionHeight();
        spriteBatch.draw(frame, getX(Align.center) - width / 2, getY(Align.center) - height / 2, width / 2, height / 2, width, height, getScaleX(), getScaleY(), getRotation());

        Color color = getColor();
        Color spriteBatchColor = spriteBatch.getColor();
        spriteBatchColor.a = color.a;
        spriteBatch.setColor(spriteBatchColor);
        spriteBatch.draw(frame, getX(Align.center) - width / 2, getY(Align.center) - height / 2, width / 2, height / 2, width, height, getScaleX(), getScaleY(), getRotation());
        // Restores full alpha so later draws in the batch are not faded.
        spriteBatchColor.a = 1;
        spriteBatch.setColor(spriteBatchColor);
    }

    @Override
    public void init() {
        super.init();
        TextureAtlas atlas = MainGame.getAssets().getAtlas("smoke_effect");
        Array<TextureRegion> frames = new Array<>();
        // Loads 181 frames, ball_smoke_0 to ball_smoke_180. At 0.08 s per frame, one loop takes
        // 14.48 s.
        for (int i = 0; i <= 180; i++) {
            frames.add(atlas.findRegion("ball_smoke_" + i));
        }

        this.smokeAnimation = new Animation<>(model.getFrameTime() * 5, frames);

        // A random phase between 0 and 100 s keeps smoke balls out of step with each other.
        stateTime = MathUtils.random(0f, 100f);
        // The same alpha that a bounce fades back to.
        getColor().a = 0.2f;
    }
}
