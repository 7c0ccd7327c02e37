/*
 * Pops a ball, then spreads outwards through neighbour layers, scheduling only balls whose colour
 * chain holds. play first walks the layers to fill scheduled with an order number and a delay per
 * ball. It then turns each entry into a delayed explosion and pop sound, pauses the screen and
 * queues the board updates. The returned time covers the whole sequence plus a 0.45 s tail.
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
import com.game.filter.IndexFilter;

/**
 * Pops the ball and, layer by layer, the surrounding balls that continue a colour chain.
 */
public class ColorChainAnimation implements PopAnimation {
    Array<Ball> pendingBubbles = new Array<>();
    /**
     * Per ball: its scheduling order, which picks the pop sound, and its explosion delay in
     * seconds.
     */
    ObjectMap<Ball, Pair<Integer, Float>> scheduled = new ObjectMap<>();
    /**
     * Shared by all instances of the class and cleared at the start of each play.
     */
    static Array<Float> playedDelays = new Array<>();
    float duration;

    @Override
    public float play(Ball ball) {
        float startDelay = duration = GameConfig.getDelayDestroyBall();
        pendingBubbles = GameController.getAdjacentOf(ball);
        scheduled.clear();
        scheduled.put(ball, new Pair<>(1, duration));
        Array<Ball> temp = new Array<>();
        Array<Ball> nextLayer = new Array<>();
        int currDelay = 1;

        while (pendingBubbles.notEmpty()) {
            // Each layer adds the neighbour delay, so with the defaults the first layer's balls
            // pop at 0.25 + 0.07 = 0.32 s.
            duration += GameConfig.getDelayNeighbourDestroy()*0.001F;
            nextLayer.clear();
            for (Ball b : pendingBubbles) {
                temp.clear();
                if (b instanceof IndexFilter)
                    GameController.collectSameColor(b.getTypeId(), b, temp);
                // A ball stays in the chain if its same-colour group has two or more balls, or if
                // two or more balls of this layer accept its type.
                if (temp.size < 2 && !hasMatchingNeighbours(b.getTypeId(), pendingBubbles))
                    continue;
                // Skipping balls already scheduled ends the walk once a layer schedules no new
                // ball.
                if (scheduled.containsKey(b))
                    continue;
                // The counter rises per ball, not per layer, so pop sound numbers climb quickly
                // and clamp at 7.
                currDelay++;
                scheduled.put(b, new Pair<>(currDelay, duration));
                Array<Ball> nbrs = GameController.getNeighbors(b);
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
            if (b.getParent() == null)
                GameScreen.getInstance().overlayGroup.addActor(b);

            int i = MathUtils.clamp(entry.value.getFirst(), 1, 7);
            float delays = entry.value.getSecond();
            // The lambda captures b and delays, so clearing scheduled in a later play does not
            // change explosions already queued.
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

        if (hasExplosion) {
            GameScreen.getInstance().addAction(
                    Actions.parallel(
                            Actions.delay(startDelay, Actions.run(() -> {
                                // Runs when the first ball pops; the respawn and end-of-level
                                // check wait until the pause lifts.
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

    boolean hasMatchingNeighbours(int type, Array<Ball> balls) {
        int count = 0;
        for (int i = 0; i < balls.size; i++) {
            Ball b = balls.get(i);
            if (b instanceof IndexFilter && ((IndexFilter) b).accept(type))
                count++;
        }
        return count >= 2;
    }

}
