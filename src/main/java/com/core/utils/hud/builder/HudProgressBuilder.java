package com.core.utils.hud.builder;

import com.core.utils.hud.HorizontalBar;

/**
 * Builds a HorizontalBar: a backdrop region with a fill region drawn setPadding(x, y) inside it.
 */
public class HudProgressBuilder extends TypedBuilder<HorizontalBar, HudProgressBuilder> {
    private String background;
    private String fill;
    private float padX, padY;

    public static HudProgressBuilder create() {
        return new HudProgressBuilder();
    }

    public HudProgressBuilder background(String region) {
        background = region;
        return this;
    }

    public HudProgressBuilder fill(String region) {
        fill = region;
        return this;
    }

    public HudProgressBuilder setPadding(float x, float y) {
        padX = x;
        padY = y;
        return this;
    }

    /** The bar takes its height from the fill region, so this needs no value. */
    public HudProgressBuilder barHeight(float height) {
        return this;
    }

    @Override
    protected HorizontalBar make() {
        return new HorizontalBar(resources.getRegion(background), resources.getRegion(fill), padX, padY);
    }
}
