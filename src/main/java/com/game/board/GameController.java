/*
 * Runs one level of a ball-shooting board. It resets level state, fills and animates a queue of
 * shot balls, fires the front ball along the aim segments, then clears floating groups and scores
 * them. Most state is static (the queue, column count, level number, pending score, the shooting
 * gate) and is shared with the screen and aim code, while per-level counters live on the single
 * instance returned by getInstance. resetLevel must run first, because it sets the column count
 * that the neighbour and cell-size math use and it builds the queue that shoot, swapQueuedBalls
 * and spawnNextBall read. Level start, completion, failure and item use are logged and sent as
 * analytics events.
 */
package com.game.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Queue;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.builder.ImageBuilder;
import com.game.MainGame;
import com.game.actors.AimController;
import com.game.actors.ItemBar;
import com.game.actors.Layout;
import com.game.actors.PooledActor;
import com.game.ball.Ball;
import com.game.ball.BallType;
import com.game.ball.BombBall;
import com.game.ball.RandomBall;
import com.game.ball.ColorBall;
import com.game.ball.LightningBall;
import com.game.ball.LaserBall;
import com.game.ball.StoneBall;
import com.game.filter.IndexFilter;
import com.game.geometry.Geometry;
import com.game.geometry.Segment;
import com.game.model.GameProgress;
import com.game.model.LevelModel;
import com.game.popup.BoosterDialog;
import com.game.popup.PopupBase;
import app.motion.MotionPresets;
import app.ui.effects.ParticleEffects;

public class GameController {
    /**
     * Scratch vector reused by showMoneyReward, so each call overwrites the point handed to the
     * previous coin flight.
     */
    static Vector2 tempPoint = new Vector2();
    /**
     * Number of balls the queue is kept at; resetLevel sets it to 2, or to 3 when booster entry 2
     * is selected.
     */
    public static int queueSize = 3;
    /**
     * Odd column count set by computeColumnCount; it drives the cell width in updateBallSize and
     * the value from getMaxIndex.
     */
    public static int columns;
    public static int levelNumber;
    public static LevelModel levelModel;
    /**
     * Reset to 0 by resetLevel and truncated to an int in the complete and failed reports.
     */
    public static float elapsedTime;
    /**
     * startCount and failedCount grow across attempts and are cleared only after a level_complete
     * report, so that report carries the tries since the last clear.
     */
    public static int startCount;
    public static int failedCount;
    /**
     * The front is the ball fired next: shoot removes it, useItem pushes an item ball onto the
     * front, and spawnNextBall appends at the back.
     */
    public static Queue<Ball> shootQueue;
    /**
     * Ball currently in flight; the flight lambdas in shoot read this field when they run, not
     * when they are built.
     */
    public static Ball shootingBall;
    /**
     * Grows by 100 per ball through addComboScore and is zeroed by resetLevel.
     */
    public static int pendingScore;
    /**
     * Last aim segment of the latest shot; its end is the contact point the ball flies to.
     */
    public static Segment aimSegment;
    /**
     * Set by useItem and cleared by onShotFinished and resetLevel.
     */
    public static boolean itemInUse = false;
    /**
     * Bounce polyline from Geometry.traceShot for the latest probe in findAimTarget.
     */
    static Array<Vector2> aimPoints = new Array<Vector2>();
    /**
     * Shooting gate read by canShoot; it changes only in setShootEnabled and onShotFinished.
     */
    private static boolean active;
    /**
     * Incremented per non-laser shot; a laser shot and each spawn in generation mode 3 set it back
     * to 0.
     */
    public int shotCount;
    /**
     * Counts spawns in generation mode 3; a multiple of 3 triggers the full angle sweep, otherwise
     * its parity picks the side searched first.
     */
    public int roundCounter;
    /**
     * Type id of the queue's last ball just before spawnNextBall appends a new one, used to avoid
     * repeating that colour.
     */
    public int lastColor;
    /**
     * Written by calcStars as its argument divided by maxProgress.
     */
    public float progressRatio;
    /**
     * A string from "1" to "4", picked at random by resetLevel.
     */
    public String pandaSkin = "2";
    /**
     * calcStars checks from the last entry down: a ratio under 0.35 gives 3 stars, under 0.65
     * gives 2, anything else gives 1.
     */
    float[] starThresholds = new float[]{0.65f, 0.35f};
    /**
     * Alias of the screen's row list, refreshed on every snapToGrid call.
     */
    Array<ItemBar> boardRows;
    /**
     * targetIndex and targetRow hold the slot chosen by snapToGrid; the probes in spawnNextBall
     * set them to -1 and null before each try.
     */
    int targetIndex;
    ItemBar targetRow;
    /**
     * Ball count right after the level loads and the divisor in calcStars; with an empty board it
     * is 0, and the float division then yields Infinity or NaN.
     */
    float maxProgress;
    /**
     * Null until resetLevel sets START, which is why isPlaying checks for null.
     */
    private GameStage stage;

    /**
     * The eager static instance runs this once at class load, creating the shared static queue;
     * any further construction would replace that queue.
     */
    public GameController() {
        shootQueue = new Queue<Ball>(3);
    }

    public static boolean isItemInUse() {
        return itemInUse;
    }

    /**
     * Besides the gate, toggles the shooter glow and whether the shooter takes touches; disabling
     * also switches the glow effect off, while enabling leaves it as it is.
     */
    public static void setShootEnabled(boolean enabled) {
        active = enabled;
        GameScreen.getInstance().setGlowVisible(active);
        if (!enabled)
            GameScreen.getInstance().setGlowEffect(false, null);
        GameScreen.getInstance().setShooterTouchable(active);
    }

    /**
     * Depth-first flood over getAdjacentOf that adds every reachable ball whatever its type.
     * result doubles as the visited set, so each ball is added once and recursion stops at known
     * balls. The seed is added only when a neighbour leads back to it, which is why resolveMatches
     * adds it first. Recursion depth grows with the size of the group.
     */
    public static void collectConnected(final Ball seed, final Array<Ball> result) {
        Array<Ball> nears = getAdjacentOf(seed);
        for (int i = nears.size - 1; i >= 0; i--) {
            Ball adjacent = nears.get(i);
            if (!result.contains(adjacent, false)) {
                result.add(adjacent);
                collectConnected(adjacent, result);
            }
        }
    }

    /**
     * Same flood, but it only passes through IndexFilter balls that accept color, and it checks
     * membership by identity. The origin usually appears in result too, because it is adjacent to
     * its own neighbours.
     */
    public static void collectSameColor(final int color, final Ball origin, final Array<Ball> result) {
        Array<Ball> adj = getAdjacentOf(origin);
        for (Ball ball : adj) {
            if (ball instanceof IndexFilter) {
                IndexFilter sc = (IndexFilter) ball;
                if (sc.accept(color)) {
                    if (!result.contains(ball, true)) {
                        result.add(ball);
                        collectSameColor(color, ball, result);
                    }
                }
            }
        }
    }

    /**
     * Flies one coin from (x, y); the profile gains GameConfig.getMoneyByBallLeft() only when the
     * coin's callback runs.
     */
    private void showMoneyReward(float x, float y) {
        tempPoint.set(x, y);
        PopupBase.flyCoins(1, tempPoint, () -> MainGame.getSession().profile.addMoney(GameConfig.getMoneyByBallLeft()));
    }

