/*
 * Shows a seven-day daily gift popup with a three-column grid of day cells, a close button and a
 * button that doubles gold after a rewarded ad. The constructor builds the layout once from
 * DailyGiftDto.gifts and binds the buttons through the HUD handler, and onEvent handles everything
 * after that by action name. "show" picks the day to display, "update_state_gift" marks earlier
 * days as claimed and makes today's open cell pulse and clickable, and "receive_gift" grants the
 * gifts, animates them and hides the popup. selectedDay and adsWatched carry state between these
 * events: the ad path sets adsWatched before receive_gift reads it, and receive_gift clears it.
 */
package com.game.popup;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.dto.DailyGiftDto;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.HudListener;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GridBuilder;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.game.MainGame;
import app.ui.effects.ParticleEffects;

public class DailyRewardPopup extends PopupBase implements HudListener {
    /**
     * Day chosen by show; the ad path and claim pass it to receive_gift, which passes it back to
     * update_state_gift.
     */
    int selectedDay;
    /**
     * Set only when a rewarded ad ends with the reward earned, so the following receive_gift
     * doubles each gold quantity.
     */
    boolean adsWatched;

    public DailyRewardPopup() {
        setSize(616, 854);

        ImageBuilder.create().ninePatch("com_nine", 200, 200, 250, 200).size(getWidth(), getHeight()).position(0, 0, Align.center).addTo(this).build();
        ImageBuilder.create().region("title_bar").position(0, -60, Align.center | Align.top).addTo(this).build();

        LabelBuilder.create().text("DAILY REWARD").fontScale(0.9f).offset(0, -30).align(Align.center | Align.top).name("title").addTo(this).build();
        ButtonBuilder.create().region("com_close").position(-15, -15, Align.topRight).addTo(this).name("close").build();

        // Scrolls both ways inside a 560 by 600 area; cells are named by day id so they can be
        // found later as grid/<day>.
        var grid = GridBuilder.create()
                .columns(3).spacing(7).scrolling(true, true).position(0, 40, Align.center).size(560, 600).addTo(this).name("grid").build();

        ButtonBuilder.create().region("com_btn_green").position(0, 55, Align.center | Align.bottom).addTo(this).name("claimx2").children(
                ImageBuilder.create().region("com_icon_ads").position(35, 5, Align.center | Align.left),
                LabelBuilder.create().text(bundle.get("claim")+ " x2").fontScale(0.8f).offset(30, 5).align(Align.center).name("lb")
        ).build();

        // Days are looked up by number from 1 up to the gift count; with three columns days 1 to 6
        // fill two rows, and day 7 spans all three columns.
        for (int i = 1; i <= DailyGiftDto.gifts.size; i++) {
            var info = DailyGiftDto.gifts.get(i);
            if (i < 7) {
                grid.addActor(buildDayCell(info), info.id + "");
            } else {
                // the last day takes a whole row
                grid.addActorSpanning(buildDayCell(info), info.id + "", 3);
            }
        }

        registerListeners();
    }

