/*
 * Records text, font, scale, colour, wrapping and width, and make() builds the Label, sizing it
 * from its preferred size unless a width or size() fixes it.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Builds a Label sized to its text after the font scale. wrap(true, w) and width(w) fix the width,
 * and the height follows the text.
 */
public class LabelBuilder extends TypedBuilder<Label, LabelBuilder> {
    /** The font of labels that name none. */
    public static final String DEFAULT_FONT = "font_normal";

    /**
     * Empty by default, so a label without text() still builds, with the width of empty text.
     */
    private String text = "";
    private String font = DEFAULT_FONT;
    private float fontScale = 1;
    private int fontSize;
    private String color;
    private boolean wrap;
    /**
     * -1 marks no fixed width; any value from 0 up counts as fixed.
     */
    private float wrapWidth = -1;
    private boolean ellipsis;

    public static LabelBuilder create() {
        return new LabelBuilder();
    }

    public LabelBuilder text(String text) {
        this.text = text;
        return this;
    }

    public LabelBuilder value(int value) {
        return text(String.valueOf(value));
    }

    /** A font name without ".fnt". */
    public LabelBuilder font(String font) {
        this.font = font;
        return this;
    }

    public LabelBuilder fontScale(float fontScale) {
        this.fontScale = fontScale;
        return this;
    }

    /** A text height in pixels, in place of fontScale. */
    public LabelBuilder fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    /** hex may start with '#'. */
    public LabelBuilder color(String hex) {
        color = hex;
        return this;
    }

    public LabelBuilder wrap(boolean wrap) {
        this.wrap = wrap;
        return this;
    }

    public LabelBuilder wrap(boolean wrap, float width) {
        wrapWidth = width;
        return wrap(wrap);
    }

    public LabelBuilder width(float width) {
        wrapWidth = width;
        return this;
    }

    public LabelBuilder ellipsis(boolean ellipsis) {
        this.ellipsis = ellipsis;
        return this;
    }

    @Override
    protected Label make() {
        BitmapFont bitmapFont = resources.getFont(font);
        // The style colour is white so that the actor colour set below shows unchanged as the text
        // colour.
        Label label = new Label(text, new Label.LabelStyle(bitmapFont, Color.WHITE));
        // A positive fontSize wins over fontScale: fontSize 32 with a font line height of 64 gives
        // scale 0.5.
        label.setFontScale(fontSize > 0 ? fontSize / bitmapFont.getLineHeight() : fontScale);
        label.setWrap(wrap);
        label.setEllipsis(ellipsis);
        if (color != null) {
            label.setColor(Color.valueOf(color));
        }
        if (wrapWidth >= 0) {
            // The width is set before the preferred height is read, since a wrapping label's
            // preferred height depends on its width; without wrap it is one line high.
            label.setWidth(wrapWidth);
            label.setHeight(label.getPrefHeight());
        } else {
            label.setSize(label.getPrefWidth(), label.getPrefHeight());
        }
        if (sized) {
            // size() overrides both the measured and the fixed size.
            label.setSize(width, height);
        }
        return label;
    }
}
