package com.game.logic.animation;

import com.game.ball.Ball;

/**
 * Pops the balls around a ball in order and returns how long that takes, in seconds.
 */
public interface PopAnimation {
    float play(Ball ball);
}
