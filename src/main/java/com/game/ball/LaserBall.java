/*
 * A ball type whose onHit reaction is empty.
 */
package com.game.ball;

import com.game.board.GameController;

public class LaserBall extends Ball {
    @Override
    public void onHit(GameController gameController) {
    }
}
