package com.game.filter;

import com.game.ball.Ball;

/**
 * Gives a single ball a float score.
 */
public interface ScoreFunction {
    float score(Ball ball);
}
