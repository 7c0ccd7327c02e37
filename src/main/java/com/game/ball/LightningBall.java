/*
 * A ball that, when hit, takes the aimed slot in the hit row and explodes. It advances each broken
 * ball in the next row, plays a row-spread pop animation and schedules the end-of-level check. The
 * controller then resolves matches and drops empty rows.
 */
package com.game.ball;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.game.actors.AimController;
import com.game.board.GameController;
import com.game.board.GameScreen;
import com.game.logic.animation.RowSpreadAnimation;
import com.game.logic.animation.PopAnimation;

import app.ui.effects.ParticleEffects;

public class LightningBall extends Ball {

    public PopAnimation popAnimation = new RowSpreadAnimation();

    @Override
    public void init() {
        super.init();
        stateTime = MathUtils.random(0, 100.0f);
    }

    @Override
    public void onHit(GameController gameController) {
        AimController.hitRow.place(this, AimController.slotIndex);
        explode(true);
    }

    @Override
    public void explode(boolean clearFromGrid) {
        // The list is emptied first so that each broken ball is advanced at most once per
        // explosion.
        explodingBalls.clear();
        lightNeighbors(this);
        // play returns a delay in seconds. The end-of-level check and re-enabling shooting both
        // wait for it.
        float time = popAnimation.play(this);
        GameScreen.getInstance().addAction(Actions.delay(time, Actions.run(() -> {
            GameScreen.getInstance().checkEndOfLevel();
            GameController.setShootEnabled(true);
        })));
        ParticleEffects.load("lighting").spawn(grid, getX(Align.center), 0);
        super.explode(clearFromGrid);
        SoundPlayer.play("lighting.mp3");
        GameController.getInstance().resolveMatches();
        GameController.getInstance().removeEmptyRows();
    }

    protected void lightNeighbors(Ball ball) {
        // Only the row at index rowIndex + 1 is scanned, and any ball that is not a BrokenBall is
        // skipped.
        int adjacentRow = ball.getRowIndex() + 1;
        for (Ball b : GameScreen.getInstance().rows.get(adjacentRow).slots) {
            if (b instanceof BrokenBall) {
                // contains with false compares by equals, so a ball already in the list is not
                // advanced again.
                if (!explodingBalls.contains(b, false)) {
                    explodingBalls.add(b);
                    ((BrokenBall) b).advanceExplode();
                }
            }
        }
    }
}
