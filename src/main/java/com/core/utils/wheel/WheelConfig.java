package com.core.utils.wheel;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * What a Wheel shows: the board, the rim dots, the items, and the tick played per segment.
 */
public class WheelConfig {
    public TextureRegion boardTexture, dotTexture, lightDotTexture;
    public Sound tickSound;
    public BitmapFont font;
    public float boardScale = .8f, dotScale = .58f, lightDotScale = 1f, dotRadius = 8f, labelScale = .89f;
    public List<WheelItem> items = new ArrayList<WheelItem>();
}
