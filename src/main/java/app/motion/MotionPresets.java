package app.motion;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

/**
 * Ready-made actions.
 */
public class MotionPresets {

    /**
     * Moves the actor's align point along a quadratic curve from where it is when the action
     * begins, through the pull of the control point (cx, cy), to (x, y).
     */
    public static CurveMoveAction curveMove(float x, float y, float cx, float cy, int align, float duration,
                                            Interpolation interpolation) {
        CurveMoveAction action = Actions.action(CurveMoveAction.class);
        action.endX = x;
        action.endY = y;
        action.controlX = cx;
        action.controlY = cy;
        action.align = align;
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    /**
     * The same move for the actor's bottom left corner.
     */
    public static CurveMoveAction curveMove(float x, float y, float cx, float cy, float duration,
                                            Interpolation interpolation) {
        return curveMove(x, y, cx, cy, Align.bottomLeft, duration, interpolation);
    }

    public static class CurveMoveAction extends TemporalAction {
        private float startX, startY, controlX, controlY, endX, endY;
        private int align;

        @Override
        protected void begin() {
            startX = target.getX(align);
            startY = target.getY(align);
        }

        @Override
        protected void update(float percent) {
            float rest = 1 - percent;
            float a = rest * rest, b = 2 * rest * percent, c = percent * percent;
            target.setPosition(a * startX + b * controlX + c * endX, a * startY + b * controlY + c * endY, align);
        }
    }
}
