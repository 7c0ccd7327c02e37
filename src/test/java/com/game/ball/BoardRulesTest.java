package com.game.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.game.GameJobs.onBoard;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Array;
import com.game.GameHarness;
import com.game.GameJobs;
import com.game.MainGame;
import com.game.actors.AimController;
import com.game.actors.ItemBar;
import com.game.board.GameController;
import com.game.board.GameConfig;
import com.game.board.GameScreen;
import com.game.geometry.Geometry;
import com.game.levelmap.LevelMapScreen;
import com.game.levelmap.PlayScreen;
import com.game.model.LevelModel;

import org.junit.Test;

import java.util.Arrays;

/**
 * The board rules, played through the real game: each test hands its level in as the platform's remote level
 * data, starts it with the play screen's "play" action, aims at a ball on the board and shoots, then reads the
 * board once it has settled. Columns are 11, so rows alternate 10 and 11 slots; the shooter stands under the
 * board's middle, where slot 5 of a full row sits.
 */
public class BoardRulesTest {
    static final int E = -1, S = 10, SPIKE = 12, BROKEN = 13, RANDOM = 14, HOLE = 15, EXPLODE = 16, PANDA = 17;
    static final int[] STONES = {S, S, S, S, S, S, S, S, S, S};

    /** The level's rows, bottom row of the screen first, as GameScreen keeps them (the ceiling row left out). */
    static Array<ItemBar> rows;

    static void play(int level, int mission, int[]... levelRows) throws Exception {
        GameHarness.start(GameJobs.PLATFORM);
        // Waits until the level map shows, or until the level on the play screen is past its intro.
        GameHarness.waitUntil(120, () -> MainGame.getCurrentScreen() instanceof LevelMapScreen
                || MainGame.getCurrentScreen() instanceof PlayScreen
                && GameController.getInstance().getStage() != GameController.GameStage.START);
        GameJobs.PLATFORM.level = "{\"rows\":" + Arrays.deepToString(levelRows) + ",\"move\":20,\"mission\":" + mission + "}";
        GameHarness.run(() -> {
            GameController.levelNumber = level;
            if (MainGame.getCurrentScreen() == MainGame.getPlayScreen()) {
                MainGame.getPlayScreen().onEvent(null, "play", level, null);
            } else {
                MainGame.getCurrentScreen().switchScreen(MainGame.getPlayScreen());
            }
        });
        GameHarness.waitUntil(30, GameController::canShoot);
        rows = GameHarness.call(() -> {
            Array<ItemBar> all = new Array<>(GameScreen.getInstance().rows);
            all.pop();
            return all;
        });
        assertEquals(levelRows.length, rows.size);
    }

    /** The ball in the level's row (0 is the top row of the level file) and column. */
    static Ball at(int levelRow, int col) {
        return rows.get(rows.size - 1 - levelRow).slots[col];
    }

    /** Aims from the shooter at the target's centre moved dx sideways, shoots the front ball and answers it once the board has settled. */
    static Ball shootAt(Ball target, float dx) throws Exception {
        Ball shot = GameHarness.call(() -> {
            Ball front = GameController.shootQueue.first();
            AimController.current.aimAt(target.getPosition().add(dx, 0), false);
            GameController.getInstance().shoot();
            return front;
        });
        GameHarness.waitUntil(20, BoardRulesTest::settled);
        return shot;
    }

    /** A ball is ready, and no ball on the board, nor the board itself, has anything left to do. */
    static boolean settled() {
        for (Ball ball : GameScreen.getInstance().getAllBalls()) {
            if (ball.hasActions()) {
                return false;
            }
        }
        return GameController.canShoot() && !GameScreen.getInstance().hasActions();
    }

    static void useItem(BallType item) throws Exception {
        GameHarness.run(() -> GameController.getInstance().useItem(item));
        GameHarness.waitUntil(5, () -> GameController.shootQueue.first().getModel() == item);
    }