    /**
     * Builds one day cell: a frame and day label, an icon and amount label per gift with plus
     * signs between them, and a hidden check mark; day 7 is wider so it fills its spanning row.
     */
    private AlignedGroup buildDayCell(DailyGiftDto info) {
        int width = info.id == 7 ? 483 : 149;
        var cell = HudGroupBuilder.create().size(width, 166).origin(Align.center).children(
                ImageBuilder.create().ninePatch("daily_gift_frm", 60, 60, 60, 60).size(width, 166).position(0, 0, Align.center).name("frm"),
                LabelBuilder.create().font("font_unstroke").fontScale(0.6f).text(bundle.get("day") + " " + info.id).position(0, 5, Align.center | Align.top).name("lb")
        ).build();

        // dx holds each gift's horizontal offset, and dx2 holds the offsets of the plus signs
        // between gifts 1 and 2 and between gifts 2 and 3.
        int[] dx = new int[]{-120, 0, 120};
        int[] dx2 = new int[]{-60, 60};
        if (info.id < 7) dx[0] = 0;
        // gift icons and amounts are named from 4 upwards, plus signs 11 and 12
        int i = 4;
        // With three gifts the names run icon 4, amount 5, icon 6, amount 7, icon 8, amount 9,
        // then plus signs 11 and 12, which is the range tintCell walks.
        for (int i1 = 0; i1 < info.gift.size; i1++) {
            var g = info.gift.get(i1);
            var img = ImageBuilder.create().region(g.resKey).addTo(cell).position(dx[i1], 0, Align.center).name(i++ + "").build();
            // Scales each icon to 75 pixels tall whatever its region size, e.g. a 150-pixel region
            // gets scale 0.5.
            img.setScale(75f / img.getHeight());
            LabelBuilder.create().font("font_unstroke").fontScale(0.6f).text(g.qty + "")
                    .color("#3B5093")
                    .addTo(cell).position(dx[i1], 10, Align.center | Align.bottom).name(i++ + "").build();

            if (i1 > 0) {
                ImageBuilder.create().region("Icon_Plus").addTo(cell).position(dx2[i1 - 1], -20, Align.center).name((i1 + 10) + "").build();
            }
        }

        // Stays hidden until update_state_gift marks this day as claimed.
        ImageBuilder.create().region("daily_check").addTo(cell).position(0, 0, Align.center).setVisible(false).name("check").build();

        // Tint 1 leaves the frame and gift parts at full colour.
        tintCell(cell, 1);

        return cell;
    }

    /**
     * Multiplies the frame and each named gift part from 4 to 12 by one grey tint with alpha 1.
     * Names with no actor, such as 10 or the names of absent gifts, are skipped by the null check.
     * A tint of 0.6 darkens a claimed day.
     */
    private void tintCell(AlignedGroup cell, float tint) {
        cell.find("frm", Actor.class).setColor(tint, tint, tint, 1);
        for (int i = 4; i <= 12; i++) {
            var actor = cell.find(i + "", Actor.class);
            if(actor != null) {
                actor.setColor(tint, tint, tint, 1);
            }
        }
    }

    /**
     * Registers the popup as dailyReward and as the handler dailyRewardHandler, then routes close
     * and claimx2 clicks to onEvent as hide and show_ads_x2; the click paths depend on the child
     * names given in the constructor.
     */
    void registerListeners() {
        MainGame.getHud().register("dailyReward", this);
        MainGame.getHud().registerHandler("dailyRewardHandler", this);
        MainGame.getHud().bindClick("dailyReward/close", "dailyRewardHandler", "hide", 0, null);
        MainGame.getHud().bindClick("dailyReward/claimx2", "dailyRewardHandler", "show_ads_x2", 0, null);
    }

