/*
 * Shows the end-of-level result popup: level title, a counting score, earned stars, a star
 * progress bar toward a chest, and two ways to continue, with or without a rewarded video. The
 * constructor builds every widget once under fixed names, and onEvent finds them by those names
 * later. On show it refreshes them for the finished level, after a fullscreen ad on later levels,
 * then runs playVictorySequence. That sequence locks the next button, pops in the stars, counts up
 * the score, flies each earned star into the chest, and then releases input and opens the chest
 * when the stars reach the maximum. The coins field, set on each show, decides whether next pays
 * out coins before the game returns to the menu screen.
 */
package com.game.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.util.SoundPlayer;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.HorizontalBar;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudCharacter;
import com.core.utils.hud.builder.HudProgressBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.HudListener;
import com.game.MainGame;
import com.game.board.GameController;
import com.game.board.GameConfig;
import app.motion.MotionAction;
import app.motion.MotionPresets;
import app.ui.SkeletonActor;
import app.ui.effects.ParticleEffects;

public class VictoryDialog extends PopupBase implements HudListener {
    /**
     * Coin reward for the plain next button, read from GameConfig on every show. When it is 0, the
     * coin icon and count stay hidden and next pays nothing.
     */
    int coins;
    public VictoryDialog() {
        setSize(600, 750);
        
        // The particle effect is spawned on this group at the top-centre point taken from its
        // current position and size, scaled 4x.
        ParticleEffects.load("EFF_FARM_EVENT.p").spawn(this, getX(Align.center), getY(Align.top)).setScale(4);

        //Background
        ImageBuilder b = ImageBuilder.create();
        b.ninePatch("com_nine", 150, 150, 220, 150);
        b.size(getWidth(), getHeight());
        b.position(0, 0, Align.center);
        b.addTo(this).build();


        b = ImageBuilder.create();
        b.region("vic_rib");
        b.position(0, -170, Align.top | Align.center);
        b.addTo(this).build();


        LabelBuilder lb = LabelBuilder.create();
        lb.text(bundle.get("level") + "1");
        lb.fontScale(1.1f);
        lb.offset(0, -50);
        lb.align(Align.top | Align.center);
        lb.name("lb_level");
        lb.addTo(this).build();

        b = ImageBuilder.create();
        b.region("com_small_board");
        b.position(0, 470, Align.bottom | Align.center);
        b.addTo(this).build();


        //Score
        lb = LabelBuilder.create();
        lb.font("font_unstroke");
        lb.width(1000);
        lb.color("#FF505C");
        lb.scale(1.1f);
        lb.offset(0, 170);
        lb.align(Align.center);
        lb.name("lb_score");
        lb.addTo(this).build();

        lb = LabelBuilder.create();
        lb.font("font_unstroke");
        // Placeholder text. The show event and the star flight overwrite it with the real
        // accumulated/maximum count.
        lb.text("0/30");
        lb.color("#FF505C");
        lb.scale(0.6f);
        lb.offset(0, 420);
        lb.align(Align.bottom | Align.center);
        lb.name("lb_progress");
        lb.addTo(this).build();

        HudProgressBuilder ba = HudProgressBuilder.create();
        ba.background("vic_bar_1");
        ba.fill("vic_bar_2");
        ba.barHeight(50);
        ba.scaleXY(2,2);
        ba.position(0, 367, Align.bottom | Align.center);
        ba.name("progress");
        ba.addTo(this).build();

        HudCharacter sa = HudCharacter.create();
        sa.skeleton("chest");
        sa.animation("idle");
        sa.loop(true);
        // The chest animation sits 210 right of centre. The ads icon and the open_chest target are
        // placed around that same spot.
        sa.position(210, 410, Align.bottom | Align.center);
        sa.scale(0.23f);
        sa.name("spine");
        sa.addTo(this).build();

        b = ImageBuilder.create();
        b.region("com_icon_ads");
        b.position(240, 350, Align.bottom | Align.center);
        b.align(Align.center);
        b.scale(0.7f);
        b.name("ads_chest");
        b.addTo(this).build();

        b = ImageBuilder.create();
        // A fully transparent 100x100 box named open_chest. It serves as the click target bound to
        // open_chest and as the landing point for flying stars.
        b.color("000000", 0);
        b.size(100, 100);
        b.position(210, 350, Align.bottom | Align.center);
        b.name("open_chest");
        b.addTo(this);
        b.setVisible(false);
        b.build();

        ButtonBuilder bb = ButtonBuilder.create();
        bb.ninePatch("com_btn_blue", 70, 70, 40, 40);
        bb.size(380, 110);
        bb.position(0, 200, Align.bottom | Align.center);
        bb.addTo(this);
        bb.name("next_ads");
        // The children are made as separate builders and attached together through bb.children.
        // Each is cast back to its concrete builder to reach setters such as region and text.
        GroupBuilder hb = ImageBuilder.create();
        b = (ImageBuilder) hb;
        b.region("com_icon_ads");
        b.position(35, 5, Align.left | Align.center);
        GroupBuilder l = LabelBuilder.create();
        lb = (LabelBuilder) l;
        lb.text(bundle.get("claim"));
        lb.scale(0.7f);
        lb.offset(-35, 5);
        lb.align(Align.center);
        lb.name("lb");
        GroupBuilder lb2 = LabelBuilder.create();
        lb = (LabelBuilder) lb2;
        // The amount comes from GameConfig once, at build time. Unlike the next button's count, it
        // is not rewritten on show.
        lb.text("x" + GameConfig.getMoneyAdsWinGame());
        lb.scale(0.7f);
        lb.offset(80, 5);
        lb.align(Align.right | Align.center);
        // The names lb, lb_coin and coin are searched under next on show and under next_ads on
        // locale change, so both buttons use the same child names.
        lb.name("lb_coin");
        GroupBuilder cb = ImageBuilder.create();
        b = (ImageBuilder) cb;
        b.region("coin");
        b.scale(0.8f);
        b.position(20, 5, Align.right | Align.center);
        b.name("coin");
        bb.children(hb, l, lb2, cb);
        bb.build();

        bb = ButtonBuilder.create();
        bb.ninePatch("com_btn_green", 70, 70, 40, 40);
        bb.size(380, 110);
        bb.position(0, 63, Align.bottom | Align.center);
        bb.addTo(this);

        // The y set here is overridden on show: 63 when next_ads is visible above it, 150
        // otherwise.
        bb.name("next");
        l = LabelBuilder.create();
        lb = (LabelBuilder) l;
        lb.text(bundle.get("next_level"));
        lb.scale(0.7f);
        lb.offset(-60, 5);
        lb.align(Align.center);
        lb.name("lb");

        lb2 = LabelBuilder.create();
        lb = (LabelBuilder) lb2;
        lb.text("x" + GameConfig.getMoneyWinGame());
        lb.scale(0.7f);
        lb.offset(80, 5);
        lb.align(Align.right | Align.center);
        lb.name("lb_coin");

        cb = ImageBuilder.create();
        b = (ImageBuilder) cb;
        b.region("coin");
        b.scale(0.8f);
        b.position(20, 5, Align.right | Align.center);
        b.name("coin");
        bb.children(l, lb2, cb);
        bb.build();

        //Stars
        int[] offX = {-170, 170, 0};
        int[] offY = {-130, -130, -180};

        for (int i = 1; i <= 3; i++) {
            b = ImageBuilder.create();
            b.region("vic_star_off_" + i);
            b.position(offX[i - 1], offY[i - 1] - 70, Align.top | Align.center);
            b.align(Align.center);
            b.scale(1.3f);
            b.addTo(this);
            b.name("star_off" + i);
            b.build();

            // The lit star is added after the dim one at the same spot, so it draws on top. Its
            // name, star1 to star3, is what animateStar and the chest flight look up.
            b = ImageBuilder.create();
            b.region("vic_star_" + i);
            b.position(offX[i - 1], offY[i - 1] - 70, Align.top | Align.center);
            b.align(Align.center);
            b.scale(1.3f);
            b.addTo(this);
            b.name("star" + i);
            b.build();
        }

        registerHandlers();
    }

