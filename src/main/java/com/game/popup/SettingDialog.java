/*
 * Builds a fixed-size settings popup and turns its clicks into changes to the saved session and to
 * sound state. The constructor lays out the background, title, close button, three action buttons
 * and three on/off toggles, each toggle wrapped in its own named group, then registers the popup
 * and binds each widget's path to an event name. onEvent receives those names. The show event
 * syncs the toggles from the session before displaying the panel, toggle clicks write the new
 * state back and save it, and the other buttons close the popup or forward a show event to another
 * handler.
 */
package com.game.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.builder.ToggleButton;
import com.core.utils.hud.HudListener;
import com.game.MainGame;
import com.game.board.GameController;

public class SettingDialog extends PopupBase implements HudListener {


    public SettingDialog() {
        setSize(616, 493);
        //Background
        ImageBuilder b = ImageBuilder.create();
        b.ninePatch("com_nine", 200, 200, 250, 200);
        // Sized to the whole 616x493 panel so the background covers it edge to edge.
        b.size(getWidth(), getHeight());
        b.position(0, 0, Align.center);
        b.addTo(this).build();

        b = ImageBuilder.create();
        b.region("title_bar");
        b.position(0, -60, Align.top | Align.center);
        b.addTo(this).build();
        
        LabelBuilder lb = LabelBuilder.create();
        lb.text(bundle.get("setting"));
        lb.fontScale(1f);
        lb.offset(0, -35);
        lb.align(Align.top | Align.center);
        // Named so the locale_change event can find this label and replace its text.
        lb.name("title");
        lb.addTo(this).build();


        ButtonBuilder bb = ButtonBuilder.create();
        bb.region("com_close");
        bb.position(-15, -15, Align.topRight);
        bb.addTo(this);
        // The name gives the path setting/close, which registerHandlers binds to the hide event.
        bb.name("close");
        bb.build();

        bb = ButtonBuilder.create();
        bb.region("btn_more_game");
        bb.position(110, 100, Align.bottomLeft);
        bb.addTo(this);
        bb.name("more_game");
        bb.build();

        bb = ButtonBuilder.create();
        bb.region("btn_lang");
        bb.position(0, 100, Align.bottom | Align.center);
        bb.addTo(this);
        bb.name("language");
        bb.build();

        bb = ButtonBuilder.create();
        bb.region("btn_rate");
        bb.position(110, 100, Align.bottomRight);
        bb.addTo(this);
        bb.name("rate");
        bb.build();

        // The group name is the middle part of the path setting/gr_m/music used by both bindClick
        // and find, so renaming the group or the toggle means changing both places.
        GroupBuilder gb = HudGroupBuilder.create();
        gb.size(98, 98);
        // Placed 110 from the left edge, like the more_game button below it; gr_v mirrors this 110
        // from the right and gr_s sits centred, giving three columns.
        gb.position(110, 234, Align.bottomLeft);
        gb.name("gr_m");
        ToggleButton tb = ToggleButton.create();
        tb.onImage("music_on");
        tb.offImage("music_off");
        tb.position(0, 0, Align.center);
        tb.name("music");
        gb.children(tb);
        gb.addTo(this).build();

        gb = HudGroupBuilder.create();
        gb.size(98, 98);
        gb.position(0, 234, Align.bottom | Align.center);
        gb.name("gr_s");
        tb = ToggleButton.create();
        tb.onImage("sound_on");
        tb.offImage("sound_off");
        tb.position(0, 0, Align.center);
        tb.name("sound");
        gb.children(tb);
        gb.addTo(this).build();

        gb = HudGroupBuilder.create();
        gb.size(98, 98);
        gb.position(110, 234, Align.bottomRight);
        gb.name("gr_v");
        tb = ToggleButton.create();
        tb.onImage("vibrate_on");
        tb.offImage("vibrate_off");
        tb.position(0, 0, Align.center);
        tb.name("vibrate");
        gb.children(tb);
        gb.addTo(this).build();

        // Runs after every named child has been added, since each bound path is the registered
        // name followed by child names.
        registerHandlers();
    }

