package com.core.utils.wheel;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * One segment of a Wheel: its picture and label, the reward (type and quantity) and its weight
 * (percent, out of the sum of all items' percents).
 */
public class WheelItem {
    TextureRegion region;
    int id;
    int type;
    int quantity;
    String label;
    int percent;

    public static WheelItem create(TextureRegion region, int id, int type, int quantity, String label, int percent) {
        WheelItem item = new WheelItem();
        item.region = region;
        item.id = id;
        item.type = type;
        item.quantity = quantity;
        item.label = label;
        item.percent = percent;
        return item;
    }

    public TextureRegion getRegion() {
        return region;
    }

    public int getType() {
        return type;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "WheelItem{id=" + id + ", type=" + type + ", quantity=" + quantity + ", percent=" + percent + "}";
    }
}
