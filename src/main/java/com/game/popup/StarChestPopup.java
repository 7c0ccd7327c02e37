/*
 * Shows a chest-opening reward popup. A "show" event drops a chest skeleton into the centre, and
 * once its falling and shaking animations finish, the popup calls its own onEvent with "open".
 * That step rolls drop tables 1 and 2 through collectGifts and credits at most three of the
 * results to the session. It then flies each gift out of the chest into a centred row, one after
 * another. The claim button appears only after the last gift lands; pressing it clears the row,
 * notifies other HUD handlers and falls through to the hide path. The find calls rely on the actor
 * names "spine" and "claim" set in the constructor.
 */
package com.game.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.core.model.dto.DropData;
import com.core.model.dto.GiftData;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudCharacter;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.HudListener;
import com.game.MainGame;
import app.ui.SkeletonActor;
import app.ui.effects.ParticleEffectActor;
import app.ui.effects.ParticleEffects;

import java.util.Random;

public class StarChestPopup extends PopupBase implements HudListener {

    public StarChestPopup() {

        // background
        ImageBuilder bg = ImageBuilder.create().color("000000", 1f).size(ScreenUtil.getWidth(), ScreenUtil.getHeight()).offset(0, 0).align(Align.center).setVisible(false);
        // The dark backdrop is added to the HUD itself rather than to this popup, and is kept in
        // the inherited background field; it starts hidden.
        background = bg.addTo(MainGame.getHud()).build();

        // chest
        HudCharacter character = HudCharacter.create().skeleton("chest").animation("idle")
                .position(0, 0, Align.center).size(400f, 400f).loop(false).name("spine").setVisible(false);
        // Named "spine" so onEvent can look it up as a SkeletonActor; it does not loop, and stays
        // hidden until the show sequence reveals it.
        character.addTo(this).build();

        // claim button
        ButtonBuilder button = ButtonBuilder.create().region("com_btn_green").position(0, -400, Align.center).name("claim")
                .setVisible(false);
        LabelBuilder lb = LabelBuilder.create().text("Claim").fontScale(1f).position(0, 5, Align.center);
        // Named "claim", so the button is reachable as "openChest/claim", the path bound in
        // registerListeners.
        button.children(lb).addTo(this).build();

        registerListeners();

        // Holds the flying gift tiles; it is cleared on every show and every claim, so rewards
        // from an earlier opening do not stay on screen.
        rewardRow = new HorizontalGroup();
        this.addActor(rewardRow);
    }

    /**
     * Rolls one drop table by id and returns the gifts won, possibly none. An unknown id, a type
     * other than 1 or 2, or an unlucky roll each give an empty array plus a logged error. nextInt
     * needs totalRate to be positive, otherwise it throws.
     */
    private Array<GiftData> collectGifts(int dropId) {
        Array<GiftData> items = new Array<>();
        DropData.Drop drop = DropData.dropMap.get(dropId);

        if(drop == null) {
            Gdx.app.error(MainGame.gameCode, "invalid_drop_id");
            return items;
        }

        // type 1: one gift picked by a weighted roll; type 2: every gift rolled on its own
        if(drop.type == 1) {
            // The roll is uniform in 1..totalRate, and the first gift whose running sum of rates
            // reaches it wins. With rates 50, 30, 20 and totalRate 100, a roll of 65 passes 50,
            // reaches 80 and picks the second gift.
            int roll = new Random().nextInt(drop.totalRate) + 1;
            int cur = 0;
            for(GiftData gift: drop.giftData) {
                cur += gift.rate;
                if(cur >= roll) {
                    items.add(gift);
                    break;
                }
            }

            // Empty only when the rates add up to less than totalRate and the roll lands above
            // their sum, e.g. rates summing to 90 with a roll of 95.
            if(items.isEmpty()) {
                Gdx.app.error(MainGame.gameCode, "unknown_drop_pack");
            }
        } else if(drop.type == 2) {
            for(GiftData gift: drop.giftData) {
                // Each gift wins on its own with chance rate/totalRate, so anything from none to
                // all of them can come back; a rate of 25 out of 100 wins on rolls 1..25.
                int roll = new Random().nextInt(drop.totalRate) + 1;
                if(roll <= gift.rate) {
                    items.add(gift);
                }
            }
        }

        // Reached for an empty result of any kind, so a failed type-1 roll logs two errors.
        if(items.isEmpty()) {
            Gdx.app.error(MainGame.gameCode, "invalid_drop");
        }

        return items;
    }