    void registerHandlers() {
        // The popup is registered as setting and as the handler settingHandler. Each bindClick
        // then sends its event name, with data 0 and extra null, to onEvent when that widget is
        // clicked.
        MainGame.getHud().register("setting", this);
        MainGame.getHud().registerHandler("settingHandler", this);
        MainGame.getHud().bindClick("setting/gr_m/music", "settingHandler", "music", 0, null);
        MainGame.getHud().bindClick("setting/gr_s/sound", "settingHandler", "sound", 0, null);
        MainGame.getHud().bindClick("setting/gr_v/vibrate", "settingHandler", "vibrate", 0, null);
        MainGame.getHud().bindClick("setting/more_game", "settingHandler", "more_game", 0, null);
        MainGame.getHud().bindClick("setting/language", "settingHandler", "language", 0, null);
        MainGame.getHud().bindClick("setting/close", "settingHandler", "hide", 0, null);
        MainGame.getHud().bindClick("setting/rate", "settingHandler", "rate", 0, null);
    }

    @Override
    public boolean onEvent(Actor sender, String eventName, int data, Object extra) {
        // Every branch ends with true, including names not listed, so each event reports as
        // handled.
        switch (eventName) {
            case "show":
                // The toggles are reset from the session each time the popup opens, so they match
                // the stored settings and not whatever the widgets showed last.
                find("gr_m/music", CheckBox.class).setChecked(MainGame.getSession().musicOn());
                find("gr_s/sound", CheckBox.class).setChecked(MainGame.getSession().soundOn());
                find("gr_v/vibrate", CheckBox.class).setChecked(MainGame.getSession().vibrateOn());
                // Resets x to 0 before the HUD adds the panel centred and show plays the entrance
                // animation.
                setX(0);
                MainGame.getHud().addAligned(this, Align.center);
                show();
                GameController.getInstance().setGridEnabled(true);
                break;
            case "sound": {
                SoundPlayer.play("click.mp3");
                // The sender is the clicked toggle. Its current checked state becomes the stored
                // setting.
                MainGame.getSession().setting.soundOn = ((CheckBox) sender).isChecked();
                // Muting is the inverse of the setting: sound on gives setSoundMuted(false).
                SoundPlayer.setSoundMuted(!MainGame.getSession().setting.soundOn);
                // Saved on every toggle, so each change persists on its own without waiting for
                // the popup to close.
                MainGame.saveSession();
            }
            break;
            case "music": {
                SoundPlayer.play("click.mp3");
                MainGame.getSession().setting.musicOn = ((CheckBox) sender).isChecked();
                SoundPlayer.setMusicMuted(!MainGame.getSession().setting.musicOn);
                MainGame.saveSession();
            }
            break;
            case "vibrate": {
                SoundPlayer.play("click.mp3");
                // Vibration is only stored and saved. No player call follows.
                MainGame.getSession().setting.vibrateOn = ((CheckBox) sender).isChecked();
                MainGame.saveSession();
            }
            break;
            case "more_game": {
                SoundPlayer.play("click.mp3");
                // Reuses the hide case, which plays the click sound a second time before closing.
                onEvent(sender, "hide", 0, null);
            }
            break;
            case "language": {
                SoundPlayer.play("click.mp3");
                // The language popup is opened through its own handler while this popup stays
                // open.
                MainGame.getHud().sendEvent("langHandler","show",0,null);
            }
            break;
            case "rate": {
                SoundPlayer.play("click.mp3");
                MainGame.getHud().sendEvent("rateHandler","show",0,null);
            }
            break;
            case "hide": {
                SoundPlayer.play("click.mp3");
                hide();
                GameController.getInstance().setGridEnabled(false);
            }
            break;
            case "locale_change": {
                reloadLocale();
                // After the bundle reloads, only the title text is fetched again. The buttons are
                // images and keep their look.
                find("title", Label.class).setText(bundle.get("setting"));
            }
            break;
        }
        return true;
    }


    @Override
    public void show() {
        super.show();
        // Start of the stagger. The six widgets below begin growing at 0.2, 0.27, 0.34, 0.41, 0.48
        // and 0.55 seconds.
        entranceDelay = 0.2f;
        String[] ids = {"gr_m", "gr_s", "gr_v", "more_game", "language", "rate"};
        for (int i = 0; i < ids.length; i++) {
            Actor a = find(ids[i], Actor.class);
            // Each widget starts at scale 0 so it pops in from nothing. swingOut slightly
            // overshoots scale 1 before settling.
            a.setScale(0);
            a.addAction(Actions.delay(entranceDelay, Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut)));
            entranceDelay += 0.07f;
        }
    }

}
