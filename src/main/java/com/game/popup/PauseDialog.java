/*
 * Builds and drives the in-game pause popup. The constructor lays out a panel, a title, three
 * settings toggles and five buttons, and names each actor so that HUD paths such as
 * "pause/gr_m/music" can reach it. registerListeners registers the dialog as "pause" and as the
 * handler "pauseHandler", then binds each click to an event id that onEvent handles. onEvent
 * switches on that id to do the work: it syncs the toggles with the saved session, saves setting
 * changes, leaves for the menu, restarts the level or hides the popup. The overridden show adds a
 * staggered pop-in on top of the base popup's show.
 */
package com.game.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.builder.ToggleButton;
import com.core.utils.hud.HudListener;
import com.game.MainGame;
import com.game.board.GameController;
import com.game.board.GameConfig;

/**
 * The same object is both the popup actor and the HUD handler for the clicks it binds, so every
 * event below arrives back in this class.
 */
public class PauseDialog extends PopupBase implements HudListener {

    public PauseDialog() {
        setSize(616, 693);

        ImageBuilder ib = ImageBuilder.create();
        ib.region("com_nine");
        ib.position(0, 0, Align.center);
        ib.addTo(this);
        ib.build();

        ib = ImageBuilder.create();
        ib.region("title_bar");
        ib.position(0, -60, Align.top | Align.center);
        ib.addTo(this);
        ib.build();

        LabelBuilder lb = LabelBuilder.create();
        lb.text(bundle.get("pause"));
        lb.fontScale(1);
        lb.offset(0, -35);
        lb.align(Align.top | Align.center);
        // The name "title" is looked up by the showFps click binding and by the locale refresh.
        lb.name("title");
        lb.addTo(this);
        lb.build();

        ButtonBuilder bb = ButtonBuilder.create();
        bb.region("com_close");
        bb.position(-15, -15, Align.topRight);
        bb.addTo(this);
        bb.name("close");
        bb.build();

        bb = ButtonBuilder.create();
        bb.region("btn_levelMap");
        bb.position(110, 323, Align.bottomLeft);
        bb.addTo(this);
        bb.name("map");
        bb.build();

        bb = ButtonBuilder.create();
        bb.region("btn_more_game");
        bb.position(0, 323, Align.bottom | Align.center);
        bb.addTo(this);
        bb.name("more_game");
        bb.build();

        bb = ButtonBuilder.create();
        bb.region("btn_lang");
        bb.position(110, 323, Align.bottomRight);
        bb.addTo(this);
        bb.name("language");
        bb.build();

        // Each toggle sits inside its own 98 by 98 group, so its HUD path has two levels, such as
        // gr_m/music, and the show animation scales the group rather than the toggle.
        GroupBuilder gr = HudGroupBuilder.create();
        gr.size(98, 98);
        gr.position(110, 454, Align.bottomLeft);
        gr.name("gr_m");
        GroupBuilder[] children = new GroupBuilder[1];
        ToggleButton tb = ToggleButton.create();
        tb.onImage("music_on");
        tb.offImage("music_off");
        tb.position(0, 0, Align.bottomLeft);
        // This initial state only matters until the first show event, which overwrites every
        // toggle from the saved session; the sound toggle below sets none.
        tb.setInitialState(1);
        tb.name("music");
        children[0] = tb;
        gr.children(children);
        gr.addTo(this);
        gr.build();

        gr = HudGroupBuilder.create();
        gr.size(98, 98);
        gr.position(0, 454, Align.bottom | Align.center);
        gr.name("gr_s");
        children = new GroupBuilder[1];
        tb = ToggleButton.create();
        tb.onImage("sound_on");
        tb.offImage("sound_off");
        tb.position(0, 0, Align.bottom | Align.center);
        tb.name("sound");
        children[0] = tb;
        gr.children(children);
        gr.addTo(this);
        gr.build();

        gr = HudGroupBuilder.create();
        gr.size(98, 98);
        gr.position(110, 454, Align.bottomRight);
        gr.name("gr_v");
        children = new GroupBuilder[1];
        tb = ToggleButton.create();
        tb.onImage("vibrate_on");
        tb.offImage("vibrate_off");
        tb.position(0, 0, Align.bottomRight);
        tb.setInitialState(1);
        tb.name("vibrate");
        children[0] = tb;
        gr.children(children);
        gr.addTo(this);
        gr.build();

        bb = ButtonBuilder.create();
        bb.region("com_btn_green");
        bb.position(0, 185, Align.bottom | Align.center);
        bb.addTo(this);
        bb.name("resume");

        children = new GroupBuilder[1];
        lb = LabelBuilder.create();
        lb.text(bundle.get("continue").toUpperCase());
        lb.fontScale(0.8f);
        lb.offset(0, 5);
        lb.align(Align.center);
        // Each button label is named "lb" so that locale_change can find it as resume/lb or
        // replay/lb.
        lb.name("lb");
        children[0] = lb;
        bb.children(children);
        bb.build();

        bb = ButtonBuilder.create();
        bb.region("com_btn_yellow");
        bb.position(0, 63, Align.bottom | Align.center);
        bb.addTo(this);
        bb.name("replay");

        lb = LabelBuilder.create();
        lb.text(bundle.get("replay").toUpperCase());
        lb.fontScale(0.8f);
        lb.offset(0, 5);
        lb.align(Align.center);
        lb.name("lb");
        bb.children(lb);
        bb.build();

        // Runs after every named actor is built, since the bindings refer to them by path.
        registerListeners();
    }

