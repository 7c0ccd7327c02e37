/*
 * Tests two motion helpers on a bare scene2d Actor that needs no running game. The first drives a
 * quadratic curve move with fixed frame steps and checks the position halfway and past the end.
 * The second checks that a per-frame callback action keeps running until it answers true and is
 * then removed from the actor.
 */
package app.motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

import org.junit.Test;

public class MotionPresetsTest {

    @Test
    public void curveMoveBendsTowardsControlPointAndEndsOnEndPoint() {
        Actor actor = new Actor();
        actor.setSize(20, 10);
        actor.setPosition(0, 0, Align.center);
        // The target is (100, 0) through the control point (50, 100). The start is taken from
        // where the actor's centre stands when the action begins.
        actor.addAction(MotionPresets.curveMove(100, 0, 50, 100, Align.center, 1f, Interpolation.linear));

        // With linear interpolation, 0.5 s of a 1 s move gives t = 0.5. Then B = 0.25·start +
        // 0.5·control + 0.25·end, so x = 0 + 25 + 25 = 50 and y = 0 + 50 + 0 = 50.
        actor.act(0.5f);
        // halfway along a quadratic curve: halfway to the end, half the control point's height
        assertEquals(50, actor.getX(Align.center), 0.01f);
        assertEquals(50, actor.getY(Align.center), 0.01f);

        // The total time of 1.1 s passes the 1 s duration, so the actor must land exactly on the
        // end point and the finished action must be dropped.
        actor.act(0.6f);
        assertEquals(100, actor.getX(Align.center), 0.01f);
        assertEquals(0, actor.getY(Align.center), 0.01f);
        assertEquals(0, actor.getActions().size);

        // without align the bottom left corner moves
        actor.addAction(MotionPresets.curveMove(7, 9, 0, 0, 0.2f, Interpolation.smoother));
        // A 0.3 s step is longer than the 0.2 s duration, so the actor is already at the end.
        actor.act(0.3f);
        assertEquals(7, actor.getX(), 0.01f);
        assertEquals(9, actor.getY(), 0.01f);
    }

    @Test
    public void motionActionRunsEveryFrameUntilTheCallbackAnswersTrue() {
        Actor actor = new Actor();
        float[] total = {0};
        // The callback gets the frame delta and the acting actor, and returning true ends the
        // action.
        actor.addAction(MotionAction.withUpdate((delta, target) -> {
            total[0] += delta;
            assertTrue(target == actor);
            return total[0] > 0.25f;
        }));
        actor.act(0.1f);
        actor.act(0.1f);
        // After two frames the total is 0.2, which is not above 0.25, so the action stays.
        assertEquals(1, actor.getActions().size);
        actor.act(0.1f);
        assertEquals(0, actor.getActions().size);
        actor.act(0.1f);
        // The fourth frame no longer reaches the callback, so the total stays 0.3 and not 0.4.
        assertEquals(0.3f, total[0], 0.001f);
    }
}
