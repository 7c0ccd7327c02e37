package com.core.utils.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.ImageBuilder;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HudRootTest {
    HudRoot root;

    @Before
    public void setUp() {
        root = new HudRoot(720, 1280);
        // Regions without a texture: the builders need no GL here.
        GroupBuilder.resources = new HudBuilder.HudResourceSource() {
            public void setLabelText(String text) { }
            public TextureRegion getRegion(String name) { return new TextureRegion(); }
            public float getHostHeight() { return root.getHeight(); }
            public BitmapFont getFont(String name) { return null; }
            public NinePatch getNinePatch(String name, int l, int r, int t, int b) { return null; }
            public Drawable getDrawable(String name) { return null; }
            public float getHostWidth() { return root.getWidth(); }
            public boolean isHidden() { return false; }
            public AlignedGroup findGroup(String path) { return root.find(path, AlignedGroup.class); }
        };
    }

    @Test
    public void childrenAreBuiltIntoTheirGroupRegisteredAndPlaced() {
        // A child goes into its group even when it was given another parent first.
        ButtonBuilder close = ButtonBuilder.create().region("com_close").size(60, 60)
                .position(-15, -15, Align.topRight).name("close");
        ImageBuilder noti = ImageBuilder.create().region("notice").name("noti").addTo(root);
        AlignedGroup popup = (AlignedGroup) HudGroupBuilder.create().size(600, 400).name("popup").addTo(root)
                .children(close.children(noti)).build();
        assertSame(popup, root.find("popup", Actor.class));
        assertNotNull(root.find("popup/close/noti", Image.class));
        assertNull(root.find("noti", Actor.class));

        // Right and top offsets measure inward, so -15 sticks the button out past the corner; a
        // plain offset is lower-left.
        Actor button = root.find("popup/close", ToggleButton.class);
        assertEquals(615, button.getX(Align.topRight), 0);
        assertEquals(415, button.getY(Align.topRight), 0);
        Actor plain = ImageBuilder.create().size(10, 10).offset(20, 30).addTo(popup).build();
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
                .children(ButtonBuilder.create().region("com_close").size(60, 60).name("close")).build();
        root.bindClick("setting/close", "settingHandler", "hide", 7, "extra");
        root.bindClick("setting/close", "homeHandler", "hide", 0, null);

        Actor close = root.find("setting/close", Actor.class);
        click(close);
        assertEquals(Arrays.<Object>asList(close, "hide", 7, "extra"), got);

        got.clear();
        root.sendEvent("homeHandler", "updateMoney", 0, null);
        root.sendEvent("settingHandler", "show", 2, null);
        assertEquals(Arrays.<Object>asList(null, "show", 2, null), got);
    }

    /** Without a stage, the click listeners are called directly. */
    private static void click(Actor actor) {
        for (EventListener listener : actor.getListeners()) {
            if (listener instanceof ClickListener) {
                ((ClickListener) listener).clicked(new InputEvent(), 0, 0);
            }
        }
    }
}
