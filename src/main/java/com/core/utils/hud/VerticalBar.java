/*
 * The vertical form of HorizontalBar. It builds the same backdrop and foreground after the
 * parent's empty constructor, then cuts the foreground region's height instead of its width. The
 * inherited setProgress still converts the percentage and calls this animateProgress, and duration
 * comes from the parent.
 */
package com.core.utils.hud;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class VerticalBar extends HorizontalBar {
    public VerticalBar(TextureRegion backdrop, TextureRegion foreground, float startX, float startY) {
        // The parent's empty constructor does no setup, so every field is assigned here in the
        // same order. reset needs currentRegion and foreground to be set first.
        this.setSize(backdrop.getRegionWidth(), backdrop.getRegionHeight());

        this.background = new Image(backdrop);
        this.foreground = new Image(foreground);
        this.fullRegion = foreground;
        this.currentRegion = new TextureRegion(foreground);
        this.baseY = startY;
        this.foreground.setDrawable(new TextureRegionDrawable(this.currentRegion));
        this.foreground.setOrigin(Align.center);
        this.foreground.setPosition(startX, startY);
        barHeight = this.foreground.getHeight();
        reset();

        this.addActor(this.background);
        this.addActor(this.foreground);
    }

    // Grows downward from the top edge, so the y position is adjusted with the height
    @Override
    protected void animateProgress(final float progress, final boolean animate) {
        if (progress > 1) {
            return;
        }

        final int startHeight = currentRegion.getRegionHeight();
        // Example: progress 0.25 on a 160-pixel region gives 40, truncated to whole pixels.
        final int endHeight = (int)(progress * fullRegion.getRegionHeight());
        final int delta = endHeight - startHeight;

        if (animate) {
            this.addAction(new TemporalAction(duration) {
                @Override
                protected void begin() {
                    setInterpolation(Interpolation.fastSlow);

                    super.begin();
                }

                @Override
                protected void update(float percent) {
                    currentRegion.setRegionHeight(startHeight + (int)(delta * percent));
                    foreground.setHeight(startHeight + (delta * percent));
                    // Holds the top edge at baseY + barHeight. With baseY 10, barHeight 160 and
                    // height 40, y becomes 130.
                    foreground.setY(barHeight + baseY - foreground.getHeight());
                }
            });
        } else {
            currentRegion.setRegionHeight(endHeight);
            foreground.setHeight(endHeight);
            foreground.setY(barHeight + baseY - foreground.getHeight());
        }
    }

    @Override
    public void reset() {
        // y is not moved here, so the foreground stays at zero height at its last y until the next
        // progress update places it.
        currentRegion.setRegionHeight(0);
        foreground.setHeight(0);
    }
}
