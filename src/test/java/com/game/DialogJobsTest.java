/*
 * Drives the pause and settings popups of the running game as a player would, through PlayerInput
 * taps and GameJobs helpers, with every check run on the render thread through GameHarness. Both
 * tests use the one game the harness keeps per JVM, and the shared PLATFORM counts store page
 * openings for the rate dialog.
 */
package com.game;

import static com.game.GameJobs.*;
import static com.game.PlayerInput.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.core.model.Session;
import com.game.board.GameScreen;
import com.game.levelmap.LevelMapScreen;

import org.junit.Test;

/** The pause and settings popups, the language and rate dialogs they open, through the running game. */
public class DialogJobsTest {

    @Test
    public void pauseTogglesAreAppliedAndSavedAndItsButtonsResumeReplayOrLeave() throws Exception {
        // LOSE gives two moves and alternating colours, so the level stays open while the popups
        // are tested.
        play(6, LOSE);
        pause();
        assertTrue(GameScreen.paused);
        toggles("pause");

        tap("pause/language");
        assertTrue(GameHarness.call(() -> shown("lang")));
        tap("lang/grid/fr");
        // saved() reads the store, so this proves the locale was written and not only set in
        // memory.
        assertEquals("fr", saved().setting.locale);
        // The open pause popup is relabelled at once: its title must match the French bundle's
        // "pause" text.
        GameHarness.run(() -> assertEquals(MainGame.getAssets().getBundle("lang_fr").get("pause"),
                MainGame.getHud().find("pause/title", Label.class).getText().toString()));
        tap("lang/grid/en");
        tap("lang/close");

        tap("pause/resume");
        GameHarness.run(() -> assertFalse(shown("pause") || GameScreen.paused));

        // One of LOSE's two moves is spent here, so the replay below is seen to restore movesLeft
        // to 2.
        shootAll(60);
        awaitPlaying();
        pause();
        tap("pause/replay");
        // Replay rebuilds the level over later frames, so the test polls instead of asserting
        // once.
        GameHarness.waitUntil(60, () -> !shown("pause") && MainGame.getSession().playData.movesLeft == 2);

        awaitPlaying();
        pause();
        tap("pause/map");
        GameHarness.run(() -> assertTrue(!shown("pause") && MainGame.getCurrentScreen() instanceof LevelMapScreen));
    }

    @Test
    public void settingsFromTheMapToggleAndSaveAndTheRateDialogsFiveStarsOpenTheStorePage() throws Exception {
        start();
        GameHarness.run(() -> {
            // Math.max keeps a higher saved level and raises 0 or 1 to 2 before the map is rebuilt
            // by switchScreen.
            MainGame.getSession().level.curLevel = Math.max(2, MainGame.getSession().level.curLevel);
            MainGame.getCurrentScreen().switchScreen(MainGame.getMenuScreen());
        });
        tap("levelMap/setting");
        assertTrue(GameHarness.call(() -> shown("setting")));
        toggles("setting");

        tap("setting/language");
        assertTrue(GameHarness.call(() -> shown("lang")));
        tap("lang/close");

        tap("setting/rate");
        assertTrue(GameHarness.call(() -> shown("rate")));
        tap("rate/later");
        assertFalse(GameHarness.call(() -> shown("rate")));
        // Later must not reach openStorePage, whose override on PLATFORM only counts calls.
        assertEquals(0, PLATFORM.storePageOpened);
        tap("setting/rate");
        tap("rate/5star");
        assertEquals(1, PLATFORM.storePageOpened);
        assertFalse(GameHarness.call(() -> shown("rate")));

        tap("setting/close");
        assertFalse(GameHarness.call(() -> shown("setting")));
    }

    static void pause() throws Exception {
        tap("header/pause");
        assertTrue(GameHarness.call(() -> shown("pause")));
    }

    /** Each toggle flips its setting, which is saved. */
    static void toggles(String popup) throws Exception {
        // Both snapshots come from the store, so a toggle flipped in memory but not saved fails
        // the comparison.
        Session before = saved();
        tap(popup + "/gr_m/music");
        tap(popup + "/gr_s/sound");
        tap(popup + "/gr_v/vibrate");
        Session after = saved();
        assertEquals(!before.setting.musicOn, after.setting.musicOn);
        assertEquals(!before.setting.soundOn, after.setting.soundOn);
        assertEquals(!before.setting.vibrateOn, after.setting.vibrateOn);
    }
}
