/*
 * Builds a wheel from a WheelConfig: init() lays the board face, one slot per item and the rim
 * dots into a board group, spin() rotates that group, and act() plays a tick whenever a segment
 * border passes the pointer. The listener must be set before init() or spin(), since both may call
 * it.
 */
package com.core.utils.wheel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

/**
 * A wheel of items. Item 0 starts at 12 o'clock and the others follow counter-clockwise; spin()
 * picks an item by weight, turns the board clockwise until that item is at 12 o'clock, and calls
 * the listener back with it.
 */
public class Wheel extends Group {
    private static final int TURNS = 5;
    private static final float DURATION = 4f;

    private final WheelConfig config;
    private final Group board = new Group();
    private WheelListener listener;
    /**
     * Segment index under the pointer on the previous frame, compared in act() to detect a
     * crossing.
     */
    private int lastSegment;

    public Wheel(WheelConfig config) {
        this.config = config;
    }

    public void setListener(WheelListener listener) {
        this.listener = listener;
    }

    public void init() {
        if (config.boardTexture == null) {
            listener.onError("boardTexture");
            return;
        }
        // The wheel is square, sized from the board texture's width alone: a 500-pixel-wide
        // texture at scale 0.8 gives 400 x 400.
        float size = config.boardTexture.getRegionWidth() * config.boardScale;
        setSize(size, size);
        board.setSize(size, size);
        board.setOrigin(Align.center);
        Image face = new Image(config.boardTexture);
        face.setSize(size, size);
        board.addActor(face);

        int n = config.items.size();
        float segment = 360f / n;
        for (int i = 0; i < n; i++) {
            WheelItem item = config.items.get(i);
            // 90 degrees is 12 o'clock with y up; with 8 items the segment is 45, so item 2 sits
            // at 180, 9 o'clock.
            float angle = 90 + i * segment;
            Group slot = new Group();
            slot.setPosition(size / 2 + MathUtils.cosDeg(angle) * size * 0.3f, size / 2 + MathUtils.sinDeg(angle) * size * 0.3f);
            // Rotated by angle - 90 so each slot's content faces outward like item 0's, which
            // stays unrotated.
            slot.setRotation(angle - 90);
            if (item.region == null) {
                listener.onError("item " + item.id);
            } else {
                Image icon = new Image(item.region);
                icon.setPosition(0, 0, Align.center);
                slot.addActor(icon);
            }
            if (config.font != null) {
                Label label = new Label(item.label, new Label.LabelStyle(config.font, Color.WHITE));
                label.setFontScale(config.labelScale);
                label.setSize(label.getPrefWidth(), label.getPrefHeight());
                label.setPosition(0, -size * 0.12f, Align.center);
                slot.addActor(label);
            }
            board.addActor(slot);

            // Rim dots sit on the segment borders; every other one is lit.
            boolean lit = i % 2 == 0;
            if (lit ? config.lightDotTexture != null : config.dotTexture != null) {
                Image dot = new Image(lit ? config.lightDotTexture : config.dotTexture);
                dot.setScale(lit ? config.lightDotScale : config.dotScale);
                float rim = size / 2 - config.dotRadius * 2;
                // Half a segment past the item's angle puts the dot on the border between two
                // items.
                dot.setPosition(size / 2 + MathUtils.cosDeg(angle + segment / 2) * rim,
                        size / 2 + MathUtils.sinDeg(angle + segment / 2) * rim, Align.center);
                board.addActor(dot);
            }
        }
        addActor(board);
    }

    /** The item that a roll in [0, sum of percents) lands on: each item covers percent rolls. */
    public int pick(int roll) {
        for (int i = 0; i < config.items.size(); i++) {
            // Percents 50, 30, 20 with roll 60: 60 - 50 = 10, then 10 - 30 = -20, so item 1.
            roll -= config.items.get(i).percent;
            if (roll < 0) {
                return i;
            }
        }
        // Reached when the roll is at or above the sum; it then gives the last item.
        return config.items.size() - 1;
    }

    public void spin() {
        int total = 0;
        for (WheelItem item : config.items) {
            total += item.percent;
        }
        // MathUtils.random(int) includes both bounds, so the roll lies in 0 to total - 1.
        final int index = pick(MathUtils.random(total - 1));
        float segment = 360f / config.items.size();
        // Folding the rotation to under 360 in size keeps the target at least four full turns
        // clockwise of the start.
        board.setRotation(board.getRotation() % 360);
        // Seeded so the first frame of the spin does not tick for the segment already under the
        // pointer.
        lastSegment = segmentAt(segment);
        board.addAction(Actions.sequence(
                Actions.rotateTo(-360 * TURNS - index * segment, DURATION, Interpolation.pow3Out),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(config.items.get(index));
                    }
                })));
    }

    private int segmentAt(float segment) {
        // Changes each time the rotation crosses an odd multiple of half a segment: with segment
        // 45, rotation -50 gives floor(-27.5 / 45) = -1.
        return MathUtils.floor((board.getRotation() + segment / 2) / segment);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // A tick for each segment border that passes the pointer.
        if (board.hasActions() && !config.items.isEmpty()) {
            int current = segmentAt(360f / config.items.size());
            if (current != lastSegment && config.tickSound != null) {
                config.tickSound.play();
            }
            lastSegment = current;
        }
    }
}
