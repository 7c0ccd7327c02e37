/*
 * Moves an actor along a ballistic path computed in closed form from its start point, start
 * velocity and vertical gravity, rather than by stepping the velocity each frame. act advances a
 * frame counter. computePosition writes the result into the shared tmpPos, and act copies it to
 * the actor straight away, so the two calls must stay back to back. Optional mirroring keeps the
 * actor inside the left and right screen edges. The action ends and removes the actor once it
 * falls below the stage.
 */
package app.motion;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.util.ScreenUtil;
import com.game.popup.PopupBase;

public class BouncingProjectileAction extends Action {
    /**
     * Scratch vectors shared by every instance; they hold valid data only between computePosition
     * and the setPosition call that follows it.
     */
    private static final Vector2 tmpBase = new Vector2();
    private static final Vector2 tmpVel = new Vector2();
    private static final Vector2 tmpAcc = new Vector2();
    private static final Vector2 tmpPos = new Vector2();
    private float timeScale, spinSpeed;
    private boolean bounces;
    private final Vector2 startPos = new Vector2();
    private final Vector2 startVel = new Vector2();
    private float elapsed = 0;
    private final Vector2 gravity = new Vector2();

    private BouncingProjectileAction() {
    }

    private void computePosition(Vector2 start, Vector2 velocity, float t) {
        tmpVel.set(velocity).scl(1f / 60); // velocity in pixels per frame
        tmpAcc.set(gravity).scl(1f / 3600); // acceleration in pixels per frame²
        tmpBase.set(start);
        // The t*t + t term matches stepping velocity before position each frame: after t frames
        // the gravity offset is acc*t*(t+1)/2, so at t=2 it is 3*acc.
        tmpPos.set(
            tmpBase.add(tmpVel.scl(t))
                .add(tmpAcc.scl(t * t + t)
                    .scl(0.5f)));
        if (bounces) {
            // Bounces off the left and right screen edges
            if (tmpPos.x + actor.getWidth() > ScreenUtil.getWidth()) {
                // Reflects by twice the overshoot: with a screen 100 wide, an actor 10 wide and x
                // at 95, the overshoot is 5, so x becomes 85.
                float s = ((tmpPos.x + actor.getWidth() - ScreenUtil.getWidth()) * 2);
                tmpPos.set(tmpPos.x - s, tmpPos.y);
            } else if (tmpPos.x <= 0) {
                // Mirrors x about 0, so x=-4 becomes 4.
                tmpPos.set(tmpPos.x - (2 * tmpPos.x), tmpPos.y);
            }
        }
    }

    public static BouncingProjectileAction create(float startX, float startY, float velocityX, float velocityY, float timeScale,
                                                  float rotationRate, float gravity, boolean bounces) {
        // The instance comes from the action pool, so every field the path depends on is
        // overwritten here.
        BouncingProjectileAction action = Actions.action(BouncingProjectileAction.class);
        action.timeScale = timeScale;
        action.spinSpeed = rotationRate;
        action.bounces = bounces;
        action.startPos.set(startX, startY);
        // The starting velocity is in pixels per second.
        action.startVel.set(velocityX, velocityY);
        action.gravity.set(0, gravity);

        return action;
    }

    @Override
    public boolean act(float delta) {
        if (actor == null) return true;

        // elapsed is counted in 60 Hz frames; timeScale acts as a speed multiplier.
        elapsed += delta * 60 * timeScale;
        computePosition(startPos, startVel, elapsed);
        // Moves the actor
        actor.setPosition(tmpPos.x, tmpPos.y);
        actor.setRotation(actor.getRotation() + (delta * spinSpeed));
        if (PopupBase.actorToStage(actor, 1).y < 0) {
            actor.remove();
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        startVel.set(0, 0);
        startPos.set(0, 0);
        elapsed = 0;
        timeScale = 0;
        spinSpeed = 1;
        super.reset();
    }
}