    /**
     * Copies the level's speed into the screen's scrollSpeed.
     */
    private void applyLevelSpeed() {
        GameScreen.getInstance().scrollSpeed = LevelModel.getLevelData(levelNumber).speed;
    }

    /**
     * All three must hold: the gate is open, the stage is PLAYING, and at least one ball is
     * queued.
     */
    public static boolean canShoot() {
        return active && getInstance().stage == GameStage.PLAYING && shootQueue.notEmpty();
    }

    /**
     * Only these four classes count as item balls; stone, random and plain balls do not.
     */
    public static boolean isItemBall(Ball ball) {
        return ball instanceof LaserBall || ball instanceof ColorBall || ball instanceof BombBall || ball instanceof LightningBall;
    }

    /**
     * Sends the full run summary; the two attempt counters are cleared afterwards, so the next
     * report counts again from zero.
     */
    private void reportLevelComplete() {
        ObjectMap map = new ObjectMap();
        map.put("level", levelNumber);
        map.put("duration", (int) elapsedTime);
        map.put("score", MainGame.getSession().playData.score);
        map.put("num_color", GameController.levelModel.count_egg_type);
        map.put("num_shoot", MainGame.getSession().playData.num_shoot);
        map.put("itembomb", MainGame.getSession().playData.item_bomb);
        map.put("itemline", MainGame.getSession().playData.item_line);
        map.put("itemcolor", MainGame.getSession().playData.item_color);
        map.put("itemlaser", MainGame.getSession().playData.item_laser);
        map.put("revival", MainGame.getSession().playData.revival);
        map.put("numStar", MainGame.getSession().playData.numStar);
        map.put("moves_left", MainGame.getSession().playData.movesLeft);
        map.put("mission_id", MainGame.getSession().playData.mission_id);
        map.put("mission_count", MainGame.getSession().playData.mission_count);
        map.put("mission_progress", MainGame.getSession().playData.mission_progress);
        map.put("boost_long_line", MainGame.getSession().playData.boost_long_line);
        map.put("boost_triple_launcher", MainGame.getSession().playData.boost_triple_launcher);
        map.put("boost_extra_ball", MainGame.getSession().playData.boost_extra_ball);
        map.put("money", MainGame.getSession().profile.money);
        map.put("money_receive", MainGame.getSession().playData.money_receive);
        map.put("money_spent", MainGame.getSession().playData.money_spent);
        map.put("start_count", startCount);
        map.put("failed_count", failedCount);
        Gdx.app.log(MainGame.gameCode, "level_complete: " + map);
        MainGame.getPlatform().logEvent("level_complete", map);
        startCount = 0;
        failedCount = 0;
    }

    /**
     * Recolours ball to match a same-colour group of at least two next to the slot a shot at
     * angle would reach, and reports whether it did. Callers reset targetIndex and targetRow
     * before each try so a slot from an earlier angle cannot pass the check below.
     */
    private boolean tryPlaceBall(Ball ball, float angle) {
        Array<Ball> group = new Array<Ball>();
        // Kept so that a first row added by snapToGrid during the probe can be detected by
        // comparing the list's first element.
        ItemBar firstRow = GameScreen.getInstance().rows.first();
        // The probe traces from the queue front's position, not from ball, whatever ball is passed
        // in.
        Vector2 point = findAimTarget(ball.getTypeId(), angle);
        if (point == null || targetRow == null || targetIndex < 0)
            return false;

        Array<Ball> neighbors = getAdjacentBalls(targetRow, targetIndex);
        // The probe places no ball, so a first row that snapToGrid inserted for it is removed.
        if (GameScreen.getInstance().rows.first() != firstRow)
            GameScreen.getInstance().rows.removeValue(GameScreen.getInstance().rows.first(), false);
        // Neighbours are tried in getAdjacentBalls order, and the first one whose same-colour
        // cluster has at least two balls sets the colour, so a lone matching neighbour is not
        // enough.
        for (Ball neighbor : neighbors) {
            group.clear();
            collectSameColor(neighbor.getTypeId(), neighbor, group);
            if (group.size >= 2) {
                ball.setType(group.first().getTypeId());
                return true;
            }
        }

        return false;
    }

    /**
     * Bounds-checked lookup: a null row, a negative index or an index past the end all give null,
     * so neighbour tables can list positions off the board.
     */
    public static Ball getBallAt(ItemBar row, int i) {
        if (row == null)
            return null;
        if (i < 0)
            return null;
        if (i >= row.slots.length)
            return null;
        if (row.slots[i] == null)
            return null;
        return row.slots[i];
    }

    private void reportLevelStart() {
        startCount++;
        GameProgress.playCount++;
        ObjectMap map = new ObjectMap();
        map.put("level", levelNumber);
        map.put("num_color", GameController.levelModel.count_egg_type);
        map.put("mission_id", MainGame.getSession().playData.mission_id);
        map.put("mission_count", MainGame.getSession().playData.mission_count);
        map.put("total_ball", MainGame.getSession().playData.totalBall);
        map.put("money", MainGame.getSession().profile.money);
        Gdx.app.log(MainGame.gameCode, "level_start: " + map);
        MainGame.getPlatform().logEvent("level_start", map);
    }