    /**
     * Dispatches popup actions by name and calls itself for claim, receive_gift and
     * update_state_gift; it returns true except when no rewarded ad is ready.
     */
    @Override
    public boolean onEvent(Actor actor, String action, int intValue, Object objectValue) {
        switch (action) {
            case "show" -> {
                // once today's gift is taken, today's day stays the last one shown as claimed
                int day = MainGame.getSession().dailyGift.dayGift;
                // Example: dayGift 1 already received drops to 0 and wraps to 7; dayGift 4 already
                // received shows day 3 as the last claimed day.
                if (MainGame.getSession().dailyGift.isReceiveGift && --day == 0) day = 7;
                selectedDay = day;
                // Marks the cells up to day and, while today's gift is still open, makes that cell
                // clickable.
                onEvent(actor, "update_state_gift", day, null);
                find("claimx2", Actor.class).setVisible(!MainGame.getSession().dailyGift.isReceiveGift);
                // Resets x before the popup is added to the HUD centred.
                setX(0);
                MainGame.getHud().addAligned(this, Align.center);
                show();
            }
            case "hide" -> {
                SoundPlayer.play("click.mp3");
                hide();
            }
            case "show_ads_x2" -> {
                // With no ad ready, a toast tells the player why and the event reports false.
                if(!MainGame.getPlatform().isRewardReady()) {
                    showToast(bundle.get("ads_not_avail"));
                    return false;
                }
                // The button is hidden before the ad starts so it cannot be pressed again while
                // the ad runs. It shows again if the reward is not earned, so the player can retry.
                actor.setVisible(false);
                MainGame.showRewardedAd(earned -> {
                    if (earned) {
                        adsWatched = true;
                        // Blocks touch while the reward animates; the sequence runs receive_gift
                        // after 0.15 s and re-enables touch 1 s after that, 1.15 s after the
                        // reward.
                        setTouchable(Touchable.disabled);
                        addAction(Actions.sequence(
                                Actions.delay(0.15f, Actions.run(() -> onEvent(actor, "receive_gift", selectedDay, null))),
                                Actions.delay(1f, Actions.touchable(Touchable.enabled))
                        ));
                        // Logs the ad view under videoads with type daily_ads.
                        var log = new ObjectMap<String, Object>();
                        log.put("type", "daily_ads");
                        MainGame.getPlatform().logEvent("videoads", log);
                    } else {
                        actor.setVisible(true);
                    }
                });
            }
            case "locale_change" -> {
                // Refreshes the title, the claim button text and each day label from the reloaded
                // bundle, finding day labels by the grid/<day>/lb path.
                reloadLocale();
                find("title", Label.class).setText(bundle.get("daily_reward"));
                find("claimx2/lb", Label.class).setText(bundle.get("claim") + " x2");
                for (int i = 1; i <= DailyGiftDto.gifts.size; i++) {
                    find("grid/" + i + "/lb", Label.class).setText(bundle.get("day") + " " + i);
                }
            }
            case "claim" -> {
                // Claims the selected day; gold doubles only if the ad path has set adsWatched.
                onEvent(actor, "receive_gift", selectedDay, null);
            }
            case "receive_gift" -> {
                // Resetting the scale and clearing actions and listeners stops the pulse and drops
                // today's click binding, so the cell cannot claim twice.
                var cell = find("grid/" + intValue, AlignedGroup.class);
                cell.setScale(1, 1);
                cell.clearActions();
                cell.clearListeners();
                var info = DailyGiftDto.gifts.get(intValue);
                float delay = 0;
                // Records the claim in the session before any reward is shown.
                MainGame.getSession().dailyGift.receiveGift(intValue);
                float[] dxs = new float[]{-220, 0, 220};
                // Counts the non-gold gifts, because only those get a flying toast; dxs is chosen
                // from that count: one toast centred, two at -120 and 120, three at -220, 0 and
                // 220.
                int count = 0;
                for (var gift : info.gift) {
                    if (gift.type != 0) count++;
                }
                if (count % 2 == 0) dxs = new float[]{-120, 120};
                else if (count == 1) dxs = new float[]{0};

                int si = 0;
                // Gold from every type-0 gift is summed and paid once after the toasts, doubled
                // when the ad was watched, e.g. 100 becomes 200.
                int gold = 0;
                for (var g : info.gift) {
                    switch (g.type) {
                        case 0 -> {
                            gold += adsWatched ? g.qty * 2 : g.qty;
                        }
                        // Item gifts go to the inventory through addItem; the type 2 branch below
                        // builds the same toast and only uses addBoosterItem instead.
                        case 1 -> {
                            MainGame.getSession().inventory.addItem(g.itemId, g.qty);
                            var toast = HudGroupBuilder.create().size(193, 197).origin(Align.center).scale(0).name("gift").touchable(false).children(
                                    ImageBuilder.create().region("booster_frame").position(0, 0, Align.center).origin(Align.center).scale(1),
                                    ImageBuilder.create().region(g.resKey).position(0, 0, Align.center),
                                    HudGroupBuilder.create().size(193, 96).position(0, 0, Align.center).name("item_price").origin(Align.center).scale(2.2f).children(
                                            ImageBuilder.create().region("board_booster_price").position(0, -10, Align.center | Align.bottom),
                                            LabelBuilder.create().text("X" + g.qty).fontScale(0.4f).position(0, -10, Align.center | Align.bottom).name("lb")
                                    )
                            ).addTo(this).build();
                            // The particle effect spawns at the toast centre and is moved to the
                            // back of the toast's children, so it plays behind the frame.
                            var eff = ParticleEffects.load("EFF_FARM_EVENT.p").spawn(toast, toast.getWidth() / 2f, toast.getHeight() / 2f);
                            eff.setScale(2.5f);
                            eff.setZIndex(0);

                            // Each toast starts 200 above its day cell and flies to its slot near
                            // the popup centre.
                            toast.setPosition(cell.getX(Align.center), cell.getY() + 200, Align.center);
                            toast.setOrigin(130, 130);
                            // si numbers the toasts from 1. i is a final copy for the sound
                            // lambda, so the sounds are s1.mp3, s2.mp3 and so on, and si - 1 picks
                            // this toast's dxs slot.
                            final int i = ++si;
                            // Each toast waits its stagger, scales in over 0.3 s while moving,
                            // holds 1 s, fades over 0.2 s and removes itself, so it lives 1.5 s
                            // from its start.
                            toast.addAction(Actions.sequence(
                                    Actions.delay(delay),
                                    Actions.run(() -> SoundPlayer.play("s" + i + ".mp3")),
                                    Actions.parallel(
                                            Actions.scaleTo(1, 1, 0.3f),
                                            Actions.moveToAligned(getWidth() / 2 + dxs[si - 1], getHeight() / 2 + 50, 1, 0.3f)
                                    ),
                                    Actions.delay(1),
                                    Actions.fadeOut(0.2f),
                                    Actions.removeActor()
                            ));
                            // Staggers the next toast by 0.5 s; delay also times the payout or
                            // hide below.
                            delay += 0.5f;
                        }
                        case 2 -> {
                            MainGame.getSession().inventory.addBoosterItem(g.itemId, g.qty);
                            var toast = HudGroupBuilder.create().size(193, 197).origin(Align.center).scale(0).name("gift").touchable(false).children(
                                    ImageBuilder.create().region("booster_frame").position(0, 0, Align.center).origin(Align.center).scale(1),
                                    ImageBuilder.create().region(g.resKey).position(0, 0, Align.center),
                                    HudGroupBuilder.create().size(193, 96).position(0, 0, Align.center).name("item_price").origin(Align.center).scale(2.2f).children(
                                            ImageBuilder.create().region("board_booster_price").position(0, -10, Align.center | Align.bottom),
                                            LabelBuilder.create().text("X" + g.qty).fontScale(0.4f).position(0, -10, Align.center | Align.bottom).name("lb")
                                    )
                            ).addTo(this).build();
                            var eff = ParticleEffects.load("EFF_FARM_EVENT.p").spawn(toast, toast.getWidth() / 2f, toast.getHeight() / 2f);
                            eff.setScale(2.5f);
                            eff.setZIndex(0);

                            toast.setPosition(cell.getX(Align.center), cell.getY() + 200, Align.center);
                            toast.setOrigin(130, 130);
                            final int i = ++si;
                            toast.addAction(Actions.sequence(
                                    Actions.delay(delay),
                                    Actions.run(() -> SoundPlayer.play("s" + i + ".mp3")),
                                    Actions.parallel(
                                            Actions.scaleTo(1, 1, 0.3f),
                                            Actions.moveToAligned(getWidth() / 2 + dxs[si - 1], getHeight() / 2 + 50, 1, 0.3f)
                                    ),
                                    Actions.delay(1),
                                    Actions.fadeOut(0.2f),
                                    Actions.removeActor()
                            ));
                            delay += 0.5f;
                        }
                    }
                }
                // Cleared here so a later claim without an ad is not doubled.
                adsWatched = false;
                // With gold, the coin animation starts once every toast has started; the money is
                // added and the popup hidden only in its completion callback.
                if (gold > 0) {
                    int gCopy = gold;
                    addAction(Actions.delay(delay, Actions.run(() -> {
                        rewardCoins(new Vector2(ScreenUtil.getWidth() / 2f, ScreenUtil.getHeight() / 2f), () -> {
                            MainGame.getSession().profile.addMoney(gCopy);
                            hide();
                        });
                    })));
                } else {
                    // Hides 0.5 s after the last toast is removed; e.g. two items leave delay at
                    // 1.0, the second toast starts at 0.5 and ends at 2.0, and the popup hides at
                    // 2.5.
                    addAction(Actions.delay(delay + 1.5f, Actions.run(this::hide)));
                }

                // Hides the ad button, then redraws the cells up to selectedDay from the session's
                // received state.
                find("claimx2", Actor.class).setVisible(false);
                onEvent(actor, "update_state_gift", selectedDay, null);
                // Tells levelHandler to refresh its notice after the claim.
                MainGame.getHud().sendEvent("levelHandler", "updateNotice", 0, null);
            }
            case "update_state_gift" -> {
                // Walks cells 1 to intValue; every cell except today's open gift gets the check
                // mark and the 0.6 tint.
                for (int i = 0; i < intValue; i++) {
                    var cell = find("grid/" + (i + 1), AlignedGroup.class);
                    if(cell != null) {
                        cell.clearActions();
                        cell.clearListeners();
                        // today's gift, if not taken yet, becomes clickable and pulses
                        if (i == intValue - 1 && !MainGame.getSession().dailyGift.getIsReceiveGift()) {
                            MainGame.getHud().bindClick("dailyReward/grid/" + intValue, "dailyRewardHandler", "receive_gift", intValue, null);
                            // Swaps in the highlighted frame region daily_gift_frm2 with the same
                            // 60-pixel nine-patch borders.
                            cell.find("frm", Image.class).setDrawable(new NinePatchDrawable(new NinePatch(MainGame.getAssets().findRegion("ui", "daily_gift_frm2"), 60, 60, 60, 60)));

                            // Pulses to 1.1 and back, 0.4 s each way, until receive_gift or the
                            // next refresh clears the actions.
                            cell.addAction(Actions.forever(Actions.sequence(
                                    Actions.scaleTo(1.1f, 1.1f, 0.4f, Interpolation.linear),
                                    Actions.scaleTo(1.0f, 1.0f, 0.4f, Interpolation.linear)))
                            );
                            // Skips the check and tint for the open day; since it is the last
                            // index, the loop would end here anyway.
                            break;
                        }
                        cell.find("check", Actor.class).setVisible(true);
                        tintCell(cell, 0.6f);
                    }
                }
            }
        }

        return true;
    }

    /**
     * After the base show, the cells pop in one by one, with entranceDelay advanced by 0.05 s per
     * cell, and the claim button follows 0.07 s later. For example, with seven days and
     * entranceDelay starting at 0, the cells start at 0.05 through 0.35 s and the button at 0.42
     * s.
     */
    @Override
    public void show() {
        super.show();
        final float step = 0.05f;
        for (int i = 1; i <= DailyGiftDto.gifts.size; i++) {
            var cell = find("grid/" + i, Actor.class);
            cell.setScale(0);
            cell.addAction(Actions.delay(entranceDelay += step, Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut)));
        }

        var btn = find("claimx2", Actor.class);
        btn.setScale(0);
        btn.addAction(Actions.delay(entranceDelay += 0.07f, Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut)));
    }
}
