/*
 * Starts the desktop game once for the whole class and waits until the loading screen is gone and
 * the asset manager is done. Each test then runs on the game thread through GameHarness.run and
 * looks up every asset of one kind. Fixed names come from the static arrays, and more are gathered
 * at run time from the data tables' values. Each assertion message is the failing name, with its
 * atlas where known, so a failure names what is missing.
 */
package com.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.core.model.dto.BoosterDto;
import com.core.model.dto.DailyGiftDto;
import com.core.model.dto.DropData;
import com.core.model.dto.GiftData;
import com.core.model.dto.ItemDto;
import com.core.model.dto.LangDto;
import com.core.model.dto.TutorialDto;
import com.core.model.dto.WheelDto;
import com.core.util.GameAssets;
import com.esotericsoftware.spine.SkeletonData;
import com.game.ball.BallType;
import com.game.levelmap.LoadingScreen;
import com.game.model.LevelModel;

import app.ui.effects.ParticleEffects;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every asset the code queues or looks up, loaded through the running game's GameAssets: the test fails on
 * the first one missing. Names in the tables (balls, boosters, items, gifts, wheel, languages, tutorials)
 * are read from those tables.
 */
public class AllAssetsTest {

    /**
     * These are bare names; ".mp3" is appended when each sound is fetched.
     */
    static final String[] SOUNDS = {"click", "bubble_bounce", "bubble_shoot", "collectGems", "egg_break", "flyCoin",
            "play_clear", "reward_daily", "starBlow", "tick", "item_bomb", "lighting", "item_laser_load", "ten_balls_left",
            "score", "open_chest", "chest_shake", "item_choose", "chooseboosts", "bubble_bomb", "savebear",
            "e1", "e2", "e3", "e4", "e5", "e6", "s1", "s2", "s3", "pop1", "pop2", "pop3", "pop4", "pop5", "pop6", "pop7"};
    /**
     * These are single PNG textures under "loading/", loaded on demand by the test, not regions of
     * an atlas.
     */
    static final String[] LOADING = {"bg_loading", "logo", "bar_1", "bar_2"};
    /**
     * Each fixed list is searched in exactly one atlas, named in the regions call that uses it.
     */
    static final String[] UI = {"shootingeffect", "coin", "bg1", "bg2", "bg3", "bg4", "bg5", "lv_star_1", "lv_star_2",
            "lv_star_3", "daily_gift_frm2"};
    static final String[] SMOKE = {"eff_highlight", "e14_2", "e14_3"};
    static final String[] LEVELMAP = {"node_level_completed", "node_level_current"};
    static final String[] WHEEL = {"board_spin", "dot", "lightDot"};
    /**
     * These are regions of the "particle" atlas, separate from the effect files in PARTICLES.
     */
    static final String[] PARTICLE = {"016", "46-1", "hero_zidan7"};
    /** Looked up by the HUD builders in the atlases ui, nonetiny, smoke_effect, levelmap and wheel. */
    static final String[] BUILDER = {"com_nine", "title_bar", "com_close", "com_btn_green", "com_btn_red", "com_btn_blue",
            "com_btn_yellow", "com_icon_ads", "com_small_board", "vic_rib", "fail_rib", "notice_coin", "board_guide", "hand",
            "play_frm_coin_item", "node_level_locked", "lv_star", "lv_star_off_1", "lv_star_off_2", "lv_star_off_3",
            "btn_setting", "icon_dailycheck", "menu_spin_btn", "frm_count2", "frm_count", "progress_starchest_empty",
            "progress_starchest_filled", "play_gun", "play_gun_swap", "board_top", "board_booster", "banner_mission",
            "banner_mission2", "btn_pause", "board_mission", "ball_mission", "play_bar_bg", "play_bar", "star_off", "star",
            "item_fr_bg", "itemprice", "item_lock", "board_booster_price", "booster_select", "btn_info", "frm_check",
            "vic_bar_1", "vic_bar_2", "vic_star_1", "vic_star_2", "vic_star_3", "vic_star_off_1", "vic_star_off_2",
            "vic_star_off_3", "btn_levelMap", "btn_more_game", "btn_lang", "btn_rate", "music_on", "music_off", "sound_on",
            "sound_off", "vibrate_on", "vibrate_off", "mg_pn_1", "daily_gift_frm", "daily_check", "Icon_Plus",
            "booster_frame", "base", "spin_pointer", "center_shield", "back_btn", "e1", "e2", "e3", "e4", "e5", "e6", "e7",
            "map_lv1_1", "map_lv1_2", "map_lv2_1", "map_lv2_2", "map_lv3_1", "map_lv3_2", "map_lv4_1", "map_lv4_2",
            "map_lv5_1", "map_lv5_2"};
    /**
     * ".fnt" is appended before lookup.
     */
    static final String[] FONTS = {"font_unstroke", "font_normal", "font_score1", "font_score2", "font_score3",
            "font_score4", "font_score5", "font_score6", "font_score7"};
    /**
     * Some names already carry ".p". The suffix is added only when it is absent, so "explode"
     * becomes "explode.p" while "laserhit.p" stays as it is.
     */
    static final String[] PARTICLES = {"money_tick", "laserhit.p", "bombexplode", "bombexplode2", "explode", "glow",
            "lighting", "laserstart", "laserstart0", "laserend", "explodeball1", "explodeball2", "explodeball3", "useitem1",
            "ice", "ui_selectstar", "fireworks2", "fireworks3", "fireworks4", "fireworks5", "EFF_FARM_EVENT.p", "effect3",
            "star_blow_xl.p", "gaonengball.p", "ui_current_rank.p", "circle", "ball_shoot_eff.p", "highlight", "shoot_eff",
            "useitem2"};
    /** Each skeleton, its animations, and its skins after a "|". */
    static final String[][] SKELETONS = {{"chest", "idle_sd", "fullstar_sd", "idle", "shake", "fullstar", "falling", "open",
            "open2", "open3"}, {"character", "cry", "rescued", "rescued2", "|", "1", "2", "3", "4"},
            {"mascot", "idle", "shoot", "aim", "aim2", "victory", "lost", "lost2"}};
    /**
     * These are fixed i18n keys; description keys from the boosters, items and tutorials are added
     * in the last test.
     */
    static final String[] TEXTS = {"add_balls", "ads_not_avail", "claim", "congratulation", "continue", "daily_reward",
            "day", "get_coin", "language", "later", "level", "mission_clear", "mission_rescue", "need_collect_star",
            "next_level", "no_thanks", "out_balls_desc", "out_of_balls", "passed_all_level", "pause", "play", "quit",
            "rate_on_store", "rate_us", "replay", "setting", "spin", "spin_more_turn", "star", "unlock_at_lv",
            "video_not_ready", "watch_ads", "watch_ads_desc"};