    void registerListeners() {
        MainGame.getHud().register("openChest", this);
        MainGame.getHud().registerHandler("openChestHandler", this);
        MainGame.getHud().bindClick("openChest/claim", "openChestHandler", "claim", 0, null);
    }

    HorizontalGroup rewardRow;

    @Override
    public boolean onEvent(Actor source, String eventName, int identify, Object data) {
        switch (eventName) {
            case "show":
                SoundPlayer.play("open_chest.mp3");
                // The chest is hidden and placed at y equal to the popup's height, above the
                // centre, so the delayed action can drop it into view.
                final SkeletonActor spine = find("spine", SkeletonActor.class);
                spine.setVisible(false);
                // The claim button shows again only when the last gift lands.
                find("claim", Actor.class).setVisible(false);
                MainGame.getHud().addAligned(this, Align.center);
                show();

                rewardRow.clear();
                spine.setY(getHeight());

                // After 0.35 s the chest turns visible and slides to the vertical centre in 0.1 s
                // while "falling" plays, after which "shake" loops. The nested delays add 1.0833 s
                // before the shake sound, and "open" follows at once, so gifts start about 1.43 s
                // after show.
                spine.addAction(Actions.delay(0.35f, Actions.parallel(
                        Actions.visible(true),
                        Actions.moveToAligned(spine.getX(), getHeight()/2f, Align.center, 0.1f),
                        Actions.run(() -> {
                            spine.playThenRun("falling", () -> spine.play("shake", true));
                        }),
                        Actions.sequence(
                        Actions.delay(0.25f,
                        Actions.delay(0.8333f, Actions.run(() -> SoundPlayer.play("chest_shake.mp3")))),
                        Actions.run(() -> onEvent(spine, "open", 0, null))
                ))));
                break;
            case "open":
                final SkeletonActor spine2 = find("spine", SkeletonActor.class);
                // Drops any actions still queued on the chest, including the show sequence that
                // triggered this event.
                spine2.clearActions();

                // Both tables are rolled on every opening and their results are joined, table 1
                // first.
                Array<GiftData> g1 = collectGifts(1);
                Array<GiftData> g2 = collectGifts(2);
                g1.addAll(g2);

                rewardRow.space(25f);
                System.out.println("reward size: " + g1.size);
                rewardRow.align(Align.center);
                // The row is centred 400 units above the popup's centre.
                rewardRow.setPosition(getX(Align.center), getY(Align.center) + 400, Align.center);
                // Capped at three gifts: with five results, indices 0..2 are credited and
                // animated, and the other two are never credited.
                for(int i = 0; i < g1.size && i < 3; i++) {
                    GiftData reward = g1.get(i);
                    // Type 0 is money, 1 an inventory item (the footer is told to refresh), 2 a
                    // booster item; any other type is shown but grants nothing.
                    switch (reward.type) {
                        case 0:
                            MainGame.getSession().profile.addMoney(reward.qty);
                            break;
                        case 1:
                            MainGame.getSession().inventory.addItem(reward.itemId, reward.qty);
                            MainGame.getHud().sendEvent("footerHandler", "update_all_item", 0, null);
                            break;
                        case 2:
                            MainGame.getSession().inventory.addBoosterItem(reward.itemId, reward.qty);
                            break;
                    }

                    // Resets the accumulated star count; it runs once per gift, each time with 0.
                    MainGame.getSession().level.setAccStars(0);

                    GroupBuilder gp = HudGroupBuilder.create().size(193, 197);
                    gp.position(0, 0, Align.center);

                    // gift
                    GroupBuilder gift = HudGroupBuilder.create().size(193, 197).position(0, 0, Align.topRight)
                            .origin(Align.center).scale(1f).name("gift");
                    ImageBuilder frame = ImageBuilder.create().region("booster_frame").position(0, 0, Align.center)
                            .origin(Align.center).scale(1f);
                    ImageBuilder icon = ImageBuilder.create().region(reward.resKey).position(0, 0, Align.center);

                    // price
                    GroupBuilder price = HudGroupBuilder.create().size(193, 96).position(0, 0, Align.center).name("item_price")
                            .origin(Align.center).scale(2.2f);
                    ImageBuilder pframe = ImageBuilder.create().region("board_booster_price").position(0, -10, Align.center | Align.bottom);
                    LabelBuilder lb = LabelBuilder.create().text("X"+reward.qty).fontScale(0.4f)
                            .position(0, -10, Align.center | Align.bottom)
                            .name("lb");
                    price.children(pframe, lb);
                    gift.children(frame, icon, price);
                    gp.children(gift);
                    gp.addTo(rewardRow);

                    // Built after being attached to rewardRow, and layout() runs at once so the
                    // tile has its slot in the row before its start position is computed.
                    final AlignedGroup ga = (AlignedGroup) gp.build();
                    rewardRow.layout();

                    final int iset = i;
                    final AlignedGroup giftItem = ga.find("gift", AlignedGroup.class);
                    // The start offset to the right of the chest grows with the full result count,
                    // not the capped one: 3 gifts give (3 − 1) × 50 = 100, and a single gift gives
                    // 0.
                    float delta = (g1.size - 1) * 50;
                    Vector2 lc = giftItem.stageToLocalCoordinates(new Vector2(spine2.getX(Align.center) + delta, spine2.getY(Align.center)));
                    // The effect is spawned at the gift's centre and scaled 2.5; setZIndex(0) puts
                    // it first in its parent's draw order.
                    ParticleEffectActor pf = ParticleEffects.load("EFF_FARM_EVENT.p").spawn(giftItem, giftItem.getWidth()/2f, giftItem.getHeight()/2f);
                    pf.setScale(2.5f);
                    pf.setZIndex(0);
                    // Scale 0 hides the tile at the chest until it grows out of it.
                    giftItem.setScale(0f);
                    giftItem.setPosition(lc.x, lc.y, Align.center);

                    // The last gift is either the final result or the third one, matching the cap
                    // of three in the loop.
                    final boolean lastItem = i == g1.size - 1 || i == 2;
                    // Gift i starts after i + 0.4 s, so three gifts start at 0.4, 1.4 and 2.4 s
                    // and play s1.mp3, s2.mp3 and s3.mp3 0.2 s later. The flip (x scale through
                    // −0.5) and the 0.6 s move to (0, 0) run together, so the third gift lands at
                    // 3.2 s and only then shows the claim button.
                    giftItem.addAction(Actions.sequence(
                            Actions.delay(iset + 0.4f),
                            Actions.run(() -> {
                                if(lastItem) {
                                    // The last gift opens the chest fully through playWithQueue;
                                    // earlier ones play the one-shot "open2".
                                    spine2.playWithQueue("open", "open3", true);
                                } else {
                                    spine2.play("open2", false);
                                }
                            }),
                            Actions.delay(0.2f),
                            Actions.run(() -> SoundPlayer.play("s"+(iset+1)+".mp3")),
                            Actions.parallel(
                                Actions.sequence(
                                    Actions.scaleTo(-0.5f, 0.5f, 0.3f),
                                    Actions.scaleTo(1f, 1f, 0.3f)
                                ),
                                Actions.sequence(
                                    Actions.moveTo(0, 0, 0.6f),
                                    Actions.run(() -> {
                                        if(lastItem) {
                                            find("claim", Actor.class).setVisible(true);
                                        }
                                    })
                                )
                        )
                    ));
                }

                break;
            case "claim":
                // Rewards were already credited during "open", so claiming only tidies the view
                // and tells the level and victory handlers to refresh the notice, money and chest.
                find("claim", Actor.class).setVisible(false);
                if (rewardRow != null) rewardRow.clear();
                MainGame.getHud().sendEvent("levelHandler", "updateNotice", 0, null);
                MainGame.getHud().sendEvent("levelHandler", "updateMoney", 0, null);
                MainGame.getHud().sendEvent("victoryHandler", "updateChest", 0, null);
                // falls through to hide the popup
            case "hide":
                SoundPlayer.play("click.mp3");
                hide();
                break;
        }

        return true;
    }
}
