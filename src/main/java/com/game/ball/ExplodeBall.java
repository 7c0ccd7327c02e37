/*
 * Ball that blows up its surroundings when something pops it. The first explode pops every ball
 * returned by the radius-1 bomb area around its cell, then pops itself without particles, and 0.1
 * s later resolves matches and removes empty rows. Because the exploded flag is set before the
 * area is popped, a later call, including one from another ExplodeBall in the area, only does the
 * plain pop.
 */
package com.game.ball;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.game.board.GameController;
import com.game.board.GridCell;
import com.game.board.GameScreen;
import com.game.filter.IndexFilter;

import app.ui.effects.ParticleEffects;

public class ExplodeBall extends Ball implements IndexFilter {
    boolean exploded = false;

    @Override
    public void explode(boolean score) {
        if (exploded) {
            super.explode(false);
            return;
        }
        // A ball with no parent does nothing and stays unexploded.
        if (getParent() == null) {
            return;
        }
        SoundPlayer.play("item_bomb.mp3");

        exploded = true;
        int idx = getGridIndex();
        ParticleEffects.load("bombexplode").spawn(grid, getX(Align.center), 0);
        // The cell is built from the slot index and then the row index. getBallAt is then given
        // row and col.
        GridCell bombCell = new GridCell(idx, getRowIndex());
        for (GridCell cell : GameController.getBombArea(bombCell, 1)) {
            Ball ball = GameScreen.getInstance().getBallAt(cell.row, cell.col);
            // Empty IdleBall placeholders and this ball are skipped. Every other ball in the area
            // pops with particles and score.
            if (ball != null && !(ball instanceof IdleBall) && ball != this) {
                ball.explode(true);
            }
        }

        super.explode(false);

        addAction(Actions.delay(0.1f, Actions.run(() -> {
            GameController.getInstance().resolveMatches();
            GameController.getInstance().removeEmptyRows();
        })));

    }

    @Override
    protected void drawRegion(Batch batch, TextureRegion frame, float x, float y, float width, float height) {
        // Every frame is drawn 2 units lower than the base position.
        super.drawRegion(batch, frame, x, y - 2, width, height);
    }

    @Override
    public void init() {
        super.init();
        // A random start time keeps explode balls on the board from animating in step.
        stateTime = MathUtils.random(0f, 100f);
    }

    @Override
    public void reset() {
        super.reset();
        exploded = false;
    }

    @Override
    public void onHit(GameController controller) {
    }

    @Override
    public boolean accept(int id) {
        return true;
    }
}
