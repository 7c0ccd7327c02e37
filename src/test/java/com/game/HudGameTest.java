package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.HudRoot;

import org.junit.Test;

/**
 * The HUD as the game builds it: paths through the level map and a bound toggle in the settings
 * popup.
 */
public class HudGameTest {

    @Test
    public void levelMapPathsResolveAndTheMusicToggleReachesTheSettings() throws Exception {
        GameHarness.start(new DesktopPlatform());
        GameHarness.waitUntil(60, () -> MainGame.getHud().find("setting", AlignedGroup.class) != null);
        GameHarness.run(() -> {
            HudRoot hud = MainGame.getHud();
            assertNotNull(hud.find("levelMap/grid/1/1", AlignedGroup.class));
            assertNotNull(hud.find("levelMap/chest/lb_progress", Label.class));

            CheckBox music = hud.find("setting/gr_m/music", CheckBox.class);
            boolean before = MainGame.getSession().setting.musicOn;
            music.setChecked(before);
            // The popup is not on the stage until shown, so the click goes to the listeners.
            for (EventListener listener : music.getListeners()) {
                if (listener instanceof ClickListener) {
                    ((ClickListener) listener).clicked(new InputEvent(), 0, 0);
                }
            }
            assertEquals(!before, music.isChecked());
            assertEquals(!before, MainGame.getSession().setting.musicOn);
        });
    }
}