    /**
     * Returns an action that counts the label from startScore up to endScore in about 0.75
     * seconds. times is only compared with 0, and the caller passes the score, so a score of 0
     * gives an action that finishes on its first update and leaves the label as set on show.
     */
    private MotionAction createScoreTween(Label label, int times, long startScore, long endScore) {
        if (times == 0) {
            return MotionAction.withUpdate((delta, actor1) -> true);
        }

        return MotionAction.withUpdate(new MotionAction.Update() {

            // Rate chosen so the whole range takes 0.75 seconds. For 0 to 300 this is 400 points
            // per second, about 6 points per frame at 60 fps.
            final long pointsPerSecond = (long) ((endScore - startScore) / 0.75f);
            long shownScore = startScore;
            float remain = endScore - startScore;

            boolean started = false;

            @Override
            public boolean update(float delta, Actor actor) {
                if (!started) {
                    started = true;
                    SoundPlayer.play("score.mp3");
                }
                // The shown score adds the truncated step, while remain below subtracts the
                // untruncated one. At 400 per second and a delta of 0.016, shownScore gains 6 and
                // remain loses 6.4, so remain reaches zero first and the clamp snaps the label to
                // 300.
                shownScore += (int) (pointsPerSecond * delta);

                remain -= pointsPerSecond * delta;

                if (remain < 0) {
                    remain = 0;
                }

                // The final value is clamped to endScore, so the label never shows more than the
                // real score. The count also ends once remain is used up, as a small score's
                // per-frame step truncates to zero.
                if (shownScore > endScore || remain == 0) {
                    remain = 0;
                    shownScore = endScore;
                    label.setText("" + shownScore);
                    // Returning true completes this action, which lets the enclosing sequence move
                    // on to the star flight.
                    return true;
                } else {

                    label.setText("" + shownScore);
                    return false;
                }
            }
        });
    }