    @Test
    public void groupLeftHangingFalls() throws Exception {
        play(203, LevelModel.MISSION_CLEAR, STONES,
                new int[]{1, E, E, E, 1, 1, E, E, E, E, E},
                new int[]{E, E, E, S, E, E, E, E, E, E});
        Ball hanging = at(2, 3), far = at(1, 0), left = at(1, 4);

        // The shot lands at slot 5 of the bottom row and pops itself with the two balls above it; the
        // stone hung only from the left one of them.
        Ball shot = shootAt(at(1, 5), 10);

        GameHarness.run(() -> {
            assertFalse(onBoard(shot));
            assertFalse(onBoard(left));
            assertFalse(onBoard(hanging));
            assertTrue(onBoard(far));
            for (int i = 0; i < 10; i++) {
                assertTrue(onBoard(at(0, i)));
            }
        });
    }

    @Test
    public void stoneNeverMatchesAndFallsWhenOnlyStonesAreLeft() throws Exception {
        play(204, LevelModel.MISSION_CLEAR, STONES, new int[]{E, E, E, E, 1, 1, S, E, E, E, E});
        Ball[] stones = new Ball[11];
        for (int i = 0; i < 10; i++) {
            stones[i] = at(0, i);
        }
        stones[10] = at(1, 6);

        GameHarness.run(() -> {
            AimController.current.aimAt(at(1, 5).getPosition().add(-20, 0), false);
            GameController.getInstance().shoot();
        });
        GameHarness.waitUntil(10, () -> GameScreen.getInstance().getActiveBalls().size == 0);
        GameHarness.run(() -> {
            for (Ball stone : stones) {
                assertFalse(onBoard(stone));
            }
        });
        // The board is clear, so the level is won: the moves left turn into fireworks that also take balls
        // from the queue. That ends before the next level starts.
        GameHarness.waitUntil(10, () -> MainGame.getSession().playData.movesLeft == 0);
    }

    @Test
    public void bombBlastsTwoCellsAroundWhereItLands() throws Exception {
        play(205, LevelModel.MISSION_CLEAR, STONES,
                new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                new int[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
                new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4});
        Ball[][] before = board();
        useItem(BallType.BOMB_BALL);

        // It lands at slot 5 of a short row added under the board: slots 3-7 there, 4-7 of the row above
        // and 4-6 of the row above that are in the blast.
        Ball bomb = shootAt(at(3, 5), 10);

        GameHarness.run(() -> {
            assertFalse(onBoard(bomb));
            assertBoard(before, new int[][]{{}, {}, {4, 5, 6}, {4, 5, 6, 7}});
        });
    }

