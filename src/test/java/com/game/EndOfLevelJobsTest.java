/*
 * Plays levels to their end in the running game and checks the dialogs that follow and what they
 * save: stars, the unlocked level, coins and the screen reached. Level layouts come from the WIN
 * and LOSE JSON through the shared PLATFORM. PLATFORM also supplies the remote ball score and
 * answers rewarded ads as watched unless adClosedEarly is set. Shots are given as angles from the
 * shooter, and each dialog is awaited by polling because the game reaches it over several frames.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.game.GameJobs.*;
import static com.game.PlayerInput.tap;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.model.Session;
import com.game.levelmap.LevelMapScreen;

import org.junit.Test;

/** Winning and losing a level, and the buttons of the dialogs that follow, through the running game. */
public class EndOfLevelJobsTest {

    @Test
    public void winningSavesStarsUnlocksPaysLeftoverMovesAndNextOpensTheNextLevel() throws Exception {
        play(6, WIN);
        // Read before the leftover moves are paid out, so the payout shows up as a difference.
        int money = GameHarness.call(() -> MainGame.getSession().profile.money);
        shootAll(90);
        GameHarness.waitUntil(60, () -> shown("victory"));
        Session saved = saved();
        assertEquals(3, saved.level.getStar(6));
        // curLevel moving from 6 to 7 is the unlock of the next level.
        assertEquals(7, saved.level.curLevel);
        // two moves were left: the first egg pays a coin
        GameHarness.waitUntil(60, () -> MainGame.getSession().profile.money == money + 1 && MainGame.getSession().playData.movesLeft == 0);
        // The stars stand in the dialog's upper part, above the score; Next is tapped where it is not covered.
        GameHarness.run(() -> {
            for (int star = 1; star <= 3; star++) {
                assertTrue(find("victory/star" + star).getY(Align.bottom) > find("victory/lb_score").getY(Align.top));
            }
        });

        tap("victory/next");
        GameHarness.waitUntil(60, () -> shown("booster"));
        GameHarness.run(() -> {
            assertFalse(shown("victory"));
            assertTrue(MainGame.getCurrentScreen() instanceof LevelMapScreen);
            // The booster popup titled for level 7 shows that Next chose the level after the one
            // won.
            assertEquals("Level 7", MainGame.getHud().find("booster/title", Label.class).getText().toString());
        });
        tap("booster/close");
    }

    @Test
    public void aboveLevelTenTheFullChestOpensAndExtraCoinsComeThroughAds() throws Exception {
        start();
        // 27 accumulated stars plus the three won here reach the 30 the chest holds, as the 0/30
        // label after the claim shows.
        GameHarness.run(() -> MainGame.getSession().level.setAccStars(27));
        play(12, WIN);
        shootAll(90);
        GameHarness.waitUntil(60, () -> shown("victory"));
        // The three stars fill the chest, which opens by itself.
        GameHarness.waitUntil(60, () -> shown("openChest") && find("openChest/claim").isVisible());
        tap("openChest/claim");
        GameHarness.run(() -> {
            assertFalse(shown("openChest"));
            assertEquals("0/30", MainGame.getHud().find("victory/lb_progress", Label.class).getText().toString());
        });

        int money = GameHarness.call(() -> MainGame.getSession().profile.money);
        // The Platform answers the rewarded ad with true because adClosedEarly is false, so the
        // 100 extra coins are granted.
        tap("victory/next_ads");
        GameHarness.waitUntil(60, () -> shown("booster") && MainGame.getCurrentScreen() instanceof LevelMapScreen);
        assertEquals(money + 100, (int) GameHarness.call(() -> MainGame.getSession().profile.money));
        assertFalse(GameHarness.call(() -> shown("victory")));
        tap("booster/close");
    }

    @Test
    public void outOfMovesRevivesOnceThenTheFailedPopupReplaysOrQuits() throws Exception {
        play(4, LOSE);
        // Shots at 60 and 120 degrees spend LOSE's two moves without making a match.
        shootAll(60, 120);
        GameHarness.waitUntil(60, () -> shown("outOfMove"));
        tap("outOfMove/revive");
        GameHarness.run(() -> {
            // Revive grants five moves, which the five shots below spend.
            assertEquals(5, MainGame.getSession().playData.movesLeft);
            assertFalse(shown("outOfMove"));
        });
        shootAll(60, 75, 90, 105, 120);
        GameHarness.waitUntil(60, () -> shown("failed"));
        // The second time the moves run out, the game goes straight to the failed popup: revive is
        // offered once.
        assertFalse(GameHarness.call(() -> shown("outOfMove")));

        tap("failed/replay");
        GameHarness.run(() -> {
            assertFalse(shown("failed"));
            // Replay restores the two moves that LOSE gives.
            assertEquals(2, MainGame.getSession().playData.movesLeft);
        });
        shootAll(60, 120);
        GameHarness.waitUntil(60, () -> shown("outOfMove"));
        tap("outOfMove/cancel");
        GameHarness.waitUntil(60, () -> shown("failed"));
        tap("failed/cancel");
        GameHarness.run(() -> {
            assertFalse(shown("failed"));
            assertTrue(MainGame.getCurrentScreen() instanceof LevelMapScreen);
        });
    }

    @Test
    public void pastTheLastLevelNextShowsTheCompletedAllLevelsDialog() throws Exception {
        play(300, WIN);
        // A small score counts up too, then Next shows.
        PLATFORM.ballScore = 1;
        shootAll(90);
        GameHarness.waitUntil(60, () -> shown("victory"));
        tap("victory/next");
        // PLATFORM is shared by every test in the JVM, so the ball score goes back to null and
        // getConfigInt returns the game's default again.
        PLATFORM.ballScore = null;
        GameHarness.waitUntil(60, () -> shown("completedAllLevel"));
        // With no level after 300, the booster popup for a next level does not open.
        assertFalse(GameHarness.call(() -> shown("booster")));
        tap("completedAllLevel/continue");
        assertFalse(GameHarness.call(() -> shown("completedAllLevel")));
    }
}
