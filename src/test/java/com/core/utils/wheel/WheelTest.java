/*
 * Checks that the wheel draws items by weighted ranges and that a spin ends with the drawn item
 * under the top. Items are built with textures only, so no GL or running game is needed.
 */
package com.core.utils.wheel;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

public class WheelTest {

    /**
     * Item i gets i as its id, "x" + i as its label and percents[i] as its weight, so the ids
     * asserted below are list indexes.
     */
    private static Wheel wheel(int... percents) {
        WheelConfig config = new WheelConfig();
        config.boardTexture = new TextureRegion();
        for (int i = 0; i < percents.length; i++) {
            config.items.add(WheelItem.create(new TextureRegion(), i, 0, 10 * i, "x" + i, percents[i]));
        }
        return new Wheel(config);
    }

    @Test
    public void eachItemCoversAsManyRollsAsItsPercent() {
        // The weights sum to 10000. pick maps a roll to cumulative ranges: 0–1199 gives item 0,
        // 1200–2099 gives item 1, item 2 has zero width, and 2100–9999 gives item 3.
        Wheel wheel = wheel(1200, 900, 0, 7900);
        assertEquals(0, wheel.pick(0));
        assertEquals(0, wheel.pick(1199));
        assertEquals(1, wheel.pick(1200));
        assertEquals(1, wheel.pick(2099));
        assertEquals(3, wheel.pick(2100));
        assertEquals(3, wheel.pick(9999));
    }

    @Test
    public void spinStopsWithTheDrawnItemAtTheTop() {
        // Only item 2 has weight, so every draw must give it.
        Wheel wheel = wheel(0, 0, 100, 0);
        final WheelItem[] result = {null};
        wheel.setListener(new WheelListener() {
            public void onError(String resourceId) {
                throw new AssertionError(resourceId);
            }

            public void onResult(WheelItem item) {
                result[0] = item;
            }
        });
        // init comes before spin, which needs the wheel set up and the listener in place.
        wheel.init();
        wheel.spin();
        // 100 steps of 0.1 s give the spin 10 s to stop and report.
        for (int i = 0; i < 100; i++) {
            wheel.act(0.1f);
        }
        assertEquals(2, result[0].id);
        // Item 2 starts at 180 degrees from the top; the board has turned it back to 0.
        Actor board = wheel.getChildren().peek();
        // The expression folds any rotation into [0, 360), so for example -180 and 540 both become
        // 180.
        assertEquals(180, ((board.getRotation() % 360) + 360) % 360, 0.01f);
    }
}
