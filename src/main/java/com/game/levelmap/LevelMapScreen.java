/*
 * Builds and runs the level-select map: a vertically scrolling grid of background pages with one
 * node per level, plus buttons for settings, daily reward, wheel, star chest, coins and a free
 * booster. prepare builds everything once through buildUi, which creates the popups, registers the
 * root as levelMap and this screen as levelHandler, then lays out nodes with buildLevelNodes and
 * createLevelNode. Clicks and other screens reach it through onEvent, which dispatches on the
 * event string and forwards show events to popup handlers. show refreshes spin and daily-gift
 * state, notices and coins each time the screen appears. gridIndex and currentLevelNode are fields
 * shared by node building and the unlock and star updates.
 */
package com.game.levelmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.composite.Level;
import com.core.model.dto.LevelMapDto;
import com.core.util.BaseScreen;
import com.core.util.GUtils;
import com.core.util.ScreenLayer;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.GridScrollPane;
import com.core.utils.hud.HorizontalBar;
import com.core.utils.hud.HudRoot;
import com.core.utils.hud.ToggleButton;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GridBuilder;
import com.core.utils.hud.builder.HudCharacter;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.HudProgressBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.HudListener;
import com.game.MainGame;
import com.game.board.GameController;
import com.game.board.GameConfig;
import com.game.popup.BoosterDialog;
import com.game.popup.CompletedAllLevelDialog;
import com.game.popup.DailyRewardPopup;
import com.game.popup.FailedPopup;
import com.game.popup.HudPanel;
import com.game.popup.LanguageDialog;
import com.game.popup.WheelPopup;
import com.game.popup.StarChestPopup;
import com.game.popup.PauseDialog;
import com.game.popup.PopupBase;
import com.game.popup.RateDialog;
import com.game.popup.ReviveDialog;
import com.game.popup.SettingDialog;
import com.game.popup.VictoryDialog;
import com.game.popup.VideoAdPopup;

import app.motion.MotionAction;
import app.ui.SkeletonActor;
import app.ui.effects.ParticleEffectActor;
import app.ui.effects.ParticleEffects;

public class LevelMapScreen extends BaseScreen implements HudListener {
    /**
     * Localized strings for toasts, loaded in prepare and replaced on locale_change.
     */
    I18NBundle bundle;
    /**
     * Guards prepare so the UI is built only on the first call.
     */
    boolean initialized;
    HudRoot stage;
    /**
     * Root group of the map, registered as levelMap; children are looked up by slash paths such as
     * chest/progress.
     */
    AlignedGroup levelMapRoot;
    /**
     * Page being filled while buildLevelNodes runs; createLevelNode adds each node to it.
     */
    AlignedGroup currentBackground;
    /**
     * The single selector effect, moved under whichever node is current by changeCurLv.
     */
    ParticleEffectActor levelSelector;
    AlignedGroup currentLevelNode;
    /**
     * Taps on the coin frame, counted by showFps and reset to 0 in show.
     */
    int fpsTapCount;
    /**
     * Page number last computed; buildLevelNodes, updateStar and unlock all overwrite it.
     */
    int gridIndex;

    private void refreshChestProgress() {
        // Shows accumulated stars over the maximum, for example 45/90.
        levelMapRoot.find("chest/lb_progress", Label.class).
                setText(MainGame.getSession().level.getAccStars() + "/" + MainGame.getSession().level.getMaxStar());
        // The 100f makes the division float, so 45 of 90 gives 50 rather than an integer result; a
        // maximum of 0 yields NaN or infinity instead of throwing.
        levelMapRoot.find("chest/progress", HorizontalBar.class).setProgress(
                100f * MainGame.getSession().level.getAccStars() / MainGame.getSession().level.getMaxStar(), true);
        // Same test as the chest case in onEvent, so the chest animation and notice match whether
        // a click opens it.
        boolean full = MainGame.getSession().level.getAccStars() >= MainGame.getSession().level.getMaxStar();
        if (full) {
            levelMapRoot.find("chest/spine", SkeletonActor.class).play("fullstar_sd", true);
        } else {
            levelMapRoot.find("chest/spine", SkeletonActor.class).play("idle_sd", true);
        }
        levelMapRoot.find("chest/noti", Image.class).setVisible(full);
    }

