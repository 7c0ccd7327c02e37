package com.game;

import static com.game.GameJobs.onBoard;
import static com.game.GameJobs.scrollTo;
import static com.game.PlayerInput.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.IntIntMap;
import com.core.model.Session;
import com.core.model.dto.ItemDto;
import com.core.model.dto.TutorialDto;
import com.core.utils.hud.HorizontalBar;
import com.game.actors.AimController;
import com.game.actors.ItemBar;
import com.game.board.GameController;
import com.game.ball.Ball;
import com.game.ball.BallType;
import com.game.board.GameScreen;
import com.game.geometry.Segment;
import com.game.levelmap.LevelMapScreen;
import com.game.levelmap.PlayScreen;
import com.game.model.LevelModel;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 3 to 5, played from the level map by a player who has reached level 285.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {

    @BeforeClass
    public static void startAtLevel285() throws Exception {
        GameHarness.start(new DesktopPlatform());
        // The loading screen stays up at least 500 ms, so this lands before the map is built.
        GameHarness.run(() -> {
            MainGame.getSession().level.curLevel = 285;
            GameJobs.offeredToday();
        });
        GameHarness.waitUntil(60, () -> MainGame.getCurrentScreen() instanceof LevelMapScreen);
    }

    /** From the map: taps the level's node, then Play in the level-start dialog. */
    static void play(int level) throws Exception {
        if (GameHarness.call(() -> MainGame.getCurrentScreen() instanceof PlayScreen)) {
            tap("header/pause");
            tap("pause/map");
        }
        GameHarness.waitUntil(10, () -> MainGame.getCurrentScreen() instanceof LevelMapScreen);
        tap(scrollTo(level));
        tap("booster/play");
        GameHarness.waitUntil(10, () -> MainGame.getCurrentScreen() instanceof PlayScreen);
    }

    /** The shooter in stage coordinates. */
    static Vector2 shooter() throws Exception {
        return GameHarness.call(() -> GameScreen.getInstance().shooterPosition.cpy());
    }

    @Test
    public void job3PlayALevel() throws Exception {
        play(2);
        Session session = MainGame.getSession();
        I18NBundle bundle = GameHarness.call(() -> MainGame.getAssets().getBundle(session.setting.getI18nKey()));

        // Intro: the rows drop in and grow, the mission banner follows, then play starts with the tutorial.
        GameHarness.run(() -> {
            Ball bottom = GameScreen.getInstance().rows.first().slots[0];
            assertTrue(bottom.getScaleX() < 1);
            assertTrue(GameScreen.getInstance().boardGroup.hasActions());
        });
        GameHarness.waitUntil(10, () -> MainGame.getHud().find("mission", Actor.class) != null
                && MainGame.getHud().find("mission", Actor.class).getStage() != null);
        GameHarness.waitUntil(20, GameController::canShoot);
        TutorialDto tutorial = TutorialDto.tutorials.get(2);
        GameHarness.waitUntil(5, () -> tutorial.root != null && tutorial.root.isVisible());
        GameHarness.run(() -> {
            // The swap tutorial shows its text, its arrow and the mask with a hole around the shooter.
            for (Actor part : tutorial.root.getChildren()) {
                assertTrue(part.isVisible());
            }
            assertEquals(bundle.get("tutorial_switch"), tutorial.root.find("desc/lb", Label.class).getText().toString());
            assertEquals(null, MainGame.getHud().find("mission", Actor.class).getStage());
            // Header: the clear mission, the level, no stars yet.
            assertTrue(MainGame.getHud().find("header/target/clear_bubble", Actor.class).isVisible());
            assertFalse(MainGame.getHud().find("header/target/rescue", Actor.class).isVisible());
            assertEquals(bundle.get("level") + " 2", MainGame.getHud().find("header/lb_level", Label.class).getText().toString());
            assertFalse(MainGame.getHud().find("header/star_1", Actor.class).isVisible());
            assertEquals("25", GameScreen.getInstance().find("gameView/shooter_body/lb", Label.class).getText().toString());
        });

        // Swap: a tap on the shooter puts the next ball in front.
        Ball first = GameController.shootQueue.first(), second = GameController.shootQueue.get(1);
        PlayerInput.tap(GameHarness.call(() -> GameScreen.getInstance().find("gameView/shooter_body", Actor.class)));
        GameHarness.waitUntil(5, GameController::canShoot);
        GameHarness.run(() -> {
            assertSame(second, GameController.shootQueue.first());
            assertSame(first, GameController.shootQueue.last());
        });

        // Aim low to the left: the trail bounces off the left wall.
        Vector2 from = shooter();
        PlayerInput.mouse(from.x - 300, from.y + 200, true);
        GameHarness.run(() -> {
            assertTrue(AimController.current.aiming);
            // It runs left to the wall, then back to the right.
            Segment toWall = AimController.current.aimSegments.get(0), back = AimController.current.aimSegments.get(1);
            assertTrue(toWall.end.x < toWall.start.x && toWall.end.x < 100);
            assertTrue(back.end.x > back.start.x);
            assertFalse(tutorial.root.isVisible());
        });

        // Drag onto a ball of the lowest row that neither it nor its neighbours match, and release: the
        // shot snaps under it, a move is spent, and the board scrolls up to bring the new row to the line.
        Ball shot = GameController.shootQueue.first();
        Ball target = GameHarness.call(() -> safeTarget(shot.getTypeId()));
        Vector2 at = GameHarness.call(() -> target.getPosition());
        int rows = GameHarness.call(() -> GameScreen.getInstance().rows.size - (GameScreen.getInstance().rows.first().isEmpty() ? 1 : 0));
        float boardY = GameHarness.call(() -> GameScreen.getInstance().boardGroup.getY());
        PlayerInput.mouse(at.x, at.y, null);
        PlayerInput.mouse(at.x, at.y, false);
        GameHarness.run(() -> {
            assertEquals(24, session.playData.movesLeft);
            assertEquals("24", GameScreen.getInstance().find("gameView/shooter_body/lb", Label.class).getText().toString());
            assertNotSame(shot, GameController.shootQueue.first());
        });
        GameHarness.waitUntil(10, GameController::canShoot);
        GameHarness.run(() -> {
            ItemBar lowest = GameScreen.getInstance().rows.first();
            assertEquals(rows + 1, GameScreen.getInstance().rows.size);
            assertTrue(lowest.indexOf(shot) >= 0);
            assertTrue(GameController.getAdjacentOf(shot).contains(target, true));
        });
        GameHarness.waitUntil(10, () -> GameScreen.getInstance().boardGroup.getY() > boardY + Ball.ballHeight / 2);

        // Level 3's wall tutorial darkens the whole screen; the first drag on the board hides it and shoots.
        play(3);
        GameHarness.waitUntil(20, GameController::canShoot);
        TutorialDto wall = TutorialDto.tutorials.get(3);
        GameHarness.waitUntil(5, () -> wall.root != null && wall.root.isVisible());
        int moves = session.playData.movesLeft;
        GameJobs.shootAt(shooter().add(-200, 300));
        GameHarness.run(() -> {
            assertFalse(wall.root.isVisible());
            assertEquals(moves - 1, session.playData.movesLeft);
        });
    }

    @Test
    public void job4SpecialBallsShowOnTheBoard() throws Exception {
        // 241 is a rescue level with broken, random, hole and explode balls; 285 has stone, ice, spike
        // and broken ones.
        for (int level : new int[]{241, 285}) {
            play(level);
            GameHarness.waitUntil(30, GameController::canShoot);
            GameHarness.run(() -> {
                LevelModel model = LevelModel.getLevelData(level);
                IntIntMap specials = new IntIntMap();
                for (int[] row : model.rows) {
                    for (int id : row) {
                        if (id >= BallType.STONE_BALL.getId()) {
                            specials.getAndIncrement(id, 0, 1);
                        }
                    }
                }
                assertTrue(specials.size >= 4);
                for (IntIntMap.Entry special : specials) {
                    Class<?> type = BallType.fromId(special.key).getBallClass();
                    int shown = 0;
                    for (Ball ball : GameScreen.getInstance().getAllBalls()) {
                        if (ball.getClass() == type && ball.isVisible() && ball.getScaleX() == 1) {
                            shown++;
                            // The random ball wears a colour of the board.
                            if (special.key == BallType.RANDOM_BALL.getId()) {
                                assertTrue(GameController.getInstance().getActiveColors().contains(ball.getTypeId(), false));
                            }
                        }
                    }
                    assertEquals("ball " + special.key + " on level " + level, special.value, shown);
                }
                // The rescue mission shows the pandas to save in the header.
                boolean rescue = model.missionId == LevelModel.MISSION_RESCUE;
                assertEquals(rescue, MainGame.getHud().find("header/target/rescue", Actor.class).isVisible());
                if (rescue) {
                    assertEquals("0/" + specials.get(BallType.PANDA_BALL.getId(), 0),
                            MainGame.getHud().find("header/target/rescue/lb", Label.class).getText().toString());
                }
            });
        }
    }

    @Test
    public void job5ItemsFromTheFooterAndTheLongLine() throws Exception {
        Session session = MainGame.getSession();
        GameHarness.run(() -> {
            session.profile.money = 350;
            session.inventory.addItem(1, 1);
        });
        play(56);
        GameHarness.waitUntil(30, GameController::canShoot);
        I18NBundle bundle = GameHarness.call(() -> MainGame.getAssets().getBundle(session.setting.getI18nKey()));

        // An item loaded and cancelled stays in stock, and the ball that was in the shooter flies next for a move.
        Ball front = GameController.shootQueue.first();
        tap("footer/gr_item/" + ItemDto.items.get(1).index);
        GameHarness.waitUntil(10, () -> GameController.shootQueue.first().getModel() == BallType.COLOR_BALL);
        tap("footer/gr_cancel/cancel");
        GameHarness.waitUntil(10, () -> GameController.shootQueue.first() == front && GameController.canShoot());
        int moves = GameHarness.call(() -> session.playData.movesLeft) - 1;
        GameJobs.shootAt(GameHarness.call(() -> safeTarget(front.getTypeId()).getPosition()));
        GameHarness.waitUntil(10, () -> session.playData.movesLeft == moves && onBoard(front) && GameController.canShoot());
        assertEquals(1, session.inventory.remain(1));

        // Colour from stock, laser and line bought with coins, the bomb with coins from the get-coins popup.
        int before = GameHarness.call(() -> GameScreen.getInstance().getActiveBalls().size);
        BallType[] types = {BallType.COLOR_BALL, BallType.LAZE_BALL, BallType.LINE_ROW_BALL, BallType.BOMB_BALL};
        int[] money = {350, 150, 50, 250 - 100};
        for (int id = 1; id <= 4; id++) {
            ItemDto item = ItemDto.items.get(id);
            tap("footer/gr_item/" + item.index);
            if (id == 4) {
                tap("videoAds/watch");
            }
            BallType type = types[id - 1];
            GameHarness.waitUntil(10, () -> GameController.shootQueue.first().getModel() == type);
            GameHarness.run(() -> {
                assertEquals(item.name, money[item.id - 1], session.profile.money);
                assertEquals(bundle.get(item.i18Desc), MainGame.getHud().find("footer/gr_cancel/desc", Label.class).getText().toString());
            });
            Ball shot = GameController.shootQueue.first();
            // A player waits for the get-coins popup to fade from the board.
            GameJobs.shootAt(GameHarness.call(() -> safeTarget(-1).getPosition()));
            GameHarness.waitUntil(10, () -> GameController.canShoot() && !onBoard(shot));
            GameHarness.run(() -> {
                assertFalse(GameController.isItemBall(GameController.shootQueue.first()));
                assertEquals(0, session.inventory.remain(item.id));
                assertEquals(moves, session.playData.movesLeft);
            });
        }
        // The items took balls off the board, and the header's progress bar has filled in part (its second
        // child is the fill).
        GameHarness.run(() -> assertTrue(GameScreen.getInstance().getActiveBalls().size < before));
        GameHarness.run(() -> assertTrue(MainGame.getHud().find("header/progress", HorizontalBar.class).getChild(1).getWidth() > 0));

        // The long line bought mid-level flies to the shooter and turns on the long trail.
        assertFalse(GameHarness.call(AimController.current::isAutoAim));
        tap("footer/boost_line");
        GameHarness.waitUntil(10, AimController.current::isAutoAim);
        assertEquals(100, session.profile.money);
        assertEquals(0, session.inventory.remainBooster(1));
    }

    /** A ball of the lowest row (an empty one under it left aside) whose colour, and its two neighbours' colours, differ from the shot's. */
    static Ball safeTarget(int colour) {
        ItemBar lowest = GameScreen.getInstance().rows.first();
        Ball[] slots = (lowest.isEmpty() ? GameScreen.getInstance().rows.get(1) : lowest).slots;
        for (int d = 0; d < slots.length; d++) {
            for (int i : new int[]{slots.length / 2 - d, slots.length / 2 + d}) {
                boolean safe = i >= 0 && i < slots.length && slots[i] != null;
                for (int j = i - 1; safe && j <= i + 1; j++) {
                    safe = j < 0 || j >= slots.length || slots[j] == null || slots[j].getTypeId() != colour;
                }
                if (safe) {
                    return slots[i];
                }
            }
        }
        throw new AssertionError("no ball to aim at without a match");
    }
}
