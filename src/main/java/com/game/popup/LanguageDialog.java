/*
 * Builds the language picker popup and switches the game's locale when a flag is tapped. The
 * constructor lays out a framed panel with a title, a close button and a three-column scrolling
 * grid with one flag group per LangDto entry, named by its language code. It then registers the
 * dialog as "lang" with the handler "langHandler" and highlights the locale stored in the session.
 * Picking a language runs selectLocale, which updates the flag highlight and the session setting.
 * A locale_change event then goes to this dialog and to each listed popup handler so they reload
 * their text. A transparent corner button counts presses toward unlocking every level.
 */
package com.game.popup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.model.composite.Level;
import com.core.model.dto.LangDto;
import com.core.util.SoundPlayer;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.GridScrollPane;
import com.core.utils.hud.HudListener;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GridBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.game.MainGame;

public class LanguageDialog extends PopupBase implements HudListener {
    /**
     * Counts presses on the transparent test button over this dialog's lifetime. It is never
     * reset, so every press after the tenth unlocks again.
     */
    int testPressCount = 0;

    public LanguageDialog() {
        setSize(616, 593);

        ImageBuilder b_block = ImageBuilder.create();
        b_block.ninePatch("com_nine", 200, 200, 250, 200);
        b_block.size(getWidth(), getHeight());
        b_block.position(0, 0, Align.center);
        b_block.addTo(this);
        b_block.build();

        ImageBuilder b_title = ImageBuilder.create();
        b_title.region("title_bar");
        b_title.position(0, -60, Align.top | Align.center);
        b_title.addTo(this);
        b_title.build();

        LabelBuilder b_label = LabelBuilder.create();
        b_label.text(bundle.get("language"));
        b_label.fontScale(1);
        b_label.offset(0, -35);
        b_label.align(Align.top | Align.center);
        b_label.name("title");
        b_label.addTo(this);
        b_label.build();

        ButtonBuilder b_close = ButtonBuilder.create();
        b_close.region("com_close");
        b_close.position(-15, -15, Align.topRight);
        b_close.addTo(this);
        b_close.name("close");
        b_close.build();

        // table builder
        GridBuilder b_table = GridBuilder.create();
        // Flags flow into three columns inside a 580 by 400 scroll area. Each group is added under
        // its language code, so paths such as "grid/en/flag" reach its images.
        b_table.columns(3);
        b_table.spacing(23);
        b_table.scrolling(true, true);
        b_table.offset(0, -30);
        b_table.align(Align.center);
        b_table.size(580, 400);
        b_table.addTo(this);
        b_table.name("grid");
        GridScrollPane grid = b_table.build();

        // Reads entries 1 through size of LangDto.langs. selectLocale, registerHandlers and show
        // walk the same range, so all four stay in step.
        for (int i = 1; i <= LangDto.langs.size; i++) {
            LangDto lang = LangDto.langs.get(i);
            GroupBuilder lang_button = HudGroupBuilder.create();
            lang_button.size(65 * 2, 78 * 2);

            lang_button.align(Align.center);
            lang_button.origin(Align.center);
            lang_button.scale(0.9f);
            lang_button.name(lang.code);
            lang_button.children(

                    ImageBuilder.create()
                            .region(lang.resKey)
                            .offset(0, 0)
                            .align(Align.center)
                            .name("flag"),

                    ImageBuilder.create()
                            .region("mg_pn_1")
                            .offset(0, 0)
                            .align(Align.center)
                            .setVisible(false)
                            .name("effect"));


            grid.addActor((AlignedGroup) lang_button.build(), lang.code);
        }

        ImageBuilder b_testBtn = ImageBuilder.create();
        // Black at alpha 0, so this 50 by 50 area in the top-left corner is invisible yet visible
        // to the scene and bound to the "test_btn" click.
        b_testBtn.color("000000", 0);
        b_testBtn.size(50, 50);
        b_testBtn.offset(30, 40);
        b_testBtn.align(Align.topLeft);
        b_testBtn.setVisible(true);
        b_testBtn.name("test_btn");
        b_testBtn.addTo(this);
        b_testBtn.build();

        registerHandlers();
        // Highlights the locale saved in the session once the grid exists. This also writes that
        // same locale back to the session setting.
        selectLocale(MainGame.getSession().setting.locale);
    }