    /**
     * Set once in startTheGame and shared by every test.
     */
    static GameAssets assets;

    @BeforeClass
    public static void startTheGame() throws Exception {
        GameHarness.start(new DesktopPlatform());
        // The game must have left the loading screen and the asset manager must report everything
        // loaded before any lookup runs.
        GameHarness.waitUntil(60, () -> !(MainGame.getCurrentScreen() instanceof LoadingScreen) && MainGame.getAssets().isLoaded());
        assets = MainGame.getAssets();
    }

    @Test
    public void everyQueuedSoundAndTheMusicAreLoaded() throws Exception {
        GameHarness.run(() -> {
            for (String sound : SOUNDS) {
                assertNotNull(sound, assets.getSound(sound + ".mp3"));
            }
            assertNotNull(assets.getMusic("bg_music.mp3"));
        });
    }

    @Test
    public void everyTextureRegionFontAndParticleEffectLoads() throws Exception {
        GameHarness.run(() -> {
            for (String name : LOADING) {
                String file = "loading/" + name + ".png";
                // finishLoadingAsset blocks until that one texture is in and throws if it cannot
                // be loaded.
                assets.getManager().load(file, Texture.class);
                assets.getManager().finishLoadingAsset(file);
            }
            regions("ui", UI);
            regions("smoke_effect", SMOKE);
            regions("levelmap", LEVELMAP);
            regions("wheel", WHEEL);
            regions("particle", PARTICLE);
            // Frames ball_smoke_0 through ball_smoke_180 inclusive make 181 regions.
            for (int i = 0; i <= 180; i++) {
                regions("smoke_effect", "ball_smoke_" + i);
            }
            for (BallType type : BallType.values()) {
                // An empty region or effect name means the ball type has none, and it is skipped.
                if (!type.getRegionName().isEmpty()) {
                    regions("smoke_effect", type.getRegionName());
                }
                // whole atlases played frame by frame
                if (!type.getEffectName().isEmpty()) {
                    // An effect atlas passes if it holds at least one region.
                    assertTrue(type.getEffectName(), assets.getAtlas(type.getEffectName()).getRegions().size > 0);
                }
            }
            for (WheelDto segment : WheelDto.wheelMap.values()) {
                regions("wheel", segment.region);
            }

            // Builder names may sit in any of five atlases, so they are gathered first and
            // searched across all of them below.
            Array<String> builder = new Array<>(BUILDER);
            for (BoosterDto booster : BoosterDto.items.values()) builder.add(booster.key);
            for (ItemDto item : ItemDto.items.values()) builder.add(item.key);
            for (LangDto lang : LangDto.langs.values()) builder.add(lang.resKey);
            for (DailyGiftDto day : DailyGiftDto.gifts.values()) for (GiftData gift : day.gift) builder.add(gift.resKey);
            for (DropData.Drop drop : DropData.dropMap.values()) for (GiftData gift : drop.giftData) builder.add(gift.resKey);
            // Tutorials with an empty extendImg have no picture to check.
            for (TutorialDto tutorial : TutorialDto.tutorials.values()) if (!tutorial.extendImg.isEmpty()) builder.add(tutorial.extendImg);
            for (String name : builder) {
                boolean found = false;
                // found is ORed over the atlases, so one atlas holding the name is enough.
                for (String atlas : new String[]{"ui", "nonetiny", "smoke_effect", "levelmap", "wheel"}) {
                    found |= assets.findRegion(atlas, name) != null;
                }
                assertTrue(name, found);
            }

            for (String font : FONTS) {
                assertNotNull(font, assets.getFont(font + ".fnt"));
            }
            for (String name : PARTICLES) {
                // load throws for a name that is not registered, as ParticleEffectsTest shows, so
                // this also checks the registry before the file lookup.
                ParticleEffects.load(name);
                assertNotNull(name, assets.getParticleEffect(name.endsWith(".p") ? name : name + ".p"));
            }
        });
    }

