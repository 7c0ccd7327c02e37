/*
 * Popup offering coins in exchange for watching a rewarded video ad. The constructor lays out the
 * panel, its labels and the close, decline and watch buttons, then registers the popup with the
 * HUD as "videoAds" and as handler "videoAdsHandler", so button clicks come back to onEvent as
 * "watch" or "hide". A "show" event stores the reward mode and callback and opens the popup.
 * "watch" plays an ad when one is ready and, only when the ad completes, grants coins, closes the
 * popup and runs the callback; "locale_change" reloads the texts.
 */
package com.game.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.HudListener;
import com.game.MainGame;
import com.game.board.GameController;
import com.game.board.GameConfig;

public class VideoAdPopup extends PopupBase implements HudListener {
    /**
     * Set by each show event; picks between a direct balance increase and the animated coin flight
     * in grantCoins.
     */
    boolean doubleReward = false;
    /**
     * A Runnable or scene2d Action to run after a completed ad; any other value, including null,
     * is ignored.
     */
    Object callback;

    /**
     * Both branches add the same GameConfig.getMoneyAds() amount. x2 changes only the timing: the
     * money is added at once, or after ten coins fly from 200 below the screen centre to the
     * counter, which then shows the new total.
     */
    private void grantCoins(boolean x2) {
        System.out.println("show money: " + x2);
        if (!x2) {
            MainGame.getSession().profile.addMoney(GameConfig.getMoneyAds());
        } else {
            rewardCoins(new Vector2(ScreenUtil.getWidth() / 2.0f, ScreenUtil.getHeight() / 2.0f - 200), () -> {
                MainGame.getSession().profile.addMoney(GameConfig.getMoneyAds());
            });
        }
    }

    public VideoAdPopup() {
        super();
        setSize(616, 693);
        ImageBuilder.create().region("com_nine").position(0, 0, Align.center).addTo(this).build();
        ImageBuilder.create().region("title_bar").position(0, -60, Align.center | Align.top).addTo(this).build();
        ImageBuilder.create().region("notice_coin").position(50, 30, Align.center).addTo(this).build();
        // Named "title", so PopupBase.showAt fades it in after the scale-up and locale_change can
        // find it.
        LabelBuilder.create().text(bundle.get("get_coin")).fontScale(1).offset(0, -35).align(Align.center | Align.top).name("title").addTo(this).build();
        LabelBuilder.create().font("font_unstroke").color("FF9638").text(bundle.get("watch_ads_desc")).fontScale(0.8f).wrap(true, 500).offset(0, 180).align(Align.center).name("lb_desc").addTo(this).build();
        LabelBuilder.create().font("font_unstroke").color("FF9638").text("x" + GameConfig.getMoneyAds()).fontScale(0.9f).offset(-100, 30).align(Align.center).name("lb_money").addTo(this).build();
        // The button names form the paths "videoAds/close", "videoAds/no" and "videoAds/watch"
        // that registerListeners binds.
        ButtonBuilder.create().region("com_close").position(-15, -15, Align.topRight).addTo(this).name("close").build();
        ButtonBuilder.create().region("com_btn_red").position(0, 190, Align.center | Align.bottom).addTo(this).name("no")
                .children(new GroupBuilder[]{LabelBuilder.create().text(bundle.get("no_thanks")).fontScale(0.7f).offset(0, 5).align(Align.center).name("lb")})
                .build();
        ButtonBuilder.create().region("com_btn_green").position(0, 70, Align.center | Align.bottom).addTo(this).name("watch")
                .children(new GroupBuilder[]{ImageBuilder.create().region("com_icon_ads").position(35, 5, Align.center | Align.right),
                        LabelBuilder.create().text(bundle.get("watch_ads")).fontScale(0.7f).offset(-40, 5).align(Align.center).name("lb")})
                .build();
        registerListeners();
    }

    @Override
    public void show() {
        super.show();
    }

    void registerListeners() {
        MainGame.getHud().register("videoAds", this);
        MainGame.getHud().registerHandler("videoAdsHandler", this);
        MainGame.getHud().bindClick("videoAds/watch", "videoAdsHandler", "watch", 0, null);
        // Decline and close both map to the hide event, so they behave the same way.
        MainGame.getHud().bindClick("videoAds/no", "videoAdsHandler", "hide", 0, null);
        MainGame.getHud().bindClick("videoAds/close", "videoAdsHandler", "hide", 0, null);
    }

    @Override
    public boolean onEvent(Actor source, String event, int value, Object userData) {
        switch (event) {
            case "show":
                // A value of 1 selects the doubled-reward path. userData is kept and used as the
                // callback only after a completed ad.
                doubleReward = value == 1;
                callback = userData;
                setX(0);
                MainGame.getHud().addAligned(this, Align.center);
                show();
                // The grid is enabled while the popup is open and disabled on each closing path
                // below.
                GameController.getInstance().setGridEnabled(true);
                break;
            case "watch":
                // With no ad ready, the popup stays open, a toast explains why, and the method
                // returns false instead of true.
                if (!MainGame.getPlatform().isRewardReady()) {
                    showToast(bundle.get("video_not_ready"));
                    return false;
                }
                // The lambda runs when the ad ends; if completed is false nothing happens, and the
                // popup stays open for another try.
                MainGame.showRewardedAd((completed) -> {
                    if (completed) {
                        grantCoins(doubleReward);
                        hide();
                        GameController.getInstance().setGridEnabled(false);
                        if (callback instanceof Runnable) {
                            // A Runnable is posted to run on the render thread at the next frame,
                            // while an Action is added to the HUD.
                            Gdx.app.postRunnable((Runnable) callback);
                        } else if (callback instanceof Action) {
                            MainGame.getHud().addAction((Action) callback);
                        }
                        // The analytics event is logged only in the value-1 mode.
                        if (doubleReward) {
                            ObjectMap<String, Object> args = new ObjectMap<>();
                            args.put("type", "video_ads");
                            MainGame.getPlatform().logEvent("videoads", args);
                        }
                    }
                });
                break;
            case "hide":
                SoundPlayer.play("click.mp3");
                hide();
                GameController.getInstance().setGridEnabled(false);
                break;
            case "locale_change":
                reloadLocale();
                // Each text is re-read from the bundle just reloaded; "no/lb" and "watch/lb" reach
                // the labels nested inside the buttons.
                find("title", Label.class).setText(bundle.get("get_coin"));
                find("lb_desc", Label.class).setText(bundle.get("watch_ads_desc"));
                find("no/lb", Label.class).setText(bundle.get("no_thanks"));
                find("watch/lb", Label.class).setText(bundle.get("watch_ads"));
                break;
        }
        // Every event returns true, including unknown ones, except a watch with no ad ready.
        return true;
    }
}
