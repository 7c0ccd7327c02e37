/*
 * A ball whose color can be rerolled to a random color from the game controller. It matches
 * filters purely by type id and draws a fixed overlay sprite on top of its base image.
 */
package com.game.ball;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.game.MainGame;
import com.game.board.GameController;
import com.game.logic.animation.ColorChainAnimation;
import com.game.filter.IndexFilter;

public class RandomBall extends Ball implements IndexFilter {

    TextureRegion sprite;

    public RandomBall() {
        new ColorChainAnimation();
        // The overlay region is looked up once per instance from the smoke_effect atlas.
        sprite = MainGame.getAssets().findRegion("smoke_effect", "e19");
    }

    @Override
    public void onHit(GameController gameController) {

    }

    public void rerollColor() {
        setType(GameController.getInstance().getRandomColor());
    }

    @Override
    public boolean accept(int filterData) {
        return getTypeId() == filterData;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        int width = sprite.getRegionWidth();
        int height = sprite.getRegionHeight();
        // A white tint draws the overlay in its own colors, whatever batch color came before.
        batch.setColor(Color.WHITE);
        batch.draw(sprite, getX(), getY(), getOriginX(), getOriginY(), width, height, getScaleX(), getScaleY(), getRotation());
    }
}
