package com.core.util;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * The stage's layers, drawn in this order: top draws over ui.
 */
public enum ScreenLayer {
    ui, top;

    final Group group = new Group();

    public Group getGroup() {
        return group;
    }
}