    @Test
    public void lineBallClearsTheRowItLandsIn() throws Exception {
        play(206, LevelModel.MISSION_CLEAR, STONES,
                new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                new int[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
                new int[]{E, E, 4, 4, E, E, E, 4, 4, E, E});
        Ball[][] before = board();
        useItem(BallType.LINE_ROW_BALL);
        // Game time the board spends paused; it counts until the pause ends.
        float[] paused = {0};
        GameHarness.run(() -> GameScreen.getInstance().addAction(new Action() {
            @Override
            public boolean act(float delta) {
                paused[0] += GameScreen.paused ? delta : 0;
                return paused[0] > 0 && !GameScreen.paused;
            }
        }));

        // Through the gap in the bottom row it hits the row above and drops back into the gap's slot 5.
        Ball line = shootAt(at(2, 4), 28);

        GameHarness.run(() -> {
            assertFalse(onBoard(line));
            assertBoard(before, new int[][]{{}, {}, {}, {2, 3, 7, 8}});
        });
        // The row's few balls pop at once, yet the board stays paused until the row is resolved.
        assertTrue(paused[0] >= GameConfig.getDelayDestroyBall());
    }

    @Test
    public void aimingAndAShotLeaveNoEmptyRowAndTheTrailMeetsTheWall() throws Exception {
        play(216, LevelModel.MISSION_CLEAR, STONES, new int[]{1, S, S, S, S, S, S, S, S, S, 2});

        // Aimed low to the left, the trail's first segment ends where the shot's trace meets the wall.
        GameHarness.run(() -> {
            Vector2 aim = new Vector2(-300, 200);
            AimController.current.aimAt(aim.cpy().add(GameScreen.getInstance().shooterPosition), false);
            Array<Vector2> trace = Geometry.traceShot(GameController.shootQueue.first().getPosition(), aim.angleDeg());
            assertEquals(trace.get(1).x, AimController.current.aimSegments.first().end.x, 0.01f);
        });

        // The shot lands in a row added under the stones and matches nothing; choosing the next ball's
        // colour probes the board but leaves no row of its own under the shot.
        Ball shot = shootAt(at(1, 5), 10);
        GameHarness.run(() -> assertTrue(GameScreen.getInstance().rows.first().indexOf(shot) >= 0));
    }

    @Test
    public void laserBreaksEveryBallAlongItsFirstSegment() throws Exception {
        play(207, LevelModel.MISSION_CLEAR, STONES,
                new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                new int[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
                new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4});
        Ball[][] before = board();
        useItem(BallType.LAZE_BALL);

        // Straight up the middle: full rows lose slot 5, short rows slots 4 and 5. The laser never flies.
        Ball laser = shootAt(at(3, 5), -1);

        GameHarness.run(() -> {
            assertFalse(onBoard(laser));
            assertBoard(before, new int[][]{{4, 5}, {5}, {4, 5}, {5}});
        });
    }

    @Test
    public void colourBallPopsTheColourGroupsAroundIt() throws Exception {
        play(208, LevelModel.MISSION_CLEAR, STONES,
                new int[]{S, S, S, S, S, S, S, S, S, S, S},
                new int[]{S, S, S, S, S, S, S, S, S, S},
                new int[]{6, 6, 2, 2, 2, E, 3, 3, 6, 6, 6});
        Ball[][] before = board();
        useItem(BallType.COLOR_BALL);

        // It lands at slot 5 of the bottom row, between a group of 2s and a group of 3s.
        Ball colour = shootAt(at(2, 4), 28);

        GameHarness.run(() -> {
            assertFalse(onBoard(colour));
            assertBoard(before, new int[][]{{}, {}, {}, {2, 3, 4, 6, 7}});
        });
    }

    @Test
    public void spikeNextToTheShotDestroysTheShotInsteadOfTheChain() throws Exception {
        play(209, LevelModel.MISSION_CLEAR, STONES,
                new int[]{1, E, E, E, 1, 1, S, E, E, E, E},
                new int[]{E, E, E, E, E, E, SPIKE, E, E, E});

        Ball shot = shootAt(at(1, 5), 10);

        GameHarness.run(() -> {
            assertFalse(onBoard(shot));
            assertTrue(onBoard(at(1, 4)));
            assertTrue(onBoard(at(1, 5)));
            assertTrue(onBoard(at(2, 6)));
        });
    }

    @Test
    public void holeSwallowsAShotThatMatchesNothing() throws Exception {
        play(210, LevelModel.MISSION_CLEAR, STONES,
                new int[]{1, E, E, E, E, 2, S, E, E, E, E},
                new int[]{E, E, E, E, E, E, HOLE, E, E, E});
        Ball hole = at(2, 6);

        Ball shot = shootAt(at(1, 5), 10);

        GameHarness.run(() -> {
            assertFalse(onBoard(shot));
            assertTrue(onBoard(hole));
            assertTrue(onBoard(at(1, 5)));
        });
    }

    @Test
    public void iceTakesTheColourOfAShotThatMatchesNothing() throws Exception {
        play(211, LevelModel.MISSION_CLEAR, STONES,
                new int[]{2, E, E, E, E, 2, S, E, E, E, E},
                new int[]{E, E, E, E, E, E, BallType.ICE_BALL.getId(), E, E, E});
        Ball ice = at(2, 6);
        assertFalse(((IceBall) ice).accept(2));

        Ball shot = shootAt(at(1, 5), 10);

        GameHarness.run(() -> {
            assertTrue(onBoard(shot));
            assertEquals(2, shot.getTypeId());
            assertEquals(2, ice.getTypeId());
            assertTrue(((IceBall) ice).accept(2));
        });
    }

    @Test
    public void brokenBallCracksOncePerHitAndBreaksOnTheThird() throws Exception {
        play(212, LevelModel.MISSION_CLEAR, STONES,
                new int[]{1, E, E, E, E, 2, BROKEN, E, E, E, E});
        BrokenBall broken = (BrokenBall) at(1, 6);
        Ball beside = at(1, 5);

        // The shot matches nothing; it lands next to the broken ball and cracks it once.
        Ball shot = shootAt(beside, 10);
        GameHarness.run(() -> {
            assertTrue(onBoard(shot));
            assertEquals(1, broken.explodeStage);
            assertTrue(onBoard(broken));

            // Two exploding neighbours in one hit crack it once more.
            Ball.explodingBalls.clear();
            Ball.explodeChain(beside);
            Ball.explodeChain(shot);
            assertEquals(2, broken.explodeStage);
            assertTrue(onBoard(broken));

            Ball.explodingBalls.clear();
            Ball.explodeChain(beside);
            assertFalse(onBoard(broken));
        });
    }

    @Test
    public void randomBallTakesABoardColourAndMatchesIt() throws Exception {
        play(213, LevelModel.MISSION_CLEAR, STONES, new int[]{3, E, E, E, 3, RANDOM, E, E, E, E, E});
        Ball random = at(1, 5), left = at(1, 4), far = at(1, 0);
        assertEquals(3, (int) GameHarness.call(random::getTypeId));

        shootAt(random, -20);

        GameHarness.run(() -> {
            assertFalse(onBoard(random));
            assertFalse(onBoard(left));
            assertTrue(onBoard(far));
        });
    }

    @Test
    public void explodeBallBlastsItsSixNeighbours() throws Exception {
        play(214, LevelModel.MISSION_CLEAR, STONES,
                new int[]{1, S, S, S, S, S, S, S, S, S, S},
                new int[]{S, S, S, S, S, EXPLODE, S, S, S, S},
                new int[]{S, S, S, S, E, E, E, S, S, S, S});
        Ball[][] before = board();

        // The shot lands at slot 5 of the bottom row, next to the explode ball, which then goes off.
        shootAt(at(2, 4), 28);

        GameHarness.run(() -> assertBoard(before, new int[][]{{}, {5, 6}, {4, 5, 6}, {}}));
    }

    @Test
    public void pandaThatFallsIsRescuedAndWhenAllAreTheHeaderPandaKeepsItsSize() throws Exception {
        play(215, LevelModel.MISSION_RESCUE, STONES,
                new int[]{1, E, E, E, 1, 1, E, 1, 1, E, E},
                new int[]{E, E, E, PANDA, E, E, E, PANDA, E, E});
        Ball falling = at(2, 3), staying = at(2, 7);
        assertEquals(2, MainGame.getSession().playData.mission_count);

        shootAt(at(1, 5), 10);

        GameHarness.run(() -> {
            assertFalse(onBoard(falling));
            assertTrue(onBoard(staying));
            assertEquals(1, MainGame.getSession().playData.mission_progress);
        });

        // The second shot pops the pair the other panda hangs from: all are saved, and the header's
        // panda plays its rescued animation at the size the header gives it.
        GameHarness.run(() -> {
            AimController.current.aimAt(at(1, 7).getPosition().add(-10, 0), false);
            GameController.getInstance().shoot();
        });
        RescuedBear header = GameHarness.call(() -> MainGame.getHud().find("header/target/rescue/spine", RescuedBear.class));
        GameHarness.waitUntil(20, () -> header.currentAnim.equals("rescued") && header.state.getCurrent(0).getTrackTime() > 0.3f);
        GameHarness.run(() -> {
            assertFalse(onBoard(staying));
            assertEquals(2, MainGame.getSession().playData.mission_progress);
            assertEquals(header.getScaleX() * 0.18f, header.skeleton.getRootBone().getScaleX(), 0.001f);
        });
    }

    /** The level's balls by level row and column. */
    static Ball[][] board() throws Exception {
        return GameHarness.call(() -> {
            Ball[][] balls = new Ball[rows.size][];
            for (int r = 0; r < rows.size; r++) {
                balls[r] = rows.get(rows.size - 1 - r).slots.clone();
            }
            return balls;
        });
    }

    /** Every ball that was on the board is still there unless its level row lists its column as gone. */
    static void assertBoard(Ball[][] before, int[][] gone) {
        for (int r = 0; r < before.length; r++) {
            for (int c = 0; c < before[r].length; c++) {
                if (before[r][c] == null) {
                    continue;
                }
                boolean expectGone = false;
                for (int g : gone[r]) {
                    expectGone |= g == c;
                }
                assertEquals("row " + r + ", column " + c, !expectGone, onBoard(before[r][c]));
            }
        }
    }
}
