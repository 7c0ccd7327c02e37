package com.core.utils.hud.builder;

import com.core.utils.hud.ToggleButton;

/**
 * Builds a press-effect button of one image (a region, or a nine-patch sized by size()). Its
 * children are built into the button, after the image, and registered there.
 */
public class ButtonBuilder extends TypedBuilder<ToggleButton, ButtonBuilder> {
    private final ImageBuilder image = ImageBuilder.create();

    public static ButtonBuilder create() {
        return new ButtonBuilder();
    }

    public ButtonBuilder region(String region) {
        image.region(region);
        return this;
    }

    public ButtonBuilder ninePatch(String region, int left, int right, int top, int bottom) {
        image.ninePatch(region, left, right, top, bottom);
        return this;
    }

    @Override
    protected ToggleButton make() {
        if (sized) {
            image.size(width, height);
        }
        ToggleButton button = new ToggleButton();
        button.setImage(image.make());
        return button;
    }
}
