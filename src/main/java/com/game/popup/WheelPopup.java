/*
 * Runs a prize-wheel popup that gives one free spin every 12 hours and extra spins paid for by
 * rewarded ads. The constructor builds the wheel from WheelDto.wheelMap in setupWheel and lays out
 * the HUD around it; clicks on spin and back arrive as onEvent calls through the "wheelHandler"
 * bindings. trySpin locks input, consumes the free spin or plays an ad, and starts the wheel. The
 * wheel listener then credits the prize through onClaim and unlocks input. The profile fields
 * haveSpin and lastSpin are shared by show, trySpin, onClaim and the per-frame countdown in act,
 * and they decide whether the ad icon, the hint text and the dimming overlay are shown.
 */
package com.game.popup;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.dto.WheelDto;
import com.core.util.GUtils;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.HudListener;
import com.core.utils.wheel.Wheel;
import com.core.utils.wheel.WheelConfig;
import com.core.utils.wheel.WheelItem;
import com.core.utils.wheel.WheelListener;
import com.game.MainGame;
import app.ui.effects.ParticleEffectActor;
import app.ui.effects.ParticleEffects;

import java.util.ArrayList;
import java.util.List;

public class WheelPopup extends PopupBase implements HudListener {

    Wheel wheel;
    Label timerLabel;

    public WheelPopup() {

        // The wheel, its pointer and the centre shield all go into "grWheel", sized 666 × 681 and
        // raised 100 units. setupWheel adds the wheel before the pointer and shield, so both are
        // drawn on top of it.
        GroupBuilder gwheel = HudGroupBuilder.create();
        gwheel.size(666f, 681f);
        gwheel.position(0, 100f, Align.center);
        gwheel.addTo(this);
        gwheel.name("grWheel");
        ImageBuilder base = ImageBuilder.create().region("base").position(0, -10f, Align.center);
        gwheel.children(base);
        AlignedGroup grWheel = (AlignedGroup) gwheel.build();
        this.setupWheel(grWheel);

        // background
        ImageBuilder bg = ImageBuilder.create().color("000000", .7f).size(ScreenUtil.getWidth(), ScreenUtil.getHeight() * 3).align(Align.center).setVisible(false);
        // The overlay "ov" is added after the wheel group, so it dims the wheel, while the
        // controls added later are drawn above it; it is three screens tall. show and onClaim
        // reveal it when no free spin is left.
        bg.addTo(this).name("ov").build();

        // coin
        GroupBuilder gb = HudGroupBuilder.create().size(299, 72).position(25f, 15f, Align.topRight).origin(Align.topRight).scale(.6f).name("frm_coin");
        ButtonBuilder fc = ButtonBuilder.create().region("play_frm_coin_item").offset(0, 0).align(Align.center);
        // Filled once here from the profile's money; refreshCoins keeps it current.
        LabelBuilder lbCoin = LabelBuilder.create().text(GUtils.numToStr(MainGame.getSession().profile.money)).fontScale(1f).offset(20, 0).align(Align.center).name("lb_coin").touchable(false);
        gb.children(fc, lbCoin).addTo(this).build();

        // pointer
        ImageBuilder arrow = ImageBuilder.create().region("spin_pointer").position(0, 320, Align.center);
        arrow.addTo(grWheel).build();

        // description
        LabelBuilder desc = LabelBuilder.create().text(bundle.get("spin_more_turn").toUpperCase()).font("font_normal")
                .fontScale(.6f).wrap(true, 500f)
                .offset(0, 150).align(Align.center | Align.bottom).name("desc").setVisible(false);
        desc.addTo(this).build();

        // back
        ButtonBuilder back = ButtonBuilder.create().region("back_btn").position(26f, 17f, Align.topLeft)
                .origin(Align.topLeft).scale(0.9f).name("hide");
        back.addTo(this).build();

        LabelBuilder timer = LabelBuilder.create().text("00:00:00")
                .font("font_normal")
                .fontScale(0.8f)
                .offset(10f, 68f)
                .align(Align.center | Align.bottom);
        // Kept in a field because act rewrites its text every frame.
        timerLabel = timer.addTo(this).build();

        // center shield
        ImageBuilder center = ImageBuilder.create().region("center_shield").offset(0, 0f).align(Align.center);
        center.addTo(grWheel).build();

        // spin button
        ButtonBuilder bSpin = ButtonBuilder.create().region("com_btn_green").offset(0, -330f)
                .align(Align.center).name("spin");
        LabelBuilder lb = LabelBuilder.create().text(bundle.get("spin"))
                .font("font_normal").fontScale(0.8f).offset(10f, 0).align(Align.center).name("lb");
        ImageBuilder icon = ImageBuilder.create().region("com_icon_ads").offset(50f, 5f)
                .align(Align.center | Align.left).scale(1.2f).name("ic");
        // The ad icon "spin/ic" marks that the next spin needs a rewarded ad; show and onClaim
        // display it only while haveSpin is false.
        bSpin.addTo(this).children(lb, icon).build();

        registerListeners();
    }

