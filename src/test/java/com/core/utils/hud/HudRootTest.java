package com.core.utils.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.core.utils.hud.builder.HudGroupBuilder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Groups only, so that no resources (and no GL) are needed; the game's own trees are checked in
 * com.game.HudGameTest.
 */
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
    }

    @Test
    public void boundClickReachesItsHandlerAndUnknownHandlersAreIgnored() {
        final List<Object> got = new ArrayList<Object>();
        root.registerHandler("settingHandler", new HudListener() {
            @Override
            public boolean onEvent(Actor sender, String action, int intValue, Object objValue) {
                got.addAll(Arrays.asList(sender, action, intValue, objValue));
                return true;
            }
        });
        HudGroupBuilder.create().size(600, 400).name("setting").addTo(root)
                .children(HudGroupBuilder.create().size(60, 60).name("close")).build();
        root.bindClick("setting/close", "settingHandler", "hide", 7, "extra");
        root.bindClick("setting/close", "homeHandler", "hide", 0, null);

        // Without a stage, the click goes to the listeners.
        Actor close = root.find("setting/close", Actor.class);
        for (EventListener listener : close.getListeners()) {
            ((ClickListener) listener).clicked(new InputEvent(), 0, 0);
        }
        assertEquals(Arrays.<Object>asList(close, "hide", 7, "extra"), got);

        got.clear();
        root.sendEvent("homeHandler", "updateMoney", 0, null);
        root.sendEvent("settingHandler", "show", 2, null);
        assertEquals(Arrays.<Object>asList(null, "show", 2, null), got);
    }
}
