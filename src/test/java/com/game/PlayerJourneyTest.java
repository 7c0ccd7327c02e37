/*
 * Plays one running game through a player's first session, and the tests must run in name order
 * because only t1 starts the game and the later ones build on the board it leaves: level 1, 15
 * moves, a loaded shooter. Checks that read game objects run inside GameHarness.run or
 * GameHarness.call. t2 picks its target with shootAtMatch, which uses reachedFirst to skip blocked
 * balls, and hands the point to GameJobs.shootAt. t3 presses backtick through the key callback
 * that PlayerInput.callback reads by reflection.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.core.util.ScreenLayer;
import com.core.utils.hud.HorizontalBar;
import com.game.board.GameController;
import com.game.ball.Ball;
import com.game.board.GameScreen;
import com.game.levelmap.LoadingScreen;
import com.game.levelmap.PlayScreen;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWKeyCallback;

/**
 * A player's first session, in order, on one running game: the loading screen, level 1 on the board, a
 * chain, and the console. Touches and keys go in through the window's own GLFW callbacks, so they pass
 * every input processor the game installs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerJourneyTest {

    @Test
    public void t1_loadingScreenShowsItsProgressBarThenLevelOneGoesStraightToTheBoard() throws Exception {
        // The game is started here rather than in a class setup, so running t2 or t3 alone finds
        // no game.
        GameHarness.start(new DesktopPlatform());
        HorizontalBar bar = GameHarness.call(() -> {
            assertTrue(MainGame.getCurrentScreen() instanceof LoadingScreen);
            // The progress bar is the first HorizontalBar met in a depth-first walk of the UI
            // layer.
            return find(ScreenLayer.ui.getGroup(), HorizontalBar.class);
        });
        assertNotNull(bar);
        // The wait also ends once the loading screen is gone, so a fast load does not sit out the
        // full 60 s; the next assert still fails if the fill never grew.
        GameHarness.waitUntil(60, () -> bar.getChild(1).getWidth() > 0
                || !(MainGame.getCurrentScreen() instanceof LoadingScreen));
        // Child 1 of the bar is its fill, so a width above zero means progress was drawn.
        assertTrue(GameHarness.call(() -> bar.getChild(1).getWidth() > 0));

        // The map is built, and at level 1 it hands straight over to the board, with no start dialog.
        GameHarness.waitUntil(60, GameController::canShoot);
        GameHarness.run(() -> {
            assertNotNull(MainGame.getHud().find("levelMap/grid/1/1", Group.class));
            assertNotNull(MainGame.getHud().find("levelMap/grid/6/300", Group.class));
            assertTrue(MainGame.getCurrentScreen() instanceof PlayScreen);
            assertFalse(GameJobs.shown("booster"));
            assertEquals(1, GameController.levelNumber);
            assertEquals(34, GameScreen.getInstance().getActiveBalls().size);
            assertEquals(15, MainGame.getSession().playData.movesLeft);
        });
    }

    @Test
    public void t2_aimingAndShootingPopAChainOfThree() throws Exception {
        int before = GameHarness.call(() -> GameScreen.getInstance().getActiveBalls().size);
        shootAtMatch();
        // The chain leaves the grid at once and each ball scores as it pops.
        GameHarness.waitUntil(60, () -> MainGame.getSession().playData.score >= 3 * 150);
        GameHarness.run(() -> {
            // The shot ball joins the board before the three pop, so before + 1 - 3 gives at most
            // before - 2.
            assertTrue(GameScreen.getInstance().getActiveBalls().size <= before - 2);
            // One shot costs one move: 15 becomes 14.
            assertEquals(14, MainGame.getSession().playData.movesLeft);
        });
    }

    @Test
    public void t3_theBacktickKeyShowsTheConsole() throws Exception {
        GameHarness.run(() -> {
            assertTrue(!MainGame.console.isVisible());
            try {
                GLFWKeyCallback keys = (GLFWKeyCallback) PlayerInput.callback("keyCallback");
                long window = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
                // A full press and release, with scancode and modifiers 0, as the window would
                // report the key.
                keys.invoke(window, GLFW.GLFW_KEY_GRAVE_ACCENT, 0, GLFW.GLFW_PRESS, 0);
                keys.invoke(window, GLFW.GLFW_KEY_GRAVE_ACCENT, 0, GLFW.GLFW_RELEASE, 0);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // The key is handled on a later frame, so the console is polled for rather than checked at
        // once.
        GameHarness.waitUntil(60, () -> MainGame.console.isVisible());
    }

    /** Aims at a ball of the shooter's colour that a straight shot reaches first, and shoots. */
    private static void shootAtMatch() throws Exception {
        GameJobs.shootAt(GameHarness.call(() -> {
            Vector2 from = GameScreen.getInstance().shooterPosition;
            int colour = GameController.shootQueue.first().getTypeId();
            Vector2 best = null;
            Vector2 lowest = null;
            for (Ball ball : GameScreen.getInstance().getActiveBalls()) {
                Vector2 at = ball.getPosition();
                // angleDeg counts counterclockwise from the x axis, so only balls within 55° of
                // straight up are kept: one straight above gives 90°, one 100 right and 20 up
                // about 11°.
                float angle = at.cpy().sub(from).angleDeg();
                if (angle < 35 || angle > 145) {
                    continue;
                }
                if (lowest == null || at.y < lowest.y) {
                    lowest = at;
                }
                // Among reachable balls of the shooter's colour, the lowest is chosen.
                if (ball.getTypeId() == colour && reachedFirst(from, at, colour) && (best == null || at.y < best.y)) {
                    best = at;
                }
            }
            // With no reachable match, the lowest ball in the cone is aimed at instead; if the
            // cone holds no ball, null is passed on.
            return best != null ? best : lowest;
        }));
    }

    /** No ball of another colour lies closer along the line within a ball's width of it. */
    private static boolean reachedFirst(Vector2 from, Vector2 to, int colour) {
        for (Ball other : GameScreen.getInstance().getActiveBalls()) {
            Vector2 at = other.getPosition();
            // Only a ball of another colour that lies nearer the shooter than the target, and
            // within one ball width of the line, blocks the shot; same-coloured balls never block.
            if (other.getTypeId() != colour && at.dst(from) < to.dst(from)
                    && Intersector.distanceSegmentPoint(from, to, at) < Ball.ballWidth) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first match in child order, searching each child's subtree before its next
     * sibling, or null if the group holds none.
     */
    private static <T extends Actor> T find(Group group, Class<T> type) {
        for (Actor child : group.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Group) {
                T found = find((Group) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
