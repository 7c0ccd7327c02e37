/*
 * Clips the group's drawing to a stored rectangle through clipBegin and clipEnd; setClip turns
 * clipping on, and resetClip turns it off but keeps the last rectangle.
 */
package com.core.util;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A group that, while a clip is set, draws its children only inside that rectangle (group-local coordinates).
 */
public class ClipGroup extends Group {

    private boolean clipping;
    private float clipX, clipY, clipWidth, clipHeight;

    public void setClip(float x, float y, float width, float height) {
        clipping = true;
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public void resetClip() {
        clipping = false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!clipping) {
            super.draw(batch, parentAlpha);
            return;
        }
        // Flushing first draws what is already batched without the clip; flushing again makes the
        // children render before clipEnd lifts it. A zero-size rectangle makes clipBegin return
        // false, so nothing is drawn.
        batch.flush();
        if (clipBegin(clipX, clipY, clipWidth, clipHeight)) {
            super.draw(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }
    }
}