    // Counts taps on the title; enough taps enable the FPS test display.
    int fpsCount;

    /**
     * All ten bindings route to pauseHandler; the close button sends "resume", so it acts exactly
     * like the resume button.
     */
    void registerListeners() {
        MainGame.getHud().register("pause", this);
        MainGame.getHud().registerHandler("pauseHandler", this);
        MainGame.getHud().bindClick("pause/gr_m/music", "pauseHandler", "music", 0, null);
        MainGame.getHud().bindClick("pause/gr_s/sound", "pauseHandler", "sound", 0, null);
        MainGame.getHud().bindClick("pause/gr_v/vibrate", "pauseHandler", "vibrate", 0, null);
        MainGame.getHud().bindClick("pause/map", "pauseHandler", "map", 0, null);
        MainGame.getHud().bindClick("pause/more_game", "pauseHandler", "more_game", 0, null);
        MainGame.getHud().bindClick("pause/language", "pauseHandler", "language", 0, null);
        MainGame.getHud().bindClick("pause/resume", "pauseHandler", "resume", 0, null);
        MainGame.getHud().bindClick("pause/replay", "pauseHandler", "replay", 0, null);
        MainGame.getHud().bindClick("pause/close", "pauseHandler", "resume", 0, null);
        MainGame.getHud().bindClick("pause/title", "pauseHandler", "showFps", 0, null);
    }

