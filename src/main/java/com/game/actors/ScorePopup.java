/*
 * Draws a number as a pooled popup in a bitmap font picked by level, with up to 20 kept in the
 * pool. Callers chain obtain, setLevel, setText and init. init reads the level to load the font,
 * so setLevel must come first. remove and release return the popup to the pool once and afterwards
 * only reset it.
 */
package com.game.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.core.util.TypedPool;
import com.game.MainGame;

public class ScorePopup extends Actor implements Pool.Poolable {

    protected Pool<ScorePopup> pool;

    private String text;

    private int level;

    private BitmapFont font;


    public static ScorePopup obtain() {
        Pool<ScorePopup> pool = TypedPool.forType(ScorePopup.class, 20);
        ScorePopup actor = pool.obtain();
        actor.setPool(pool);
        actor.clearActions();
        return actor;
    }

    private void setPool(Pool<ScorePopup> pool) {
        this.pool = pool;
    }

    public ScorePopup init() {
        setSize(50, 50);
        setOrigin(Align.center);
        // setLevel clamps the level to 1..7, so level 9 loads font_score7.fnt. reset leaves level,
        // text and font untouched, so a reused popup keeps its old ones until they are set again.
        font = MainGame.getAssets().getFont("font_score" + level + ".fnt");
        return this;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (font != null) {
            // The scale is written into the font's data and left there, so later draws with this
            // font see it. The colour comes from the actor, and parentAlpha is ignored.
            font.getData().setScale(getScaleX() * 0.8f);
            font.setColor(getColor().r, getColor().g, getColor().b, getColor().a);
            // The text is centred in a 50-wide box starting at getX, with its top at the actor's
            // top edge.
            font.draw(batch, text, getX(), getY(Align.top), 50, Align.center, false);
        }
    }

    public ScorePopup setLevel(int level) {
        this.level = MathUtils.clamp(level, 1, 7);
        return this;
    }

    public void release() {
        if (pool != null) {
            pool.free(this);
            pool = null;
        } else {
            reset();
        }
    }

    public ScorePopup setText(int val) {
        this.text = "" + val;
        return this;
    }

    @Override
    public boolean remove() {
        release();
        return super.remove();
    }

    @Override
    public void reset() {
        clearActions();
        setPosition(0, 0);
        setRotation(0);
        setColor(Color.WHITE);
        super.setScale(1f, 1f);
    }

}
