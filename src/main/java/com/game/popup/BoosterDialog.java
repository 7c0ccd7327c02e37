/*
 * Builds the pre-level popup that shows a level's title, mission text and earned stars and lets
 * the player pick boosters before starting. The hud routes clicks to onEvent. "show" resets the
 * shared selection state and refreshes every slot through refreshBooster. "selected" either
 * toggles a free booster or buys one with coins or a rewarded video before toggling it. "play"
 * takes one item from the inventory per paid selection and switches to the play screen, while
 * toggleBooster keeps boosterSelected and each slot's highlight in step and act updates booster
 * 1's countdown every frame.
 */
package com.game.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.composite.Level;
import com.core.model.dto.BoosterDto;
import com.core.model.dto.TutorialDto;
import com.core.util.GUtils;
import com.core.util.SoundPlayer;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.HudListener;
import com.game.MainGame;
import com.game.board.GameController;
import com.game.board.GameConfig;
import com.game.model.LevelModel;
import app.ui.effects.ParticleEffects;

public class BoosterDialog extends PopupBase implements HudListener {
    /**
     * Coins paid for boosters since the popup was last shown; reset to zero in "show" and added to
     * on each purchase, including the one made in the video-ad callback.
     */
    public static int boosterSpent;
    /**
     * Booster id to whether it is selected for the coming level. A missing key counts as
     * unselected; toggleBooster inserts false before reading, and "show" clears the map before the
     * slots are refreshed.
     */
    public static IntMap<Boolean> boosterSelected = new IntMap<>();

    /**
     * Lays out every child once; later events find them by the names set here, such as "title",
     * "desc", "star1" to "star3", "boosters/<index>" and "play/lb", so renaming one breaks those
     * lookups.
     */
    public BoosterDialog() {
        setSize(575, 661);
        ImageBuilder bg = ImageBuilder.create();
        bg.region("com_nine");
        bg.position(0, 0, Align.center);
        bg.addTo(this);
        bg.build();

        bg = ImageBuilder.create();
        bg.region("title_bar");
        bg.position(0, -60, Align.center | Align.top);
        bg.addTo(this);
        bg.build();

        LabelBuilder lb = LabelBuilder.create();
        lb.text("LEVEL 1");
        lb.fontScale(1);
        lb.offset(0, -35);
        lb.align(Align.center | Align.top);
        lb.name("title");
        lb.addTo(this);
        lb.build();

        lb = LabelBuilder.create();
        lb.text("CLEAR ALL BUBBLES");
        lb.font("font_unstroke");
        lb.fontScale(.6f);
        lb.color("FF9638");
        lb.offset(0, 80);
        lb.align(Align.center | Align.top);
        lb.name("desc");
        lb.addTo(this);
        lb.build();

        // Star offsets by index: stars 1 and 2 sit left and right at y 100, star 3 in the middle
        // and higher at y 140. Each lit star is drawn over its unlit twin at the same spot, so
        // hiding the lit one leaves the unlit one showing.
        int[] starX = new int[]{-140, 140, 0};
        int[] starY = new int[]{100, 100, 140};
        ImageBuilder star_off, star_on;
        for (int i = 1; i <= 3; i++) {
            star_off = ImageBuilder.create();
            star_off.region("vic_star_off_" + i);
            star_off.position(starX[i - 1], starY[i - 1], Align.center);
            star_off.origin(Align.center);
            star_off.scale(.9f);
            star_off.addTo(this);
            star_off.name("star_off" + i);
            star_off.build();

            star_on = ImageBuilder.create();
            star_on.region("vic_star_" + i);
            star_on.position(starX[i - 1], starY[i - 1], Align.center);
            star_on.origin(Align.center);
            star_on.scale(.9f);
            star_on.addTo(this);
            star_on.name("star" + i);
            star_on.build();

        }

        ImageBuilder mb;
        LabelBuilder lbb;
        // Six entries: board, hidden label, hidden info button and three booster items; the array
        // length must match the builders assigned below.
        GroupBuilder[] children = new GroupBuilder[6];
        GroupBuilder<AlignedGroup> gb = HudGroupBuilder.create();
        gb.size(522, 190);
        gb.position(0, 170, Align.center | Align.bottom);
        gb.name("boosters");

        //-------------------board
        mb = ImageBuilder.create();
        mb.ninePatch("com_small_board", 50, 50, 50, 50);
        mb.size(500, 190);
        mb.position(0, 0, Align.center);
        children[0] = mb;

        //-------------------label add booster
        lbb = LabelBuilder.create();
        lbb.text("ADD BOOSTERS");
        lbb.font("font_unstroke");
        lbb.fontScale(.5f);
        lbb.color("FF9638");
        lbb.offset(0, 5);
        lbb.align(Align.center | Align.top);
        lbb.name("desc");
        lbb.setVisible(false);
        children[1] = lbb;

        //-------------------button info

        ButtonBuilder btni = ButtonBuilder.create();
        btni.region("btn_info");
        btni.position(120, 6, Align.center | Align.top);
        btni.setVisible(false);
        children[2] = btni;

        //-------------------booster-items

        children[3] = buildBoosterItem(1, -170, 0, Align.center);
        children[4] = buildBoosterItem(2, 0, 0, Align.center);
        children[5] = buildBoosterItem(3, 170, 0, Align.center);
        gb.children(children);
        gb.addTo(this);
        gb.build();


        //-------------------button close
        btni = ButtonBuilder.create();
        btni.region("com_close");
        btni.position(-15, -15, Align.right | Align.top);
        btni.addTo(this);
        btni.name("close");
        btni.build();


        //-------------------button play
        ButtonBuilder bb = ButtonBuilder.create();
        bb.region("com_btn_green");
        bb.position(0, 50, Align.center | Align.bottom);
        bb.addTo(this);
        bb.name("play");
        LabelBuilder lb2 = LabelBuilder.create();
        lb2.text(bundle.get("play"));
        lb2.fontScale(.8f);
        lb2.offset(0, 5);
        lb2.align(Align.center);
        lb2.name("lb");
        bb.children(new GroupBuilder[]{lb2});
        bb.build();

        // Runs after the children exist, since the click bindings address them by path.
        registerHandlers();
    }

