/*
 * Base actor for a ball sitting in a slot of an ItemBar row. It handles removal, scoring, extra
 * drawing and the short shake, while each subclass decides in onHit what landing does. setType
 * looks up the BallType and chooses an animation or a frame, and init re-runs it from the current
 * model, so model must already be set before init. A ball leaves the board through detachFromGrid,
 * which nulls its entry in grid.slots and caches the slot so getGridIndex still answers
 * afterwards. The static explodingBalls list, which callers clear before each chain, keeps
 * explodeChain from advancing one BrokenBall twice in the same chain.
 */
package com.game.ball;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.game.MainGame;
import com.game.actors.AnimatedActor;
import com.game.actors.ItemBar;
import com.game.actors.ScorePopup;
import com.game.board.GameController;
import com.game.board.GameConfig;
import com.game.board.GameScreen;
import com.game.geometry.Segment;
import com.game.popup.PopupBase;
import app.motion.BouncingProjectileAction;
import app.ui.effects.ParticleEffects;

public abstract class Ball extends AnimatedActor {
    /**
     * Static and shared by every ball. getSpreadRadius derives from ballWidth, and init restores
     * this size on each reuse.
     */
    public static float ballWidth = 63, ballHeight = 72;
    /**
     * RGB tint in the 0..1 range, indexed by type id and read by draw for the glow. Only rows 1–7
     * and 20–23 are filled; the other rows keep Java's default zeros.
     */
    public static float[][] colorTable = new float[24][3];

    static {
        colorTable[1] = new float[]{1.0f, 0.0f, 180f / 255f};
        colorTable[2] = new float[]{1.0f, 210f / 255f, 0.0f};
        colorTable[3] = new float[]{0.0f, 1.0f, 0.0f};
        colorTable[4] = new float[]{1, 117f / 255f, 0.0f};
        colorTable[5] = new float[]{0, 123f / 255f, 1f};
        colorTable[6] = new float[]{1, 0.0f, 0.0f};
        colorTable[7] = new float[]{84f / 255f, 0, 150f / 255f};
        colorTable[20] = new float[]{128f / 255f, 0, 255f / 255f};
        colorTable[21] = new float[]{0, 123f / 255f, 1};
        colorTable[22] = new float[]{128f / 255f, 0, 1};
        colorTable[23] = new float[]{1, 156f / 255f, 0};
    }

    /**
     * Shared by all balls: the BrokenBalls already advanced in the current chain. Comparison is by
     * identity, and callers clear the list before starting a chain.
     */
    public static Array<Ball> explodingBalls = new Array<>();
    public ItemBar grid;
    boolean glow;
    boolean highlight;
    TextureRegion shootEffect = MainGame.getAssets().findRegion("ui", "shootingeffect");
    TextureRegion highlightEffect = MainGame.getAssets().findRegion("smoke_effect", "eff_highlight");
    /**
     * Written by setType and read only by addScore for the popup level. getTypeId reads model
     * instead.
     */
    private int typeId;
    /**
     * Last known slot in the row, or -1 when unknown. getGridIndex falls back to it once the ball
     * is no longer among the row's children.
     */
    private int gridIndex = -1;
    /**
     * Multiplier on the animation clock in update. bounce raises it to the type's bounceSpeed, and
     * the bounce sequence sets it back to 1.
     */
    float speed = 1;

    public Ball() {
        setSize(ballWidth, ballHeight);
        setOrigin(Align.center);
    }

    public abstract void onHit(GameController controller);

    /**
     * With the default width this is 63 / 2 * 0.8 = 25.2.
     */
    public static float getSpreadRadius() {
        return ballWidth / 2f * 0.8f;
    }

    /**
     * The slot is cached before it is cleared, so later getGridIndex calls still know where the
     * ball was. If the ball is in no row and no slot was cached, the index is -1 and nothing is
     * cleared. grid must be set, because getGridIndex calls grid.indexOf.
     */
    public void detachFromGrid() {
        gridIndex = getGridIndex();
        if (gridIndex >= 0) {
            grid.slots[gridIndex] = null;
        }
    }

    public void setType(int id) {
        this.typeId = id;
        this.model = BallType.fromId(id);

        // An atlas animation takes precedence over a single region. Frame time is frameTime * 5,
        // so 0.008 gives 0.04 s. If both names are empty, the current frame is kept.
        if (!model.getEffectName().isEmpty()) {
            super.setAtlasAnimation(model.getEffectName(), model.getFrameTime() * 5);
        } else if (!model.getRegionName().isEmpty()) {
            super.setSingleFrame(MainGame.getAssets().findRegion("smoke_effect", model.getRegionName()), 0);
        }
    }

