/*
 * Bomb ball. On landing it takes its slot and pops every ball in AimController.chainBalls, each of
 * which also advances adjacent BrokenBalls. It then plays larger particles and a sound 0.1 s
 * later, pops itself, settles the board and re-enables shooting.
 */
package com.game.ball;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.game.actors.AimController;
import com.game.board.GameController;
import com.game.board.GameScreen;

import app.ui.effects.ParticleEffects;

public class BombBall extends Ball {
    @Override
    public void onHit(GameController controller) {
        AimController.hitRow.place(this, AimController.slotIndex);

        // Cleared first so that, during this blast, explodeChain advances each BrokenBall at most
        // once.
        explodingBalls.clear();
        for (Ball ball : AimController.chainBalls) {
            explodeChain(ball);
            ball.explode(true);
        }
        ParticleEffects.load("bombexplode2").spawn(AimController.hitRow, getX(Align.center), 0).setScale(1.2f);
        addAction(Actions.delay(0.1f, Actions.run(() -> {
            SoundPlayer.play("bubble_bomb.mp3");
        })));
        explode(true);

        controller.resolveMatches();
        controller.removeEmptyRows();
        GameScreen.getInstance().checkEndOfLevel();
        GameController.setShootEnabled(true);
    }
}
