package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.core.model.Session;
import com.core.util.ScreenLayer;
import com.core.util.ScreenUtil;
import com.core.utils.hud.HorizontalBar;
import com.game.ads.GameController;
import com.game.ball.Ball;
import com.game.board.GameScreen;
import com.game.levelmap.LevelMapScreen;
import com.game.levelmap.LoadingScreen;
import com.game.levelmap.PlayScreen;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWKeyCallback;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A player's first session, in order, on one running game: the loading screen, level 1, a chain,
 * running out of moves, a win, the saved progress, the map at the next level and the console.
 * Clicks, touches and keys go in through the window's own GLFW callbacks, so they pass every input
 * processor the game installs. At level 1 the map hands straight over to the board, so its level-1
 * node, hidden behind the board, is clicked through its listeners.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerJourneyTest {

    @Test
    public void t1_loadingScreenShowsItsProgressBarThenTheMapSendsLevelOneToTheBoard() throws Exception {
        GameHarness.start(new DesktopPlatform());
        HorizontalBar bar = GameHarness.call(() -> {
            assertTrue(MainGame.getCurrentScreen() instanceof LoadingScreen);
            return find(ScreenLayer.ui.getGroup(), HorizontalBar.class);
        });
        assertNotNull(bar);
        GameHarness.waitUntil(60, () -> bar.getChild(1).getWidth() > 0
                || !(MainGame.getCurrentScreen() instanceof LoadingScreen));
        assertTrue(GameHarness.call(() -> bar.getChild(1).getWidth() > 0));

        GameHarness.waitUntil(60, () -> MainGame.getCurrentScreen() instanceof PlayScreen);
        GameHarness.run(() -> {
            assertNotNull(MainGame.getHud().find("levelMap/grid/1/1", Group.class));
            assertNotNull(MainGame.getHud().find("levelMap/grid/6/300", Group.class));
            assertEquals(1, GameController.levelNumber);
        });
    }

    @Test
    public void t2_levelOneOpensItsStartDialogAndPlayStartsTheBoard() throws Exception {
        GameHarness.run(() -> clickListeners(MainGame.getHud().find("levelMap/grid/1/1", Actor.class)));
        Actor booster = GameHarness.call(() -> MainGame.getHud().find("booster", Actor.class));
        GameHarness.run(() -> {
            assertNotNull(booster.getStage());
            assertEquals("Level 1", ((Label) ((Group) booster).findActor("title")).getText().toString());
        });
        click("booster/play");
        GameHarness.waitUntil(60, () -> booster.getStage() == null && GameController.canShoot());
        GameHarness.run(() -> {
            assertTrue(MainGame.getCurrentScreen() instanceof PlayScreen);
            assertEquals(34, GameScreen.getInstance().getActiveBalls().size);
            assertEquals(15, MainGame.getSession().playData.movesLeft);
        });
    }

    @Test
    public void t3_aimingAndShootingPopAChainOfThree() throws Exception {
        GameHarness.waitUntil(60, GameController::canShoot);
        int before = GameHarness.call(() -> GameScreen.getInstance().getActiveBalls().size);
        shootAtMatch();
        // The chain leaves the grid at once and each ball scores as it pops.
        GameHarness.waitUntil(60, () -> MainGame.getSession().playData.score >= 3 * 150);
        GameHarness.run(() -> {
            assertTrue(GameScreen.getInstance().getActiveBalls().size <= before - 2);
            assertEquals(14, MainGame.getSession().playData.movesLeft);
        });
    }

    @Test
    public void t4_runningOutOfMovesOffersAReviveThenTheFailedPopup() throws Exception {
        GameHarness.waitUntil(60, GameController::canShoot);
        // The moves before the last one are spent.
        GameHarness.run(() -> MainGame.getSession().playData.movesLeft = 1);
        shootAtMatch();
        Actor revive = GameHarness.call(() -> MainGame.getHud().find("outOfMove", Actor.class));
        GameHarness.waitUntil(60, () -> revive.getStage() != null);

        click("outOfMove/cancel");
        Actor failed = GameHarness.call(() -> MainGame.getHud().find("failed", Actor.class));
        GameHarness.waitUntil(60, () -> failed.getStage() != null);
        GameHarness.run(() -> {
            assertTrue(revive.getStage() == null);
            assertEquals("Level 1", ((Label) ((Group) failed).findActor("lb_level")).getText().toString());
        });
    }

    @Test
    public void t5_clearingTheLevelOpensTheVictoryDialog() throws Exception {
        click("failed/replay");
        GameHarness.waitUntil(60, () -> GameController.canShoot()
                && GameScreen.getInstance().getActiveBalls().size == 34);
        for (int shot = 0; shot < 15 && GameHarness.call(GameController.getInstance()::isPlaying); shot++) {
            int shots = GameHarness.call(() -> MainGame.getSession().playData.num_shoot);
            shootAtMatch();
            GameHarness.waitUntil(60, () -> MainGame.getSession().playData.num_shoot > shots);
            GameHarness.waitUntil(60, () -> GameController.canShoot() || !GameController.getInstance().isPlaying());
        }
        Actor victory = GameHarness.call(() -> MainGame.getHud().find("victory", Actor.class));
        GameHarness.waitUntil(60, () -> victory.getStage() != null);
        GameHarness.run(() -> {
            assertEquals(2, MainGame.getSession().level.curLevel);
            assertTrue(MainGame.getSession().level.getStar(1) >= 1);
        });
    }

    @Test
    public void t6_progressIsSavedAndRestoredOnTheNextStart() throws Exception {
        AtomicReference<Session> restored = new AtomicReference<>();
        GameHarness.run(() -> {
            MainGame.disposeLoader();
            new DesktopPlatform().createSessionStore().load(restored::set);
        });
        assertEquals(2, restored.get().level.curLevel);
        assertEquals((int) GameHarness.call(() -> MainGame.getSession().level.getStar(1)),
                restored.get().level.getStar(1));
        assertTrue(restored.get().level.getStar(1) >= 1);
    }

    @Test
    public void t7_nextLevelOpensTheMapWithTheNextStartDialog() throws Exception {
        click("victory/next");
        Actor booster = GameHarness.call(() -> MainGame.getHud().find("booster", Actor.class));
        GameHarness.waitUntil(60, () -> booster.getStage() != null);
        GameHarness.run(() -> {
            assertTrue(MainGame.getCurrentScreen() instanceof LevelMapScreen);
            assertTrue(MainGame.getHud().find("levelMap", Actor.class).isVisible());
            assertEquals("Level 2", ((Label) ((Group) booster).findActor("title")).getText().toString());
        });
    }

    @Test
    public void t8_theBacktickKeyShowsTheConsole() throws Exception {
        GameHarness.run(() -> {
            assertTrue(!MainGame.console.isVisible());
            try {
                GLFWKeyCallback keys = (GLFWKeyCallback) PlayerInput.callback("keyCallback");
                long window = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
                keys.invoke(window, GLFW.GLFW_KEY_GRAVE_ACCENT, 0, GLFW.GLFW_PRESS, 0);
                keys.invoke(window, GLFW.GLFW_KEY_GRAVE_ACCENT, 0, GLFW.GLFW_RELEASE, 0);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        GameHarness.waitUntil(60, () -> MainGame.console.isVisible());
    }

    /**
     * Aims at a ball of the shooter's colour that a straight shot reaches first, and shoots, once
     * the board takes touches there (the mission banner leaves 0.3 s after play starts).
     */
    private static void shootAtMatch() throws Exception {
        AtomicReference<Vector2> aim = new AtomicReference<>();
        GameHarness.waitUntil(60, () -> {
            if (!GameController.canShoot()) {
                return false;
            }
            Vector2 from = GameScreen.getInstance().shooterPosition;
            int colour = GameController.shootQueue.first().getTypeId();
            Vector2 best = null;
            Vector2 lowest = null;
            for (Ball ball : GameScreen.getInstance().getActiveBalls()) {
                Vector2 at = ball.localToStageCoordinates(new Vector2(ball.getWidth() / 2, ball.getHeight() / 2));
                float angle = at.cpy().sub(from).angleDeg();
                if (angle < 35 || angle > 145) {
                    continue;
                }
                if (lowest == null || at.y < lowest.y) {
                    lowest = at;
                }
                if (ball.getTypeId() == colour && reachedFirst(from, at, colour) && (best == null || at.y < best.y)) {
                    best = at;
                }
            }
            aim.set(best != null ? best : lowest);
            Actor hit = ScreenUtil.getStage().hit(aim.get().x, aim.get().y, true);
            return hit != null && hit.isDescendantOf(GameScreen.getInstance());
        });
        PlayerInput.mouse(aim.get().x, aim.get().y, true);
        PlayerInput.mouse(aim.get().x, aim.get().y, false);
    }

    /** No ball of another colour lies closer along the line within a ball's width of it. */
    private static boolean reachedFirst(Vector2 from, Vector2 to, int colour) {
        for (Ball other : GameScreen.getInstance().getActiveBalls()) {
            Vector2 at = other.localToStageCoordinates(new Vector2(other.getWidth() / 2, other.getHeight() / 2));
            if (other.getTypeId() != colour && at.dst(from) < to.dst(from)
                    && Intersector.distanceSegmentPoint(from, to, at) < Ball.ballWidth) {
                return false;
            }
        }
        return true;
    }

    /** Waits until the actor at the path takes touches, then taps it as a player does. */
    private static void click(String path) throws Exception {
        Actor actor = GameHarness.call(() -> MainGame.getHud().find(path, Actor.class));
        GameHarness.waitUntil(60, () -> actor.getStage() != null && actor.getTouchable() != Touchable.disabled);
        PlayerInput.tap(actor);
    }

    private static void clickListeners(Actor actor) {
        for (EventListener listener : actor.getListeners()) {
            if (listener instanceof ClickListener) {
                ((ClickListener) listener).clicked(new InputEvent(), 0, 0);
            }
        }
    }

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
