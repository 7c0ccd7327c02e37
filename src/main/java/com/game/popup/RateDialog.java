/*
 * Builds the rate-the-game popup with a title, a wrapped description and three stacked buttons,
 * and answers the HUD events sent to "rateHandler". The five star button opens the platform store
 * page, and the other two buttons only close the popup. locale_change rewrites every label from
 * the reloaded bundle. The show override adds a staggered entrance in which the description fades
 * in and the buttons scale up.
 */
package com.game.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.HudListener;
import com.game.MainGame;

public class RateDialog extends PopupBase implements HudListener {

    public RateDialog() {
        setSize(616, 793);

        ImageBuilder ib = ImageBuilder.create();
        ib.ninePatch("com_nine", 150, 150, 220, 150);
        // The height is read from the dialog at this point (793), so setSize must stay before this
        // call; the width is set separately to 634.
        ib.size(634, getHeight());
        ib.position(0, 0, Align.center);
        ib.addTo(this);
        ib.build();

        ib = ImageBuilder.create();
        ib.region("vic_rib");
        ib.position(0, -170, Align.top | Align.center);
        ib.addTo(this);
        ib.build();

        LabelBuilder lb = LabelBuilder.create();
        lb.text(bundle.get("rate_us"));
        lb.fontScale(1.1f);
        lb.offset(0, -50);
        lb.align(Align.top | Align.center);
        lb.name("title");
        lb.addTo(this);
        lb.build();

        lb = LabelBuilder.create();
        lb.font("font_unstroke");
        lb.text(bundle.get("rate_on_store"));
        lb.color("#7b4d40");
        lb.fontScale(0.65f);
        // Wraps at 500 units; the name lb_desc is used both by locale_change and by the fade-in in
        // show.
        lb.wrap(true, 500);
        lb.offset(0, 200);
        lb.align(Align.center);
        lb.name("lb_desc");
        lb.addTo(this);
        lb.build();

        ButtonBuilder bb = ButtonBuilder.create();
        bb.ninePatch("com_btn_green", 70, 70, 40, 40);
        bb.size(380, 110);
        bb.position(0, 340, Align.bottom | Align.center);
        bb.addTo(this);
        bb.name("later");

        GroupBuilder[] children = new GroupBuilder[1];
        lb = LabelBuilder.create();
        lb.text(bundle.get("later"));
        lb.fontScale(0.8f);
        lb.offset(0, 5);
        lb.align(Align.center);
        lb.name("lb");
        children[0] = lb;
        bb.children(children);
        bb.build();

        bb = ButtonBuilder.create();
        bb.ninePatch("com_btn_blue", 70, 70, 40, 40);
        bb.size(380, 110);
        bb.position(0, 210, Align.bottom | Align.center);
        bb.addTo(this);
        bb.name("1star");

        children = new GroupBuilder[1];
        lb = LabelBuilder.create();
        // The star count is put in front of the bundle string here, and locale_change rebuilds the
        // label the same way.
        lb.text("1 " + bundle.get("star"));
        lb.fontScale(0.8f);
        lb.offset(0, 5);
        lb.align(Align.center);
        lb.name("lb");
        children[0] = lb;
        bb.children(children);
        bb.build();

        bb = ButtonBuilder.create();
        bb.ninePatch("com_btn_blue", 70, 70, 40, 40);
        bb.size(380, 110);
        bb.position(0, 80, Align.bottom | Align.center);
        bb.addTo(this);
        bb.name("5star");

        children = new GroupBuilder[1];
        lb = LabelBuilder.create();
        lb.text("5 " + bundle.get("star"));
        lb.fontScale(0.8f);
        lb.offset(0, 5);
        lb.align(Align.center);
        lb.name("lb");
        children[0] = lb;
        bb.children(children);
        bb.build();

        registerListeners();
    }

    void registerListeners() {
        // "rate" is the path prefix that the bindings below use to reach the buttons.
        MainGame.getHud().register("rate", this);
        MainGame.getHud().registerHandler("rateHandler", this);
        // Later and one star both send "hide", so only the five star button reaches openStorePage.
        MainGame.getHud().bindClick("rate/later", "rateHandler", "hide", 0, null);
        MainGame.getHud().bindClick("rate/1star", "rateHandler", "hide", 0, null);
        MainGame.getHud().bindClick("rate/5star", "rateHandler", "rate", 0, null);
    }

    @Override
    public boolean onEvent(Actor container, String eventId, int value, Object object) {
        // Unknown ids are ignored and still return true.
        switch (eventId) {
            case "locale_change":
                reloadLocale();
                Label lb = find("title", Label.class);
                lb.setText(bundle.get("rate_us"));
                lb = find("lb_desc", Label.class);
                lb.setText(bundle.get("rate_on_store"));
                lb = find("later/lb", Label.class);
                lb.setText(bundle.get("later"));
                lb = find("1star/lb", Label.class);
                lb.setText("1 " + bundle.get("star"));
                lb = find("5star/lb", Label.class);
                lb.setText("5 " + bundle.get("star"));
                break;
            case "show":
                setX(0);
                MainGame.getHud().addAligned(this, Align.center);
                show();
                break;
            case "hide":
            // No binding in registerListeners sends "later", but it is handled the same as "hide".
            case "later":
                SoundPlayer.play("click.mp3");
                hide();
                break;
            case "rate":
                // The store page is opened before the click sound plays and the popup hides.
                MainGame.getPlatform().openStorePage();
                SoundPlayer.play("click.mp3");
                hide();
                break;
        }
        return true;
    }

    @Override
    public void show() {
        super.show();
        // The four items start at 0.2, 0.25, 0.3 and 0.35 seconds.
        entranceDelay = 0.2f;
        String[] items = new String[]{"lb_desc", "later", "1star", "5star"};
        for (int i = 0; i < items.length; i++) {
            String name = items[i];
            Actor actor = find(name, Actor.class);
            // The scale is read before setScale(0), so each button grows back to the scale it had
            // when show began instead of to 1.
            float scale = actor.getScaleX();
            if (name.equals("lb_desc")) {
                // The description fades in from alpha 0 instead of scaling, with the same 0.4
                // second swingOut timing.
                actor.getColor().a = 0;
                actor.addAction(Actions.delay(entranceDelay, Actions.fadeIn(0.4f, Interpolation.swingOut)));
            } else {
                actor.setScale(0);
                actor.addAction(Actions.delay(entranceDelay, Actions.scaleTo(scale, scale, 0.4f, Interpolation.swingOut)));
            }
            entranceDelay += 0.05f;
        }
    }
}
