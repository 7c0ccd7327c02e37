package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.game.GameJobs.*;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.core.model.Session;
import com.game.levelmap.LevelMapScreen;

import org.junit.Test;

/** Winning and losing a level, and the buttons of the dialogs that follow, through the running game. */
public class EndOfLevelJobsTest {

    @Test
    public void winningSavesStarsUnlocksPaysLeftoverMovesAndNextOpensTheNextLevel() throws Exception {
        play(1, WIN);
        int money = GameHarness.call(() -> MainGame.getSession().profile.money);
        shoot(90);
        GameHarness.waitUntil(60, () -> shown("victory"));
        Session saved = saved();
        assertEquals(3, saved.level.getStar(1));
        assertEquals(2, saved.level.curLevel);
        // two moves were left: the first egg pays a coin
        GameHarness.waitUntil(60, () -> MainGame.getSession().profile.money == money + 1 && MainGame.getSession().playData.movesLeft == 0);

        GameHarness.waitUntil(60, () -> find("victory/next").isTouchable());
        click("victory/next");
        GameHarness.waitUntil(60, () -> shown("booster"));
        GameHarness.run(() -> {
            assertFalse(shown("victory"));
            assertTrue(MainGame.getCurrentScreen() instanceof LevelMapScreen);
            assertEquals("Level 2", MainGame.getHud().find("booster/title", Label.class).getText().toString());
        });
        click("booster/close");
    }

    @Test
    public void aboveLevelTenTheVictoryChestAndExtraCoinsComeThroughAds() throws Exception {
        play(11, WIN);
        shoot(90);
        GameHarness.waitUntil(60, () -> shown("victory") && find("victory/next").isTouchable());
        assertTrue(GameHarness.call(() -> find("victory/next_ads").isVisible() && find("victory/ads_chest").isVisible()));

        click("victory/open_chest");
        GameHarness.waitUntil(60, () -> shown("openChest") && find("openChest/claim").isVisible());
        click("openChest/claim");
        GameHarness.run(() -> {
            assertFalse(shown("openChest"));
            assertEquals("0/30", MainGame.getHud().find("victory/lb_progress", Label.class).getText().toString());
        });

        int money = GameHarness.call(() -> MainGame.getSession().profile.money);
        click("victory/next_ads");
        GameHarness.waitUntil(60, () -> shown("booster") && MainGame.getCurrentScreen() instanceof LevelMapScreen);
        assertEquals(money + 100, (int) GameHarness.call(() -> MainGame.getSession().profile.money));
        assertFalse(GameHarness.call(() -> shown("victory")));
        click("booster/close");
    }

    @Test
    public void outOfMovesRevivesOnceThenTheFailedPopupReplaysOrQuits() throws Exception {
        play(3, LOSE);
        shootAll(60, 120);
        GameHarness.waitUntil(60, () -> shown("outOfMove"));
        click("outOfMove/revive");
        GameHarness.run(() -> {
            assertEquals(5, MainGame.getSession().playData.movesLeft);
            assertFalse(shown("outOfMove"));
        });
        shootAll(60, 75, 90, 105, 120);
        GameHarness.waitUntil(60, () -> shown("failed"));
        assertFalse(GameHarness.call(() -> shown("outOfMove")));

        click("failed/replay");
        GameHarness.run(() -> {
            assertFalse(shown("failed"));
            assertEquals(2, MainGame.getSession().playData.movesLeft);
        });
        shootAll(60, 120);
        GameHarness.waitUntil(60, () -> shown("outOfMove"));
        click("outOfMove/cancel");
        GameHarness.waitUntil(60, () -> shown("failed"));
        click("failed/cancel");
        GameHarness.run(() -> {
            assertFalse(shown("failed"));
            assertTrue(MainGame.getCurrentScreen() instanceof LevelMapScreen);
        });
    }

    @Test
    public void pastTheLastLevelNextShowsTheCompletedAllLevelsDialog() throws Exception {
        play(300, WIN);
        shoot(90);
        GameHarness.waitUntil(60, () -> shown("victory") && find("victory/next").isTouchable());
        click("victory/next");
        GameHarness.waitUntil(60, () -> shown("completedAllLevel"));
        assertFalse(GameHarness.call(() -> shown("booster")));
        click("completedAllLevel/continue");
        assertFalse(GameHarness.call(() -> shown("completedAllLevel")));
    }
}