    /**
     * First dims every flag to light gray and hides every effect, then restores white and shows
     * the effect only for the given code, so exactly one language looks selected. The last step
     * stores the matching locale id in the session setting.
     */
    public void selectLocale(String locale) {
        for (int i = 1; i <= LangDto.langs.size; i++) {
            LangDto lang = LangDto.langs.get(i);
            find("grid/" + lang.code + "/flag", Actor.class).setColor(Color.LIGHT_GRAY);
            find("grid/" + lang.code + "/effect", Actor.class).setVisible(false);
        }
        find("grid/" + locale + "/flag", Actor.class).setColor(Color.WHITE);
        find("grid/" + locale + "/effect", Actor.class).setVisible(true);

        MainGame.getSession().setting.setLocaleId(LangDto.getLocaleByCode(locale));
    }

    void registerHandlers() {
        MainGame.getHud().register("lang", this);
        MainGame.getHud().registerHandler("langHandler", this);
        MainGame.getHud().bindClick("lang/close", "langHandler", "hide", 0, null);
        MainGame.getHud().bindClick("lang/test_btn", "langHandler", "test_btn", 0, null);
        for (int i = 1; i <= LangDto.langs.size; i++) {
            LangDto lang = LangDto.langs.get(i);
            // The language code itself is the click event, which is why onEvent has a case for
            // each code. A new language needs both a LangDto entry and a case there.
            MainGame.getHud().bindClick("lang/grid/" + lang.code, "langHandler", lang.code, 0, null);
        }
    }

    @Override
    public boolean onEvent(Actor source, String event, int num, Object content) {
        switch (event) {
            case "show":
                // Resets x to 0 and adds the dialog to the HUD centered before the entrance
                // animation runs.
                this.setX(0);
                MainGame.getHud().addAligned(this, Align.center);
                show();
                break;
            case "hide":
                SoundPlayer.play("click.mp3");
                hide();
                break;

            case "test_btn":

                // Presses 1 to 10 only print how many remain, 9 down to 0. From the eleventh press
                // on, curLevel is set to Level.maxLevel and the session is saved.
                if (++testPressCount > 10) {
                    MainGame.getSession().level.curLevel = Level.maxLevel;
                    MainGame.saveSession();
                    System.out.println("You already unlock all level");
                } else {
                    System.out.println("You have " + (10 - testPressCount) + " steps left to unlock all level");
                }
                break;

            case "locale_change":
                reloadLocale();
                // The title text is set only once, at construction, so it has to be refreshed here
                // from the reloaded bundle.
                find("title", Label.class).setText(bundle.get("language"));
                break;

            case "en":
            case "vi":
            case "es":
            case "fr":
            case "id":
            case "pt":
                SoundPlayer.play("click.mp3");
                // selectLocale updates the highlight and the session locale first, so the
                // locale_change that follows, here and in each handler below, loads text for the
                // new language. A popup whose handler is not in this list is not told of the
                // change here.
                selectLocale(event);

                // change locale
                onEvent(source, "locale_change", 0, null);
                //reload locale
                MainGame.getHud().sendEvent("failedHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("victoryHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("pauseHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("levelHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("homeHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("playHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("dailyRewardHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("boosterHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("wheelHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("settingHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("outOfMoveHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("completedAllLevelHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("footerHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("headerHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("videoAdsHandler", "locale_change", 0, null);
                MainGame.getHud().sendEvent("rateHandler", "locale_change", 0, null);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void show() {
        super.show();
        // Each language button shrinks to 0 and grows back to its previous scale, for example 0.9
        // from the builder, over 0.4 s with a swingOut ease. entranceDelay rises by 0.05 per
        // button, so the flags pop in one after another.
        for (int i = 1; i <= LangDto.langs.size; i++) {
            LangDto lang = LangDto.langs.get(i);
            final Actor btn = find("grid/" + lang.code, Actor.class);
            float scale = btn.getScaleX();
            btn.setScale(0);
            btn.addAction(Actions.delay(entranceDelay += 0.05f, Actions.scaleTo(scale, scale, 0.4f, Interpolation.swingOut)));
        }
    }
}
