/*
 * Turns a touch position into a shot preview. aimAt checks that the direction from the shooter
 * lies between 30 and 150 degrees, turns the first queued ball, and calls updateAimPath.
 * updateAimPath traces wall bounces into segments and cuts them at the first ball the path meets.
 * For a non-laser ball, snapAndFire moves that point to a free grid slot through snapToGrid, which
 * records hitRow and slotIndex. resolveHit then briefly places the shoot ball there to highlight
 * the balls it would match or affect. Results are shared through static fields, and current points
 * at the last instance built.
 */
package com.game.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.core.util.ScreenUtil;
import com.core.utils.hud.TransformingGroup;
import com.core.utils.hud.builder.ImageBuilder;
import com.game.MainGame;
import com.game.ball.Ball;
import com.game.ball.IdleBall;
import com.game.ball.LaserBall;
import com.game.ball.SpikeBall;
import com.game.board.GameController;
import com.game.board.GridCell;
import com.game.board.GameScreen;
import com.game.board.RowWithIndex;
import com.game.filter.IndexFilter;
import com.game.geometry.Geometry;
import com.game.geometry.Line;
import com.game.geometry.Quadratic;
import com.game.geometry.Segment;

import app.ui.effects.ParticleEffectActor;
import app.ui.effects.ParticleEffects;

public class AimController extends TransformingGroup {
    // 瞄准后的落点图片
    Image aimImage;
    // 是否正在瞄准
    public boolean aiming = false;
    // 瞄准的线路
    Array<Vector2> aimPath = new Array<>();
    /**
     * Replaced in snapToGrid by the screen's own rows array, so any removal through this field
     * changes the board's rows.
     */
    Array<ItemBar> candidateRows;
    /**
     * Rebuilt on every updateAimPath and handed to aimTrail for drawing.
     */
    public Array<Segment> aimSegments = new Array<>();
    // 瞄准的位置
    static Vector2 aimPoint;
    // 当前的AimController实例
    public static AimController current;
    /**
     * Set only by setAimMode; together with an item in use it decides isAutoAim.
     */
    boolean aimAssist;
    LaserHitGroup aimTrail;
    boolean aimVisible;
    /**
     * In degrees, counterclockwise from the +x axis, so 90 is straight up.
     */
    float aimAngle;
    /**
     * gunEffect turns with the aim, and setGunVisible shows rankEffect.
     */
    ParticleEffectActor gunEffect, rankEffect;
    //落点在所在行中的位置
    public static int slotIndex;
    //最后落到的位置
    public static ItemBar hitRow;
    //上一个球的落点
    public static Vector2 lastHitPoint = new Vector2();
    //可以发生碰撞的球
    public static Array<Ball> hitBalls = new Array<>();
    //被掉落的球
    public static Array<Ball> chainBalls = new Array<>();
    //被激光命中的球
    public static Array<Ball> laserBalls = new Array<>();
    // 瞄准时触摸点
    static Vector2 touchPoint = new Vector2();

