package com.core.utils.hud.builder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;

/**
 * Builds an on/off toggle: a CheckBox without text showing the on or the off image. A click
 * flips it before any listener bound later runs.
 */
public class ToggleButton extends TypedBuilder<CheckBox, ToggleButton> {
    private String on;
    private String off;
    private int initialState;

    public static ToggleButton create() {
        return new ToggleButton();
    }

    public ToggleButton onImage(String region) {
        on = region;
        return this;
    }

    public ToggleButton offImage(String region) {
        off = region;
        return this;
    }

    /** 1 starts checked. */
    public ToggleButton setInitialState(int state) {
        initialState = state;
        return this;
    }

    @Override
    protected CheckBox make() {
        CheckBox box = new CheckBox("", new CheckBox.CheckBoxStyle(resources.getDrawable(off), resources.getDrawable(on),
                resources.getFont(LabelBuilder.DEFAULT_FONT), Color.WHITE));
        box.setChecked(initialState == 1);
        box.setSize(box.getPrefWidth(), box.getPrefHeight());
        return box;
    }
}
