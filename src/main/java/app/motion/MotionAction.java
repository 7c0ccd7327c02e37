package app.motion;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Runs its callback every frame until the callback answers true.
 */
public class MotionAction extends Action {
    private Update update;

    public interface Update {
        /**
         * @return true when the action is done
         */
        boolean update(float delta, Actor actor);
    }

    public static MotionAction withUpdate(Update update) {
        MotionAction action = Actions.action(MotionAction.class);
        action.update = update;
        return action;
    }

    @Override
    public boolean act(float delta) {
        return update.update(delta, actor);
    }

    @Override
    public void reset() {
        super.reset();
        update = null;
    }
}
