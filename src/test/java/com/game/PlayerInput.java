package com.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.core.util.ScreenUtil;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;

/**
 * A player's mouse: moves and presses through the window's own GLFW callbacks, so the events take the
 * game's input path (Gdx.input, the input processors, the stage) on the next frame.
 */
public class PlayerInput {

    /** Moves the pointer to the stage point and presses (true) or releases (false) the left button. */
    public static void mouse(float stageX, float stageY, Boolean press) throws Exception {
        GameHarness.run(() -> {
            try {
                Vector2 screen = ScreenUtil.getStage().stageToScreenCoordinates(new Vector2(stageX, stageY));
                long window = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
                ((GLFWCursorPosCallback) callback("cursorPosCallback")).invoke(window, screen.x, screen.y);
                if (press != null) {
                    ((GLFWMouseButtonCallback) callback("mouseButtonCallback")).invoke(window,
                            GLFW.GLFW_MOUSE_BUTTON_LEFT, press ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // The queued events are handled at the start of the next frame.
        GameHarness.run(() -> { });
    }

    /** Taps the centre of the actor once it stands still there, uncovered, as a player waits for it. */
    public static void tap(Actor actor) throws Exception {
        Vector2 at = new Vector2(), before = new Vector2(-1, -1);
        GameHarness.waitUntil(30, () -> {
            before.set(at);
            at.set(actor.getWidth() / 2, actor.getHeight() / 2);
            actor.localToStageCoordinates(at);
            Actor hit = ScreenUtil.getStage().hit(at.x, at.y, true);
            return hit != null && hit.isDescendantOf(actor) && at.epsilonEquals(before, 0.1f);
        });
        mouse(at.x, at.y, true);
        mouse(at.x, at.y, false);
    }

    /** Taps the actor at that HUD path. */
    public static void tap(String path) throws Exception {
        tap(GameHarness.call(() -> MainGame.getHud().find(path, Actor.class)));
    }

    static Object callback(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = Gdx.input.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(Gdx.input);
    }
}
