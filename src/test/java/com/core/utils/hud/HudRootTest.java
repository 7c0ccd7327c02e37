package com.core.utils.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.game.DesktopPlatform;
import com.game.GameHarness;

import org.junit.Test;

/** Groups need no resources (and no GL); the game's own trees are checked by the job tests. */
public class HudRootTest {
    final HudRoot root = new HudRoot(720, 1280);

    @Test
    public void childrenAreBuiltIntoTheirGroupRegisteredAndPlaced() {
        // A child goes into its group even when it was given another parent first.
        HudGroupBuilder noti = HudGroupBuilder.create().size(20, 20).name("noti").addTo(root);
        AlignedGroup popup = (AlignedGroup) HudGroupBuilder.create().size(600, 400).name("popup").addTo(root)
                .children(HudGroupBuilder.create().size(60, 60).position(-15, -15, Align.topRight).name("close")
                        .children(noti)).build();
        assertSame(popup, root.find("popup", Actor.class));
        assertNotNull(root.find("popup/close/noti", Actor.class));
        assertNull(root.find("noti", Actor.class));

        // Right and top offsets measure inward, so -15 sticks the button out past the corner; a
        // plain offset is lower-left.
        Actor close = root.find("popup/close", Actor.class);
        assertEquals(615, close.getX(Align.topRight), 0);
        assertEquals(415, close.getY(Align.topRight), 0);
        Actor plain = HudGroupBuilder.create().size(10, 10).offset(20, 30).addTo(popup).build();
        assertEquals(20, plain.getX(), 0);
        assertEquals(30, plain.getY(), 0);

        // position names the group's point, and a later align the point of the actor that goes there.
        Actor star = HudGroupBuilder.create().size(10, 10).position(0, -50, Align.top | Align.center).align(Align.center).addTo(popup).build();
        assertEquals(300, star.getX(Align.center), 0);
        assertEquals(450, star.getY(Align.center), 0);
    }

    @Test
    public void labelTakesEachNewText() throws Exception {
        GameHarness.start(new DesktopPlatform());
        GameHarness.run(() -> {
            HudResources resources = (HudResources) GroupBuilder.resources;
            resources.setLabelText("120");
            resources.setLabelText("12");
            assertEquals("12", resources.label.getText().toString());
        });
    }
}