    private void playVictorySequence(int earnedStars) {

        // The next button is hidden and made untouchable before any animation starts. It is
        // released only at the end of the star flight, so the player cannot leave mid-sequence.
        onEvent(null, "lock_input", 0, null);

        // Gap between successive stars leaving for the chest: star i waits i x 0.1 seconds.
        float timePerStar = 0.1f;

        // The score count waits earnedStars x 0.65 seconds. With one star this equals star 1's
        // 0.35 second wait plus its 0.3 second pop-in from animateStar.
        addAction(Actions.sequence(
                //Count up the score after a delay that grows with the star count
                Actions.delay(earnedStars * 0.65f),
                createScoreTween(find("lb_score", Label.class), MainGame.getSession().playData.score, 0l, MainGame.getSession().playData.score),
                Actions.run(() -> {
                    //Fly the earned stars into the chest
                    for (int i = 1; i <= earnedStars; i++) {
                        // The lit star on the panel gives the start position for a flying copy.
                        // The original stays where it is.
                        Actor star = find("star" + i, Actor.class);

                        ImageBuilder b = ImageBuilder.create();
                        b.region("vic_star_" + i);
                        // Using the star's own x and y with bottom-left alignment places the copy
                        // exactly over the original.
                        b.position(star.getX(), star.getY(), Align.bottomLeft);
                        b.align(Align.center);
                        b.scale(1.3f);
                        b.addTo(this);
                        b.name("chestStar" + i);
                        Actor star2 = b.build();

                        int finalI = i;
                        Actor chest = find("open_chest", Actor.class);
                        // After its stagger, each copy moves along a curve to the chest centre,
                        // bending through a point 100 left of and 100 above the chest corner,
                        // while shrinking to nothing over the same second.
                        star2.addAction(Actions.sequence(
                                Actions.delay(finalI * timePerStar),
                                Actions.parallel(
                                        MotionPresets.curveMove(chest.getX(Align.center), chest.getY(Align.center), chest.getX() - 100, 100 + chest.getY(),
                                                Align.center, 1f, Interpolation.smoother),
                                        Actions.scaleTo(0, 0, 1f)
                                ),
                                Actions.run(() -> {
                                    // Shows the count as if this star had just arrived. With 7
                                    // accumulated, 3 earned and a maximum of 30, the stars show
                                    // 5/30, 6/30 and 7/30.
                                    find("lb_progress", Label.class).setText(MainGame.getSession().level.getAccStars() - earnedStars + finalI + "/" + MainGame.getSession().level.getMaxStar());
                                    SoundPlayer.play("click.mp3");
                                    find("spine", SkeletonActor.class).playWithQueue("shake", "idle", true);
                                    // Only the last star finishes the sequence. It refreshes the
                                    // bar, unlocks next, and opens the chest once the total
                                    // reaches the maximum.
                                    if (finalI == earnedStars) {
                                        refreshProgress();
                                        onEvent(this, "release_input", 0, 0);
                                        if (MainGame.getSession().level.getAccStars() >= MainGame.getSession().level.getMaxStar()) {
                                            onEvent(this, "open_chest", 0, null);
                                        }
                                    }
                                })
                        ));
                    }
                    // With no earned stars no copy flies, so the same finishing steps run straight
                    // after the score count.
                    if (earnedStars <= 0) {
                        refreshProgress();
                        onEvent(this, "release_input", 0, 0);
                        if (MainGame.getSession().level.getAccStars() >= MainGame.getSession().level.getMaxStar()) {
                            onEvent(this, "open_chest", 0, null);
                        }
                    }
                })));

        //Show star tween;
        int starFlag = MainGame.getSession().level.getStar(MainGame.getSession().playData.level);
        for (int i = 1; i <= starFlag; i++) {

            Actor star = find("star" + i, Actor.class);
            animateStar(star, i);
        }


    }

