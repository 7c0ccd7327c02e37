/*
 * Runs the language dialog and the debug taps through the running game, started here with a plain
 * DesktopPlatform. The three tests run in name order and build on each other. a_ leaves the locale
 * set to Portuguese and the settings closed, b_ raises the current level to 300 with the
 * unlock-all taps, and c_ then starts level 6 from the map. GameHarness.start creates the game
 * only once per JVM, so the platform given here and the loading screen check hold only when this
 * class is the one that starts the game.
 */
package com.game;

import static com.game.GameJobs.shown;
import static com.game.PlayerInput.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.I18NBundle;
import com.core.utils.hud.AlignedGroup;
import com.game.board.GameController;
import com.game.levelmap.LoadingScreen;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.HashSet;
import java.util.Set;

/**
 * The language dialog, played through the running game: each language relabels the open popups,
 * the others and the map; and the debug taps (the map's FPS label, unlock-all in the language
 * dialog). The session is a saved one at level 5.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageJobsTest {
    /** A label of each popup that relabels itself, and the key it shows. */
    private static final String[][] LABELS = {
            {"lang/title", "language"}, {"setting/title", "setting"}, {"dailyReward/title", "daily_reward"},
            {"pause/title", "pause"}, {"rate/title", "rate_us"}, {"videoAds/title", "get_coin"},
            {"outOfMove/title", "out_of_balls"}, {"completedAllLevel/title", "congratulation"},
            {"failed/replay/lb", "replay"}, {"booster/play/lb", "play"}, {"wheel/spin/lb", "spin"},
            {"victory/next/lb", "next_level"}};

    /**
     * The session is changed on the render thread while the loading screen is still up, before the
     * map is built from it.
     */
    @BeforeClass
    public static void startAtLevelFive() throws Exception {
        GameHarness.start(new DesktopPlatform());
        GameHarness.run(() -> {
            assertTrue(MainGame.getCurrentScreen() instanceof LoadingScreen);
            MainGame.getSession().level.curLevel = 5;
        });
        GameHarness.waitUntil(60, () -> shown("levelMap"));
    }

    /**
     * Reads the HUD, so it is called only inside GameHarness.run or call.
     */
    static String text(String path) {
        return MainGame.getHud().find(path, Label.class).getText().toString();
    }

    static void openLanguageDialog() throws Exception {
        tap("levelMap/setting");
        GameHarness.waitUntil(60, () -> shown("setting"));
        tap("setting/language");
        GameHarness.waitUntil(60, () -> shown("lang"));
    }

    static void closeLanguageAndSettings() throws Exception {
        tap("lang/close");
        GameHarness.waitUntil(60, () -> !shown("lang"));
        tap("setting/close");
        GameHarness.waitUntil(60, () -> !shown("setting"));
    }

    @Test
    public void a_eachLanguageRelabelsEveryPopupAndTheMap() throws Exception {
        openLanguageDialog();
        Set<String> titles = new HashSet<>();
        // Portuguese comes last, so the map check after the dialogs close expects Portuguese text.
        for (String code : new String[]{"vi", "es", "fr", "id", "en", "pt"}) {
            tap("lang/grid/" + code);
            GameHarness.run(() -> {
                assertEquals(code, MainGame.getSession().setting.locale);
                I18NBundle bundle = MainGame.getAssets().getBundle("lang_" + code);
                for (String[] label : LABELS) {
                    // startsWith lets a label carry more text after its translated key, and the
                    // message names the popup and language that failed.
                    assertTrue(label[0] + " in " + code, text(label[0]).startsWith(bundle.get(label[1])));
                }
                // The selected language's cell shows its effect child.
                assertTrue(MainGame.getHud().find("lang/grid/" + code + "/effect", Actor.class).isVisible());
                titles.add(text("setting/title"));
            });
        }
        // Six different setting titles prove that each language gives its own text and that the
        // title is relabelled each time.
        assertEquals(6, titles.size());
        closeLanguageAndSettings();
        // The map speaks Portuguese too: its toast for the locked daily reward.
        tap("levelMap/daily");
        GameHarness.run(() -> {
            String unlock = MainGame.getAssets().getBundle("lang_pt").get("unlock_at_lv");
            boolean toast = false;
            for (Actor actor : MainGame.getHud().getChildren()) {
                // The toast is sought among the HUD's direct children as an AlignedGroup with a
                // title label, and |= keeps the result true once any toast matches.
                if (actor instanceof AlignedGroup && ((AlignedGroup) actor).find("title", Label.class) != null) {
                    // The expected text is the unlock_at_lv string, a space and 8.
                    toast |= ((AlignedGroup) actor).find("title", Label.class).getText().toString().equals(unlock + " 8");
                }
            }
            assertTrue(toast);
        });
    }

    @Test
    public void b_tenTapsOnTheCoinsShowTheFpsAndElevenOnTheHiddenCornerUnlockAll() throws Exception {
        // Nine taps leave the FPS label hidden; the tenth shows it, with text starting "Fps: ".
        for (int i = 0; i < 9; i++) {
            tap("levelMap/frm_coin");
        }
        GameHarness.run(() -> assertFalse(MainGame.getHud().find("levelMap/fps", Actor.class).isVisible()));
        tap("levelMap/frm_coin");
        GameHarness.run(() -> {
            assertTrue(MainGame.getHud().find("levelMap/fps", Actor.class).isVisible());
            assertTrue(text("levelMap/fps").startsWith("Fps: "));
        });

        openLanguageDialog();
        // Ten taps leave the current level at 5; the eleventh sets it to 300.
        for (int i = 0; i < 10; i++) {
            tap("lang/test_btn");
        }
        GameHarness.run(() -> assertEquals(5, MainGame.getSession().level.curLevel));
        tap("lang/test_btn");
        GameHarness.run(() -> assertEquals(300, MainGame.getSession().level.curLevel));
        closeLanguageAndSettings();
    }

    @Test
    public void c_elevenTapsOnThePauseTitleShowTheFpsInTheHeader() throws Exception {
        // Level 6's node sits on map page 1; b_ left the current level at 300, above 6.
        tap("levelMap/grid/1/6");
        GameHarness.waitUntil(60, () -> shown("booster"));
        tap("booster/play");
        GameHarness.waitUntil(60, () -> GameController.getInstance().isPlaying());
        tap("header/pause");
        GameHarness.waitUntil(60, () -> shown("pause"));
        for (int i = 0; i < 10; i++) {
            tap("pause/title");
        }
        // As on the map, ten taps on the pause title leave the header FPS label hidden and the
        // eleventh shows it.
        GameHarness.run(() -> assertFalse(MainGame.getHud().find("header/lb_fps", Actor.class).isVisible()));
        tap("pause/title");
        GameHarness.run(() -> assertTrue(MainGame.getHud().find("header/lb_fps", Actor.class).isVisible()));
    }
}
