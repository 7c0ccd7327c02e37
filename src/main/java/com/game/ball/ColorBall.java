/*
 * Wildcard ball. On landing it takes its slot, and for each neighbour that is an IndexFilter it
 * collects that neighbour's colour group starting from itself, keeping groups of three or more in
 * one set. Each ball in the set advances adjacent BrokenBalls, and an adjacent ExplodeBall or
 * LightningBall pops after the configured destroy delay. Neighbours shake, and the combo score
 * counts the set. The pop animation's returned duration decides when the level-end check runs and
 * shooting resumes.
 */
package com.game.ball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.actors.AimController;
import com.game.board.GameController;
import com.game.board.GameConfig;
import com.game.board.GameScreen;
import com.game.logic.animation.ColorChainAnimation;
import com.game.filter.IndexFilter;
import com.game.logic.animation.PopAnimation;

public class ColorBall extends Ball implements IndexFilter {
    public PopAnimation popAnimation = new ColorChainAnimation();

    @Override
    public void onHit(GameController controller) {
        AimController.hitRow.place(this, AimController.slotIndex);
        // A set, so a ball reached through several neighbours is counted once in the combo score.
        // It starts with the ColorBall itself.
        ObjectSet<Ball> chainBalls = new ObjectSet<>();
        Array<Ball> neighborBalls = GameController.getAdjacentOf(this);
        Array<Ball> localMatches = new Array<>();
        chainBalls.add(this);
        for (Ball ball : neighborBalls) {
            localMatches.clear();
            // A neighbour that is not an IndexFilter leaves the list empty, because the list is
            // cleared before every neighbour, and so adds nothing.
            if (ball instanceof IndexFilter) {
                GameController.collectSameColor(ball.getTypeId(), this, localMatches);
            }
            // Groups smaller than three are dropped. Each kept group adds its balls to the shared
            // set.
            if (localMatches.size >= 3) {
                chainBalls.addAll(localMatches);
            }
        }
        float delay2 = GameConfig.getDelayDestroyBall();
        explodingBalls.clear();
        Gdx.app.log(MainGame.gameCode, "match size: " + chainBalls.size);
        for (Ball ball : chainBalls) {
            Ball.explodeChain(ball);
        }
        Ball neighborBall = findExplodeNeighbor();
        Ball lineNeighbor = findLineNeighbor();
        if (neighborBall != null) {
            neighborBall.addAction(Actions.delay(delay2, Actions.run(() -> {
                neighborBall.explode(false);
            })));
        }

        if (lineNeighbor != null) {
            lineNeighbor.addAction(Actions.delay(GameConfig.getDelayDestroyBall(), Actions.run(() -> {
                lineNeighbor.explode(false);
            })));
        }

        bounceNeighbors(this);
        bounceFromCursor();

        controller.addComboScore(chainBalls.size);
        float delay = popAnimation.play(this);
        GameScreen.getInstance().addAction(Actions.delay(delay, Actions.run(() -> {
            GameScreen.getInstance().checkEndOfLevel();

            GameController.setShootEnabled(true);
        })));
        SoundPlayer.play("bubble_bounce.mp3");
    }

    @Override
    public boolean accept(int id) {
        // Accepts every id.
        return true;
    }
}
