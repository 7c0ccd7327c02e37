/*
 * An AlignedGroup that can freeze its actions, and that turns scene2d transform drawing on only
 * while it is scaled or rotated. Every scale setter and each rotation change calls updateTransform
 * after the parent stores the new value, so the flag follows the current state.
 */
package com.core.utils.hud;

public class TransformingGroup extends AlignedGroup {

    private boolean locked;

    public TransformingGroup(float width, float height) {
        super(width, height);

        // Transform starts on. The first scale or rotation change re-evaluates it, so setScale(1)
        // turns it off.
        setTransform(true);
    }

    @Override
    public void act(float delta) {
        // While locked, both this group's actions and its children's act calls are skipped.
        if (!locked) {
            super.act(delta);
        }
    }

    // Only use transform when the group is actually scaled or rotated
    void updateTransform () {
        // The comparison is exact, so a scale of 1.0001 still counts as scaled.
        boolean scale = (getScaleX() != 1 || getScaleY() != 1);
        boolean rotation = (getRotation() != 0);

        setTransform(scale || rotation);
    }

    public void setLocked(boolean val) {
        locked = val;
    }

    @Override
    protected void rotationChanged () {
        super.rotationChanged();

        updateTransform();
    }

    @Override
    public void scaleBy (float scale) {
        super.scaleBy(scale);

        updateTransform();
    }

    @Override
    public void setScale(float scaleXY) {
        super.setScale(scaleXY);

        updateTransform();
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);

        updateTransform();
    }

    @Override
    public void setScaleY (float scaleY) {
        super.setScaleY(scaleY);

        updateTransform();
    }

    @Override
    public void scaleBy (float scaleX, float scaleY) {
        super.scaleBy(scaleX, scaleY);

        updateTransform();
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);

        updateTransform();
    }
}
