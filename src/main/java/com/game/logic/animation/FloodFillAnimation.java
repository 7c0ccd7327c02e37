/*
 * Pops a ball and then every ball reachable through neighbour links, one layer at a time, each
 * layer later than the one before. play first fills scheduled with an order number and a delay per
 * ball. It then queues a delayed explosion and pop sound for each ball, pauses the screen for the
 * sequence and schedules the board updates. The returned time is the last layer's delay plus a
 * 0.45 s tail.
 */
package com.game.logic.animation;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.util.Pair;
import com.core.util.SoundPlayer;
import com.game.ball.Ball;
import com.game.board.GameController;
import com.game.board.GameConfig;
import com.game.board.GameScreen;

/**
 * Pops the ball and then every connected ball, one neighbour layer at a time.
 */
public class FloodFillAnimation implements PopAnimation {
    Array<Ball> pendingBubbles = new Array<>();
    ObjectMap<Ball, Pair<Integer, Float>> scheduled = new ObjectMap<>();
    static Array<Float> playedDelays = new Array<>();
    float duration;

    @Override
    public float play(Ball ball) {
        float startDelay = duration = GameConfig.getDelayDestroyBall();
        // Starts from getNeighbors, unlike the colour chain, which starts from getAdjacentOf.
        pendingBubbles = GameController.getNeighbors(ball);
        scheduled.clear();
        scheduled.put(ball, new Pair<>(1, duration));
        Array<Ball> nextLayer = new Array<>();
        int currDelay = 1;

        while (pendingBubbles.notEmpty()) {
            // With the defaults, layer n pops at 0.25 + 0.07n seconds.
            duration += GameConfig.getDelayNeighbourDestroy()*0.001F;

            nextLayer.clear();
            for (Ball b : pendingBubbles) {
                // There is no colour test: every ball reached is taken, and skipping already
                // scheduled balls ends the walk once a layer adds nothing new.
                if (scheduled.containsKey(b))
                    continue;
                currDelay++;
                scheduled.put(b, new Pair<>(currDelay, duration));
                Array<Ball> nbrs = GameController.getNeighbors(b);
                // Removing the current layer and the origin keeps siblings and the start ball out
                // of the next layer; earlier layers can reappear but are skipped above.
                nbrs.removeAll(pendingBubbles, true);
                nbrs.removeValue(ball, true);

                nextLayer.addAll(nbrs);
            }
            nextLayer.removeAll(pendingBubbles, true);
            pendingBubbles.clear();
            pendingBubbles.addAll(nextLayer);
        }
        playedDelays.clear();
        boolean hasExplosion = false;

        for (ObjectMap.Entry<Ball, Pair<Integer, Float>> entry : scheduled) {
            Ball b = entry.key;
            b.detachFromGrid();
            // A detached ball without a parent moves into the overlay group so its explosion still
            // shows.
            if (b.getParent() == null) {
                GameScreen.getInstance().overlayGroup.addActor(b);
            }

            int i = MathUtils.clamp(entry.value.getFirst(), 1, 7);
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
        // GameScreen.paused stays true until the last layer's delay; the returned value adds 0.45
        // s on top.
        GameScreen.getInstance().addAction(Actions.delay(duration, Actions.run(() -> GameScreen.paused = false)));
        duration += 0.45F;

        if (hasExplosion) {
            GameScreen.getInstance().addAction(
                    Actions.parallel(
                            Actions.delay(startDelay, Actions.run(() -> {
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
