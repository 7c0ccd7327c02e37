/*
 * Holds the horizontal play area as a singleton: origin 0, with width and span equal to the screen
 * width read when the class first loads. ItemBar.slotX measures every slot from origin.
 */
package com.game.actors;

import com.core.util.ScreenUtil;
import com.core.utils.hud.builder.ImageBuilder;

public class Layout {

    public float origin;

    public float width;

    public float span;

    private static Layout instance = new Layout();

    public Layout() {
        ImageBuilder mask = ImageBuilder.create();
        mask.region("e1");
        mask.build();
        width = ScreenUtil.getWidth();
        origin = 0;
        span = width - origin - 0;

    }
    public static Layout getInstance() {
        return instance;
    }

    public float getSpan() {
        return span;
    }
}
