/*
 * Builds the congratulation popup that BoosterDialog opens when a level past the last one is
 * requested, with a particle effect, an animated character, a message and a continue button. It
 * registers as "completedAllLevel" with handler "completedAllLevelHandler". "show" centres it and
 * animates it in, "continue" and "hide" both close it with a click sound, and "locale_change"
 * reloads its three texts.
 */
package com.game.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudCharacter;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.HudListener;
import com.game.MainGame;
import app.ui.effects.ParticleEffects;

public class CompletedAllLevelDialog extends PopupBase implements HudListener {

    public CompletedAllLevelDialog() {
        setSize(616, 793);
        // The effect is spawned once, at construction, at the dialog's top centre as read right
        // after setSize.
        ParticleEffects.load("EFF_FARM_EVENT.p").spawn(this,getX(Align.center),getY(Align.top)).setScale(4);

        ImageBuilder b = ImageBuilder.create();
        // Nine-patch borders of 150, 150, 220 and 150 keep the corners intact while the board is
        // stretched to 18 px wider than the dialog.
        b.ninePatch("com_nine", 150, 150, 220, 150);
        b.size(getWidth() + 18, getHeight());
        b.position(0, 0, Align.center);
        b.addTo(this);
        b.build();

        b = ImageBuilder.create();
        b.region("vic_rib");
        b.position(0, -170, Align.center | Align.top);
        b.addTo(this);
        b.build();

        LabelBuilder lb = LabelBuilder.create();
        lb.text( bundle.get("congratulation"));
        lb.fontScale(1.1f);
        lb.offset(0, -50);
        lb.align(Align.center | Align.top);
        lb.name("title");
        lb.addTo(this);
        lb.build();

        // Looping "rescued" animation of skin "2" of the "character" skeleton at double size; show
        // restores this scale after its pop-in.
        HudCharacter ec = HudCharacter.create();
        ec.skeleton("character");
        ec.skin("2");
        ec.animation("rescued");
        ec.loop(true);
        ec.position(0, 210, Align.center);
        ec.scale(2);
        ec.name("panda");
        ec.addTo(this);
        ec.build();


        b = ImageBuilder.create();
        b.ninePatch("com_small_board", 50, 50, 50, 50);
        b.size(508, 297);
        b.position(0, -40, Align.center);
        b.name("small");
        b.addTo(this);
        b.build();

        lb = LabelBuilder.create();
        lb.font("font_unstroke");
        lb.text( bundle.get("passed_all_level"));
        lb.color("#7b4d40");
        lb.fontScale(.8f);
        lb.wrap(true, 500);
        lb.offset(0, -50);
        lb.align(Align.center);
        lb.name("lb_desc");
        lb.addTo(this);
        lb.build();


        ButtonBuilder bb = ButtonBuilder.create();
        bb.ninePatch("com_btn_green", 70, 70, 40, 40);
        bb.size(380, 110);
        bb.position(0, 63, Align.center | Align.bottom);
        bb.addTo(this);
        bb.name("continue");
        lb = LabelBuilder.create();
        lb.text( bundle.get("continue"));
        lb.fontScale(.9f);
        lb.offset(0, 5);
        lb.align(Align.center);
        lb.name("lb");
        bb.children(new GroupBuilder[]{lb});
        bb.build();

        // The click binding addresses the button by path, so registration follows the build.
        registerHandlers();
    }

    void registerHandlers() {
        MainGame.getHud().register("completedAllLevel", this);
        MainGame.getHud().registerHandler("completedAllLevelHandler", this);

        MainGame.getHud().bindClick("completedAllLevel/continue", "completedAllLevelHandler", "continue", 0, null);
    }

    @Override
    public boolean onEvent(Actor a, String e, int i, Object o) {
        switch (e) {
            case "continue":
            case "hide":
                SoundPlayer.play("click.mp3");
                hide();
                break;
            case "show":
                setX(0);
                MainGame.getHud().addAligned(this, Align.center);
                show();
                break;
            case "locale_change":
                reloadLocale();
                find("title", Label.class).setText( bundle.get("congratulation"));
                find("lb_desc", Label.class).setText( bundle.get("passed_all_level"));
                find("continue/lb", Label.class).setText( bundle.get("continue"));
                break;
        }
        return true;
    }

    @Override
    public void show() {
        super.show();
        Actor ac;

        // Each item starts 0.05 s after the previous one: board, character, message and button at
        // 0.2, 0.25, 0.3 and 0.35 s.
        entranceDelay = 0.2f;
        for (String s : new String[]{"small", "panda", "lb_desc", "continue",}) {
            ac = find(s, Actor.class);
            // Target scale is read before zeroing, so the character grows back to 2, not 1; the
            // message fades in instead of scaling.
            float sz = ac.getScaleX();
            if (s.equals("lb_desc")) {
                ac.getColor().a=0;
                ac.addAction(Actions.delay(entranceDelay,Actions.fadeIn(.4f, Interpolation.swingOut)));
            } else {
                ac.setScale(0);
                ac.addAction(Actions.delay(entranceDelay,Actions.scaleTo(sz, sz, .4f, Interpolation.swingOut)));
            }
            entranceDelay+=0.05f;
        }
    }
}
