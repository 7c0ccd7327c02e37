/*
 * Hole ball with no reaction of its own. A SmokeBall that lands next to it and pops nothing slides
 * into it.
 */
package com.game.ball;

import com.game.board.GameController;

public class HoleBall extends Ball {
    @Override
    public void onHit(GameController controller) {

    }

}