    /**
     * Default pop: particles only when score is true, score always added, and the ball shrinks and
     * is removed. ExplodeBall overrides this entry point.
     */
    public void explode(boolean score) {
        explodeScore(score, true);
    }

    public void explodeScore(boolean score, boolean addScore) {
        explodeCore(score, addScore, true);
    }

    /**
     * Ice neighbours are found from the slot index before the slot is cleared. The header refresh
     * comes after the slot is cleared. Particles and the score popup are placed at the ball's x
     * and at y 0 in the row. With hideBall, the ball scales to zero over 0.4 s and then removes
     * itself from its parent.
     */
    public void explodeCore(boolean score, boolean addScore, boolean hideBall) {
        if (isSmokeType()) {
            notifyIceNeighbors();
        }
        detachFromGrid();
        GameController.getInstance().refreshHeader();
        if (score) {
            ParticleEffects.load("explode").spawn(grid, getX(Align.center), 0);
        }
        if (addScore) {
            addScore(GameConfig.getBallScore());
        }

        if (hideBall) {
            addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.4f), Actions.removeActor()));
        }

    }

    /**
     * A PANDA_BALL keeps its running actions. Panda and line-row balls pop in place, with score
     * but without particles. Every other type moves to the overlay group and is launched as a
     * projectile with a random horizontal value in -200..200 and an upward value in 200..300,
     * falling under the configured gravity.
     */
    public void shoot() {
        detachFromGrid();
        if (!(getModel().equals(BallType.PANDA_BALL))) {
            clearActions();
        }
        if ((getModel().equals(BallType.PANDA_BALL)) || (getModel().equals(BallType.LINE_ROW_BALL))) {
            explode(false);
        } else {
            PopupBase.moveToGroup(this, GameScreen.getInstance().overlayGroup);
            addAction(BouncingProjectileAction.create(getX(), getY(), MathUtils.random(-200, 200), MathUtils.random(200, 300), 2, 0, -GameConfig.getGravityBallFall(), true));
        }
    }

    public void setGrid(ItemBar slotGroup) {
        this.grid = slotGroup;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    /**
     * Adds the score to the session total and shows a pooled ScorePopup centred at the ball's x
     * and y 0. The popup grows to 2x and back over 0.3 s, then rises 20 units while fading over
     * the next 0.3 s, and removes itself after 0.6 s in total.
     */
    public void addScore(int score) {
        MainGame.getSession().playData.score += score;
        ScorePopup label = ScorePopup.obtain();
        label.setLevel(typeId);
        label.setText(score);
        label.init();
        this.grid.addActor(label);
        label.setPosition(getX(Align.center), 0, Align.center);
        label.addAction(Actions.sequence(
                Actions.scaleTo(2, 2, 0.15f),
                Actions.scaleTo(1, 1, 0.15f),
                Actions.parallel(Actions.moveBy(0, 20, 0.3f), Actions.delay(0.15f, Actions.alpha(0, 0.15f))),
                Actions.removeActor()));
    }

    public void setGlow(boolean flag) {
        this.glow = flag;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (glow) {
            Color color = getColor();
            batch.setColor(colorTable[getTypeId()][0], colorTable[getTypeId()][1], colorTable[getTypeId()][2], color.a * parentAlpha);
            float width = shootEffect.getRegionWidth(), height = shootEffect.getRegionHeight();
            batch.draw(shootEffect, getX(Align.center) - width / 2, getY(Align.center) - height * 0.9f, getOriginX(), height - 15, width, height, getScaleX(), getScaleY(), getRotation());
        }
        batch.setColor(Color.WHITE);
        if (highlight) {
            float width = highlightEffect.getRegionWidth(), height = highlightEffect.getRegionHeight();
            batch.draw(highlightEffect, getX(Align.center) - width / 2, getY(Align.center) - height / 2, getOriginX(), getOriginY(), width, height, getScaleX(), getScaleY(), getRotation());
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Ball tile = (Ball) o;

        if (tile.getRowIndex() != getRowIndex()) return false;
        if (tile.getGridIndex() != getGridIndex()) return false;

        return true;
    }

    /**
     * Restores the state a reused ball needs: normal animation speed, the visuals for its type,
     * the base size, the centre origin and scale 1. It also makes the ball ignore touch input.
     */
    public void init() {
        this.speed = 1;
        setType(model.getId());
        setSize(ballWidth, ballHeight);
        setOrigin(Align.center);
        setScale(1);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void update(float dt) {
        stateTime += dt * speed;
    }

    /**
     * Pushes this ball 10 units along the aim direction, from start towards end.
     */
    protected void bounceFromCursor() {
        Segment aimSegment = GameController.aimSegment;
        Vector2 v = new Vector2(aimSegment.end).sub(aimSegment.start);
        v.nor().scl(10);
        bounce(this, v);
    }

    // Bounces the neighbours of the center ball and their neighbours away from it
    protected void bounceNeighbors(Ball center) {
        // Neighbours of neighbours include the centre and balls shared by several neighbours. A
        // ball can therefore get several bounce sequences, and the centre gets a zero offset
        // because nor leaves a zero vector unchanged.
        for (Ball neighbor : GameController.getAdjacentOf(center)) {
            bounceFrom(neighbor, center);
            for (Ball outer : GameController.getAdjacentOf(neighbor)) {
                bounceFrom(outer, center);
            }
        }
    }

    /**
     * Offset of 5 units pointing from the centre ball towards this ball.
     */
    protected static void bounceFrom(Ball tile, Ball center) {
        Vector2 v = new Vector2(tile.getPosition()).sub(center.getPosition());
        v.nor().scl(5);
        bounce(tile, v);
    }

    /**
     * Net movement is zero: off - 1.6·off + 0.6·off. For off (10, 0) the ball moves +10, −16 and
     * +6 over 0.45 s. Alpha jumps to 0.7 first, speed returns to 1 after the moves, and alpha then
     * fades to 0.2 over 0.5 s.
     */
    protected static void bounce(Ball tile, Vector2 off) {
        tile.speed = tile.model.getBounceSpeed();
        tile.addAction(Actions.sequence(Actions.alpha(0.7f), Actions.moveBy(off.x, off.y, 0.15f), Actions.moveBy(-off.x * 1.6f, -off.y * 1.6f, 0.15f), Actions.moveBy(off.x * 0.6f, off.y * 0.6f, 0.15f), Actions.run(() -> tile.speed = 1), Actions.alpha(0.2f, 0.5f)));
    }

    /**
     * Returns the first adjacent ExplodeBall in the order getAdjacentOf gives, or null.
     */
    public Ball findExplodeNeighbor() {
        for (Ball neighbor : GameController.getAdjacentOf(this)) {
            if (neighbor instanceof ExplodeBall) {
                return neighbor;
            }
        }
        return null;
    }

    /**
     * Each adjacent BrokenBall not already in explodingBalls is recorded and advanced one stage. A
     * BrokenBall next to several popped balls therefore cracks once per chain, provided the caller
     * cleared the list first.
     */
    public static void explodeChain(Ball tile) {
        for (Ball ball : GameController.getAdjacentOf(tile)) {
            if (ball instanceof BrokenBall && !explodingBalls.contains(ball, false)) {
                explodingBalls.add(ball);
                ((BrokenBall) ball).advanceExplode();
            }
        }
    }

    /**
     * Returns the first adjacent LightningBall, or null.
     */
    public Ball findLineNeighbor() {
        for (Ball neighbor : GameController.getAdjacentOf(this)) {
            if (neighbor instanceof LightningBall) {
                return neighbor;
            }
        }
        return null;
    }

    /**
     * Looks up neighbours through the row and slot index rather than getAdjacentOf, so the cached
     * slot is enough. Each adjacent IceBall is told this ball's type.
     */
    public void notifyIceNeighbors() {
        int index = getGridIndex();
        for (Ball neighbor : GameController.getAdjacentBalls(grid, index)) {
            if (neighbor instanceof IceBall) {
                ((IceBall) neighbor).onBreak(model);
            }
        }
    }

    /**
     * gridIndex returns to -1 so a reused ball never falls back to a slot from its previous use.
     * typeId is not reset here; setType rewrites it.
     */
    @Override
    public void reset() {
        super.reset();
        glow = false;
        highlight = false;
        gridIndex = -1;
    }

    /**
     * The row's own index comes first. When it is negative, the slot cached by detachFromGrid is
     * used, which is -1 if none was cached.
     */
    public int getGridIndex() {
        int index = grid.indexOf(this);
        if (index < 0) {
            index = gridIndex;
        }
        return index;
    }

    public int getTypeId() {
        return model.getId();
    }

    /**
     * Index of the owning row. Together with the slot index, it is what equals compares.
     */
    public int getRowIndex() {
        return grid.getIndex();
    }

    /**
     * Centre point of the actor. It is used for bounce directions and for the hole offset in
     * SmokeBall.
     */
    public Vector2 getPosition() {
        return PopupBase.centerOf(this);
    }

    /**
     * True for the types whose BallType class is SmokeBall, which are ids 1–7.
     */
    public boolean isSmokeType() {
        return model.getBallClass().equals(SmokeBall.class);
    }
}