    @Test
    public void everySkeletonHasTheAnimationsAndSkinsThatArePlayed() throws Exception {
        GameHarness.run(() -> {
            for (String[] skeleton : SKELETONS) {
                SkeletonData data = assets.getSkeletonData(skeleton[0]);
                boolean skins = false;
                for (int i = 1; i < skeleton.length; i++) {
                    // The flag turns on at "|" and stays on. For "character", "cry", "rescued" and
                    // "rescued2" are looked up as animations and "1" to "4" as skins.
                    skins |= skeleton[i].equals("|");
                    if (!skeleton[i].equals("|")) {
                        assertNotNull(skeleton[0] + " " + skeleton[i],
                                skins ? data.findSkin(skeleton[i]) : data.findAnimation(skeleton[i]));
                    }
                }
            }
        });
    }

    @Test
    public void everyLevelAndEveryTextInEachLanguageLoads() throws Exception {
        GameHarness.run(() -> {
            // Levels 1 to 300 inclusive must each exist, have at least one row and allow a
            // positive number of moves.
            for (int n = 1; n <= 300; n++) {
                LevelModel level = assets.getLevel("" + n);
                assertTrue("level " + n, level != null && level.rows.size > 0 && level.move > 0);
            }
            Array<String> keys = new Array<>(TEXTS);
            for (BoosterDto booster : BoosterDto.items.values()) keys.add(booster.i18Desc);
            for (ItemDto item : ItemDto.items.values()) keys.add(item.i18Desc);
            // Tutorials with an empty desc have no text key.
            for (TutorialDto tutorial : TutorialDto.tutorials.values()) if (!tutorial.desc.isEmpty()) keys.add(tutorial.desc);
            for (LangDto lang : LangDto.langs.values()) {
                // Each listed language has its own bundle, "lang_" followed by its code, and every
                // key is asked of every bundle.
                I18NBundle bundle = assets.getBundle("lang_" + lang.code);
                for (String key : keys) {
                    // a missing key throws
                    bundle.get(key);
                }
            }
        });
    }

    /**
     * Fails on the first missing region, with "atlas/name" as the message.
     */
    static void regions(String atlas, String... names) {
        for (String name : names) {
            assertNotNull(atlas + "/" + name, assets.findRegion(atlas, name));
        }
    }
}