    /**
     * Plays a 4 s reward overlay but credits the prize immediately, then refreshes the coin label
     * and saves the session.
     */
    private void onClaim(WheelItem item) {
        System.out.println("claim item: " + item.toString());
        // play anim
        SoundPlayer.play("reward_daily.mp3");
        GroupBuilder gp = HudGroupBuilder.create().size(getWidth(), getHeight()).offset(0, 0)
                .align(Align.center);
        ImageBuilder bg2 = ImageBuilder.create().color("000000", .7f).size(ScreenUtil.getWidth(), ScreenUtil.getHeight()).align(Align.center);
        LabelBuilder lb2 = LabelBuilder.create().text(item.getLabel()).fontScale(.9f).color("ffff00").offset(0, -150).align(Align.center);
        gp.children(bg2, lb2).addTo(this);
        AlignedGroup hub = (AlignedGroup) gp.build();

        // Spawned at this popup's centre, given in the hub's coordinates; the hub has the popup's
        // size.
        ParticleEffectActor pe = ParticleEffects.load("EFF_FARM_EVENT.p").spawn(hub, getX(Align.center), getY(Align.center));
        pe.setScale(4);

        Actor itg = new Image(item.getRegion());
        itg.setPosition(hub.getX(Align.center), hub.getY(Align.center), Align.center);
        itg.setOrigin(Align.center);
        itg.setScale(0.6f);
        hub.addActor(itg);

        // After 4 s the overlay is removed. If no free spin is left, the ad icon, the hint text
        // and the dimming overlay come back, as in show().
        hub.addAction(Actions.delay(4f, Actions.run(() -> {
            find("spin/ic", Actor.class).setVisible(!MainGame.getSession().profile.haveSpin);
            if(!MainGame.getSession().profile.haveSpin) {
                find("desc", Actor.class).setVisible(true);
                find("ov", Image.class).setVisible(true);
            }
            pe.remove();
            hub.remove();
        })));

        // The icon grows from 0.6 to 1.5 over 0.7 s; the move targets the spot where it already
        // sits, so it stays centred.
        itg.addAction(Actions.parallel(
                Actions.scaleTo(1.5f, 1.5f, 0.7f),
                Actions.moveToAligned(hub.getX(Align.center), hub.getY(Align.center), Align.center, 0.7f)
        ));

        // add item to inventory; type 0 is coins
        if(item.getType() == 0) {
            MainGame.getSession().profile.addMoney(item.getQuantity());
            MainGame.getHud().sendEvent("homeHandler", "updateMoney", 0, null);
            MainGame.getHud().sendEvent("levelHandler", "updateMoney", 0, null);
        } else {
            // Any other type is passed to inventory.addItem as the item id.
            MainGame.getSession().inventory.addItem(item.getType(), item.getQuantity());
            MainGame.getHud().sendEvent("footerHandler", "update_all_item", 0, null);
        }

        refreshCoins();
        MainGame.saveSession();
    }

    private void setupWheel(AlignedGroup grWheel) {
        List<WheelItem> items = new ArrayList<>();
        // Reads keys 1..size in order, so wheelMap must hold exactly the keys 1 to n; a gap yields
        // null and the read of wd.region throws. This order is also the order of the items on the
        // wheel.
        for (int i = 1; i <= WheelDto.wheelMap.size(); i++) {
            WheelDto wd = WheelDto.wheelMap.get(i);
            TextureRegion r = MainGame.getAssets().findRegion("wheel", wd.region);
            // A quantity of 0 gives an empty label, and 5 gives "x5".
            WheelItem wi = WheelItem.create(r, wd.id, wd.itemId, wd.quantity, wd.quantity > 0 ? "x"+wd.quantity : "", wd.percent);
            items.add(wi);
        }

        WheelConfig wc = new WheelConfig();
        wc.boardTexture = MainGame.getAssets().findRegion("wheel", "board_spin");
        wc.dotTexture = MainGame.getAssets().findRegion("wheel", "dot");
        wc.lightDotTexture = MainGame.getAssets().findRegion("wheel", "lightDot");
        wc.tickSound = SoundPlayer.load("tick.mp3");
        wc.font = MainGame.getAssets().getFont("font_unstroke.fnt");
        wc.boardScale = 0.8f;
        wc.dotScale = 0.58f;
        wc.lightDotScale = 1f;
        wc.dotRadius = 8f;
        wc.labelScale = 0.89f;
        wc.items = items;

        wheel = new Wheel(wc);
        // Both outcomes end by releasing input through setBusy(false).
        wheel.setListener(new WheelListener() {
            @Override
            public void onError(String resourceId) {
                setBusy(false);
            }

            @Override
            public void onResult(WheelItem wheelItem) {
                onClaim(wheelItem);
                setBusy(false);
            }
        });
        wheel.init();

        grWheel.addAligned(wheel, 0, 0, Align.center);
    }