    /**
     * Each star starts 5x larger and fully transparent. After i x 0.35 seconds it fades in and
     * shrinks to its resting scale of 1.3 over 0.3 seconds, then plays the sound numbered after
     * it, s1.mp3 to s3.mp3.
     */
    public static void animateStar(Actor star, int i) {
        star.setScale(5f);
        star.getColor().a = 0;
        star.addAction(Actions.delay(i * 0.35f, Actions.sequence(
                Actions.parallel(
                        Actions.fadeIn(0.3f),
                        Actions.scaleTo(1.3f, 1.3f, 0.3f)
                ),
                Actions.run(() -> {
                    SoundPlayer.play("s" + i + ".mp3");
                })
        )));
    }

    private void refreshProgress() {
        // Percentage of the maximum: 15 of 30 stars gives 50.
        float p = (float) MainGame.getSession().level.getAccStars() / (float) MainGame.getSession().level.getMaxStar() * 100;
        HorizontalBar ba = find("progress", HorizontalBar.class);
        ba.setProgress(p, true);
        find("lb_progress", Label.class).setText(MainGame.getSession().level.getAccStars() + "/" + MainGame.getSession().level.getMaxStar());

        boolean canOpenChest = MainGame.getSession().level.getAccStars() >= MainGame.getSession().level.getMaxStar();


        if (canOpenChest) {
            find("spine", SkeletonActor.class).play("fullstar", true);
        } else {
            find("spine", SkeletonActor.class).play("idle", true);
        }

        // The ads icon shows only while the chest is still short of stars and past level 10,
        // matching the case where open_chest offers a rewarded video.
        find("ads_chest", Actor.class).setVisible(!canOpenChest && GameController.levelNumber > 10);
    }


    /**
     * Registers as victory and victoryHandler. Each bound path is victory followed by a child name
     * from the constructor.
     */
    void registerHandlers() {
        MainGame.getHud().register("victory", this);
        MainGame.getHud().registerHandler("victoryHandler", this);
        MainGame.getHud().bindClick("victory/next", "victoryHandler", "next", 0, null);
        MainGame.getHud().bindClick("victory/next_ads", "victoryHandler", "next_ads", 0, null);
        MainGame.getHud().bindClick("victory/open_chest", "victoryHandler", "open_chest", 0, null);
    }