    private void buildLevelNodes() {
        currentBackground = null;
        GridScrollPane grid = levelMapRoot.find("grid", GridScrollPane.class);
        // i is the 0-based level index, x the slot within the current page (1 to levelPerBg) and k
        // the background art number, cycling 1 to 5.
        for (int i = 0, x = 1, k = 1; i < Level.maxLevel; i++, x++) {
            // a new background page starts every levelPerBg levels
            if (currentBackground == null || x > Level.levelPerBg) {
                // Page numbers are 1-based. With levelPerBg = 50, levels 1 to 50 (i 0 to 49) go to
                // page 1 and level 51 (i 50) opens page 2.
                gridIndex = (int) Math.floor(i / Level.levelPerBg + 1);
                // Each page is 3399 tall and has a -1 Y scale, like the grid built in buildUi.
                currentBackground = HudGroupBuilder.create().
                        size(stage.getWidth(), 3399).origin(Align.center).
                        scaleXY(1, -1).build();
                // The page is named by its number, which forms the grid/<page>/<level> paths used
                // by bindClick, updateStar and unlock.
                grid.addActor(currentBackground, "" + gridIndex);
                // Moves the page to the first drawing slot of its parent.
                currentBackground.setZIndex(0);
                ImageBuilder.create().color("#0E0A2D", 1).
                        size(currentBackground.getWidth(), currentBackground.getHeight()).
                        position(0, 0, Align.center).addTo(currentBackground).build();
                // Art cycles over five sets: page 1 uses map_lv1, page 5 map_lv5 and page 6
                // map_lv1 again.
                ImageBuilder.create().region("map_lv" + k + "_2").offset(0, 0).align(Align.top | Align.center).touchable(false).
                        addTo(currentBackground).build();
                ImageBuilder.create().region("map_lv" + k + "_1").offset(0, 0).align(Align.bottom | Align.center).touchable(false).
                        addTo(currentBackground).build();
                if (++k > 5) {
                    k = 1;
                }
            }
            // x resets only after the page check, so level 51 with levelPerBg = 50 opens page 2
            // first and then takes slot 1.
            if (x > Level.levelPerBg) {
                x = 1;
            }
            // Slot layout comes from x, so every page reuses the same node positions; level 51
            // sits where level 1 does.
            LevelMapDto levelMap = LevelMapDto.levelMaps.get(x);
            createLevelNode(i + 1, levelMap);
            // Each node's click sends selectLevel with its 1-based level number as the id.
            MainGame.getHud().bindClick("levelMap/grid/" + gridIndex + "/" + (i + 1), "levelHandler", "selectLevel", i + 1, null);
        }
    }

