/*
 * Pops the balls in the same row on each side of the given ball, starting next to it and moving
 * outwards; the given ball itself is not scheduled. Each side is scanned into scheduled with an
 * order number and a delay. Each entry then becomes a delayed explosion and pop sound, followed by
 * a pause, a match pass and a respawn. Explosion delays here count from zero, not from the base
 * destroy delay.
 */
package com.game.logic.animation;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.util.Pair;
import com.core.util.SoundPlayer;
import com.game.ball.Ball;
import com.game.board.GameController;
import com.game.board.GameConfig;
import com.game.board.GameScreen;
import com.game.popup.PopupBase;

/**
 * Pops the balls on both sides of the given ball, spreading outwards from it.
 */
public class RowSpreadAnimation implements PopAnimation {
    float duration;
    ObjectMap<Ball, Pair<Integer, Float>> scheduled = new ObjectMap<>();
    static Array<Float> playedDelays = new Array<>();


    @Override
    public float play(Ball ball) {
        float startDelay = duration = GameConfig.getDelayDestroyBall();

        // The scan starts one column left and one column right of the ball.
        int centerCol = ball.getGridIndex() - 1;
        int centerCol2 = ball.getGridIndex() + 1;
        int row = ball.getRowIndex();
        scheduled.clear();


        int currDelay = 1;
        float lastDelay = 0;
        int j = centerCol;
        while (j >= 0) {
            Ball b = GameScreen.getInstance().getBallAt(row, j--);
            if (b == null) continue;
            // centerCol moves only when a ball is found, so q counts the balls already taken on
            // this side and gaps add no delay. Balls at columns 4, 2 and 1, left of a ball at 5,
            // get 0, 70 and 140 ms.
            int q = Math.abs(ball.getGridIndex() - 1 - centerCol);
            lastDelay = GameConfig.getDelayRowDestroy()*0.001F * q;
            currDelay++;
            scheduled.put(b, new Pair<>(currDelay, lastDelay));
            centerCol--;
        }

        // The order number restarts for the right side, so the two nearest balls both use pop
        // sound number 2.
        currDelay = 1;
        float lastDelay2 = 0;
        j = centerCol2;
        while (j <= ball.grid.slots.length) {
            Ball b = GameScreen.getInstance().getBallAt(row, j++);
            if (b == null) continue;
            int q = Math.abs(ball.getGridIndex() + 1 - centerCol2);
            lastDelay2 = GameConfig.getDelayRowDestroy()*0.001F * q;
            currDelay++;
            scheduled.put(b, new Pair<>(currDelay, lastDelay2));
            centerCol2++;
        }
        // startDelay plus the last left delay plus the last right delay, not their maximum. Three
        // balls left and two right at 70ms give 0.25 + 0.14 + 0.07 = 0.46 with the 250ms default.
        duration += lastDelay + lastDelay2;

        playedDelays.clear();
        boolean hasExplosion = false;
        for (ObjectMap.Entry<Ball, Pair<Integer, Float>> entry : scheduled) {
            Ball b = entry.key;
            b.detachFromGrid();
            if (b.getParent() == null) {
                // The position from PopupBase.actorToStage is reapplied after the move into
                // overlayGroup, so the ball keeps the coordinates taken before reparenting.
                Vector2 p = PopupBase.actorToStage(b, Align.bottom | Align.left);
                GameScreen.getInstance().overlayGroup.addActor(b);
                b.setPosition(p.x, p.y);
            }

            int i = MathUtils.clamp(entry.value.getFirst(), 1, 7);
            // Left and right balls at equal distance share a delay, so only one of them plays a
            // sound.
            float delays = entry.value.getSecond();
            GameScreen.getInstance().addAction(Actions.delay(delays, Actions.run(() -> {
                b.explode(true);
                // one pop sound per distinct delay
                if (!playedDelays.contains(delays, false)) {
                    playedDelays.add(delays);
                    SoundPlayer.play("pop" + i + ".mp3", true);
                }
            })));
            hasExplosion = true;
        }


        GameScreen.paused = true;
        GameScreen.getInstance().addAction(Actions.delay(duration, Actions.run(() -> GameScreen.paused = false)));
        duration += 0.45F;

        // Without any ball on either side, nothing resolves or spawns, but the pause still clears
        // after startDelay.
        if (hasExplosion) {
            GameScreen.getInstance().addAction(
                    Actions.parallel(
                            Actions.delay(startDelay, Actions.run(() -> {
                                // Runs at startDelay, after the nearest side balls have already
                                // popped at 0 s.
                                GameController.getInstance().resolveMatches();
                                GameController.getInstance().removeEmptyRows();
                            })),
                            Actions.delay(duration - 0.45F, Actions.run(() -> {
                                GameController.getInstance().spawnNextBall();

                                GameScreen.getInstance().checkEndOfLevel();
                            }))
                    )
            );
        }

        return duration;
    }

}
