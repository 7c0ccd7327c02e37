package com.core.utils.hud.builder;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.core.utils.hud.ToggleButton;

/**
 * Builds a press-effect button of one image (a region, or a nine-patch sized by size()). Its
 * children are built into the button, after the image, and registered there.
 */
public class ButtonBuilder extends TypedBuilder<ToggleButton, ButtonBuilder> {
    private String region;
    private String patch;
    private int left, right, top, bottom;

    public static ButtonBuilder create() {
        return new ButtonBuilder();
    }

    public ButtonBuilder region(String region) {
        this.region = region;
        return this;
    }

    public ButtonBuilder ninePatch(String region, int left, int right, int top, int bottom) {
        patch = region;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        return this;
    }

    @Override
    protected ToggleButton make() {
        Image image = patch != null
                ? new Image(new NinePatchDrawable(resources.getNinePatch(patch, left, right, top, bottom)))
                : new Image(resources.getRegion(region));
        if (sized) {
            image.setSize(width, height);
        }
        ToggleButton button = new ToggleButton();
        button.setImage(image);
        return button;
    }
}
