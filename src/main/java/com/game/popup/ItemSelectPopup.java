/*
 * Drives the in-game footer bar. It holds four item buttons for ItemDto ids 1 to 4, a "gr_cancel"
 * panel that starts hidden and has a description and a close button, and a "boost_line" button for
 * BoosterDto id 1. It registers with the HUD as "footer" and as "footerHandler", and clicks come
 * back into onEvent as "item_choose", "boost_line" and "cancel". Choosing an item uses it for free
 * on its unlock level, draws on stock, buys it with coins or goes through the video-ad handler. It
 * then slides the item row out and the cancel panel in. The field selectedItem carries the chosen
 * id from "item_choose" to the later "cancel" event, which takes one from stock only when that
 * event's data is true.
 */
package com.game.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.dto.BoosterDto;
import com.core.model.dto.ItemDto;
import com.core.model.dto.TutorialDto;
import com.core.util.SoundPlayer;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.ToggleButton;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.HudListener;
import com.game.MainGame;
import com.game.board.GameController;
import com.game.board.GameScreen;
import com.game.actors.AimController;
import com.game.ball.BallType;
import app.ui.effects.ParticleEffectActor;
import app.ui.effects.ParticleEffects;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class ItemSelectPopup extends PopupBase implements HudListener {
    /**
     * Set in "item_choose" before the lock check, so a click on a locked item still overwrites it.
     * "cancel" reads it to know which item's stock to reduce.
     */
    int selectedItem;

    public ItemSelectPopup() {
        setHeight(253);
        // The four buttons sit 120 units apart (410, 290, 170, 50) on one row. Each is named by
        // its item index, which is the path segment later used by bindClick and find.
        HudGroupBuilder.create().size(getWidth(), getHeight()).name("gr_item").position(0, 0, Align.center).children(
                createItemButton(1, 410, 30, Align.topRight),
                createItemButton(2, 290, 30, Align.topRight),
                createItemButton(3, 170, 30, Align.topRight),
                createItemButton(4, 50, 30, Align.topRight)
        ).addTo(this).build();

        // panel cancel
        HudGroupBuilder.create().size(getWidth(), getHeight()).name("gr_cancel").position(0, 0, Align.center | Align.top).setVisible(false).children(
                ImageBuilder.create().ninePatch("board_guide", 230, 230, 54, 0).size(getWidth(), 150).position(0, 0, Align.center | Align.top),
                ButtonBuilder.create().region("com_close").position(0, -5, Align.topRight).name("cancel").origin(Align.center).scale(0.8f),
                LabelBuilder.create().text("Tutorial").font("font_unstroke").fontScale(0.6f).color("FF9638").wrap(true, 480).ellipsis(false).position(-20, 55, Align.center).name("desc")
        ).addTo(this).build();

        // The booster line is always built from booster id 1, the same id that "boost_line",
        // useBooster and refreshBoosterLine use.
        BoosterDto boosterDto = BoosterDto.items.get(1);
        HudGroupBuilder.create().size(93, 96).position(40, 20, Align.topLeft).origin(Align.center).scale(0.9f).children(
                ImageBuilder.create().region("item_fr_bg").position(0, 0, Align.center).scale(1.05f),
                ImageBuilder.create().region(boosterDto.key).position(0, 0, Align.center),
                ImageBuilder.create().region("booster_select").position(0, 0, Align.center).origin(Align.center).scale(0.9f).name("selected"),
                HudGroupBuilder.create().size(75, 96).position(0, 0, Align.center).name("item_price").origin(Align.center).scale(1.15f).children(
                        ImageBuilder.create().region("board_booster_price").position(5, -10, Align.center | Align.bottom).scale(1.1f),
                        ImageBuilder.create().region("coin").origin(Align.center | Align.left).scale(0.5f).position(0, -25, Align.bottomLeft),
                        LabelBuilder.create().value(boosterDto.price).fontScale(0.45f).position(12, -12, Align.center | Align.bottom).name("lb")
                ),
                HudGroupBuilder.create().size(36, 36).position(-10, -10, Align.bottomRight).name("remain").scale(1.15f).children(
                        ImageBuilder.create().region("frm_count").position(0, 0, Align.center).name("frm"),
                        LabelBuilder.create().text("9").font("font_unstroke").fontScale(0.5f).position(0, 0, Align.center).name("lb")
                )
        ).name("boost_line").addTo(this).build();

        // childrenOnly keeps the popup's own area from catching touches, so only its buttons
        // receive them.
        setTouchable(Touchable.childrenOnly);
        AlignedGroup group = find("gr_item", AlignedGroup.class);
        group.setTouchable(Touchable.childrenOnly);

        registerHandlers();

        // Scale the item icons
        for (ItemDto item : ItemDto.items.values()) {
            if (item != null) {
                // For each non-null item, the child at index 1 of its button is scaled as the
                // icon: 1.4 and raised 3 units for bomb balls, 1.25 for all others.
                group = find("gr_item/" + item.index, AlignedGroup.class);
                Actor sprite = group.getChild(1);
                float scl = 1.25f;
                if (item.itemType.equals(BallType.BOMB_BALL)) {
                    scl = 1.4f;
                    sprite.moveBy(0, 3);
                }
                sprite.setScale(scl);
            }
        }
    }

    /**
     * Each button carries a price group, a remain counter and a "locked" overlay that shows the
     * unlock level. "update_item" switches these on and off; the counter's "9" is only a
     * placeholder until then.
     */
    private GroupBuilder<ToggleButton> createItemButton(int id, int x, int y, int align) {
        ItemDto dto = ItemDto.items.get(id);
        return ButtonBuilder.create()
                .region(dto.key).position(x, y, align)
                .scale(0.9f)
                .children(
                        ImageBuilder.create().region("item_fr_bg").position(0, 0, Align.center).origin(Align.center).scale(0.95f).setDepth(0),
                        HudGroupBuilder.create().size(88, 42).position(0, -16, Align.center | Align.bottom).name("item_price").children(
                                ImageBuilder.create().region("itemprice").position(0, 0, Align.center).name("item_price"),
                                ImageBuilder.create().region("coin").origin(Align.center | Align.left).scale(0.5f).position(6, 4, Align.center | Align.left),
                                LabelBuilder.create().value(dto.price).fontScale(0.5f).position(14, 4, Align.center).name("lb")
                        ),
                        HudGroupBuilder.create().size(36, 36).position(-20, -20, Align.topRight).name("remain").children(
                                ImageBuilder.create().region("frm_count").position(0, 0, Align.center).name("frm"),
                                LabelBuilder.create().text("9").font("font_unstroke").fontScale(0.5f).position(0, 0, Align.center).name("lb")
                        ),
                        HudGroupBuilder.create().size(93, 96).position(0, 0, Align.center).name("locked").children(
                                ImageBuilder.create().region("item_lock").position(0, 0, Align.center),
                                ImageBuilder.create().region("board_booster_price").position(0, 0, Align.center | Align.bottom).origin(Align.center).scale(1.1f),
                                LabelBuilder.create().text("Lv " + dto.unlockLevel).fontScale(0.45f).position(0, -2, Align.center | Align.bottom).name("lb")
                        )
                ).name(dto.index).addTo(this);
    }

    void registerHandlers() {
        MainGame.getHud().register("footer", this);
        MainGame.getHud().registerHandler("footerHandler", this);
        // Each button's click sends "item_choose" with the item id as its code. The update_item
        // call right after sets its counter, price and lock state once at startup.
        for (int i = 1; i <= 4; i++) {
            ItemDto dto = ItemDto.items.get(i);
            MainGame.getHud().bindClick("footer/gr_item/" + dto.index, "footerHandler", "item_choose", dto.id, null);
            onEvent(null, "update_item", dto.id, null);
        }

        // The close button always sends false as data, so closing it by hand never takes an item
        // from stock.
        MainGame.getHud().bindClick("footer/gr_cancel/cancel", "footerHandler", "cancel", 0, false);
        MainGame.getHud().bindClick("footer/boost_line", "footerHandler", "boost_line", 0, null);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public boolean onEvent(Actor sender, String event, int code, Object data) {
        AlignedGroup group;
        switch (event) {
            case "item_choose": {
                if (!GameController.getInstance().isPlaying()) return false;
                // The tutorial is hidden before the move and shooter checks, so it closes even
                // when the choice is then refused.
                MainGame.getHud().sendEvent("playHandler", "hideTutorial", 0, null);
                // An item can only be chosen while moves are left and GameController.canShoot()
                // allows a shot.
                if (MainGame.getSession().playData.movesLeft <= 0 || !GameController.canShoot())
                    return false;
                // service code = item's id
                selectedItem = code;
                final ItemDto dto = ItemDto.items.get(code);
                if (dto.unlockLevel > GameController.levelNumber)
                    return false; // locked

                int remain = MainGame.getSession().inventory.remain(dto.id);
                // On exactly the unlock level the item is free and no stock is checked. For
                // example, with unlockLevel 7, level 7 is free but level 8 needs stock or a
                // purchase.
                boolean free = GameController.levelNumber == dto.unlockLevel;
                if (free) {
                    SoundPlayer.play("item_choose.mp3");
                    GameController.getInstance().useItem(dto.itemType);
                    showCancelPanel(dto);
                    return true;
                } else if (remain <= 0) {
                    if (MainGame.getSession().profile.money >= dto.price) {
                        // can buy
                        MainGame.getSession().profile.addMoney(-dto.price);
                        MainGame.getSession().inventory.addItem(dto.id, 1);
                        MainGame.getSession().playData.money_spent += dto.price;
                        onEvent(sender, "update_item", dto.id, null);
                        SoundPlayer.play("item_choose.mp3");
                        GameController.getInstance().useItem(dto.itemType);
                        showCancelPanel(dto);
                    } else {
                        // show video ads
                        SoundPlayer.play("click.mp3");
                        // The callback handed to the video-ad handler repeats the coin-purchase
                        // steps (deduct price, add one to stock, count money spent, refresh the
                        // button, use the item) and then logs a "videoads" event of type
                        // "buy_item".
                        MainGame.getHud().sendEvent("videoAdsHandler", "show", 0, (Runnable) () -> {
                            MainGame.getSession().profile.addMoney(-dto.price);
                            MainGame.getSession().inventory.addItem(dto.id, 1);
                            MainGame.getSession().playData.money_spent += dto.price;
                            onEvent(sender, "update_item", dto.id, null);
                            SoundPlayer.play("item_choose.mp3");

                            GameController.getInstance().useItem(dto.itemType);
                            showCancelPanel(dto);

                            ObjectMap<String, Object> option = new ObjectMap<>();
                            option.put("type", "buy_item");
                            option.put("item_id", dto.id);
                            MainGame.getPlatform().logEvent("videoads", option);
                        });
                    }
                    // Both the purchase path and the ad path report true, even when the ad
                    // callback has not run yet.
                    return true;
                }
                // Owned stock is not reduced here; one unit is taken only when "cancel" later
                // arrives with hit set to true.
                SoundPlayer.play("item_choose.mp3");
                GameController.getInstance().useItem(dto.itemType);
                showCancelPanel(dto);
            }
            break;
            case "boost_line": {
                if (!GameController.getInstance().isPlaying()) return false;

                // The booster line handles only booster id 1, and it is refused while the current
                // level is below that booster's unlock level.
                BoosterDto dto = BoosterDto.items.get(1);
                if (dto.unlockLevel > GameController.levelNumber)
                    return false; // locked
                int remain = MainGame.getSession().inventory.remainBooster(dto.id);
                if (remain <= 0) {
                    if (MainGame.getSession().profile.money < dto.price) {
                        // show video ads
                        SoundPlayer.play("click.mp3");
                        // On the ad path the purchase steps run inside the callback, and
                        // useBooster is called from there. The return just after skips the
                        // useBooster call at the end of this case.
                        MainGame.getHud().sendEvent("videoAdsHandler", "show", 0, (Runnable) () -> {
                            System.out.println("add money: " + MainGame.getSession().profile.money);
                            MainGame.getSession().profile.addMoney(-dto.price);
                            System.out.println("use money: " + MainGame.getSession().profile.money);
                            MainGame.getSession().inventory.addBoosterItem(dto.id, 1);
                            MainGame.getSession().playData.money_spent += dto.price;
                            // The levelHandler is told to update its money display after every
                            // booster purchase, on both the coin path and the ad path.
                            MainGame.getHud().sendEvent("levelHandler", "updateMoney", 0, null);
                            useBooster(sender);

                            ObjectMap<String, Object> option = new ObjectMap<>();
                            option.put("type", "buy_booster");
                            option.put("boost_id", dto.id);
                            MainGame.getPlatform().logEvent("videoads", option);
                        });
                        return true;
                    } else {
                        // can buy
                        MainGame.getSession().profile.addMoney(-dto.price);
                        MainGame.getSession().inventory.addBoosterItem(dto.id, 1);
                        MainGame.getSession().playData.money_spent += dto.price;
                        // "update_item" looks up ItemDto.items, so this call refreshes the item
                        // button whose id equals the booster id, not the booster line.
                        onEvent(sender, "update_item", dto.id, null);
                        MainGame.getHud().sendEvent("levelHandler", "updateMoney", 0, null);
                    }
                }
                useBooster(sender);
            }
            break;
            case "cancel":
                SoundPlayer.play("click.mp3");

                hideCancelPanel();
                // The data must be a Boolean; the close button binds false, so true can only come
                // from another sender of this event.
                boolean hit = (boolean) data;
                if (hit) {
                    // The item taken from stock is the last one recorded in selectedItem, and its
                    // button is refreshed right after.
                    MainGame.getSession().inventory.addItem(selectedItem, -1);
                    onEvent(sender, "update_item", selectedItem, null);
                }
                // GameController is told the result of the shot whether or not an item was used
                // up.
                GameController.getInstance().onShotFinished(hit);
                break;
            case "update_all_item":
                for (int i = 1; i <= 4; i++) {
                    ItemDto dto = ItemDto.items.get(i);
                    onEvent(sender, "update_item", dto.id, null);
                }
                break;
            case "update_item": {
                ItemDto dto = ItemDto.items.get(code);
                if (dto == null) {
                    Gdx.app.error(MainGame.gameCode, "item null: " + code);
                    return false;
                }
                // Example with unlockLevel 5: at level 3 only the lock overlay shows. At level 5
                // the counter shows "∞". At level 8 with stock 0 the price shows, and with stock 2
                // the counter shows "2".
                group = find("gr_item/" + dto.index, AlignedGroup.class);
                AlignedGroup remainCount = group.find("remain", AlignedGroup.class);
                AlignedGroup priceAG = group.find("item_price", AlignedGroup.class);
                Label lb = remainCount.find("lb", Label.class);
                boolean unlocked = GameController.levelNumber >= dto.unlockLevel;
                boolean free = GameController.levelNumber == dto.unlockLevel;
                group.find("locked", Actor.class).setVisible(!unlocked);
                int remain = MainGame.getSession().inventory.remain(dto.id);
                boolean available = free || remain > 0;
                lb.setText(free ? "∞" : remain + "");

                remainCount.setVisible(unlocked && available);
                priceAG.setVisible(unlocked && !available);
            }
            break;
            case "updateBoosterItem":
                // The data must be a Boolean, and it is passed on as the flag that hides the
                // booster line.
                refreshBoosterLine((boolean) data);
                break;
            case "initUI":
                Actor group1 = find("gr_item", Actor.class);
                Actor group2 = find("gr_cancel", Actor.class);
                Actor boostLine = find("boost_line", Actor.class);
                // The cancel panel is parked one panel height below its place and the item row is
                // put back at y 0. The boost line shows again only if BoosterDialog has not marked
                // booster 1 as selected.
                group2.setY(-group2.getHeight());
                group2.setVisible(true);
                group1.setY(0);
                group1.setVisible(true);
                group1.addAction(moveTo(0, 0, 0.4f));
                boostLine.setVisible(!BoosterDialog.boosterSelected.get(1, false));
                break;
            case "locale_change":
                reloadLocale();
                break;

        }
        return true;
    }

    /**
     * Hides every tutorial, marks booster 1 as selected in BoosterDialog and takes one from stock,
     * then locks the line and hides its counters. The particle burst is placed at the sender's
     * centre in the sender's parent, so sender must not be null.
     */
    private void useBooster(Actor sender) {
        for (TutorialDto tut : TutorialDto.tutorials.values()) {
            tut.hide();
        }
        // This flag is what keeps initUI and hideCancelPanel from showing the booster line again
        // while the booster is in play.
        BoosterDialog.boosterSelected.put(1, true);
        MainGame.getSession().inventory.addBoosterItem(1, -1);
        AlignedGroup group;

        group = find("boost_line", AlignedGroup.class);
        group.setTouchable(Touchable.disabled);
        group.find("remain", AlignedGroup.class).setVisible(false);
        group.find("item_price", AlignedGroup.class).setVisible(false);
        ParticleEffects.load("useitem1")
                .spawn(sender.getParent(),
                        sender.getX(Align.center),
                        sender.getY(Align.center))
                .setScale(2);
        SoundPlayer.play("chooseboosts.mp3");
        ParticleEffectActor effect = ParticleEffects.load("EFF_FARM_EVENT.p").spawn(group, group.getWidth() / 2, group.getHeight() / 2);
        // Z index 0 puts the effect behind the group's other children.
        effect.setZIndex(0);
        // The timeline totals 3 seconds: wait 0.7, move to 250 units above the shooter over 0.5
        // while scaling to 1, hold 0.8, drop to 25 above over 0.5, then shrink to nothing over
        // 0.5. Only then is aim mode switched on and the effect removed.
        group.addAction(sequence(
                delay(0.7f),
                parallel(scaleTo(1, 1, 0.5f),
                        moveToAligned(
                                GameScreen.getInstance().shooterPosition.x,
                                GameScreen.getInstance().shooterPosition.y + 250,
                                Align.center, 0.5f, Interpolation.fastSlow)
                ),
                delay(0.8f),
                moveToAligned(
                        GameScreen.getInstance().shooterPosition.x,
                        GameScreen.getInstance().shooterPosition.y + 25,
                        Align.center, 0.5f, Interpolation.fastSlow),
                scaleTo(0, 0, 0.5f, Interpolation.fastSlow),
                run(() -> {
                    AimController.current.setAimMode(true);
                    effect.remove();
                })
        ));
    }

    private void showCancelPanel(ItemDto dto) {
        Actor group = find("gr_item", Actor.class);
        Actor group2 = find("gr_cancel", Actor.class);
        Actor boostLine = find("boost_line", Actor.class);
        // The panel text is the item's description looked up in the current bundle.
        find("gr_cancel/desc", Label.class).setText(bundle.get(dto.i18Desc));
        group.setY(0);
        group.setVisible(true);
        // The item row slides down by its own height while the cancel panel rises from one height
        // below to y 0, both over 0.4 seconds, and the booster line is hidden meanwhile.
        group.addAction(moveTo(group.getX(), -group.getHeight(), 0.4f));
        group2.setY(-group2.getHeight());
        group2.setVisible(true);
        group2.addAction(moveTo(0, 0, 0.4f));
        boostLine.setVisible(false);
    }

    private void hideCancelPanel() {
        Actor group = find("gr_item", Actor.class);
        Actor group2 = find("gr_cancel", Actor.class);
        Actor boostLine = find("boost_line", Actor.class);
        // This is the reverse of showCancelPanel: the cancel panel slides down and out while the
        // item row rises back to y 0.
        group2.setY(0);
        group2.setVisible(true);
        group2.addAction(moveTo(group2.getX(), -group2.getHeight(), 0.4f));
        group.setY(-group.getHeight());
        group.setVisible(true);
        group.addAction(moveTo(0, 0, 0.4f));

        boostLine.setVisible(!BoosterDialog.boosterSelected.get(1, false));
    }

    private void refreshBoosterLine(boolean hideBoostLine) {
        int id = 1;
        BoosterDto dto = BoosterDto.items.get(id);
        if (dto == null) {
            Gdx.app.error(MainGame.gameCode, "item null: " + id);
            return;
        }
        AlignedGroup group = find("boost_line", AlignedGroup.class);
        AlignedGroup remainCount = group.find("remain", AlignedGroup.class);
        AlignedGroup priceAG = group.find("item_price", AlignedGroup.class);
        Label lb = remainCount.find("lb", Label.class);
        // Any running useBooster animation is cleared, and the scale, position and touchability it
        // changed are restored before the line is shown again.
        group.clearActions();
        group.setScale(0.9f);
        group.setPosition(40, 160);
        group.setTouchable(Touchable.enabled);
        boolean unlocked = GameController.levelNumber >= dto.unlockLevel;
        boolean free = GameController.levelNumber == dto.unlockLevel;
        // The line is shown only when booster 1 is unlocked and the caller did not ask to hide it.
        group.setVisible(unlocked && !hideBoostLine);
        group.find("selected", Actor.class).setVisible(false);
        int remain = MainGame.getSession().inventory.remainBooster(dto.id);
        System.out.println("remain: " + remain);
        boolean available = remain > 0;
        lb.setText(remain + "");

        // On the booster's unlock level both the counter and the price are hidden; on other levels
        // the counter shows when stock is above 0 and the price shows when it is 0.
        if (free) {
            remainCount.setVisible(false);
            priceAG.setVisible(false);
            return;
        }
        remainCount.setVisible(unlocked && available);
        priceAG.setVisible(unlocked && !available);
    }
}
