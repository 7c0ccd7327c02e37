/*
 * A button group that gives press feedback on its image. While held, it either swaps in the
 * pressed image's drawable or tints the image grey, and it restores the image on release. setImage
 * replaces the main image at the old one's z-index and resizes the group to it. An extra image and
 * a label can be placed over it through alignActor. The listener reads image, so setImage must be
 * called before the button is touched.
 */
package com.core.utils.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ToggleButton extends AlignedGroup {
    protected Image image;
    protected Image pressedImage;
    protected Drawable savedDrawable;
    protected Image extraImage;
    protected Label label;

    public ToggleButton() {
        super(0, 0);

        addListener(new ClickListener() {
            // Each listener keeps its own copy, holding the image color from touchDown so touchUp
            // can restore it.
            final Color savedColor = Color.WHITE.cpy();

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                savedColor.set(image.getColor());

                // Swap to the pressed image if there is one, otherwise darken the image
                if(pressedImage != null) {
                    // savedDrawable is non-null only between this swap and the next touchUp, which
                    // uses it to decide how to restore the image.
                    savedDrawable = image.getDrawable();
                    image.setDrawable(pressedImage.getDrawable());
                    setTouchable(Touchable.disabled);
                } else {
                    image.setColor(Color.GRAY);
                }

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The branch follows what touchDown did: a stored drawable means the image was
                // swapped, otherwise it was tinted.
                if(savedDrawable != null) {
                    image.setDrawable(savedDrawable);
                    savedDrawable = null;
                    setTouchable(Touchable.enabled);
                } else {
                    image.setColor(savedColor);
                }

                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        if(image == null) {
            return;
        }

        // A first image goes to index 0, below any extra image or label already added.
        int zIndex = 0;
        if(this.image != null) {
            zIndex = this.image.getZIndex();
        }

        removeActor(this.image);
        this.image = image;
        addActorAt(zIndex, this.image);

        // The group takes the image's size, so alignActor measures the extra image and label
        // against the main image.
        setSize(this.image.getWidth(), this.image.getHeight());
    }

    public void setPressedImage(Image image) {
        if(image == null) {
            return;
        }

        pressedImage = image;
    }

    public void addExtraImage(Image image, float x, float y, int align) {
        // Does nothing until a main image is set.
        if(this.image == null) {
            return;
        }
        // Only one extra image is kept, so the previous one is removed before the new one is
        // added.
        removeActor(extraImage);
        extraImage = image;
        addActor(extraImage);

        alignActor(x, y, align, extraImage);
    }

    public void addLabel(Label label, float x, float y, int align) {
        removeActor(this.label);
        this.label = label;
        addActor(label);

        // When the actor is a Label, alignActor also sets its text alignment from the same flags.
        alignActor(x, y, align, this.label);
    }
}