    /**
     * Builds one slot for the booster with this id, named by its index so that "boosters/<index>"
     * finds it. Its overlays (selected, item_price, remain, locked, frm_check, lb_countdown) are
     * not hidden here; refreshBooster decides which ones show, so the slot looks right only after
     * an "update_item".
     */
    private GroupBuilder<AlignedGroup> buildBoosterItem(int id, int x, int y, int ali) {
        BoosterDto booster = BoosterDto.items.get(id);

        GroupBuilder<AlignedGroup> mg = HudGroupBuilder.create();
        mg.size(93, 96);

        mg.position(x, y, ali);
        mg.scale(1.2f);

        GroupBuilder[] items = new GroupBuilder[8];
        ImageBuilder mb;

        mb = ImageBuilder.create();
        mb.region("item_fr_bg");
        mb.position(0, 0, Align.center);
        mb.scale(1.05f);
        items[0] = mb;

        mb = ImageBuilder.create();
        mb.region(booster.key);
        mb.position(0, 0, Align.center);
        mb.name("key");
        items[1] = mb;

        mb = ImageBuilder.create();
        mb.region("booster_select");
        mb.position(0, 0, Align.center);
        mb.origin(Align.center);
        mb.scale(.9f);
        mb.name("selected");
        items[2] = mb;

        GroupBuilder<AlignedGroup> db = HudGroupBuilder.create();
        db.size(75, 96);

        db.position(0, 0, Align.center);
        db.name("item_price");
        db.origin(Align.center);
        db.scale(1.15f);

        GroupBuilder[] priceItems = new GroupBuilder[3];
        mb = ImageBuilder.create();
        mb.region("board_booster_price");
        mb.position(5, -10, Align.center | Align.bottom);
        mb.scale(1.1f);
        priceItems[0] = mb;

        mb = ImageBuilder.create();
        mb.region("coin");
        mb.origin(Align.center | Align.left);
        mb.scale(.5f);
        mb.position(0, -25, Align.bottom | Align.left);
        priceItems[1] = mb;

        LabelBuilder lb = LabelBuilder.create();
        lb.value(booster.price);
        lb.fontScale(.45f);
        lb.position(12, -12, Align.center | Align.bottom);
        lb.name("lb");
        priceItems[2] = lb;
        db.children(priceItems);

        items[3] = db;

        GroupBuilder<AlignedGroup> remain = HudGroupBuilder.create();
        remain.size(36, 36);
        remain.position(-10, -10, Align.right | Align.bottom);
        remain.name("remain");
        remain.scale(1.15f);

        GroupBuilder[] remainItems = new GroupBuilder[2];
        mb = ImageBuilder.create();
        mb.region("frm_count");
        mb.position(0, 0, Align.center);
        mb.name("frm");
        remainItems[0] = mb;

        lb = LabelBuilder.create();
        // Placeholder; refreshBooster replaces it with the inventory count or the infinity sign.
        lb.text("9");
        lb.font("font_unstroke");
        lb.fontScale(.5f);
        lb.position(0, 0, Align.center);
        lb.name("lb");
        remainItems[1] = lb;
        remain.children(remainItems);

        items[4] = remain;

        GroupBuilder<AlignedGroup> lock = HudGroupBuilder.create();
        lock.size(93, 96);

        lock.position(0, 0, Align.center);
        lock.name("locked");
        lock.origin(Align.center);
        lock.scale(1.15f);

        GroupBuilder[] lockItems = new GroupBuilder[3];
        mb = ImageBuilder.create();
        mb.region("item_lock");
        mb.position(0, 0, Align.center);
        lockItems[0] = mb;

        mb = ImageBuilder.create();
        mb.region("board_booster_price");
        mb.position(0, -10, Align.center | Align.bottom);
        mb.origin(Align.center);
        mb.scale(1.1f);
        lockItems[1] = mb;

        lb = LabelBuilder.create();
        lb.text("Lv " + booster.unlockLevel);
        lb.fontScale(.45f);
        lb.position(0, -12, Align.center | Align.bottom);
        lb.name("lb");
        lockItems[2] = lb;
        lock.children(lockItems);


        items[5] = lock;

        mb = ImageBuilder.create();
        mb.region("frm_check");
        mb.position(-10, -10, Align.right | Align.bottom);
        mb.origin(Align.center);
        mb.scale(1.15f);
        mb.name("frm_check");
        items[6] = mb;

        lb = LabelBuilder.create();
        // Placeholder until act writes the time left in booster 1's free window.
        lb.text("00:00");
        lb.font("font_unstroke");
        lb.color("#404040");
        lb.fontScale(.5f);
        lb.position(0, -45, Align.center | Align.bottom);
        lb.name("lb_countdown");
        items[7] = lb;


        mg.children(items);
        mg.name(booster.index);
        mg.addTo(this);
        return mg;
    }

