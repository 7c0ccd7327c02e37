/*
 * Shows the out-of-balls popup, which offers either a revive through a rewarded video or a way to
 * give up. The dialog registers as "outOfMove" with the handler "outOfMoveHandler", and onEvent
 * turns the two button clicks into an ad request or a delayed failure flow. A successful ad
 * revives the game. The revive path only goes on when the platform reports a reward ready;
 * otherwise it shows a toast and keeps the popup open. locale_change refreshes all four labels.
 */
package com.game.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.util.SoundPlayer;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.HudListener;
import com.game.MainGame;
import com.game.board.GameController;
import com.game.board.GameScreen;

public class ReviveDialog extends PopupBase implements HudListener {

    public ReviveDialog() {
        setSize(616, 673);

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
        lb.text(bundle.get("out_of_balls"));
        lb.fontScale(1f);
        lb.offset(0, -35);
        lb.align(Align.top | Align.center);
        lb.name("title");
        lb.addTo(this);
        lb.build();

        lb = LabelBuilder.create();
        lb.font("font_unstroke");
        lb.text(bundle.get("out_balls_desc"));
        lb.color("#FF9638");
        lb.fontScale(0.7f);
        lb.wrap(true, 550);
        lb.offset(0, 100);
        lb.align(Align.center);
        lb.name("desc");
        lb.addTo(this);
        lb.build();

        ButtonBuilder bb = ButtonBuilder.create();
        bb.region("com_btn_green");
        bb.position(0, 195, Align.bottom | Align.center);
        bb.addTo(this);
        bb.name("revive");

        // The button holds two children: the ad icon anchored at its left and the label offset 30
        // units right of centre.
        GroupBuilder[] children = new GroupBuilder[2];
        ib = ImageBuilder.create();
        ib.region("com_icon_ads");
        ib.position(35, 5, Align.left | Align.center);
        children[0] = ib;

        lb = LabelBuilder.create();
        lb.text(bundle.get("add_balls"));
        lb.fontScale(0.7f);
        lb.offset(30, 5);
        lb.align(Align.center);
        lb.name("lb");
        children[1] = lb;
        bb.children(children);
        bb.build();

        bb = ButtonBuilder.create();
        bb.region("com_btn_red");
        bb.position(0, 63, Align.bottom | Align.center);
        bb.addTo(this);
        bb.name("cancel");

        lb = LabelBuilder.create();
        lb.text(bundle.get("no_thanks"));
        lb.fontScale(0.7f);
        lb.offset(0, 5);
        lb.align(Align.center);
        lb.name("lb");
        bb.children(lb);
        bb.build();

        registerListeners();
    }

    void registerListeners() {
        // The HUD name differs from the class name, and every binding path starts with
        // "outOfMove".
        MainGame.getHud().register("outOfMove", this);
        MainGame.getHud().registerHandler("outOfMoveHandler", this);
        MainGame.getHud().bindClick("outOfMove/revive", "outOfMoveHandler", "revive", 0, null);
        MainGame.getHud().bindClick("outOfMove/cancel", "outOfMoveHandler", "cancel", 0, null);
    }

    @Override
    public boolean onEvent(Actor container, String eventId, int value, Object object) {
        switch (eventId) {
            case "locale_change":
                reloadLocale();
                Label lb = find("title", Label.class);
                lb.setText(bundle.get("out_of_balls"));
                lb = find("desc", Label.class);
                lb.setText(bundle.get("out_balls_desc"));
                lb = find("revive/lb", Label.class);
                lb.setText(bundle.get("add_balls"));
                lb = find("cancel/lb", Label.class);
                lb.setText(bundle.get("no_thanks"));
                break;
            case "show":
                setX(0);
                MainGame.getHud().addAligned(this, Align.center);
                show();
                break;
            case "revive": {
                    // When no rewarded video is ready, the toast is shown and false is returned,
                    // the only result here other than true, and the popup stays open.
                    if (!MainGame.getPlatform().isRewardReady()){
                        showToast(bundle.get("video_not_ready"));
                        return false;
                    }
                    // The callback gets the ad outcome. Only success revives, hides the popup and
                    // logs a "videoads" event of type "revive"; a false result leaves the popup
                    // shown.
                    MainGame.showRewardedAd(success -> {
                        if (success) {
                            GameScreen.getInstance().revive();
                            hide();

                            ObjectMap<String, Object> params = new ObjectMap<String, Object>();
                            params.put("type", "revive");
                            MainGame.getPlatform().logEvent("videoads", params);
                        }
                    });
                }
                break;
            case "cancel": {
                    // The failure steps are scheduled on the HUD one second later, while this
                    // dialog hides at once below. failedCount is raised before the failure is
                    // reported, then the failed popup is shown and the mascot plays its lost
                    // animations.
                    MainGame.getHud().addAction(Actions.delay(1,Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameController.failedCount++;
                            GameController.getInstance().reportLevelFailed();
                            MainGame.getHud().sendEvent("failedHandler", "show", 0, null);
                            GameScreen.getInstance().getMascot().playWithQueue("lost", "lost2", true);
                        }
                    })));

                    SoundPlayer.play("click.mp3");
                    hide();
                }
                break;
        }
        return true;
    }

    @Override
    public void show() {
        // Keeps only the base entrance, with none of the per-item animation that the pause and
        // rate popups add.
        super.show();
    }
}
