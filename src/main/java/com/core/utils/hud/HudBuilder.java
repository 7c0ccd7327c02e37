package com.core.utils.hud;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * The HUD builders (package builder) read their textures, fonts and drawables through a
 * HudResourceSource, set once in GroupBuilder.resources.
 */
public interface HudBuilder {

    interface HudResourceSource {
        void setLabelText(String text);

        TextureRegion getRegion(String name);

        float getHostHeight();

        BitmapFont getFont(String name);

        NinePatch getNinePatch(String name, int left, int right, int top, int bottom);

        Drawable getDrawable(String name);

        float getHostWidth();

        boolean isHidden();

        AlignedGroup findGroup(String path);
    }
}
