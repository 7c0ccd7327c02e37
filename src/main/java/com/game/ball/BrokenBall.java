/*
 * Ball that breaks over three neighbouring pops. Each advanceExplode call, made from
 * Ball.explodeChain, moves it one stage and spawns that stage's particles. Stages 1 and 2 swap the
 * frame, and the third call pops it.
 */
package com.game.ball;

import com.badlogic.gdx.utils.Align;
import com.game.MainGame;
import com.game.board.GameController;
import com.game.filter.IndexFilter;

import app.ui.effects.ParticleEffects;

public class BrokenBall extends Ball implements IndexFilter {
    int explodeStage = 0;

    public void advanceExplode() {
        explodeStage++;
        // The stage number picks the particle effect, so stages 1, 2 and 3 load explodeball1,
        // explodeball2 and explodeball3.
        ParticleEffects.load("explodeball" + explodeStage).spawn(grid, getX(Align.center), 0);
        if (explodeStage == 1) {
            super.setSingleFrame(MainGame.getAssets().findRegion("smoke_effect","e14_2"), 0);
        } else if (explodeStage == 2) {
            super.setSingleFrame(MainGame.getAssets().findRegion("smoke_effect","e14_3"), 0);
        } else {
            // The ball explodes without particles, then the board resolves matches and removes
            // empty rows.
            explode(false);
            GameController.getInstance().resolveMatches();
            GameController.getInstance().removeEmptyRows();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Lets a reused ball start again from stage 0.
        explodeStage = 0;
    }

    @Override
    public void onHit(GameController controller) {

    }

    @Override
    public boolean accept(int id) {
        return false;
    }
}
