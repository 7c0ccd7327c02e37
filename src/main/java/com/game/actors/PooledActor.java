/*
 * Pools actors per ball class. obtain fetches the TypedPool for the BallType's class and limit,
 * records the pool and the type, and clears old actions. release hands the actor back once and
 * forgets the pool, so a second release only resets it. remove releases before detaching, and
 * Pool.free calls reset to clear the transform for reuse.
 */
package com.game.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.core.util.TypedPool;
import com.game.ball.BallType;
import com.game.board.GameController;

public class PooledActor extends Actor implements Pool.Poolable {

    protected Pool<PooledActor> pool;

    protected BallType model;

    public PooledActor() {
    }

    /**
     * Picks a random colour from GameController to choose the ball type.
     */
    public static PooledActor obtain() {
        return obtain(BallType.fromId(GameController.getInstance().getRandomColor()));
    }

    public static PooledActor obtain(BallType ball) {
        Pool<PooledActor> pool = TypedPool.forType(ball.getBallClass(), ball.getPoolMax());
        PooledActor actor = pool.obtain();
        actor.model = ball;
        actor.setPool(pool);
        actor.setOrigin(Align.center);
        actor.clearActions();
        return actor;
    }

    private void setPool(Pool<PooledActor> pool) {
        this.pool = pool;
    }

    public void release() {
        if (pool != null) {
            pool.free(this);
            pool = null;
        } else {
            reset();
        }
    }

    @Override
    public boolean remove() {
        release();
        return super.remove();
    }

    @Override
    public void reset() {
        clearActions();
        setPosition(0, 0);
        setRotation(0);
        super.setScale(1f, 1f);
    }

    public BallType getModel() {
        return model;
    }
}