    /**
     * Flips the selection of booster d and mirrors it on its slot: highlight and check mark shown,
     * icon eased to scale 1.1 over 0.1 s, plus a particle burst and sound when selecting. Returns
     * false, changing nothing, when d is already selected and locked in, meaning it is on its
     * unlock level or, for booster 1, inside its free window.
     */
    private boolean toggleBooster(Actor a, BoosterDto d){
        // Any open tutorial is hidden first, so a booster tutorial does not stay over the slot
        // once it is tapped.
        for (TutorialDto tt : TutorialDto.tutorials.values()) {
            tt.hide();
        }

        if (!boosterSelected.containsKey(d.id)) {
            boosterSelected.put(d.id, false);
        }

        boolean sele = boosterSelected.get(d.id);

        // Equality, not at-least: only the unlock level itself makes the booster free.
        boolean unlock = GameController.levelNumber == d.unlockLevel;
        boolean limit = unlock;
        if (d.id == 1)
            limit |= System.currentTimeMillis() - MainGame.getSession().profile.lastFreeLine < GameConfig.getTimeFreeLineBooster();
        // a booster given for free cannot be deselected
        if (limit && sele) return false;
        sele = !sele;
        boosterSelected.put(d.id, sele);

        if (sele) {
            ParticleEffects.load("useitem1").spawn(a.getParent(), a.getX(Align.center), a.getY(Align.center)).setScale(2f);
            SoundPlayer.play("chooseboosts.mp3");
        }

        // The slot is found by index rather than through a, so a only decides where the particles
        // appear.
        AlignedGroup g = find("boosters/" + d.index, AlignedGroup.class);
        g.find("selected", Actor.class).setVisible(sele);
        g.find("frm_check", Actor.class).setVisible(sele);
        g.find("key", Actor.class).addAction(Actions.scaleTo(sele ? 1.1f : 1f, sele ? 1.1f : 1f, .1f, Interpolation.smooth));
        return true;
    }

