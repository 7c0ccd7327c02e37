/*
 * Chooses one of three sources for an Image, and make() builds it, sizing it to size() when given;
 * otherwise the Image keeps the size it takes from its drawable.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

/**
 * Builds an Image of a region, a nine-patch (which needs size) or a solid colour (which needs
 * size).
 */
public class ImageBuilder extends TypedBuilder<Image, ImageBuilder> {
    /**
     * One 1 x 1 white texture, created for the first colour image and shared by every later one,
     * with each image tinting it.
     */
    private static Texture white;

    private String region;
    private String patch;
    private int left, right, top, bottom;
    private String color;
    private float alpha;

    public static ImageBuilder create() {
        return new ImageBuilder();
    }

    public ImageBuilder region(String region) {
        this.region = region;
        return this;
    }

    public ImageBuilder ninePatch(String region, int left, int right, int top, int bottom) {
        patch = region;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        return this;
    }

    /** hex may start with '#'. */
    public ImageBuilder color(String hex, float alpha) {
        color = hex;
        this.alpha = alpha;
        return this;
    }

    /** The image takes its region's size unless size() is given, so these need no value. */
    public ImageBuilder setAutoSize(boolean autoSize) {
        return this;
    }

    public ImageBuilder setFit(boolean fit) {
        return this;
    }

    public ImageBuilder setScaling(int scaling) {
        return this;
    }

    @Override
    protected Image make() {
        Image image;
        // Precedence is nine-patch, then colour, then region: a builder given both region() and
        // color() makes a colour image.
        if (patch != null) {
            image = new Image(new NinePatchDrawable(resources.getNinePatch(patch, left, right, top, bottom)));
        } else if (color != null) {
            if (white == null) {
                Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                pixmap.setColor(Color.WHITE);
                pixmap.fill();
                white = new Texture(pixmap);
                pixmap.dispose();
            }
            image = new Image(white);
            image.setColor(Color.valueOf(color));
            // The alpha passed to color() replaces any alpha parsed from the hex, so an
            // eight-digit hex with alpha 1 still draws opaque.
            image.getColor().a = alpha;
        } else if (region != null) {
            image = new Image(resources.getRegion(region));
        } else {
            // With no source the Image has no drawable and stays 0 x 0 unless size() was set.
            image = new Image();
        }
        // A colour image without size() stays at the texture's 1 x 1.
        if (sized) {
            image.setSize(width, height);
        }
        return image;
    }
}