    @Override
    public boolean onEvent(Actor container, String eventId, int value, Object object) {
        // Every id, known or not, ends with a return of true.
        switch (eventId) {
            case "locale_change":
                reloadLocale();
                Label lb = find("title", Label.class);
                lb.setText(bundle.get("pause"));
                lb = find("resume/lb", Label.class);
                lb.setText(bundle.get("continue").toUpperCase());
                lb = find("replay/lb", Label.class);
                lb.setText(bundle.get("replay").toUpperCase());
                break;
            case "show":
                // Saved settings are pushed into the toggles before the popup appears, so they
                // show the session values rather than their last on-screen state.
                find("gr_m/music", CheckBox.class).setChecked(MainGame.getSession().musicOn());
                find("gr_s/sound", CheckBox.class).setChecked(MainGame.getSession().soundOn());
                find("gr_v/vibrate", CheckBox.class).setChecked(MainGame.getSession().vibrateOn());
                setX(0);
                MainGame.getHud().addAligned(this, Align.center);
                show();
                // Showing the popup enables the grid, and the resume, hide and replay paths below
                // disable it again; the map path leaves it as is.
                GameController.getInstance().setGridEnabled(true);
                break;
            case "music":
                SoundPlayer.play("click.mp3");
                // The container is the clicked toggle, cast to CheckBox. Its new checked state
                // becomes the setting, music is muted when that setting is off, and the session is
                // saved on every change.
                MainGame.getSession().setting.musicOn = ((CheckBox) container).isChecked();
                SoundPlayer.setMusicMuted(!MainGame.getSession().setting.musicOn);
                MainGame.saveSession();
                break;
            case "sound":
                SoundPlayer.play("click.mp3");
                MainGame.getSession().setting.soundOn = ((CheckBox) container).isChecked();
                SoundPlayer.setSoundMuted(!MainGame.getSession().setting.soundOn);
                MainGame.saveSession();
                break;
            case "vibrate":
                SoundPlayer.play("click.mp3");
                MainGame.getSession().setting.vibrateOn = ((CheckBox) container).isChecked();
                // Vibration has no SoundPlayer switch, so only the setting is stored and saved.
                MainGame.saveSession();
                break;
            case "map":
                SoundPlayer.play("click.mp3");
                hide();
                MainGame.getCurrentScreen().switchScreen(MainGame.getMenuScreen());
                break;
            case "more_game":
                SoundPlayer.play("click.mp3");
                // Reuses the resume and hide branch by calling onEvent directly with "hide".
                onEvent(container, "hide", 0, null);
                break;
            case "language":
                SoundPlayer.play("click.mp3");
                // Opens the language popup through its handler while this dialog stays shown; a
                // later locale_change event relabels this dialog.
                MainGame.getHud().sendEvent("langHandler", "show", 0, null);
                break;
            case "resume":
            case "hide":
                SoundPlayer.play("click.mp3");
                hide();
                GameController.getInstance().setGridEnabled(false);
                break;
            case "replay": {
                // Past the GameConfig threshold, the restart steps wait in the second callback of
                // showAdThen and the first callback is empty. With a threshold of 5, replaying
                // level 6 goes through the ad path, while level 5 restarts at once.
                if (GameController.levelNumber > GameConfig.getLevelRestartShowFullscreen()) {
                    MainGame.showAdThen(() -> {
                    }, () -> {
                        GameController.getInstance().reportLevelFailed();
                        GameController.getInstance().resetLevel();
                        SoundPlayer.play("click.mp3");
                        hide();
                        GameController.getInstance().setGridEnabled(false);
                    });
                } else {
                    // These are the same steps as in the ad path: the failed attempt is reported
                    // before resetLevel, then the popup hides and the grid is disabled.
                    GameController.getInstance().reportLevelFailed();
                    GameController.getInstance().resetLevel();
                    SoundPlayer.play("click.mp3");
                    hide();
                    GameController.getInstance().setGridEnabled(false);
                }

            }
            break;
            case "showFps": {
                // The count is never reset, so from the eleventh tap onward every tap sends
                // showFpsTest again.
                fpsCount++;
                System.out.println("count fps: " + fpsCount);
                if (fpsCount > 10)
                    MainGame.getHud().sendEvent("headerHandler", "showFpsTest", 0, null);
            }
            break;

        }
        return true;
    }

    @Override
    public void show() {
        super.show();

        // entranceDelay is reset on each show and grows by 0.05 per item. The eight items start at
        // 0.2, 0.25 and so on up to 0.55 seconds, and each one scales from 0 to 1 over 0.4
        // seconds.
        entranceDelay = 0.2f;
        // These names must match those given in the constructor; the toggle groups are animated,
        // not the toggles inside them.
        String[] items = new String[]{"gr_m", "gr_s", "gr_v", "map", "more_game", "language", "resume", "replay"};
        for (int i = 0; i < items.length; i++) {
            Actor actor = find(items[i], Actor.class);
            actor.setScale(0);
            actor.addAction(Actions.delay(entranceDelay, Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut)));
            entranceDelay += 0.05f;
        }
    }
}
