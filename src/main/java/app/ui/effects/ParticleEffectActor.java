package app.ui.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws one pooled particle effect with the actor's position (the emitter origin), rotation and
 * scale. The effect goes back to its pool when it completes or when the actor is removed.
 */
public class ParticleEffectActor extends Actor {
    private final Affine2 local = new Affine2();
    private final Matrix4 oldTransform = new Matrix4();
    private final Matrix4 localMatrix = new Matrix4();
    private final Matrix4 transform = new Matrix4();
    private ParticleEffectPool.PooledEffect effect;

    public ParticleEffectActor(ParticleEffectPool.PooledEffect effect) {
        this.effect = effect;
    }

    /**
     * The effect, or null once it has gone back to its pool.
     */
    public ParticleEffect getEffect() {
        return effect;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (effect == null) return;
        effect.update(delta);
        if (effect.isComplete()) remove();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (effect == null || getColor().a * parentAlpha <= 0) return;
        oldTransform.set(batch.getTransformMatrix());
        local.setToTrnRotScl(getX(), getY(), getRotation(), getScaleX(), getScaleY());
        batch.setTransformMatrix(transform.set(oldTransform).mul(localMatrix.set(local)));
        effect.draw(batch);
        batch.setTransformMatrix(oldTransform);
    }

    public void setLooping(boolean looping) {
        if (effect == null) return;
        for (ParticleEmitter emitter : effect.getEmitters()) {
            emitter.setContinuous(looping);
        }
    }

    /**
     * Restarts the effect.
     */
    public void reset() {
        if (effect != null) effect.reset();
    }

    /**
     * Takes the actor off its parent and gives the effect back to its pool; calling it again does
     * nothing more.
     */
    @Override
    public boolean remove() {
        boolean removed = super.remove();
        if (effect != null) {
            effect.free();
            effect = null;
        }
        return removed;
    }
}