    private void buildUi() {
        // The grid also has a -1 Y scale, like every page added in buildLevelNodes.
        levelMapRoot = HudGroupBuilder.create().size(stage.getWidth(), stage.getHeight()).
                offset(0, 0).align(Align.center).addTo(stage).
                children(ImageBuilder.create().color("#000000", 1).size(stage.getWidth(), stage.getHeight()).align(Align.center).name("bg"),
                        GridBuilder.create().columns(1).spacing(0).scrolling(true, false).offset(0, 0).
                                origin(Align.center).scaleXY(1, -1).align(Align.center).
                                size(stage.getWidth(), stage.getHeight()).name("grid"),
                        ButtonBuilder.create().region("btn_setting").position(26, 17, Align.topLeft).
                                origin(Align.topLeft).scale(0.9f).name("setting"),
                        ButtonBuilder.create().region("icon_dailycheck").position(26, 160, Align.topLeft).
                                name("daily").children(
                                ImageBuilder.create().region("frm_count2").position(-7, -7, Align.topLeft).name("noti")),
                        ButtonBuilder.create().region("menu_spin_btn").position(26, 164, Align.topRight).name("spin").children(
                                ImageBuilder.create().region("frm_count2").position(0, -8, Align.topLeft).name("noti")
                        ),
                        HudGroupBuilder.create().size(115, 94).position(26, 307, Align.topRight).name("chest").children(
                                HudCharacter.create().skeleton("chest").animation("idle_sd").loop(true).position(0, 12, Align.center).origin(Align.center).scale(0.24f).name("spine"),
                                HudProgressBuilder.create().background("progress_starchest_empty").fill("progress_starchest_filled").position(0, -19, Align.bottom | Align.center).name("progress"),
                                LabelBuilder.create().font("font_unstroke").text("99/99").fontScale(0.5f).position(8, -20, Align.bottom | Align.center).name("lb_progress"),
                                ImageBuilder.create().region("lv_star").position(0, -22, Align.bottomLeft),
                                ImageBuilder.create().region("frm_count2").position(-8, -17, Align.topLeft).name("noti")
                        ),
                        HudGroupBuilder.create().size(299, 72).position(25, 15, Align.topRight).origin(Align.topRight).scale(0.6f).name("frm_coin").children(
                                ButtonBuilder.create().region("play_frm_coin_item").offset(0, 0).align(Align.center),
                                LabelBuilder.create().text(GUtils.numToStr(MainGame.getSession().profile.money)).
                                        fontScale(1).offset(20, 0).align(Align.center).name("lb_coin").wrap(false)
                        ),
                        HudGroupBuilder.create().size(100, 100).position(25, 300, Align.topLeft).name("free_line_booster").children(
                                ImageBuilder.create().region("menu_spin_btn").offset(0, 0).scale(1).align(Align.center),
                                ImageBuilder.create().region("booster_2").offset(0, 0).align(Align.center),
                                ImageBuilder.create().region("frm_count").position(-10, 0, Align.topRight).name("frm"),
                                LabelBuilder.create().text("∞").font("font_unstroke").fontScale(0.6f).position(-5, 0, Align.topRight).name("lb"),
                                ImageBuilder.create().region("com_btn_yellow").position(0, -60, Align.bottom | Align.center).scale(0.35f),
                                ImageBuilder.create().region("com_icon_ads").position(-20, -25, Align.bottomLeft).scale(0.8f),
                                LabelBuilder.create().text("Free 1h").font("font_normal").fontScale(0.45f).position(0, -20, Align.bottomRight).name("lb_time")

                        )
                ).build();
        // The root itself takes no touches, but its children still receive them.
        levelMapRoot.setTouchable(Touchable.childrenOnly);
        // Hidden until the coin frame has been tapped ten times (see showFps).
        Label fps = LabelBuilder.create().text("0").fontScale(1).offset(0, 50).align(Align.top | Align.center).name("fps").setVisible(false).addTo(levelMapRoot).build();
        // setZIndex clamps to the last index, so the label draws above the siblings present at
        // this point.
        fps.setZIndex(10000);
        // Rewrites the text with the current frame rate on every update.
        fps.addAction(MotionAction.withUpdate((delta, actor) -> {
            fps.setText("Fps: " + Gdx.graphics.getFramesPerSecond());
            return false;
        }));
        //effect
        levelMapRoot.find("free_line_booster", Actor.class).addAction(Actions.forever(Actions.sequence(
                Actions.delay(3), Actions.scaleTo(1.1f, 1.1f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f),
                Actions.scaleTo(1.1f, 1.1f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f)
        )));
        //dialog
        new HudPanel();
        // The instances are not stored here; constructing them is the whole step.
        new PauseDialog();
        new LanguageDialog();
        new DailyRewardPopup();
        new VictoryDialog();
        new FailedPopup();
        new VideoAdPopup();
        new SettingDialog();
        new WheelPopup();
        new ReviveDialog();
        new StarChestPopup();
        new BoosterDialog();
        new CompletedAllLevelDialog();
        new RateDialog();
        // The level nodes are built and bound below, after the root is registered under this name.
        stage.register("levelMap", levelMapRoot);
        stage.registerHandler("levelHandler", this);
        MainGame.getHud().bindClick("levelMap/setting", "levelHandler", "setting", 0, null);
        MainGame.getHud().bindClick("levelMap/daily", "levelHandler", "daily", 0, null);
        MainGame.getHud().bindClick("levelMap/spin", "levelHandler", "spin", 0, null);
        MainGame.getHud().bindClick("levelMap/chest", "levelHandler", "chest", 0, null);
        MainGame.getHud().bindClick("levelMap/frm_coin", "levelHandler", "showFps", 0, null);
        MainGame.getHud().bindClick("levelMap/free_line_booster", "levelHandler", "free_line", 0, null);
        // The selector is spawned once with no parent; changeCurLv places it.
        levelSelector = ParticleEffects.load("ui_selectstar").spawn(null, 0, 0);
        levelSelector.setScale(1.3f);
        buildLevelNodes();
        // currentLevelNode was set by createLevelNode for the node matching curLevel; if none
        // matched it is null and changeCurLv logs an error.
        onEvent(null, "changeCurLv", 0, currentLevelNode);
        // Child 0 of the spin button gets a pivot 3 above its centre and turns a full circle over
        // 2 seconds after each 0.5-second pause.
        Actor spin = levelMapRoot.find("spin", AlignedGroup.class).getChild(0);
        spin.setOrigin(spin.getWidth() / 2, spin.getHeight() / 2 + 3);
        spin.addAction(Actions.forever(Actions.delay(0.5f, Actions.rotateBy(360, 2, Interpolation.smoother))));
        scrollToLevel(MainGame.getSession().level.curLevel);
    }