    /**
     * Resets one slot to match unlock state and inventory. Example with unlock level 5: on level 3
     * the lock overlay shows; on level 5 neither count nor price shows, as the booster is free; on
     * level 7 with 2 items the count "2" shows, and with 0 the price tag shows instead. Selection
     * visuals are cleared but boosterSelected is not touched.
     */
    private void refreshBooster(int id) {
        BoosterDto booster = BoosterDto.items.get(id);
        if (booster == null) {
            Gdx.app.error(MainGame.gameCode, "item null: " + id);
            return;
        }

        AlignedGroup g = find("boosters/" + booster.index, AlignedGroup.class);

        AlignedGroup remain = g.find("remain", AlignedGroup.class);
        AlignedGroup price = g.find("item_price", AlignedGroup.class);
        Label label = remain.find("lb", Label.class);

        // unlock covers this and every later level; isUnlockLevel is the single level where the
        // booster costs nothing.
        boolean unlock = GameController.levelNumber >= booster.unlockLevel;
        boolean isUnlockLevel = GameController.levelNumber == booster.unlockLevel;

        g.find("locked", Actor.class).setVisible(!unlock);
        g.find("selected", Actor.class).setVisible(false);
        g.find("frm_check", Actor.class).setVisible(false);
        g.find("lb_countdown", Actor.class).setVisible(false);

        int r = MainGame.getSession().inventory.remainBooster(booster.id);
        boolean showCount = r > 0;
        label.setText("" + r);
        if (isUnlockLevel) {
            remain.setVisible(false);
            price.setVisible(false);
        } else {
            remain.setVisible(unlock && showCount);
            price.setVisible(unlock && !showCount);
        }

        // Booster 1 has a free window starting at the profile's lastFreeLine; while less than the
        // configured time has passed, the slot shows infinity and the countdown and is selected
        // automatically.
        if (unlock && booster.id == 1) {
            long t = System.currentTimeMillis();
            double e = t - MainGame.getSession().profile.lastFreeLine;
            boolean a = e < GameConfig.getTimeFreeLineBooster();
            System.out.println("infinity " + a + " : " + e);
            if (a) {
                remain.setVisible(true);
                price.setVisible(false);
                label.setText("∞");

                g.find("lb_countdown", Actor.class).setVisible(true);
                // Relies on boosterSelected having been cleared by "show", so the toggle turns the
                // booster on rather than being refused.
                toggleBooster(g, booster);
            }
        }
    }

    /**
     * Registers the popup under "booster" and itself as "boosterHandler", then routes the play,
     * close and slot clicks to the onEvent events "play", "hide" and "selected".
     */
    void registerHandlers() {
        MainGame.getHud().register("booster", this);
        MainGame.getHud().registerHandler("boosterHandler", this);

        // The int in each binding reaches onEvent as i. For slots it is the booster id.
        MainGame.getHud().bindClick("booster/play", "boosterHandler", "play", 0, null);
        MainGame.getHud().bindClick("booster/close", "boosterHandler", "hide", 0, null);

        // Slot paths use the same index each slot was named with in buildBoosterItem.
        for (BoosterDto booster : BoosterDto.items.values()) {
            MainGame.getHud().bindClick("booster/boosters/" + booster.index,
                    "boosterHandler", "selected", booster.id, null);
        }
    }