    public AimController() {
        super(ScreenUtil.getWidth(), ScreenUtil.getHeight());
        candidateRows = new Array<>();
        // The static helpers, such as findBounceHit calling isAutoAim, reach the instance through
        // this, so the last one constructed is used.
        current = this;
        // The group covers the whole screen but takes no touches; aiming is driven by aimAt calls.
        setTouchable(Touchable.disabled);

        ImageBuilder builder = ImageBuilder.create();
        builder.region("eff_highlight");
        builder.setDepth(1);
        builder.setFit(true);

        // Not added to this group here; setAimVisible attaches it to the board group.
        aimImage = (Image) builder.build();
        aimVisible = false;
        aimTrail = new LaserHitGroup(
                MainGame.getAssets().findRegion("particle", "016"),
                MainGame.getAssets().findRegion("particle", "46-1")
        );
        addActor(aimTrail);

        if (gunEffect == null) {
            // Spawned as children of this group at the origin; setAimMode moves them under the
            // shooter.
            gunEffect = ParticleEffects.load("gaonengball.p").spawn(this, 0, 0);
            gunEffect.setScale(2f);
            gunEffect.setVisible(false);
        }
        if (rankEffect == null) {
            rankEffect = ParticleEffects.load("ui_current_rank.p").spawn(this, 0, 0);
            rankEffect.setVisible(false);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    private void updateAimPath(Vector2 pos, float angle) {
        // Cleared before the early return, but aimTrail is only updated at the end, so on that
        // return it keeps the previous path.
        aimSegments.clear();
        // 未正确选定发射小球
        if (pos == null || !GameController.getInstance().getStage().equals(GameController.GameStage.PLAYING)) {
            return;
        }
        // traceShot returns the start and each wall bounce point, so n points give n-1 segments.
        aimPath = Geometry.traceShot(pos, angle);
        Array<Ball> balls = GameScreen.getInstance().getAllBalls();
        for (int i = 0; i < aimPath.size - 1; i++) {
            Segment seg = new Segment(aimPath.get(i), aimPath.get(i + 1));
            aimSegments.add(seg);
            // A LaserBall only ever checks the first segment. The loop always breaks after it, and
            // the segment ends at the idle-ball hit if there is one.
            if (GameController.shootQueue.first() instanceof LaserBall) {
                Vector2 hitPoint = findBounceHit(seg, balls);
                //如果当前球是空球，落点就是发生碰撞的点  With empty bubble, the falling point is the point of collision
                if (hitPoint != null) {
                    seg.end = hitPoint;
                }
                // The laser's end point, either the idle-ball contact or the end of the first
                // segment.
                lastHitPoint.set(seg.end.x, seg.end.y);
                break;
            } else {
                // 穿透球
                Vector2 hitPoint = findBallHit(seg, balls);
                if (hitPoint != null) {
                    seg.end = hitPoint;
                    // snapAndFire returns true in every case, so the loop stops at the first
                    // segment that hits a ball and no later segments are added.
                    if (snapAndFire(hitPoint)) {
                        break;
                    }
                }
            }
        }
        aimTrail.setPath(aimSegments);
    }

    /**
     * 确认落在的位置之后，实际将shootBall添加到Grid中，然后判断添加球的邻居球，是否也满足添加效果
     */
    private void resolveHit() {
        // Add shoot ball to grid
        //取出当前发射球
        Ball shootBall = GameController.shootQueue.first();
        // Relies on hitRow and slotIndex set by snapToGrid. The ball is placed only so neighbour
        // lookups include it, and it is detached again on every exit path.
        shootBall.setGrid(hitRow);
        // Both fields must hold the values from the last successful snapToGrid.
        hitRow.slots[slotIndex] = shootBall;
        // Check for matches
        Array<Ball> matches = new Array<>();
        //判断落在的位置在上下左右的球，是否满足添加对应效果的移除小球。根据类型判断作用范围
        switch (shootBall.getModel()) {
            case COLOR_BALL:
                //寻找类型一样的移除
                for (Ball adjacentBall : GameController.getAdjacentOf(shootBall)) {
                    // Cleared for each neighbour, so only the group found from the last neighbour
                    // is left after the loop.
                    matches.clear();
                    if (adjacentBall instanceof IndexFilter) {
                        GameController.collectSameColor(adjacentBall.getTypeId(), shootBall, matches);
                    }
                    // Removal is by identity, so only the shoot ball itself is dropped from the
                    // group.
                    matches.removeValue(shootBall, true);
                    //被打到的球表示出来，如果已经有两组的颜色相同，则可以移除
                    if (isAutoAim() && matches.size >= 2) {
                        for (Ball ball : matches) {
                            ball.setHighlight(true);
                        }
                    }
                }
                break;
            case BOMB_BALL:
            case LINE_ROW_BALL:
                // The affected area is computed around the shoot ball's new cell, given as grid
                // index then row index.
                Array<GridCell> itemArea = GameController.getInstance().getItemArea(shootBall.getModel(), new GridCell(shootBall.getGridIndex(), shootBall.getRowIndex()));
                chainBalls.clear();
                for (GridCell cell : itemArea) {
                    Ball ballAt = GameScreen.getInstance().getBallAt(cell.row, cell.col);
                    if (ballAt != null && !(ballAt instanceof IdleBall) && ballAt != shootBall) {
                        if (isAutoAim()) {
                            ballAt.setHighlight(true);
                        }
                        // chainBalls is filled whether or not auto aim is on; idle balls and the
                        // shoot ball are left out.
                        chainBalls.add(ballAt);
                    }
                }
                break;
            default:
                //直接判断四周是否有spikeBall,有就扎破
                for (Ball adjacentBall : GameController.getAdjacentOf(shootBall)) {
                    if (adjacentBall instanceof SpikeBall) {
                        shootBall.detachFromGrid();
                        // A spike neighbour ends the check at once; the ball is detached first,
                        // because this path skips the detach at the end.
                        return;
                    }
                }
                if (shootBall instanceof IndexFilter) {
                    GameController.collectSameColor(shootBall.getTypeId(), shootBall, matches);
                }
                // Remove matching shoot ball
                if (matches.size >= 3) {
                    matches.removeValue(shootBall, true);
                    if (isAutoAim()) {
                        for (Ball ball : matches) {
                            ball.setHighlight(true);
                        }
                    }
                }
                matches.removeValue(shootBall, true);
                break;
        }
        shootBall.detachFromGrid();
    }

    /**
     * 判断是否跟游戏场景中的球发生碰撞
     */
    static Vector2 findBounceHit(Segment path, Array<Ball> balls) {
        hitBalls.clear();
        Vector2 point = null;
        Array<Ball> aliveBalls = balls;
        Vector2 pathStart = path.start;
        //将所有球遍历，判断是否碰撞到小球
        for (Ball other : aliveBalls) {
            if (other == null) {
                continue;
            }
            other.setHighlight(false);
            Segment bounceArea = sweepAgainstBall(path, other);
            if (bounceArea == null) {
                continue;
            }
            if (other instanceof IdleBall) {
                Vector2 bounce = bounceArea.nearestEnd(pathStart);
                // Keeps the nearest contact; with candidates 40 and 25 units from the start, the
                // one at 25 wins.
                if (point == null || pathStart.dst(point) > pathStart.dst(bounce)) {
                    point = bounce;
                }
            } else {
                hitBalls.add(other);
                if (current.isAutoAim()) {
                    other.setHighlight(true);
                }
            }
        }
        return point;
    }

    /**
     * Like findBounceHit, but every ball counts as a stop, highlights are only cleared, and the
     * nearest contact over all balls is returned.
     */
    public static Vector2 findBallHit(Segment path, Array<Ball> balls) {
        laserBalls.clear();
        Vector2 point = null;

        Vector2 pathStart = path.start;
        for (Ball other : balls) {
            if (other == null) {
                continue;
            }

            other.setHighlight(false);
            Segment bounceArea = sweepAgainstBall(path, other);
            if (bounceArea != null) {
                Vector2 bounce = bounceArea.nearestEnd(pathStart);
                if (point == null || pathStart.dst(point) > pathStart.dst(bounce)) {
                    point = bounce;
                }
            }
        }
        return point;
    }

    static Segment intersectCircle(Segment path, Quadratic circle) {
        // The circle is tested against the full line through both ends; Geometry returns null when
        // they do not meet.
        Line pathEq = Line.fromPoints(path.start, path.end);
        Segment bounces = Geometry.intersectLineCircle(pathEq, circle);
        return bounces;
    }

    /**
     * 获取线段落点
     * Checks the original segment and two sideways-shifted segments against the ball's circle,
     * so that glancing hits are caught as well.
     *
     * @return segment whose both ends are the point on the path to snap to, or null
     */
    static Segment sweepAgainstBall(Segment path, Ball other) {
        // Used both as the sideways shift and as the circle radius.
        float si = Ball.getSpreadRadius();
        //原始路线加入
        Array<Segment> segments = new Array<>();
        segments.add(path);
        //添加上轻微的偏移
        segments.add(path.shifted(-si));
        segments.add(path.shifted(si));
        Vector2 otherPosition = other.getPosition();
        Quadratic circle = Quadratic.forCircle(otherPosition, Ball.getSpreadRadius());

        //存在碰撞
        for (int i = 0; i < segments.size; i++) {
            Segment segment = segments.get(i);
            // Whichever candidate meets the circle first, the point returned is computed from the
            // original path alone.
            Segment bounces = intersectCircle(segment, circle);

            if (bounces == null) {
                continue;
            }

            // 获取原始线段的端点
            Vector2 origSeg0 = path.start;
            Vector2 origSeg1 = path.end;

            // Vector from the line segment origin to the ball center
            Vector2 vectorImpactA = new Vector2(
                    otherPosition.x - origSeg0.x,
                    otherPosition.y - origSeg0.y
            );

            // Distance from the path start to the ball centre, less one radius. Example: start
            // (0,0), end (0,100), centre (10,60), radius 20 gives about 60.83 - 20 = 40.83.
            float adjust = vectorImpactA.len() - si;

            // 沿着线段的方向，将向量按照长度缩放
            Vector2 vectorO1 = new Vector2(
                    origSeg1.x - origSeg0.x,
                    origSeg1.y - origSeg0.y
            );

            // nor() normalises vectorO1 in place, and scl then scales that same object.
            Vector2 vectorO1Norm = vectorO1.nor();

            // Scale normalize vector so that its length is the area immediately surrounding the
            // impact point
            Vector2 vectorAdjust = vectorO1Norm.scl(adjust);

            // 设置X和Y
            Vector2 newOrigSeg = new Vector2(
                    vectorAdjust.x + origSeg0.x,
                    vectorAdjust.y + origSeg0.y
            );
            // A segment whose two ends are the same point, so nearestEnd always yields it.
            bounces = new Segment(newOrigSeg, newOrigSeg);
            return bounces;
        }
        return null;
    }

    private Vector2 snapToGrid(Vector2 clickPoint) {
        // Transform click point into grid coordinates
        //获取几何中心节点，作为偏移点
        candidateRows = GameScreen.getInstance().rows;
        ItemBar startRow = candidateRows.first();
        //y轴对应游戏球的排数
        float offsetY = startRow.getStageY();
        // Rows are one ball height apart from the first row's stage y. Example: 130 above it with
        // ballHeight 60 gives round(2.17) = 2.
        int rowIdx = Math.round((clickPoint.y - offsetY) / Ball.ballHeight);
        //如果点击的位置在第一排之上，则增加一个排
        ItemBar row;
        if (rowIdx >= 0) {
            // An index past the last row is clamped to the last row.
            row = candidateRows.get(rowIdx >= candidateRows.size ? candidateRows.size - 1 : rowIdx);
        } else {
            // A point above the first row gets a newly inserted first row.
            row = GameScreen.getInstance().insertFirstRow();
        }

        //x轴对应游戏球的列数
        int slotIdx = Math.round((clickPoint.x - ItemBar.slotX(0, row.slots.length)) / Ball.ballWidth);
        //当前的位置小于0,穿过左墙
        if (slotIdx < 0) {
            slotIdx = 0;
        } else if (slotIdx >= row.slots.length) {
            slotIdx = row.slots.length - 1;
        }
        //从空的新插入的行开始
        if (row.slots[slotIdx] != null) {
            // A new first row is inserted before the neighbour search and removed again if the
            // nearest cell lies elsewhere or there is none. candidateRows is the screen's own rows
            // array, so the removal changes it directly.
            ItemBar insertRow = GameScreen.getInstance().insertFirstRow();
            Array<RowWithIndex> neighbors = GameScreen.getInstance().getNeighbors(row.slots[slotIdx]);
            RowWithIndex hit = GameScreen.findNearest(neighbors, clickPoint);
            if (hit != null) {
                if (hit.rowView != insertRow) {
                    Array<ItemBar> rows = candidateRows;
                    rows.removeValue(insertRow, false);
                }
                row = hit.rowView;
                slotIdx = hit.index;
            } else {
                candidateRows.removeValue(insertRow, false);
            }
        }
        if (row.slots[slotIdx] != null) {
            //位置空选中
            Gdx.app.log(MainGame.gameCode, "egg pos check: " + row.slots[slotIdx]);
            // Vector2.Zero is libGDX's shared constant, so callers must not modify it. slotIndex
            // and hitRow keep their earlier values in this case, so snapAndFire uses neither.
            return Vector2.Zero;
        }
        //确定所选中的行列
        slotIndex = slotIdx;
        // Only reached for a free slot, so hitRow and slotIndex always name an empty cell.
        hitRow = row;
        //生成新的坐标
        float newX = ItemBar.slotX(slotIdx, row.slots.length);
        // The row's own y is used here, while the row index above came from stage y.
        return new Vector2(newX, row.getY());
    }

    boolean snapAndFire(Vector2 pos) {
        //将落点放到格子节点
        Vector2 newHitPoint = snapToGrid(pos);
        // No free slot: nothing is placed, and the aim is dropped so that a release does not
        // shoot.
        if (newHitPoint == Vector2.Zero) {
            aiming = false;
            return true;
        }


        //将瞄准点，绘制到指定的位置

        aimImage.setPosition(newHitPoint.x, newHitPoint.y, Align.center);
        lastHitPoint.set(newHitPoint.x, newHitPoint.y);

        // resolveHit reads the hitRow and slotIndex that snapToGrid has just set.
        resolveHit();
        return true;
    }

    //获取当前的瞄准模式
    public boolean isAutoAim() {
        return aimAssist || GameController.isItemInUse();
    }

    public void resetAim() {
        // forced is true so that, for an out-of-range angle, aimAt does not call resetAim again.
        aimAt(new Vector2(0, 0), true);
        aimPath.clear();
        aimPoint = null;
        if (aimImage != null) {
            setAimImageVisible(false);
        }
        if (aimTrail != null) {
            aimTrail.setVisible(false);
        }
        // gunEffect is always spawned in the constructor, so this call needs no null check.
        gunEffect.setRotation(0);
    }

    public void setTouchPoint(Vector2 clickPos) {
        // aimAt passes the vector from the shooter to the click, not the click position.
        touchPoint.set(clickPos);
    }

    /**
     * @param clickPos 点击位置
     * @param forced   强制进行瞄准
     */
    public void aimAt(Vector2 clickPos, boolean forced) {
        //当前不在游戏的环节当中或者当前时间没有待发射的球
        if (!GameController.canShoot() && !forced) {
            setAimVisible(false);
            return;
        }
        //计算点击位置和发射点之间的向量
        Vector2 shootFrom = GameScreen.getInstance().shooterPosition;

        Vector2 aim = new Vector2(
                clickPos.x - shootFrom.x,
                clickPos.y - shootFrom.y
        );

        // Measured from +x, from 0 up to 360. A click straight above gives 90, up and to the right
        // at 45 degrees gives 45, and any click below the shooter gives more than 180, which is
        // rejected.
        float angle = aim.angleDeg();

        // 90 represents directly upward from origin;
        // allow it to go at max 60 degrees to either side
        // 不允许沿着水平方向发射
        if (angle < 30 || angle > 150) {
            aiming = false;
            if (!forced) {
                resetAim();
            }
            setAimVisible(false);
            return;
        }

        // 开始瞄准
        aiming = true;

        // Rotate shoot ball
        Ball newShootBall = GameController.shootQueue.first();
        // Subtracting 90 makes straight up a rotation of 0.
        newShootBall.setRotation(angle - 90);

        // Set aim stuff
        //发射后的初始位置为坐标点
        aimPoint = newShootBall.getPosition();
        aimAngle = angle;
        setTouchPoint(aim);
        //只有发泡而不是空球的状态下，才显示aim
        if (aimImage != null && !(newShootBall instanceof LaserBall)) {
            setAimImageVisible(true);
        }
        // Show laser and resize
        if (aimTrail != null) {
            // The colour is set only when the trail turns visible, from the first three entries of
            // the ball type's colour row, used as RGB.
            if (!aimTrail.isVisible()) {
                aimTrail.setVisible(true);
                aimTrail.setColor(
                        new Color(
                                Ball.colorTable[newShootBall.getTypeId()][0],
                                Ball.colorTable[newShootBall.getTypeId()][1],
                                Ball.colorTable[newShootBall.getTypeId()][2],
                                1));
            }
        }

        // 开始绘制瞄准的线段
        updateAimPath(aimPoint, aimAngle);
        if (gunEffect != null) {
            gunEffect.setRotation(aimAngle - 90);
        }
    }

    public void aimAtPointer() {
        // Input coordinates have y pointing down; screenToStageCoordinates turns them into stage
        // coordinates.
        Vector2 inputPos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        inputPos = ScreenUtil.getStage().screenToStageCoordinates(inputPos);
        aimAt(inputPos, false);
    }

    /**
     * Needs a GameScreen instance, since it places both effects relative to the shooter, with the
     * gun effect 62 units above it.
     */
    public void setAimMode(boolean aimAssist) {
        this.aimAssist = aimAssist;
        if (aimTrail != null) {
            aimTrail.setActive(aimAssist);
        }
        //游戏辅助模式全程显示
        gunEffect.setVisible(aimAssist);
        gunEffect.setPosition(
                GameScreen.getInstance().shooterPosition.x,
                GameScreen.getInstance().shooterPosition.y + 62
        );
        rankEffect.setPosition(
                GameScreen.getInstance().shooterPosition.x,
                GameScreen.getInstance().shooterPosition.y
        );

        //能量精灵显示
        setGunVisible(aimAssist);

    }

    /**
     * 显示瞄准方向的线段
     *
     * @param visible 是否显示
     */
    public void setAimVisible(boolean visible) {
        //检测是否是能够发射球的状态，处于非游戏状态
        if (!GameController.canShoot()) {
            return;
        }
        aimVisible = visible;

        if (!visible) {
            // Unhighlight when aim is not active
            for (Ball ball : GameScreen.getInstance().getAllBalls()) {
                ball.setHighlight(false);
            }
        }
        // With no queued ball there is no colour for the glow or a ball to aim.
        if (GameController.shootQueue.isEmpty()) {
            //游戏结束所有球，都没了。
            return;
        }
        Ball shootBall = GameController.shootQueue.first();
        //是瞄准模式且在游戏状态，且有球在待发射状态
        GameScreen.getInstance().setGlowEffect(aimVisible && GameController.canShoot(), Ball.colorTable[shootBall.getTypeId()]);

        //球落在的位置，将球放在游戏场景中后，再放置一个aim图片
        if (aimImage != null && !(shootBall instanceof LaserBall) && GameScreen.getInstance() != null) {
            if (GameScreen.getInstance() != aimImage.getParent()) {
                aimImage.remove();
                GameScreen.getInstance().boardGroup.addActor(aimImage);
            }
        }

        if (aimVisible) {
            // The mascot plays its aim animations only while the aim is shown.
            GameScreen.getInstance().getMascot().playWithQueue("aim", "aim2", true);
        }
    }

    private void setAimImageVisible(boolean visible) {
        if (aimImage != null) {
            // The marker is shown only in auto-aim mode, whatever is asked.
            aimImage.setVisible(isAutoAim() && visible);
        }
    }

    public void setGunVisible(boolean visible) {
        // Shows the rank effect and hides the gun and swap actors, or the reverse.
        rankEffect.setVisible(visible);
        GameScreen.getInstance().find("gameView/shooter_body/gun", Actor.class).setVisible(!visible); //枪中心亮光
        GameScreen.getInstance().find("gameView/shooter_body/swap", Actor.class).setVisible(!visible);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

}
