/*
 * Stone ball that does nothing when hit. Because accept always returns false, it never joins a
 * colour group.
 */
package com.game.ball;

import com.game.board.GameController;
import com.game.logic.animation.ColorChainAnimation;
import com.game.filter.IndexFilter;

public class StoneBall extends Ball implements IndexFilter {

    public StoneBall() {
        new ColorChainAnimation();
    }

    @Override
    public void onHit(GameController controller) {
    }

    @Override
    public boolean accept(int id) {
        return false;
    }
}