    /**
     * Turns the wheel and the spin and back buttons on or off together, so no second spin or close
     * can start mid-spin. Locking always hides the ad icon, but unlocking does not show it again;
     * trySpin's failure paths and onClaim's delayed run restore it.
     */
    public void setBusy(boolean busy) {
        Touchable s = busy ? Touchable.disabled : Touchable.enabled;
        wheel.setTouchable(s);
        find("spin", Actor.class).setTouchable(s);
        find("hide", Actor.class).setTouchable(s);
        if(busy) {
            find("spin/ic", Actor.class).setVisible(false);
        }
    }

    void registerListeners() {
        MainGame.getHud().register("wheel", this);
        MainGame.getHud().registerHandler("wheelHandler", this);
        MainGame.getHud().bindClick("wheel/hide", "wheelHandler", "hide", 0, null);
        MainGame.getHud().bindClick("wheel/spin", "wheelHandler", "spin", 0, null);
    }

    public boolean trySpin(){
        // Locked before either path, so a double tap cannot start two spins or two ads.
        this.setBusy(true);
        // Free path: the spin is used up, and lastSpin restarts the 12-hour countdown shown by
        // act.
        if(MainGame.getSession().profile.haveSpin) {
            MainGame.getSession().profile.haveSpin = false;
            MainGame.getSession().profile.lastSpin = System.currentTimeMillis();
            MainGame.getHud().sendEvent("levelHandler", "updateNotice", 0, null);
            wheel.spin();
            find("ov", Image.class).setVisible(false);
        } else {
            // With no ad ready, only the toast appears; input and the ad icon are restored and
            // false is returned.
            if(!MainGame.getPlatform().isRewardReady()) {
                showToast(bundle.get("video_not_ready"));
                this.setBusy(false);
                find("spin/ic", Actor.class).setVisible(true);
                return false;
            }

            // rewarded ad
            MainGame.showRewardedAd(success -> {
                if(success) {
                    // An ad spin also stamps lastSpin, so it restarts the free-spin countdown too.
                    MainGame.getSession().profile.lastSpin = System.currentTimeMillis();
                    MainGame.getHud().sendEvent("levelHandler", "updateNotice", 0, null);
                    wheel.spin();
                    find("ov", Image.class).setVisible(false);
                    find("desc", Actor.class).setVisible(false);

                    ObjectMap<String, Object> payload = new ObjectMap<>();
                    payload.put("type", "wheel");
                    MainGame.getPlatform().logEvent("videoads", payload);
                } else {
                    // An ad closed early or failed spins nothing: input and the ad icon come back.
                    this.setBusy(false);
                    find("spin/ic", Actor.class).setVisible(true);
                }
            });
        }
        // On the ad path this returns true before the ad has finished; the outcome arrives later
        // in the callback.
        return true;
    }

    public void refreshCoins() {
        find("frm_coin/lb_coin", Label.class).setText(GUtils.numToStr(MainGame.getSession().profile.money));
    }

    @Override
    public boolean onEvent(Actor source, String eventName, int identify, Object data) {
        switch (eventName) {
            case "show":
                this.setX(0f);

                // a free spin comes back 12 hours after the last one
                if (System.currentTimeMillis() - MainGame.getSession().profile.lastSpin > 4.32E7) {
                    MainGame.getSession().profile.haveSpin = true;
                    MainGame.saveSession();
                }

                MainGame.getHud().addAligned(this, Align.center);
                show();
                break;
            case "hide":
                SoundPlayer.play("click.mp3");
                hide();
                break;
            case "spin":
                SoundPlayer.play("click.mp3");
                // trySpin's result is passed back: false only when no ad was ready.
                return this.trySpin();
            case "locale_change":
                reloadLocale();
                find("desc", Label.class).setText(bundle.get("spin_more_turn").toUpperCase());
                break;
        }

        return true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        long updatedAt = (long) MainGame.getSession().profile.lastSpin;
        // Remaining time is 43,200,000 ms minus the time since the last spin, floored at 0. A spin
        // 2 hours ago leaves 36,000,000 ms, which is 10 hours.
        long time = Math.max(0L, 43200000L - (System.currentTimeMillis() - updatedAt));
        timerLabel.setText(GUtils.msToTime(time));
    }

    @Override
    public void show() {
        super.show();

        refreshCoins();
        // The icon and the hint show only when the next spin needs an ad.
        find("spin/ic", Actor.class).setVisible(!MainGame.getSession().profile.haveSpin);
        find("desc", Actor.class).setVisible(!MainGame.getSession().profile.haveSpin);

        Actor ov = find("ov", Image.class);
        ov.setVisible(false);
        if(!MainGame.getSession().profile.haveSpin) {
            // Alpha is set to 0 before fadeIn, so the overlay fades in from transparent over 0.2 s
            // instead of appearing at once.
            ov.getColor().a = 0f;
            ov.setVisible(true);
            ov.addAction(Actions.fadeIn(.2f));
        }
    }

    @Override
    public void reloadLocale() {
        super.reloadLocale();
        // Re-reads both localized texts; the hint is upper-cased, as in the constructor.
        find("spin/lb", Label.class).setText(bundle.get("spin"));
        find("desc", Label.class).setText(bundle.get("spin_more_turn").toUpperCase());
    }
}