    /**
     * Scrolls the grid so the given level is near the top.
     */
    private void scrollToLevel(int level) {
        GridScrollPane grid = levelMapRoot.find("grid", GridScrollPane.class);
        Action action = Actions.run(() -> {
            // The cast to float keeps the division from truncating to 0. With maxLevel = 300 and
            // level 33, the scroll is 0.1, which leaves two levels above the target. Levels 1 to
            // 3 clamp to 0.
            float y = (float) (level - 3) / Level.maxLevel;
            grid.setScrollPercentY(y < 0 ? 0 : y);
        });
        // The scroll runs as a grid action 0.3 seconds later rather than immediately.
        grid.addAction(Actions.delay(0.3f, action));
    }

    /**
     * Builds one level node on currentBackground, so the page for this level must already be open;
     * level is 1-based.
     */
    void createLevelNode(final int level, final LevelMapDto lm) {
        // Locked when beyond the unlocked count; for example, with 12 unlocked levels, level 13 is
        // locked.
        boolean locked = level > MainGame.getSession().level.getUnlockedLevels();
        int star = MainGame.getSession().level.getStar(level);
        // Unlocked levels show the current icon for curLevel and the completed icon otherwise;
        // locked levels show the locked icon.
        String icon = !locked ? MainGame.getSession().level.curLevel == level ? "node_level_current" :
                "node_level_completed" : "node_level_locked";
        AlignedGroup levelNode = HudGroupBuilder.create().transform(false).size(75, 104).align(Align.center).origin(Align.topRight).name("" + level).
                addTo(currentBackground).
                children(ImageBuilder.create().region(icon).offset(0, 0).align(Align.bottom | Align.center).name("icon"),
                        ImageBuilder.create().region(!locked && star >= 1 ? "lv_star_1" : "lv_star_off_1").
                                offset(4, 10).align(Align.topLeft).name("star_1"),
                        ImageBuilder.create().region(!locked && star >= 2 ? "lv_star_2" : "lv_star_off_2").
                                offset(0, 0).align(Align.top | Align.center).name("star_2"),
                        ImageBuilder.create().region(!locked && star >= 3 ? "lv_star_3" : "lv_star_off_3").
                                offset(4, 10).align(Align.topRight).name("star_3"),
                        LabelBuilder.create().text("" + level).fontScale(0.7f).offset(0, 0).align(Align.center).name("lb_level")
                ).build();
        // Remembers the current level's node for the selector and for the later unlock case.
        if (MainGame.getSession().level.curLevel == level) {
            currentLevelNode = levelNode;
        }
        levelNode.setPosition(lm.posX, lm.posY);
    }