    @Override
    public boolean onEvent(Actor a, String e, int i, Object o) {
        switch (e) {
            case "show":
                // For "show", i is the level number; past the last level the congratulation popup
                // opens instead and this one is not shown.
                if (i > Level.maxLevel) {
                    MainGame.getHud().sendEvent("completedAllLevelHandler", "show", 0, null);
                    return false;
                }
                if (LevelModel.getLevelData(i).missionId == 1) {
                    find("desc", Label.class).setText(bundle.get("mission_rescue"));
                } else {
                    find("desc", Label.class).setText(bundle.get("mission_clear"));
                }
                find("title", Label.class).setText(bundle.get("level") + " " + i);

                // Lit stars follow the saved count: with 2 stars, star1 and star2 show and star3
                // leaves its unlit image visible.
                int s = MainGame.getSession().level.getStar(i);
                for (int k = 1; k <= 3; k++) {
                    find("star" + k, Actor.class).setVisible(false);
                    if (k <= s)
                        find("star" + k, Actor.class).setVisible(true);
                }

                PopupBase.showHandHint(find("play", AlignedGroup.class), 0, 100, Align.center | Align.top, GameConfig.getDelayHandsFree());

                // Cleared before "update_all_item" so refreshBooster starts each slot unselected
                // and its auto-select of booster 1 turns it on.
                boosterSpent = 0;
                boosterSelected.clear();

                setX(0);
                MainGame.getHud().addAligned(this, Align.center);
                onEvent(a, "update_all_item", 0, null);
                show();
                break;
            case "update_all_item":
                for (BoosterDto booster : BoosterDto.items.values()) {
                    onEvent(a, "update_item", booster.id, null);
                }
                break;
            case "update_item":
                refreshBooster(i);
                break;
            case "selected": {
                // For "selected", i is the booster id from the slot binding. A booster whose
                // unlock level is above the current level is ignored.
                BoosterDto d = BoosterDto.items.get(i);
                if (d.unlockLevel > GameController.levelNumber) return false;

                boolean unlock = GameController.levelNumber == d.unlockLevel;
                boolean limit = unlock;
                if (d.id == 1)
                    limit |= System.currentTimeMillis() - MainGame.getSession().profile.lastFreeLine < GameConfig.getTimeFreeLineBooster();//used free

                // Free cases go straight to the toggle, with no inventory or coin check.
                if (limit) return toggleBooster(a, d);
                int r = MainGame.getSession().inventory.remainBooster(d.id);

                System.out.println("remain: " + r);
                // With no item left, one is bought before selecting: price 100 and 250 coins leave
                // 150 coins, 1 item and boosterSpent up by 100. Items are only taken in "play", so
                // the count stays at 1 and deselecting then reselecting does not buy again.
                if (r <= 0) {
                    if (MainGame.getSession().profile.money < d.price) {
                        // Too few coins: a rewarded video is offered, and the purchase, slot
                        // refresh, money update, toggle and analytics event all run in its
                        // callback; returning here leaves the booster unselected until then.
                        MainGame.getHud().sendEvent("videoAdsHandler", "show", 0, (Runnable) () -> {
                            System.out.println("add money: " + MainGame.getSession().profile.money);
                            MainGame.getSession().profile.addMoney(-d.price);
                            boosterSpent += d.price;
                            System.out.println("use money: " + MainGame.getSession().profile.money);
                            MainGame.getSession().inventory.addBoosterItem(d.id, 1);
                            onEvent(a, "update_item", d.id, null);
                            MainGame.getHud().sendEvent("levelHandler", "updateMoney", 0, null);

                            toggleBooster(a, d);
                            ObjectMap<String, Object> map = new ObjectMap<>();
                            map.put("type", "buy_booster");
                            map.put("boost_id", d.id);
                            MainGame.getPlatform().logEvent("videoads", map);
                        });
                        return true;
                    } else {
                        MainGame.getSession().profile.addMoney(-d.price);
                        MainGame.getSession().inventory.addBoosterItem(d.id, 1);
                        boosterSpent += d.price;
                        onEvent(a, "update_item", d.id, null);
                        MainGame.getHud().sendEvent("levelHandler", "updateMoney", 0, null);
                    }
                }
                // Reached after a purchase or when items remain; a booster that still has items is
                // only selected here, not charged.
                toggleBooster(a, d);
                break;
            }
            case "play":
                // One item is taken per booster selected. Booster 1 is skipped while its free
                // window is open, and every booster on its unlock level, where it is free. Entries
                // set to false are left alone.
                for (IntMap.Entry<Boolean> entry : boosterSelected) {
                    System.out.println("boosted id " + entry.key + ": " + entry.value);
                    if (entry.key == 1) {
                        boolean limit = System.currentTimeMillis() - MainGame.getSession().profile.lastFreeLine < GameConfig.getTimeFreeLineBooster();
                        if(limit) continue;
                    }
                    // Keys only enter the map through toggleBooster with a booster taken from
                    // items, so this lookup finds each one.
                    if (entry.value && GameController.levelNumber != BoosterDto.items.get(entry.key).unlockLevel)
                        MainGame.getSession().inventory.addBoosterItem(entry.key, -1);
                }
                MainGame.getCurrentScreen().switchScreen(MainGame.getPlayScreen());
                // falls through to close the popup
            case "hide":
                // Removes the hand hint that "show" placed over the play button, if it is still
                // there.
                Actor hand = find("play/hand",Actor.class);
                if(hand!=null)
                    hand.remove();
                SoundPlayer.play("click.mp3");
                hide();
                break;
            case "locale_change":
                // Only the play label is reset here; the title and mission text are set from the
                // bundle on each "show".
                reloadLocale();
                find("play/lb", Label.class).setText(bundle.get("play"));
                break;
            default:
                return true;
        }
        return true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        long t = System.currentTimeMillis();
        double f = GameConfig.getTimeFreeLineBooster();
        long e = (long) Math.max(0, f - (t - (long) MainGame.getSession().profile.lastFreeLine));
        // Any exception from the lookup or text update is swallowed, so a missing label never
        // stops the frame.
        try {
            find("boosters/booster_1/" + "lb_countdown", Label.class).setText(GUtils.msToTime(e));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void show() {
        super.show();
        Actor desc = find("desc", Actor.class);
        Actor play = find("play", Actor.class);
        desc.getColor().a = 0;
        play.setScale(0);
        entranceDelay = 0.1f;

        Actor ac;
        desc.addAction(Actions.delay(entranceDelay, Actions.fadeIn(.2f, Interpolation.fastSlow)));
        for (int k = 1; k <= 3; k++) {
            ac = find("star_off" + k, Actor.class);
            // Stars grow to scale 1, not the 0.9 they were built with.
            ac.setScale(0);
            ac.addAction(Actions.delay(entranceDelay, Actions.scaleTo(1, 1, .4f, Interpolation.swingOut)));
            ac = find("star" + k, Actor.class);
            ac.setScale(0);
            ac.addAction(Actions.delay(entranceDelay, Actions.scaleTo(1, 1, .4f, Interpolation.swingOut)));
        }
        // Walks ids 1 to size, so booster ids are expected to run contiguously from 1; a gap would
        // make get return null here.
        for (int k = 1; k <= BoosterDto.items.size; k++) {
            ac = find("boosters/" + BoosterDto.items.get(k).index, Actor.class);
            ac.setScale(0);
            entranceDelay += 0.07f;
            ac.addAction(Actions.delay(entranceDelay, Actions.scaleTo(1, 1, .4f, Interpolation.swingOut)));
        }
        entranceDelay += 0.07f;
        play.addAction(Actions.delay(entranceDelay, Actions.scaleTo(1, 1, .4f, Interpolation.swingOut)));

        addAction(Actions.delay(entranceDelay, Actions.run(() -> {
            TutorialDto dto = TutorialDto.tutorials.get(GameController.levelNumber);
            if (dto != null && dto.tutorialType.equals(TutorialDto.TutorialType.BOOST)) {
                dto.show();
            }
        })));
    }
}
