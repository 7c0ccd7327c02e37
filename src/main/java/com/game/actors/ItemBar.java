/*
 * Holds a fixed-length row of Ball slots, one ball tall and as wide as the screen, where a null
 * entry is an empty slot. Balls are placed by slot index and centred on the bar's bottom edge at
 * the x that slotX gives. The bar finds its row number and its neighbours by looking itself up by
 * identity in GameScreen's rows array, so these answers shift whenever rows are added or removed.
 * Each frame, act rewrites the label that showLabel creates so it shows the row index over the
 * count of occupied slots.
 */
package com.game.actors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.core.util.ScreenUtil;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.builder.LabelBuilder;
import com.game.ball.Ball;
import com.game.board.GameController;
import com.game.board.GameScreen;

public class ItemBar extends AlignedGroup {

    public Ball[] slots;

    public ItemBar(int length) {
        super( ScreenUtil.getWidth(), Ball.ballHeight);
        slots = new Ball[length];
    }

    /**
     * Gives the centre x of slot i. A row with GameController.columns columns uses origin + w/2 +
     * i*w, and any other count sits half a ball further right. With ballWidth 40 and origin 0,
     * slot 2 is at 100 in a full row and at 120 otherwise.
     */
    public  static float  slotX(int i, int columns) {
        if (columns == GameController.columns) {
            return Layout.getInstance().origin + Ball.ballWidth / 2 + i * Ball.ballWidth;
        }
        return Layout.getInstance().origin + Ball.ballWidth / 2 + i * Ball.ballWidth + Ball.ballWidth / 2;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The label only exists once showLabel has run. Its text reads like "3/5" for row 3 with
        // five occupied slots.
        Label label = find("index", Label.class);
        if (label != null) {
            label.setText(getIndex() + "/" + getItems().size);
        }
    }

    @Override
    public void addActor(Actor actor) {
        // Balls added through any path get this bar set as their grid.
        super.addActor(actor);
        if (actor instanceof Ball) {
            ((Ball)actor).setGrid(this);
        }
    }

    /**
     * Overwrites whatever the slot held. The index must lie in 0..slots.length-1.
     */
    public void place(Ball item, int index) {
        slots[index] = item;
        item.grid = this;
        item.setPosition(slotX(index, slots.length), 0, Align.center);
        addActor(item);

    }
    /**
     * Builds a new array of the occupied slots in slot order on every call, including once per
     * frame from act.
     */
    Array<Ball> getItems() {
        Array<Ball> items = new Array<>();
        for (Ball i : slots) {
            if (i != null) {
                items.add(i);
            }
        }
        return items;
    }

    public boolean isEmpty() {
        for (Ball i : slots) {
            if (i != null) {
                return false;
            }
        }
        return true;
    }
    public Ball getAt(int index) {
        return  slots[index];
    }

    /**
     * Compares by identity and returns -1 when the ball is absent. Passing null yields the first
     * empty slot.
     */
    public int indexOf(Ball item) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == item) {
                return i;
            }
        }
        return -1;
    }

    public  int getIndex() {
        // Returns -1 when this bar is not in rows.
        return GameScreen.getInstance().rows.indexOf(this, false);
    }
    public ItemBar getPrev() {
        int index = GameScreen.getInstance().rows.indexOf(this, false) - 1;
        if (index < 0) {
            return null;
        } else {
            return GameScreen.getInstance().rows.get(index);
        }

    }

    public ItemBar getNext() {
        int index = GameScreen.getInstance().rows.indexOf(this, false) + 1;
        if (index >= GameScreen.getInstance().rows.size) {
            return null;
        } else {
            return GameScreen.getInstance().rows.get(index);
        }

    }

    /**
     * getX and getY are in the parent's coordinates, so the result is a stage y when the bar's
     * parent is boardGroup.
     */
    public float getStageY() {
        return GameScreen.getInstance().boardGroup.localToStageCoordinates(new Vector2(getX(), getY())).y;
    }

    public boolean isOddCount() {
        return slots.length % 2 == 1;
    }
    public void removeSelf () {
        GameScreen.getInstance().rows.removeValue(this, false);

    }
    public void showLabel(int val) {
        LabelBuilder label = LabelBuilder.create();
        label.text("" + val);
        label.position(0, -40, Align.bottomLeft);
        label.addTo(this);
        label.fontSize(10);
        label.wrap(false);
        label.name("index");
        label.build();
    }

}
