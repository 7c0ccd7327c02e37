/*
 * Spike ball with no reaction of its own. A SmokeBall landing next to it pops alone. init starts
 * its animation at a random time.
 */
package com.game.ball;

import com.badlogic.gdx.math.MathUtils;
import com.game.board.GameController;

public class SpikeBall extends Ball {
    @Override
    public void onHit(GameController controller) {
        // No reaction of its own
    }

    @Override
    public void init() {
        super.init();
        stateTime = MathUtils.random(0f, 100f);
    }
}
