/*
 * A progress bar drawn as a foreground image over a backdrop. The foreground shows a TextureRegion
 * copy whose width is cut to the progress fraction. setProgress takes a percentage, stores it and
 * passes a 0..1 fraction to animateProgress, which either sets the width at once or adds a
 * TemporalAction that eases it from the current width. The foreground starts at zero width, and
 * subclasses fill the fields themselves through the empty constructor.
 */
package com.core.utils.hud;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class HorizontalBar extends Group {
    Image foreground;
    TextureRegion fullRegion;
    /**
     * A copy of fullRegion whose region width is changed. The foreground's drawable wraps it, so
     * cutting it crops the texture instead of stretching it.
     */
    TextureRegion currentRegion;
    Image background;

    float duration = 0.2f;
    float progress = 0f;
    /**
     * These hold the starting y and the full foreground height. VerticalBar uses them to pin the
     * foreground's top edge at baseY + barHeight.
     */
    float baseY, barHeight;

    /**
     * Leaves the images and regions unset, and VerticalBar assigns them in its own constructor.
     */
    public HorizontalBar() {

    }

    public HorizontalBar(TextureRegion backdrop, TextureRegion foreground, float startX, float startY) {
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
        // Must come after currentRegion and foreground are assigned, because reset writes to both.
        reset();

        this.addActor(this.background);
        this.addActor(this.foreground);
    }

    // progress is a percentage (0-100)
    public void setProgress(float progress, boolean animate) {
        // Negative values are ignored. Values above 100 are stored in progress, but
        // animateProgress drops them.
        if(progress < 0) {
            return;
        }

        this.progress = progress;
        animateProgress(progress * 0.01f, animate);
    }

    public void setDuration(float seconds) {
        duration = seconds;
    }

    protected void animateProgress(final float progress, final boolean animate) {
        if (progress > 1) {
            return;
        }

        final int startWidth = currentRegion.getRegionWidth();
        // Example: progress 0.5 on a 200-pixel region gives 100, and the int cast truncates any
        // fraction.
        final int finishedWidth = (int)(progress * fullRegion.getRegionWidth());
        final int delta = finishedWidth - startWidth;

        if (animate) {
            // The start width is read when the action is created, so each call eases from the
            // width at that moment.
            this.addAction(new TemporalAction(duration) {
                @Override
                protected void begin() {
                    setInterpolation(Interpolation.fastSlow);

                    super.begin();
                }

                @Override
                protected void update(float percent) {
                    // The region width is truncated to whole pixels, while the image width keeps
                    // the fractional value.
                    currentRegion.setRegionWidth(startWidth + (int)(delta * percent));
                    foreground.setWidth(startWidth + (delta * percent));
                }
            });
        } else {
            currentRegion.setRegionWidth(finishedWidth);
            foreground.setWidth(finishedWidth);
        }
    }

    public void reset() {
        currentRegion.setRegionWidth(0);
        foreground.setWidth(0);
    }
}