    /**
     * A group counts as floating unless one of its balls sits in the last entry of rows, so that
     * row anchors everything attached to it; an empty group is treated as floating.
     */
    public static boolean isFloatingGroup(Array<Ball> stack) {
        for (int i = 0; i < stack.size; i++) {
            Ball ball = stack.get(i);
            int index = GameScreen.getInstance().rows.indexOf(ball.grid, true);
            if (index == GameScreen.getInstance().rows.size - 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a contact point to a free grid slot and stores it in targetIndex and targetRow. The
     * row is the rounded distance from the top row in ballHeight steps. Above the top a new first
     * row is inserted, and past the last row the index is clamped to the last row.
     */
    private Vector2 snapToGrid(Vector2 contact) {
        ItemBar insertedRow = null;
        boardRows = GameScreen.getInstance().rows;
        float firstRowY = boardRows.first().getStageY();
        // With firstRowY 100 and ballHeight 75, contact.y 260 gives round(160/75) = 2, so the
        // third row; contact.y 40 gives round(-0.8) = -1, which inserts a new first row.
        int rowIdx = Math.round((contact.y - firstRowY) / Ball.ballHeight);
        ItemBar row;
        if (rowIdx >= 0) {
            rowIdx = rowIdx >= boardRows.size ? boardRows.size - 1 : rowIdx;
            row = boardRows.get(rowIdx);
        } else {
            row = GameScreen.getInstance().insertFirstRow();
        }

        // With ballWidth 80, a contact 30 units right of slot 0 gives round(0.375) = 0 and one 50
        // units right gives round(0.625) = 1; the result is then clamped into 0 to length - 1.
        int slot = Math.round((contact.x - ItemBar.slotX(0, row.slots.length)) / Ball.ballWidth);
        if (slot < 0) {
            slot = 0;
        } else if (slot >= row.slots.length) {
            slot = row.slots.length - 1;
        }

        if (row.slots[slot] != null) {
            // The nearest free neighbour of an occupied slot may lie in a row above the current
            // top, so a first row is inserted before the search. It is removed again when the
            // chosen neighbour is in another row or there is none.
            insertedRow = GameScreen.getInstance().insertFirstRow();
            RowWithIndex other = GameScreen.findNearest(GameScreen.getInstance().getNeighbors(row.slots[slot]), contact);
            if (other != null) {
                if (other.rowView != insertedRow) {
                    boardRows.removeValue(insertedRow, false);
                }
                row = other.rowView;
                slot = other.index;
            } else {
                boardRows.removeValue(insertedRow, false);
            }
        }

        if (row.slots[slot] != null) {
            Gdx.app.log(MainGame.gameCode, "egg pos check: " + row.slots[slot]);
            // Vector2.Zero is the shared libGDX constant, so callers must not modify the returned
            // vector. targetIndex and targetRow keep their previous values in this case.
            return Vector2.Zero;
        }

        targetIndex = slot;
        targetRow = row;
        // The returned point pairs the slot's x from ItemBar.slotX with the row's own y.
        return new Vector2(ItemBar.slotX(slot, row.slots.length), row.getY());
    }

    /**
     * Traces a shot from the front queued ball's centre at the given angle and returns the first
     * ball hit along the bounce path. It returns null when the queue is empty or nothing is hit.
     * The slot the ball would take is passed on only through snapToGrid's side effect on
     * targetIndex and targetRow.
     */
    private Vector2 findAimTarget(int typeId, float angle) {
        if (shootQueue.isEmpty())
            return null;

        Ball b = shootQueue.first();
        aimPoints.clear();
        aimPoints = Geometry.traceShot(b.getPosition(), angle);
        Array<Ball> allBalls = GameScreen.getInstance().getAllBalls();
        // Each consecutive pair of trace points forms one segment, and the first segment that hits
        // a ball wins, so the probe ignores anything further along the bounce path.
        for (int i = 0; i < aimPoints.size - 1; i++) {
            Segment seg = new Segment(aimPoints.get(i), aimPoints.get(i + 1));
            Vector2 hit = AimController.findBallHit(seg, allBalls);
            if (hit != null) {
                snapToGrid(hit);
                return hit;
            }

        }
        return null;
    }

    /**
     * Looks at the same six positions as getAdjacentBalls but keeps only IndexFilter balls that
     * accept this ball's type, each once. Rows with exactly getMaxIndex() slots use the ball's
     * index in the rows above and below, other rows shift it down by one: with 9 columns, index 3
     * in an 8-slot row checks slots 3 and 4 there, and in a 9-slot row checks 2 and 3.
     */
    public static Array<Ball> getNeighbors(Ball ball) {
        Array<Ball> neighbors = new Array<Ball>();

        ItemBar currentRow = ball.grid;
        int maxIndex = currentRow.slots.length;
        int index = currentRow.indexOf(ball);
        int k = maxIndex == getMaxIndex() ? index : index - 1;

        ItemBar prevRow = ball.grid.getPrev();
        ItemBar nextRow = ball.grid.getNext();

        // Pairs of row and slot: left and right in the same row, then two slots in the previous
        // and two in the next row; getBallAt absorbs null rows and out-of-range slots.
        Object checkList[][] = {
                {currentRow, index - 1},
                {currentRow, index + 1},
                {prevRow, k},
                {prevRow, k + 1},
                {nextRow, k},
                {nextRow, k + 1},
        };

        for (Object[] check : checkList) {
            ItemBar c = (ItemBar) check[0];
            int slot = (Integer) check[1];
            Ball b = getBallAt(c, slot);
            // Balls that are not IndexFilter are skipped even when present.
            if (b instanceof IndexFilter) {
                IndexFilter sc = (IndexFilter) b;
                if (!sc.accept(ball.getTypeId()))
                    continue;
                if (!neighbors.contains(b, false))
                    neighbors.add(b);
            }
        }

        return neighbors;
    }

    /**
     * Cells are not bounds-checked and may lie off the board. Power 1 yields 7 cells (the centre,
     * left and right, and two in each adjacent row); power 2 adds a second ring for 19 in total.
     * When isOddRow is false for the row, the adjacent-row cells shift one column right: for
     * column 4 they are columns 5 and 4 instead of 4 and 3.
     */
    public static Array<GridCell> getBombArea(GridCell cell, int power) {
        Array<GridCell> nears = new Array<GridCell>();
        nears.add(cell);
        nears.add(new GridCell(cell.col - 1, cell.row));
        nears.add(new GridCell(cell.col + 1, cell.row));

        if (power == 2) {
            nears.add(new GridCell(cell.col - 2, cell.row));
            nears.add(new GridCell(cell.col + 2, cell.row));
        }

        boolean offset = GameScreen.isOddRow(cell.row);
        int[] rows = new int[]{-1, 1};
        for (int row : rows) {
            nears.add(new GridCell(cell.col + (offset ? 0 : 1), cell.row + row));
            nears.add(new GridCell(cell.col - 1 + (offset ? 0 : 1), cell.row + row));
            if (power == 2) {
                nears.add(new GridCell(cell.col - 2 + (offset ? 0 : 1), cell.row + row));
                nears.add(new GridCell(cell.col + 1 + (offset ? 0 : 1), cell.row + row));
                nears.add(new GridCell(cell.col, cell.row + 2 * row));
                nears.add(new GridCell(cell.col - 1, cell.row + 2 * row));
                nears.add(new GridCell(cell.col + 1, cell.row + 2 * row));
            }
        }
        return nears;
    }

    /**
     * Used by the neighbour code to tell the two row widths of the staggered grid apart.
     */
    public static int getMaxIndex() {
        return columns - 1;
    }

    /**
     * The centre is listed first and then again among its row's columns 0 to columnsFor(row) - 1.
     */
    public static Array<GridCell> getRowArea(GridCell center) {
        Array<GridCell> nears = new Array<GridCell>();
        nears.add(center);
        int count = GameScreen.columnsFor(center.row);
        for (int i = 0; i < count; i++) {
            nears.add(new GridCell(i, center.row));
        }

        return nears;
    }

    /**
     * Starts from the seven nearby cells and keeps balls that are on the board and not in the last
     * row. Each kept ball that has a same-colour cluster of two or more contributes that whole
     * cluster. The result is the given cell followed by each selected ball's cell, skipping any
     * that areas.contains already reports.
     */
    public static Array<GridCell> getLaserArea(GridCell cell) {
        Array<Ball> specials = new Array<Ball>();
        Array<GridCell> laserArea = getNearbyCells(cell);
        for (int i = 0; i < laserArea.size; i++) {
            GridCell ms = laserArea.get(i);
            int rightIndex = GameScreen.columnsFor(ms.row) - 1;
            if (ms.col < 0 || ms.col > rightIndex)
                continue;

            if (ms.row < 0 || ms.row >= GameScreen.getInstance().rows.size)
                continue;

            Ball ball = GameScreen.getInstance().rows.get(ms.row).slots[ms.col];
            if (ball == null)
                continue;

            // Balls in the last row, which isFloatingGroup treats as the anchor, are never chosen.
            if (ball.grid.getIndex() == GameScreen.getInstance().rows.size - 1)
                continue;

            specials.add(ball);
        }


        Array<Ball> select = new Array<Ball>();
        for (int i = 0; i < specials.size; i++) {
            Ball s1 = specials.get(i);
            Array<Ball> sample = new Array<Ball>();
            sample.add(s1);

            // A ball that is not an IndexFilter keeps a sample of one and so is never selected.
            if (s1 instanceof IndexFilter) {
                collectSameColor(s1.getTypeId(), s1, sample);
            }

            if (sample.size >= 2) {
                select.addAll(sample);
            }
        }

        Array<GridCell> areas = new Array<GridCell>();
        areas.add(cell);
        for (int i = 0; i < select.size; i++) {
            Ball select1 = select.get(i);
            // GridCell takes the column first, then the row.
            GridCell cell2 = new GridCell(select1.getGridIndex(), select1.getRowIndex());
            if (areas.contains(cell2, false)) {
                continue;
            }
            areas.add(cell2);
        }
        return areas;
    }

    /**
     * Collects every ball at the six neighbour positions with no type filter and no duplicate
     * check. The index is shifted down by one in the rows above and below unless the row has
     * exactly getMaxIndex() slots, the same rule as getNeighbors.
     */
    public static Array<Ball> getAdjacentBalls(ItemBar row, int index) {
        Array<Ball> neighbors = new Array<Ball>();

        int k = index;
        if (row.slots.length != getMaxIndex()) {
            k--;
        }
        ItemBar prevRow = row.getPrev();
        ItemBar nextRow = row.getNext();

        Object checkList[][] = {
                {row, index - 1},
                {row, index + 1},
                {prevRow, k},
                {prevRow, k + 1},
                {nextRow, k},
                {nextRow, k + 1},
        };

        for (Object[] check : checkList) {
            ItemBar c = (ItemBar) check[0];
            int i = (Integer) check[1];
            Ball b = getBallAt(c, i);
            if (b != null) {
                neighbors.add(b);
            }

        }

        return neighbors;
    }

    /**
     * Neighbours of a ball at its own row and position in that row.
     */
    public static Array<Ball> getAdjacentOf(Ball ball) {
        return getAdjacentBalls(ball.grid, ball.grid.indexOf(ball));
    }

    /**
     * Same seven cells as getBombArea with power 1, again without bounds checks.
     */
    public static Array<GridCell> getNearbyCells(GridCell key) {
        Array<GridCell> nears = new Array<GridCell>();

        nears.add(key);
        nears.add(new GridCell(key.col - 1, key.row));
        nears.add(new GridCell(key.col + 1, key.row));

        boolean offset = GameScreen.isOddRow(key.row);
        int[] rows = new int[]{-1, 1};
        for (int row : rows) {
            nears.add(new GridCell(key.col + (offset ? 0 : 1), key.row + row));
            nears.add(new GridCell(key.col - 1 + (offset ? 0 : 1), key.row + row));
        }
        return nears;
    }

    public static GameController getInstance() {
        return instance;
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final GameController instance = new GameController();

    /**
     * Order matters: the column count comes before updateBallSize, which divides by it; the level
     * loads before countBalls and createQueue read the board; queueSize is chosen before
     * createQueue builds that many balls. Shooting stays disabled and the stage stays START
     * throughout.
     */
    public void resetLevel() {
        setStage(GameStage.START);
        setGridEnabled(false);
        shotCount = 0;
        setPendingScore(0);
        progressRatio = 0;
        elapsedTime = 0;
        lastColor = -1;
        roundCounter = 0;
        itemInUse = false;
        computeColumnCount();
        setShootEnabled(false);
        pandaSkin = "" + MathUtils.random(1, 4);
        System.out.println("panda skin: " + pandaSkin);

        // Balls from the previous attempt are taken off the stage before the queue is emptied, so
        // none stay visible.
        for (Ball ball : shootQueue) {
            if (ball != null)
                ball.remove();
        }
        shootQueue.clear();

        updateBallSize();
        GameScreen.getInstance().loadLevel(levelNumber);
        reportLevelStart();

        // Booster entry 2 raises the queue to three balls and is recorded in the session.
        queueSize = 2;
        if (BoosterDialog.boosterSelected.get(2, false)) {
            queueSize = 3;
            MainGame.getSession().playData.boost_triple_launcher = true;
        }

        // Measured after loadLevel, so it is the starting ball count.
        maxProgress = countBalls();
        refreshHeader();
        applyLevelSpeed();
        createQueue();

        GameScreen.getInstance().setGlowVisible(false);
        rerollRandomBalls();
        AimController.current.resetAim();

        // applied booster
        boolean useLongLine = BoosterDialog.boosterSelected.get(1, false);
        MainGame.getSession().playData.boost_long_line = useLongLine;
        MainGame.getSession().playData.money_spent = BoosterDialog.boosterSpent;
        AimController.current.setAimMode(false);

        MainGame.getHud().sendEvent("footerHandler", "initUI", 0, Boolean.FALSE);
        GameScreen.columnBase = 0;
        GameScreen.reviveCount = 0;

        MainGame.getHud().sendEvent("footerHandler", "update_all_item", 0, null);
        MainGame.getHud().sendEvent("footerHandler", "updateBoosterItem", 0, useLongLine);
    }

    /**
     * Only RandomBall instances among the screen's random balls get a new colour.
     */
    public void rerollRandomBalls() {
        Array<Ball> randomBalls = GameScreen.getInstance().getRandomBalls();
        for (Ball ball : randomBalls) {
            if (ball instanceof RandomBall)
                ((RandomBall) ball).rerollColor();
        }
    }

    /**
     * Iterates backwards so removing the row at i does not shift the rows not yet visited. Each
     * empty row gets a two-second delayed removeActor. If any active ball is not a StoneBall the
     * method stops there; otherwise every active ball is shot and empty rows are swept again.
     */
    public void removeEmptyRows() {
        for (int i = GameScreen.getInstance().rows.size - 1; i >= 0; i--) {
            ItemBar row = GameScreen.getInstance().rows.get(i);
            if (row.isEmpty()) {
                row.addAction(Actions.delay(2f, Actions.removeActor()));
                row.removeSelf();

            }
        }

        Array<Ball> activeBalls = GameScreen.getInstance().getActiveBalls();
        for (Ball ball : activeBalls) {
            if (!(ball instanceof StoneBall))
                return;
        }
        for (Ball ball : activeBalls) {
            ball.shoot();
        }
        for (int i = GameScreen.getInstance().rows.size - 1; i >= 0; i--) {
            ItemBar row = GameScreen.getInstance().rows.get(i);
            if (row.isEmpty()) {
                row.addAction(Actions.delay(2f, Actions.removeActor()));
                row.removeSelf();
            }
        }
    }

    /**
     * Cell size follows the board span. A span of 720 with 9 columns gives ballWidth 80 and
     * ballHeight 75, so rows sit 5 units closer than the cell width.
     */
    public void updateBallSize() {
        float span = Layout.getInstance().getSpan();
        Ball.ballWidth = span / columns;
        Ball.ballHeight = span / columns - 5;
    }

    /**
     * Walks every slot and floods each unvisited ball's connected group once; all records visited
     * balls so no group is scored twice. A floating group of 4 adds 400 to pendingScore and each
     * of its balls is shot.
     */
    public void resolveMatches() {
        Array<Ball> all = new Array<Ball>();
        Array<Ball> match = new Array<Ball>();
        for (int i = 0; i < GameScreen.getInstance().rows.size; i++) {
            ItemBar row = GameScreen.getInstance().rows.get(i);
            for (int j = row.slots.length - 1; j >= 0; j--) {

                if (row.slots[j] == null)
                    continue;

                match.clear();
                Ball ball = row.slots[j];
                if (all.contains(ball, true))
                    continue;

                match.add(ball);

                collectConnected(ball, match);

                if (isFloatingGroup(match)) {
                    // Scoring happens before the balls are shot, using the group size collected at
                    // this moment.
                    addComboScore(match.size);

                    for (Ball b : match) {
                        b.shoot();
                    }
                }

                all.addAll(match);
            }
        }
    }

    public void finishPlaying() {
        setStage(GameStage.END);
    }

    /**
     * Only stores and prints the stage; no other state changes here.
     */
    public void setStage(GameStage newStage) {
        stage = newStage;
        System.out.println("game stage: " + stage);
    }

    /**
     * The stage becomes END at once, so canShoot fails immediately; the handler choice waits 1
     * second. Without a revival used it shows the out-of-move handler; with one used it counts a
     * failure, reports it and shows the failed handler.
     */
    public void handleGameOver() {
        finishPlaying();

        MainGame.getHud().addAction(Actions.delay(1f, Actions.run(() -> {
            if (!MainGame.getSession().playData.revival) {
                MainGame.getHud().sendEvent("outOfMoveHandler", "show", 0, null);
            } else {
                failedCount++;
                reportLevelFailed();
                MainGame.getHud().sendEvent("failedHandler", "show", 0, null);
                GameScreen.getInstance().getMascot().playWithQueue("lost", "lost2", true);
            }
            Gdx.app.log(MainGame.gameCode, "game over");
        })));
    }

    /**
     * The final column count is the first level row's length rounded up to odd: 8 gives 9, 9 stays
     * 9.
     */
    void computeColumnCount() {
        LevelModel data = LevelModel.getLevelData(levelNumber);
        int count = 0;
        for (int[] row : data.rows) {
            int k = 0;
            for (int value : row)
                if (value >= 0)
                    k++;
            count = Math.max(count, k);
        }

        count = data.rows.get(0).length;
        if (count % 2 == 0)
            columns = count + 1;
        else
            columns = count;
    }

    /**
     * Writes GameScreen.paused directly; resetLevel passes false.
     */
    public void setGridEnabled(boolean enabled) {
        GameScreen.paused = enabled;
    }

    public void setPendingScore(int pendingScore) {
        GameController.pendingScore = pendingScore;
    }

    /**
     * Stars come from calcStars clamped to 1 to 3 and are stored only when they beat the saved
     * rating. With an old rating of 1 and a new one of 3, accumulated stars rise by 2; when the
     * old rating is equal or higher, count is zero or negative, nothing is added, and that value
     * still goes to the victory handler.
     */
    public void handleLevelClear() {
        SoundPlayer.play("play_clear.mp3");

        finishPlaying();
        int rating = calcStars(progressRatio);
        rating = MathUtils.clamp(rating, 1, 3);

        int stars = MainGame.getSession().level.getStar(levelNumber);
        if (rating > stars) {
            MainGame.getSession().level.putStar(levelNumber, rating);
        }
        MainGame.getHud().sendEvent("levelHandler", "updateStar", levelNumber, null);

        int count = rating - stars;
        if (count > 0) {
            MainGame.getSession().level.addAccStars(count);
        }

        MainGame.getSession().playData.numStar = rating;
        // Money earned is the per-ball amount times the moves left at the moment of clearing.
        MainGame.getSession().playData.money_receive = GameConfig.getMoneyByBallLeft() * MainGame.getSession().playData.movesLeft;

        // Reported before levelNumber moves on, so the event carries the cleared level; the
        // session is saved after the unlock.
        reportLevelComplete();
        levelNumber++;
        System.out.println("next level: " + levelNumber);
        MainGame.getHud().sendEvent("levelHandler", "unlock", levelNumber, null);
        MainGame.getSession().level.curLevel = Math.max(levelNumber, MainGame.getSession().level.curLevel);
        MainGame.saveSession();

        // One egg per remaining move. Egg n starts after 1 + 0.07n seconds, so with 5 moves the
        // eggs start at 1.00 through 1.28 s.
        for (int eggNumber = 0; eggNumber < MainGame.getSession().playData.movesLeft; eggNumber++) {
            ImageBuilder builder = ImageBuilder.create();
            String eggName = "e" + MathUtils.random(1, 7);
            builder.region(eggName);
            builder.align(Align.center);
            builder.offset(0, 0);
            builder.addTo(MainGame.getHud());
            Image egg = (Image) builder.build();
            egg.setPosition(GameScreen.getInstance().shooterPosition.x, GameScreen.getInstance().shooterPosition.y, Align.center);

            float destX = MathUtils.random(50f, ScreenUtil.getWidth() - 50f);
            float destY = MathUtils.random(ScreenUtil.getHeight() / 2f, ScreenUtil.getHeight() - 400f);
            int finalEggNumber = eggNumber;
            egg.addAction(Actions.sequence(
                    Actions.delay(1 + finalEggNumber * .07f),
                    Actions.run(() -> {
                        // Each egg uses up one move. With a queue of 2 and 5 moves: at 2 moves the
                        // front ball is removed, at 1 the next, and at 0 the empty queue is
                        // skipped, so the queue empties as the last moves go.
                        MainGame.getSession().playData.movesLeft--;
                        GameScreen.getInstance().updateMovesLabel();
                        if (MainGame.getSession().playData.movesLeft == GameController.shootQueue.size) {
                            if (GameController.shootQueue.notEmpty())
                                GameController.shootQueue.removeFirst().remove();
                        }
                    }),
                    Actions.scaleTo(1, 1, 0.2f),
                    Actions.moveTo(destX, destY, 0.3f),
                    Actions.run(() -> {
                        int rand = MathUtils.random(2, 5);
                        int rand2 = MathUtils.random(1, 4);
                        ParticleEffects.load("fireworks" + rand).spawn(MainGame.getHud(), egg.getX(Align.center), egg.getY(Align.center));
                        GameScreen.getInstance().setGlowVisible(false);
                        // Only even-numbered eggs (0, 2, 4 and so on) fly a coin and play a sound,
                        // each coin adding the per-ball money.
                        if (finalEggNumber % 2 == 0) {
                            showMoneyReward(destX, destY);
                            SoundPlayer.play("e" + rand2 + ".mp3");
                        }

                        egg.remove();
                    })
            ));
        }

        // Uses movesLeft as it is when scheduled, before any egg has decremented it: 5 moves show
        // the victory handler after 2.35 s.
        MainGame.getHud().addAction(Actions.delay(1 + MainGame.getSession().playData.movesLeft * 0.07f  + 1, Actions.run(() -> {
            MainGame.getHud().sendEvent("victoryHandler", "show", count, null);
        })));
    }

    /**
     * After an item shot the gate closes and the queue is left as it is; after a normal shot the
     * front ball is removed and taken off the stage. In both cases the remaining queued balls,
     * which useItem may have hidden, become visible again.
     */
    public void onShotFinished(boolean usingItem) {
        itemInUse = false;
        if (usingItem)
            active = false;
        else
            GameController.shootQueue.removeFirst().remove();
        for (Ball ball : GameController.shootQueue) {
            ball.setVisible(true);
        }
    }

    public void shoot() {
        int count = AimController.current.aimSegments.size;

        if (!canShoot() || !AimController.current.aiming || !stage.equals(GameStage.PLAYING) || count <= 0) {
            AimController.current.resetAim();
            GameScreen.getInstance().getMascot().play("idle", true);
            return;
        }

        // Runs after the gate checks, so an out-of-moves press only resets the aim.
        if (MainGame.getSession().playData.movesLeft <= 0) {
            Gdx.app.log(MainGame.gameCode, "out of move");
            AimController.current.resetAim();
            GameScreen.getInstance().getMascot().play("idle", true);
            return;
        }
        // The front is taken here; the upward check below puts it back if the aim is rejected.
        shootingBall = shootQueue.removeFirst();

        // The first aim segment must point upward (positive y). A flat or downward aim cancels the
        // shot and puts the ball back in front of the queue.
        Segment segment = AimController.current.aimSegments.first();
        Vector2 pos = segment.end.cpy().sub(segment.start);
        if (pos.y <= 0) {
            shootQueue.addFirst(shootingBall);
            AimController.current.resetAim();
            GameScreen.getInstance().getMascot().play("idle", true);
            return;
        }

        GameScreen.getInstance().getMascot().playWithQueue("shoot", "idle", true);
        // Firing an item ball tells the footer to cancel its item selection.
        if (isItemBall(shootingBall))
            MainGame.getHud().sendEvent("footerHandler", "cancel", 0, Boolean.TRUE);

        Array<Ball> allBalls = GameScreen.getInstance().getAllBalls();
        for (Ball b : allBalls) {
            b.setHighlight(false);
        }

        shotCount++;

        // Shooting stays disabled from here; only the laser path below re-enables it in this
        // method.
        setShootEnabled(false);
        SoundPlayer.play("bubble_shoot.mp3");
        AimController.current.resetAim();

        MainGame.getSession().playData.num_shoot++;

        // Only item balls produce an item_use event, labelled with the ball model's label.
        if (isItemBall(shootingBall)) {
            ObjectMap map = new ObjectMap();
            map.put("level", levelNumber);
            map.put("item_name", shootingBall.getModel().getLabel());
            Gdx.app.log(MainGame.gameCode, "item_use: " + map);
            MainGame.getPlatform().logEvent("item_use", map);
        }

        // A LaserBall shot does not fly. After 0.5 s it marks the balls in
        // AimController.hitBalls, clears matches and floating groups, checks for the level end
        // and re-enables shooting.
        if (shootingBall instanceof LaserBall) {
            GameScreen.getInstance().addAction(Actions.delay(0.5f, Actions.run(() -> {
                Ball.explodingBalls.clear();

                for (Ball b : AimController.hitBalls) {
                    Ball.explodeChain(b);
                    b.explode(true);
                }

                resolveMatches();
                removeEmptyRows();
                refreshHeader();
                rerollRandomBalls();

                // Reads the queue front, so the queue must still hold a ball after the LaserBall
                // was taken.
                shootQueue.first().setVisible(true);
                SoundPlayer.play("lighting.mp3");
                GameScreen.getInstance().checkEndOfLevel();
                setShootEnabled(true);
            })));

            // The laser ball leaves the stage at once; only the shooter's rotation takes its
            // angle.
            SoundPlayer.play("item_laser_load.mp3");
            GameScreen.getInstance().setShooterRotation(shootingBall.getRotation());
            shootingBall.remove();
            shotCount = 0;
            return;
        }

        shootingBall.setGlow(true);
        int speed = GameConfig.getBallShootSpeed();
        // One move per aim segment plus a final callback step, run in sequence.
        Action actions[] = new Action[count + 1];
        // Moves to every segment end except the last, centring the ball on that end by subtracting
        // half its size. Duration is length over speed: a 600-unit segment at speed 1200 takes 0.5
        // s. The rotation is mirrored at each bounce.
        for (int i = 0; i < count - 1; i++) {
            Segment s = AimController.current.aimSegments.get(i);

            actions[i] = Actions.sequence(
                    Actions.moveTo(s.end.x - shootingBall.getWidth() / 2,
                            s.end.y - shootingBall.getHeight() / 2,
                            s.start.dst(s.end) / speed),
                    Actions.run(() -> {
                        shootingBall.setRotation(shootingBall.getRotation() * (-1));
                    }));
        }

        // move to contact point
        aimSegment = AimController.current.aimSegments.peek();
        float distance = aimSegment.start.dst(aimSegment.end);
        float duration = distance / speed;

        Vector2 destination = new Vector2();
        if (shootingBall instanceof LaserBall) {
            destination.set(AimController.lastHitPoint);
        } else {
            // localToActorCoordinates writes the result into the vector it is given, so
            // AimController.lastHitPoint itself holds queueGroup coordinates after this call.
            destination.set(GameScreen.getInstance().boardGroup.localToActorCoordinates(GameScreen.getInstance().queueGroup,
                    AimController.lastHitPoint));
        }

        // The last move ends at the contact point, centred the same way.
        actions[count - 1] = Actions.moveTo(destination.x - shootingBall.getWidth() / 2,
                destination.y - shootingBall.getHeight() / 2, duration);

        // On arrival: rotation and scale are reset, the ball handles its hit with this controller,
        // and the header refreshes; random balls are rerolled after the destroy delay.
        actions[count] = Actions.sequence(Actions.run(() -> {
                    shootingBall.setRotation(0);
                    shootingBall.setScale(1);
                    shootingBall.onHit(this);
                    shootingBall.setGlow(false);
                    refreshHeader();
                }),
                Actions.delay(GameConfig.getDelayDestroyBall(), Actions.run(
                        this::rerollRandomBalls)));

        // Stretched vertically during flight; the final step restores the scale to 1.
        shootingBall.setScale(1, 1.3f);
        shootingBall.addAction(Actions.sequence(actions));

        // The next queued ball is shown right away, while the shot is still in flight.
        if (shootQueue.notEmpty())
            shootQueue.first().setVisible(true);

        // Only smoke-type balls use up a move; reaching exactly 10 moves plays a warning sound.
        if (shootingBall.isSmokeType()) {
            MainGame.getSession().playData.movesLeft--;
            if (MainGame.getSession().playData.movesLeft == 10) {
                SoundPlayer.play("ten_balls_left.mp3");
            }
        }
        GameScreen.getInstance().updateMovesLabel();
    }

    /**
     * Distinct type ids of smoke-type balls on the board, in row and slot order, with integer
     * identity checks on the small ids.
     */
    public Array<Integer> getActiveColors() {
        Array<Integer> colors = new Array<Integer>();
        for (ItemBar c : GameScreen.getInstance().rows) {
            for (int i = 0; i < c.slots.length; i++) {
                if (c.slots[i] == null)
                    continue;
                if (!c.slots[i].isSmokeType())
                    continue;
                int n = c.slots[i].getTypeId();
                if (colors.contains(n, true))
                    continue;
                colors.add(n);
            }
        }

        return colors;
    }

    /**
     * Refused on level 1 or below, when shooting is closed, with one ball or less, or when an item
     * ball is in front. The front ball rotates to the back: [A, B, C] becomes [B, C, A] and [A, B]
     * becomes [B, A]. Shooting is closed during the 0.4 s animation and reopened at its end.
     */
    public void swapQueuedBalls() {
        if (levelNumber <= 1)
            return;

        if (!canShoot()) {
            Gdx.app.log(MainGame.gameCode, "swap can't shoot");
            return;
        }

        if (shootQueue.size <= 1) {
            Gdx.app.log(MainGame.gameCode, "can't swap ball shoot");
            return;
        }

        if (shootQueue.notEmpty() && isItemBall(shootQueue.first())) {
            return;
        }

        Ball mid = GameController.shootQueue.removeFirst();
        Ball first = GameController.shootQueue.first();
        Ball last = GameController.shootQueue.last();

        GameController.shootQueue.addLast(mid);
        GameController.setShootEnabled(false);
        Vector2 shootCenter = GameScreen.getInstance().shooterPosition;

        first.addAction(
                Actions.parallel(
                        Actions.scaleTo(mid.getScaleX(), mid.getScaleY(), 0.4f),
                        MotionPresets.curveMove(mid.getX(Align.center), mid.getY(Align.center),
                                shootCenter.x + 50, shootCenter.y + 29,
                                Align.center, 0.4f, Interpolation.smooth)
                ));
        mid.addAction(
                Actions.parallel(
                        Actions.scaleTo(last.getScaleX(), last.getScaleY(), 0.4f),
                        MotionPresets.curveMove(last.getX(Align.center), last.getY(Align.center),
                                shootCenter.x - 50, shootCenter.y + 29,
                                Align.center, 0.4f, Interpolation.smooth)
                ));

        // With two balls, first and last are the same ball, so only two animations run and a plain
        // 0.4 s delay reopens shooting.
        if (last == first) {
            last.addAction(Actions.delay(0.4f, Actions.run(() -> {
                GameController.setShootEnabled(true);
            })));
            return;
        }

        last.addAction(
                Actions.parallel(
                        Actions.scaleTo(first.getScaleX(), first.getScaleX(), 0.4f),
                        Actions.sequence(
                                MotionPresets.curveMove(first.getX(Align.center), first.getY(Align.center),
                                        shootCenter.x, shootCenter.y - 61,
                                        Align.center, 0.4f, Interpolation.smooth),
                                Actions.run(() -> {
                                    GameController.setShootEnabled(true);
                                })
                        )
                )
        );
    }

    /**
     * Sends the same fields as the completion report except money and attempt counts, and clears
     * neither counter.
     */
    public void reportLevelFailed() {
        ObjectMap map = new ObjectMap();
        map.put("level", levelNumber);
        map.put("duration", (int) elapsedTime);
        map.put("score", MainGame.getSession().playData.score);
        map.put("num_color", GameController.levelModel.count_egg_type);
        map.put("num_shoot", MainGame.getSession().playData.num_shoot);
        map.put("itembomb", MainGame.getSession().playData.item_bomb);
        map.put("itemline", MainGame.getSession().playData.item_line);
        map.put("itemcolor", MainGame.getSession().playData.item_color);
        map.put("itemlaser", MainGame.getSession().playData.item_laser);
        map.put("revival", MainGame.getSession().playData.revival);
        map.put("numStar", MainGame.getSession().playData.numStar);
        map.put("moves_left", MainGame.getSession().playData.movesLeft);
        map.put("mission_id", MainGame.getSession().playData.mission_id);
        map.put("mission_count", MainGame.getSession().playData.mission_count);
        map.put("mission_progress", MainGame.getSession().playData.mission_progress);
        map.put("boost_long_line", MainGame.getSession().playData.boost_long_line);
        map.put("boost_triple_launcher", MainGame.getSession().playData.boost_triple_launcher);
        map.put("boost_extra_ball", MainGame.getSession().playData.boost_extra_ball);
        Gdx.app.log(MainGame.gameCode, "level_failed: " + map);
        MainGame.getPlatform().logEvent("level_failed", map);
    }

    /**
     * Does nothing when the queue is empty or already full. A new ball is appended only while
     * movesLeft is at least queueSize, so the queue shrinks over the last moves; animateQueue runs
     * either way.
     */
    public void spawnNextBall() {
        if (shootQueue.isEmpty())
            return;
        if (shootQueue.size >= queueSize)
            return;

        if (MainGame.getSession().playData.movesLeft >= queueSize) {
            Ball ball = (Ball) PooledActor.obtain();
            ball.init();
            GameScreen.getInstance().queueGroup.addActor(ball);
            lastColor = shootQueue.last().getTypeId();
            shootQueue.addLast(ball);

            Array<Integer> availColors = getActiveColors();
            // Recolouring needs at least two colours on the board, so removing lastColor still
            // leaves one to pick.
            if (availColors.size >= 2) {
                switch (GameConfig.getGenerateBallType()) {
                    // Mode 2 only avoids repeating the previous last colour.
                    case 2:
                        if (ball.getTypeId() == lastColor) {
                            availColors.removeValue(lastColor, true);
                            ball.setType(availColors.random().intValue());
                        }

                        break;
                    // Mode 3 also avoids the repeat, then sweeps aim angles with tryPlaceBall to
                    // find a colour that joins a group. Each try clears the target first, so a
                    // slot from an earlier angle cannot pass. A negative shotCount skips the
                    // sweep.
                    case 3:
                        if (ball.getTypeId() == lastColor) {
                            availColors.removeValue(lastColor, true);
                            ball.setType(availColors.random().intValue());
                        }

                        if (shotCount < 0)
                            break;

                        shotCount = 0;
                        roundCounter++;

                        // roundCounter 6 sweeps 150 down to 30. 4 tries 89 down to 30, then 100 to
                        // 150. 5 tries 100 to 150, then 80 down to 30.
                        if (roundCounter % 3 == 0) {
                            for (int angle = 150; angle >= 30; angle--) {
                                targetIndex = -1;
                                targetRow = null;
                                if (tryPlaceBall(ball, angle)) {
                                    break;
                                }
                            }

                            break;
                        }

                        // alternate the side searched first; fall back to the other side if nothing matches
                        boolean left = roundCounter % 2 == 0;
                        boolean placed = false;
                        if (left) {
                            for (int angle = 89; angle >= 30; angle--) {
                                targetIndex = -1;
                                targetRow = null;
                                if (tryPlaceBall(ball, angle)) {
                                    placed = true;
                                    break;
                                }
                            }
                        }

                        if (placed)
                            break;

                        for (int angle = 100; angle <= 150; angle++) {
                            targetIndex = -1;
                            targetRow = null;
                            if (tryPlaceBall(ball, angle)) {
                                placed = true;
                                break;
                            }
                        }

                        if (placed || left)
                            break;

                        for (int angle = 80; angle >= 30; angle--) {
                            targetIndex = -1;
                            targetRow = null;
                            if (tryPlaceBall(ball, angle)) {
                                break;
                            }
                        }

                        break;
                }
            }
        }

        animateQueue();
    }

    public void refreshHeader() {
        MainGame.getHud().sendEvent("headerHandler", "update_percent", 0, Boolean.TRUE);
    }

    /**
     * Needs a non-empty queue. The front ball curves to (centre + 50, centre + 29) at full scale
     * over 0.4 s. When it arrives every queued ball is shown, any ball whose colour is gone from
     * the board gets a random present colour, shooting reopens, and the aim follows a pointer that
     * is still down.
     */
    public void animateQueue() {
        Ball first = shootQueue.first();
        first.setVisible(true);
        first.clearActions();

        Vector2 shootCenter = GameScreen.getInstance().shooterPosition;
        float centerX = shootCenter.x;
        float centerY = shootCenter.y;

        first.addAction(
                Actions.sequence(
                        Actions.parallel(
                                MotionPresets.curveMove(centerX, centerY + 62, 50 + centerX, 29 + centerY,
                                        Align.center, 0.4f, Interpolation.smooth),
                                Actions.scaleTo(1, 1, 0.4f)
                        ),
                        Actions.run(() -> {
                            Array<Integer> activeColors = getActiveColors();
                            for (Ball b : shootQueue) {
                                b.setVisible(true);
                                // With no colours on the board, queued balls keep their colours.
                                if (!activeColors.notEmpty())
                                    continue;

                                if (activeColors.contains(b.getTypeId(), true))
                                    continue;

                                b.setType(activeColors.random().intValue());
                            }
                            setShootEnabled(true);

                            if (Gdx.input.isTouched()) {
                                AimController.current.aimAtPointer();
                            }
                        })
                ));


        // move mid
        if (shootQueue.size <= 0)
            return;
        // The back ball pops in at (centre - 60, centre - 20), scaling from 0 to 0.5; a
        // single-ball queue stops before this.
        Ball mid = shootQueue.last();
        if (mid == first)
            return;

        mid.setVisible(true);
        mid.setSize(67, 67);
        mid.setPosition(centerX - 60, centerY - 20, Align.center);
        mid.setScale(0, 0);
        mid.addAction(
                Actions.scaleTo(0.5f, 0.5f, 0.4f)
        );

        if (shootQueue.size <= 1)
            return;
        //move last


        Ball last = shootQueue.get(1);
        if (last == mid)
            return;

        last.setVisible(true);
        last.addAction(
                Actions.parallel(
                        MotionPresets.curveMove(centerX + 55, centerY - 20, centerX, centerY - 61,
                                Align.center, 0.4f, Interpolation.smooth),
                        Actions.scaleTo(0.7f, 0.7f, 0.4f)
                ));
    }

    /**
     * The ratio is the argument over maxProgress: 0.2 gives 3 stars, 0.5 gives 2 and 0.8 gives 1,
     * since a lower ratio earns more stars.
     */
    public int calcStars(float score) {
        progressRatio = score / maxProgress;
        for (int i = starThresholds.length - 1; i >= 0; i--) {
            if (progressRatio < starThresholds[i])
                return i + 2;
        }
        return 1;
    }

    /**
     * 100 points per ball: a group of 4 adds 400.
     */
    public void addComboScore(int k) {
        setPendingScore(pendingScore + k * 100);
    }

    /**
     * All balls start at the back spot at 67 by 67. Index 1 starts at 0.7 scale, so queueSize must
     * be at least 2, which resetLevel guarantees.
     */
    public void createQueue() {
        for (int i = 0; i < queueSize; i++) {
            Ball ball = (Ball) PooledActor.obtain();
            ball.init();
            ball.setSize(67, 67);
            ball.setOrigin(Align.center);
            ball.setPosition(GameScreen.getInstance().shooterPosition.x - 60,
                    GameScreen.getInstance().shooterPosition.y - 20, Align.center);
            GameScreen.getInstance().queueGroup.addActor(ball);
            shootQueue.addLast(ball);
        }

        shootQueue.get(1).setScale(0.7f, 0.7f);
    }

    /**
     * Only the four listed item types are counted in the session. The item ball takes the old
     * front's position and goes onto the front, so the queue grows by one while the other balls
     * are hidden until onShotFinished.
     */
    public void useItem(BallType item) {
        Gdx.app.log(MainGame.gameCode, "use item: " + item);
        if (shootQueue.isEmpty())
            return;

        itemInUse = true;
        switch (item) {
            case BOMB_BALL:
                MainGame.getSession().playData.item_bomb++;
                break;
            case LINE_ROW_BALL:
                MainGame.getSession().playData.item_line++;
                break;
            case LAZE_BALL:
                MainGame.getSession().playData.item_laser++;
                break;
            case COLOR_BALL:
                MainGame.getSession().playData.item_color++;
                break;
        }

        Ball oldBall = shootQueue.first();

        for (Ball ball : shootQueue) {
            ball.setVisible(false);
        }

        Ball ball = (Ball) PooledActor.obtain(item);
        ball.init();
        ball.setSize(67, 67);
        ball.setOrigin(Align.center);
        ball.setPosition(oldBall.getX(), oldBall.getY());
        GameScreen.getInstance().queueGroup.addActor(ball);
        shootQueue.addFirst(ball);

        ImageBuilder builder = ImageBuilder.create();
        builder.color("000000", 0.7f);
        builder.touchable(false);
        builder.size(ScreenUtil.getWidth(), ScreenUtil.getHeight());
        builder.position(0, 0, Align.center);
        builder.addTo(GameScreen.getInstance().queueGroup);
        // A black overlay at 0.7 alpha covering the screen, which cannot be touched; it waits 0.6
        // s, fades over 0.5 s and removes itself.
        Actor actor = builder.build();
        // Index 0 draws the dimming layer behind the queued balls in queueGroup.
        actor.setZIndex(0);
        actor.addAction(Actions.sequence(Actions.delay(0.6f),
                Actions.alpha(0f, .5f),
                Actions.removeActor()));

        ParticleEffects.load("useitem1")
                .spawn(GameScreen.getInstance().queueGroup, ball.getX(Align.center), ball.getY(Align.center))
                .setScale(2f);
    }

    public GameStage getStage() {
        return stage;
    }

    /**
     * Counts occupied slots across all rows; resetLevel stores it as maxProgress.
     */
    int countBalls() {
        int n = 0;
        for (int i = 0; i < GameScreen.getInstance().rows.size; i++) {
            ItemBar bar = GameScreen.getInstance().rows.get(i);
            for (int j = 0; j < bar.slots.length; j++) {
                if (bar.slots[j] != null)
                    n++;
            }
        }

        return n;
    }

    /**
     * Falls back to the level model's random egg when no smoke-type ball is on the board.
     */
    public int getRandomColor() {
        Array<Integer> activeColors = getActiveColors();
        if (activeColors.size == 0)
            return levelModel.getRandomEgg();
        return activeColors.random().intValue();
    }

    /**
     * Bomb uses the wider power-2 area; any other type, including COLOR_BALL, gives an empty list.
     */
    public Array<GridCell> getItemArea(BallType type, GridCell cell) {
        Array<GridCell> cells = new Array<GridCell>();
        switch (type) {
            case BOMB_BALL:
                cells.addAll(getBombArea(cell, 2));
                break;
            case LINE_ROW_BALL:
                cells.addAll(getRowArea(cell));
                break;
            case LAZE_BALL:
                cells.addAll(getLaserArea(cell));
                break;
        }
        return cells;
    }

    /**
     * Null-safe, unlike comparing stage directly.
     */
    public boolean isPlaying() {
        return stage != null && stage.equals(GameStage.PLAYING);
    }

    /**
     * resetLevel sets START and finishPlaying sets END; canShoot and isPlaying require PLAYING.
     */
    public enum GameStage {
        START,
        PLAYING,
        END
    }
}