    @Override
    public boolean onEvent(Actor actor, String event, int id, Object object) {
        switch (event) {
            case "selectLevel": {
                // Only levels up to the current one can be opened; later ones are ignored.
                if (id > MainGame.getSession().level.curLevel) return false;
                MainGame.getHud().sendEvent("pauseHandler", "hide", 0, null);
                SoundPlayer.play("click.mp3");
                System.out.println("cur level: " + GameController.levelNumber + ", select level: " + id);
                // Start and fail counters reset only when a different level is picked; retrying
                // the same level keeps them.
                if (GameController.levelNumber != id) {
                    GameController.startCount = 0;
                    GameController.failedCount = 0;
                }
                GameController.levelNumber = id;
                // The booster popup gets the chosen level as its id.
                MainGame.getHud().sendEvent("boosterHandler", "show", id, null);
                break;
            }
            case "setting": {
                SoundPlayer.play("click.mp3");
                MainGame.getHud().sendEvent("settingHandler", "show", 0, null);
                break;
            }
            case "daily": {
                // Strictly greater: with an unlock level of 5, the daily reward opens from level 6
                // and shows a toast at level 5.
                boolean isUnlock = MainGame.getSession().level.curLevel > GameConfig.getLevelUnlockDaily();
                if (!isUnlock) {
                    PopupBase.showToast(bundle.get("unlock_at_lv") + " " + GameConfig.getLevelUnlockDaily());
                    return false;
                }
                SoundPlayer.play("click.mp3");
                MainGame.getHud().sendEvent("dailyRewardHandler", "show", 0, null);
                break;
            }
            case "spin": {
                boolean isUnlock = MainGame.getSession().level.curLevel > GameConfig.getLevelUnlockWheel();
                if (!isUnlock) {
                    PopupBase.showToast(bundle.get("unlock_at_lv") + " " + GameConfig.getLevelUnlockWheel());
                    return false;
                }
                SoundPlayer.play("click.mp3");
                MainGame.getHud().sendEvent("wheelHandler", "show", 0, null);
                break;
            }
            case "chest": {
                boolean enough = MainGame.getSession().level.getAccStars() >= MainGame.getSession().level.getMaxStar();
                // The chest opens only when all stars are collected, as shown by
                // refreshChestProgress.
                if (!enough) return false;
                SoundPlayer.play("click.mp3");
                MainGame.getHud().sendEvent("openChestHandler", "show", 0, null);
                break;
            }
            case "updateScrollLevel": {
                scrollToLevel(id);
                break;
            }
            case "updateMoney": {
                // Called from show and by other screens after the balance changes.
                levelMapRoot.find("frm_coin/lb_coin", Label.class).setText(GUtils.numToStr(MainGame.getSession().profile.money));
                break;
            }
            case "updateNotice": {
                boolean isUnlock = MainGame.getSession().level.curLevel > GameConfig.getLevelUnlockDaily();
                // Uses the same thresholds as the daily and spin clicks: grey while locked, white
                // once open.
                levelMapRoot.find("daily", ToggleButton.class).getImage().setColor(isUnlock ? Color.WHITE : Color.LIGHT_GRAY);
                levelMapRoot.find("spin", ToggleButton.class).getImage().setColor(MainGame.getSession().level.curLevel > GameConfig.getLevelUnlockWheel() ? Color.WHITE : Color.LIGHT_GRAY);
                // The daily badge needs both an unclaimed gift and the unlock level; the spin
                // badge follows haveSpin alone.
                levelMapRoot.find("daily/noti", Image.class).setVisible(!MainGame.getSession().dailyGift.isReceiveGift && isUnlock);
                levelMapRoot.find("spin/noti", Image.class).setVisible(MainGame.getSession().profile.haveSpin);
                refreshChestProgress();
                break;
            }
            case "updateStar": {
                // id is 1-based, so this subtracts 1 before paging. With levelPerBg = 50, level 50
                // is on page 1 and level 51 is on page 2. This also overwrites the shared
                // gridIndex field.
                gridIndex = (int) Math.floor((id - 1) / Level.levelPerBg + 1);
                AlignedGroup pNode = levelMapRoot.find("grid/" + gridIndex + "/" + id, AlignedGroup.class);
                if (pNode == null) {
                    Gdx.app.error(MainGame.gameCode, "update level null");
                    return false;
                }
                int star = MainGame.getSession().level.getStar(id);
                // Only lights stars 1 up to the earned count and never turns stars off; with 0
                // stars nothing changes.
                for (int i = 1; i <= star; i++) {
                    pNode.find("star_" + i, Image.class).
                            setDrawable(new TextureRegionDrawable(MainGame.getAssets().findRegion("ui", "lv_star_" + i)));
                }
                break;
            }
            case "unlock": {
                // Proceeds only when id is at least the unlocked count: with 8 unlocked levels, id
                // 8 passes and id 7 is rejected.
                if (id < MainGame.getSession().level.getUnlockedLevels()) return false;
                gridIndex = (int) Math.floor((id - 1) / Level.levelPerBg + 1);
                AlignedGroup node = levelMapRoot.find("grid/" + gridIndex + "/" + id, AlignedGroup.class);
                if (node == null) {
                    Gdx.app.error(MainGame.gameCode, "unlock level null");
                    return false;
                }
                // The old current node gets the completed icon before the new node gets the
                // current icon.
                currentLevelNode.find("icon", Image.class).
                        setDrawable(new TextureRegionDrawable(MainGame.getAssets().findRegion("levelmap", "node_level_completed")));
                node.find("icon", Image.class).
                        setDrawable(new TextureRegionDrawable(MainGame.getAssets().findRegion("levelmap", "node_level_current")));
                // Then the selector moves to the new node through changeCurLv.
                node.find("lb_level", Actor.class).setVisible(true);
                onEvent(actor, "changeCurLv", 0, node);
                break;
            }
            case "changeCurLv": {
                if (object == null) {
                    Gdx.app.error(MainGame.gameCode, "change cur lv null");
                    return false;
                }
                currentLevelNode = (AlignedGroup) object;
                // Adding the selector to a new group takes it out of its old one, so there is only
                // ever one selector; index 0 draws it behind the node's icon.
                currentLevelNode.addActorAt(0, levelSelector);
                levelSelector.setPosition(currentLevelNode.getWidth() / 2, currentLevelNode.getHeight() / 2, Align.center);
                break;
            }
            case "free_line": {
                // Shows a toast and stops when no rewarded video is ready.
                if (!MainGame.getPlatform().isRewardReady()) {
                    PopupBase.showToast(bundle.get("video_not_ready"));
                    return false;
                }
                MainGame.showRewardedAd((state) -> {
                    // Nothing is granted unless the ad reports success.
                    if (state) {
                        levelMapRoot.addAction(Actions.delay(0.5f, Actions.run(() -> {
                            levelMapRoot.find("free_line_booster", Actor.class).setVisible(false);
                            // This timestamp starts the cooldown that show checks before showing
                            // the booster button again.
                            MainGame.getSession().profile.lastFreeLine = System.currentTimeMillis();
                            MainGame.saveSession();
                            ObjectMap<String, Object> data = new ObjectMap<>();
                            data.put("type", "free_line_booster");
                            MainGame.getPlatform().logEvent("videoads", data);
                            SoundPlayer.play("reward_daily.mp3");
                            // ui
                            int timeFree = (int) (GameConfig.getTimeFreeLineBooster() / 3600000);
                            AlignedGroup node = HudGroupBuilder.create().size(levelMapRoot.getWidth(), levelMapRoot.getHeight()).
                                    offset(0, 0).align(Align.center).children(
                                    ImageBuilder.create().color("000000", 0.7f).size(ScreenUtil.getWidth(), ScreenUtil.getHeight()).align(Align.center),
                                    LabelBuilder.create().text("FREE " + timeFree + "H").fontScale(1).color("ffff00").
                                            offset(0, -150).align(Align.center)
                            ).addTo(levelMapRoot).build();
                            ParticleEffectActor effect = ParticleEffects.load("EFF_FARM_EVENT.p").spawn(node, levelMapRoot.getX(Align.center), levelMapRoot.getY(Align.center));
                            effect.setScale(4);
                            Image icon = ImageBuilder.create().region("booster_2").origin(Align.center).scale(0.6f).addTo(node).build();
                            icon.setPosition(node.getX(Align.center), node.getY(Align.center), Align.center);
                            // The overlay and its effect are removed after 4 seconds.
                            node.addAction(Actions.delay(4, Actions.run(() -> {
                                effect.remove();
                                node.remove();
                            })));
                            // The move target is the point the icon was just placed at, so only
                            // the scale visibly changes.
                            icon.addAction(Actions.parallel(Actions.scaleTo(1.5f, 1.5f, 0.7f),
                                    Actions.moveToAligned(node.getX(Align.center), node.getY(Align.center), Align.center, 0.7f)
                            ));
                        })));
                    }
                });
                break;
            }
            case "locale_change": {
                String lang = MainGame.getSession().setting.getI18nKey();
                // Only later lookups use the new bundle; labels already built keep their text.
                bundle = MainGame.getAssets().getBundle(lang);
                break;
            }
            case "showFps": {
                fpsTapCount++;
                // Shows the label on exactly the tenth tap; further taps change nothing until show
                // resets the count.
                if (fpsTapCount == 10) {
                    levelMapRoot.find("fps", Actor.class).setVisible(true);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public void hide() {
        super.hide();
        // The root stays built and is only hidden, so show can reveal it again.
        levelMapRoot.setVisible(false);
    }

    @Override
    public void show() {
        super.show();
        levelMapRoot.setVisible(true);
        // handle show wheel - daily reward
        fpsTapCount = 0;
        long now = System.currentTimeMillis();
        // a new spin becomes available 12 hours after the last one
        if (now - MainGame.getSession().profile.lastSpin > 12 * 3600000) {
            MainGame.getSession().profile.haveSpin = true;
        }
        int dayBetween = MainGame.getPlatform().daysBetween(now, (long) MainGame.getSession().profile.lastOnline);
        // Starts a new daily-gift day when the platform counts at least one day since the last
        // visit.
        if (dayBetween > 0) {
            MainGame.getSession().dailyGift.newDay();
        }
        // At most one popup opens automatically per show, and the wheel takes priority; the
        // showWheel and showDaily flags keep each from opening again.
        if (!MainGame.getSession().dailyGift.showWheel && MainGame.getSession().profile.haveSpin &&
                MainGame.getSession().level.curLevel > GameConfig.getLevelUnlockWheel()) {
            MainGame.getSession().dailyGift.showWheel = true;
            stage.addAction(Actions.delay(1, Actions.run(() -> MainGame.getHud().sendEvent("wheelHandler", "show", 0, null))));
        } else {
            if (!MainGame.getSession().dailyGift.showDaily && !MainGame.getSession().dailyGift.isReceiveGift &&
                    MainGame.getSession().level.curLevel > GameConfig.getLevelUnlockDaily()) {
                MainGame.getSession().dailyGift.showDaily = true;
                stage.addAction(Actions.delay(1, Actions.run(() -> MainGame.getHud().sendEvent("dailyRewardHandler", "show", 0, null))));
            }
        }
        // Stored after the day comparison above, so the next show measures from this visit.
        MainGame.getSession().profile.lastOnline = (double) now;
        // Refreshes badges, tints, chest progress and coins to match the state changed above.
        onEvent(null, "updateNotice", 0, null);
        onEvent(null, "updateMoney", 0, null);
        // On level 1 the screen goes straight to the play screen with level 1 selected. The lines
        // below still run.
        if (MainGame.getSession().level.curLevel == 1) {
            GameController.levelNumber = 1;
            switchScreen(MainGame.getPlayScreen());
        }
        // free lines
        boolean cooling = System.currentTimeMillis() - MainGame.getSession().profile.lastFreeLine < GameConfig.getTimeFreeLineBooster();
        levelMapRoot.find("free_line_booster", Actor.class).setVisible(!cooling);
        int timeFree = (int) (GameConfig.getTimeFreeLineBooster() / 3600000);
        levelMapRoot.find("free_line_booster/lb_time", Label.class).setText("Free " + timeFree + "H");
        // Saves the spin, gift and lastOnline changes made above.
        MainGame.saveSession();
    }

    @Override
    public void prepare() {
        // The build steps run once; the layer below is set on every call.
        if (!initialized) {
            setScreenName("LevelScreen");
            initialized = true;
            stage = MainGame.getHud();
            bundle = MainGame.getAssets().getBundle(MainGame.getSession().setting.getI18nKey());
            buildUi();
            // Background music starts 2 seconds after the first build.
            stage.addAction(Actions.delay(2, Actions.run(() -> SoundPlayer.playMusic("bg_music.mp3"))));
            if (GameConfig.isAdsBannerShown()) {
                MainGame.getPlatform().showBanner(true);
            }
        }
        ScreenUtil.setLayer(ScreenLayer.ui, stage);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void refresh() {

    }
}
