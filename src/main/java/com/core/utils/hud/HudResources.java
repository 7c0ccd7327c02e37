/*
 * Supplies HUD textures, fonts, nine-patches and drawables to HudBuilder by name, and reports the
 * host root's size. Names are searched in five atlases in a fixed order through the game's asset
 * store. A miss is logged and answered with a brown 40x40 fallback instead of null. Construction
 * builds the fallback texture first, then a default-font label and a translucent 720x40 backdrop.
 * findGroup resolves slash paths through the host's find.
 */
package com.core.utils.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.game.MainGame;

public class HudResources implements HudBuilder.HudResourceSource {
    /**
     * Wraps the single Texture made in the constructor. Misses in getRegion and getDrawable both
     * draw from it.
     */
    Drawable fallbackDrawable;
    boolean hidden;
    Image backdrop;
    Label label;
    HudRoot host;

    public HudResources(HudRoot host) {
        this.host = host;
        hidden = false;

        // The Texture takes the pixmap's pixels when it is built, so the pixmap can be disposed
        // right after.
        Pixmap p = new Pixmap(40, 40, Pixmap.Format.RGB888);
        p.setColor(Color.BROWN);
        p.fill();
        fallbackDrawable = new TextureRegionDrawable(new Texture(p));
        p.dispose();

        buildWidgets();
    }

    // Looks the region up in each known atlas in turn
    private TextureRegion findRegion(String name) {
        // When several atlases hold the same name, the first match wins, checked from "ui" through
        // to "wheel".
        TextureAtlas.AtlasRegion region = MainGame.getAssets().findRegion("ui", name);

        if (region == null) {
            region = MainGame.getAssets().findRegion("nonetiny", name);
        }
        if (region == null) {
            region = MainGame.getAssets().findRegion("smoke_effect", name);
        }
        if (region == null) {
            region = MainGame.getAssets().findRegion("levelmap", name);
        }
        if (region == null) {
            region = MainGame.getAssets().findRegion("wheel", name);
        }

        return region;
    }

    private void buildWidgets() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        // A BitmapFont built with no arguments uses libGDX's built-in default font, not one from
        // the asset store.
        labelStyle.font = new BitmapFont();

        label = new Label("", labelStyle);

        Pixmap pixmap = new Pixmap(720, 40, Pixmap.Format.RGB888);
        pixmap.setColor(Color.BROWN);
        pixmap.fill();


        backdrop = new Image(new Texture(pixmap));
        pixmap.dispose();
        // The tint multiplies the brown fill, halving its brightness and drawing it at half alpha.
        backdrop.setColor(0.5f, 0.5f, 0.5f, 0.5f);
    }

    @Override
    public void setLabelText(String text) {
        // The current text is compared first, so an identical string leaves the label untouched.
        if(!label.getText().toString().equals(text)) {
            label.setText(text);
        }
    }

    @Override
    public TextureRegion getRegion(String name) {
        TextureRegion texture = findRegion(name);

        // A miss never returns null. The name is logged and a region of the shared 40x40 brown
        // texture is returned, so callers can keep laying out.
        if (texture == null) {
            Gdx.app.error("ERROR", "Null Texture Region: " + name);
            // A new TextureRegion is built on each miss, so a caller may change its bounds without
            // affecting the shared fallback.
            return new TextureRegion(((TextureRegionDrawable) fallbackDrawable).getRegion());
        } else {
            return texture;
        }
    }

    @Override
    public float getHostHeight() {
        return host.getHeight();
    }

    @Override
    public BitmapFont getFont(String name) {
        // ".fnt" is appended here, so callers pass the bare font name.
        return MainGame.getAssets().getFont(name + ".fnt");
    }

    @Override
    public NinePatch getNinePatch(String name, int l, int r, int t, int b) {
        // This goes through getRegion, so an unknown name yields a nine-patch cut from the shared
        // brown 40x40 fallback.
        return new NinePatch(getRegion(name), l, r, t, b);
    }

    @Override
    public Drawable getDrawable(String name) {
        // Unlike getRegion, a miss here returns the shared fallback drawable itself, not a copy.
        TextureRegion region = findRegion(name);

        if (region == null) {
            Gdx.app.error("ERROR", "Null Drawable: " + name);
            return fallbackDrawable;
        } else {
            return new TextureRegionDrawable(region);
        }
    }

    @Override
    public float getHostWidth() {
        return host.getWidth();
    }

    @Override
    public boolean isHidden() {
        // hidden is assigned only in the constructor, where it is set to false.
        return hidden;
    }

    @Override
    public AlignedGroup findGroup(String path) {
        // Lookup goes through the host's find, so the first path segment must be a name registered
        // on the host.
        return host.find(path, AlignedGroup.class);
    }
}