    @Override
    public boolean onEvent(Actor sender, String eventName, int data, Object extra) {
        switch (eventName) {
            case "show":
                setX(0);
                find("lb_level", Label.class).setText(bundle.get("level") + " " + MainGame.getSession().playData.level);
                find("lb_score", Label.class).setText(0);
                // data is the number of stars just earned, so the count starts at the total before
                // this level and the star flight then raises it one by one.
                find("lb_progress", Label.class).setText(MainGame.getSession().level.getAccStars() - data + "/" + MainGame.getSession().level.getMaxStar());
                Actor nextAds = find("next_ads", Actor.class);
                AlignedGroup next = find("next", AlignedGroup.class);
                // Past the configured level, the ad button appears at y 200 and next moves down to
                // 63. Otherwise next alone sits higher, at 150.
                if (MainGame.getSession().playData.level > GameConfig.getLevelAdsVictory()) {
                    nextAds.setVisible(true);
                    next.setY(63);
                } else {
                    nextAds.setVisible(false);
                    next.setY(150);
                }
                // Removes a child named hand from next if one is present, before release_input
                // calls showHandHint on next again.
                Actor hand = find("next/hand", Actor.class);
                if (hand != null) hand.remove();

                coins = GameConfig.getMoneyWinGame();

                Label l = next.find("lb", Label.class);
                Label lc = next.find("lb_coin", Label.class);
                Actor ci = next.find("coin", Label.class);
                lc.setText("x" + coins);

                if (coins > 0) {
                    // With a reward, the label shifts 60 left to leave room for the count and coin
                    // on the right. Without one, it is centred and those two are hidden.
                    l.setX(next.getWidth() / 2 - 60, Align.center);
                    ci.setVisible(true);
                    lc.setVisible(true);
                } else {
                    l.setX(next.getWidth() / 2, Align.center);
                    ci.setVisible(false);
                    lc.setVisible(false);
                }

                // Past the configured level, the popup is shown only in the second callback given
                // to showAdThen. Both branches return, so the show case never falls through.
                if (MainGame.getSession().playData.level > GameConfig.getLevelToShowFullscreen()) {
                    MainGame.showAdThen(() -> {
                    }, () -> {
                        MainGame.getHud().addAligned(this, Align.center);
                        show();
                        playVictorySequence(data);
                    });
                    return true;
                } else {
                    MainGame.getHud().addAligned(this, Align.center);
                    show();
                    playVictorySequence(data);
                    return true;
                }

            case "release_input": {
                Actor cont = find("next", Actor.class);
                // The fade-in and the touch enable run in sequence, so next becomes clickable only
                // once it is fully visible. The hand hint then points at it.
                cont.addAction(Actions.sequence(Actions.fadeIn(0.3f), Actions.touchable(Touchable.enabled)));
                showHandHint(find("next", AlignedGroup.class), 0, 100, Align.top | Align.center, GameConfig.getDelayHandsFree());
                return true;
            }

            case "lock_input": {
                Actor cont = find("next", Actor.class);
                // Alpha 0 with touch disabled hides next and blocks clicks until release_input.
                cont.setTouchable(Touchable.disabled);
                cont.getColor().a = 0;
                return true;
            }
            case "open_chest":
                // A full chest opens directly. Otherwise past level 10 it can be opened by
                // watching a rewarded video, and up to level 10 a toast asks for more stars.
                if (MainGame.getSession().level.getAccStars() >= MainGame.getSession().level.getMaxStar()) {
                    SoundPlayer.play("click.mp3");
                    MainGame.getHud().sendEvent("openChestHandler", "show", 0, null);
                } else {
                    if (GameController.levelNumber > 10) {
                        // Returns false without showing anything when no rewarded video is loaded.
                        if (!MainGame.getPlatform().isRewardReady()) {
                            showToast(bundle.get("video_not_ready"));
                            return false;
                        }
                        // The chest opens and the event is logged only when the callback reports a
                        // completed video.
                        MainGame.showRewardedAd(a -> {
                            if (a) {
                                MainGame.getHud().sendEvent("openChestHandler", "show", 0, null);
                                ObjectMap<String, Object> params = new ObjectMap<>();
                                params.put("type", "open_chest");
                                MainGame.getPlatform().logEvent("videoads", params);
                            }
                        });
                    } else {
                        showToast(bundle.get("need_collect_star"));
                    }
                }
                return true;
            case "updateChest":
                refreshProgress();
                return true;
            case "next_ads":

                // Same readiness check as open_chest. The popup stays open if no video is ready.
                if (!MainGame.getPlatform().isRewardReady()) {
                    showToast(bundle.get("video_not_ready"));
                    return false;
                }
                // hide runs after the callback whether or not the video was completed. The payout,
                // screen switch and event log run only when it was.
                MainGame.showRewardedAd(a -> {
                    if (a) {
                        // The coin animation starts from the coin icon inside next, converted to
                        // stage coordinates, and the money is added in its completion callback.
                        Vector2 am = actorToStage(find("next/coin", Actor.class), Align.center);
                        rewardCoins(am, () -> {
                            MainGame.getSession().profile.addMoney(GameConfig.getMoneyAdsWinGame());
                            MainGame.getCurrentScreen().switchScreen(MainGame.getMenuScreen());
                            MainGame.getHud().sendEvent("levelHandler", "updateScrollLevel", GameController.levelNumber, null);
                            MainGame.getHud().addAction(Actions.delay(0.5f, Actions.run(() -> {
                                MainGame.getHud().sendEvent("boosterHandler", "show", GameController.levelNumber, null);
                            })));
                        });

                        ObjectMap<String, Object> o = new ObjectMap<>();
                        o.put("type", "victory_x10");
                        MainGame.getPlatform().logEvent("videoads", o);
                    }
                    hide();
                });
                return true;
            case "next":
                // With a reward, the money and the switch to the menu wait for the coin animation.
                // The break then plays the click and hides the popup at once.
                if (coins > 0) {
                    Vector2 am = actorToStage(find("next/coin", Actor.class), Align.center);
                    rewardCoins(am, () -> {
                        MainGame.getSession().profile.addMoney(GameConfig.getMoneyWinGame());
                        MainGame.getCurrentScreen().switchScreen(MainGame.getMenuScreen());
                        MainGame.getHud().sendEvent("levelHandler", "updateScrollLevel", GameController.levelNumber, null);
                        MainGame.getHud().addAction(Actions.delay(0.5f, Actions.run(() -> {
                            MainGame.getHud().sendEvent("boosterHandler", "show", GameController.levelNumber, null);
                        })));
                    });

                    // Leaves the switch, so the shared click sound and hide after it run.
                    break;
                }

                MainGame.getCurrentScreen().switchScreen(MainGame.getMenuScreen());
                MainGame.getHud().sendEvent("levelHandler", "updateScrollLevel", GameController.levelNumber, null);
                MainGame.getHud().addAction(Actions.delay(0.5f, Actions.run(() -> {
                    MainGame.getHud().sendEvent("boosterHandler", "show", GameController.levelNumber, null);
                })));
                break;
            case "hide":
                // Reaches the shared click and hide below.
                break;
            case "locale_change":
                reloadLocale();
                find("next/lb", Label.class).setText(bundle.get("next_level"));
                find("next_ads/lb", Label.class).setText(bundle.get("claim"));
                return true;
            // Unlisted events return without the click sound or hiding the popup.
            default:
                return true;
        }

        // Shared ending for next and hide, reached only through break.
        SoundPlayer.play("click.mp3");
        hide();
        return true;
    }


    @Override
    public void show() {
        // Opens the popup at a fixed offset of 50 below the default position.
        super.showAt(0, -50);
    }
}
