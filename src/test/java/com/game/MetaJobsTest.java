package com.game;

import static com.game.GameJobs.shown;
import static com.game.PlayerInput.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.core.model.Session;
import com.core.model.dto.DailyGiftDto;
import com.core.utils.hud.HudRoot;
import com.core.utils.hud.builder.GroupBuilder;
import com.game.levelmap.LoadingScreen;
import com.game.popup.BoosterDialog;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The map's rewards, played through the running game: the lucky wheel, the daily reward, the star
 * chest and the free long line. The session is a saved one at level 12, last seen 30 hours ago,
 * with its last spin 13 hours ago, day 7 of the daily cycle next and the star chest full.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MetaJobsTest {
    private static final long HOUR = 3600000L;

    @BeforeClass
    public static void startAtLevelTwelve() throws Exception {
        GameHarness.start(GameJobs.PLATFORM);
        GameHarness.run(() -> {
            assertTrue(MainGame.getCurrentScreen() instanceof LoadingScreen);
            Session session = MainGame.getSession();
            long now = System.currentTimeMillis();
            session.level.curLevel = 12;
            session.level.accStars = 30;
            session.profile.lastOnline = now - 30 * HOUR;
            session.profile.lastSpin = now - 13 * HOUR;
            session.profile.haveSpin = false;
            session.dailyGift.dayGift = 7;
            session.dailyGift.isReceiveGift = true;
            session.dailyGift.showDaily = true;
        });
        GameHarness.waitUntil(60, () -> shown("levelMap"));
    }

    /** Coins plus every item, so that any prize raises it. */
    static int wealth() {
        Session session = MainGame.getSession();
        int sum = session.profile.money;
        for (int count : session.inventory.userItem.values()) {
            sum += count;
        }
        for (int count : session.inventory.boosterItem.values()) {
            sum += count;
        }
        return sum;
    }

    @Test
    public void a_theWheelOffersItsFreeSpinThenSpinsAgainThroughTheAd() throws Exception {
        GameHarness.waitUntil(60, () -> shown("wheel"));
        int before = GameHarness.call(() -> {
            assertTrue(MainGame.getSession().profile.haveSpin);
            return wealth();
        });
        tap("wheel/spin");
        GameHarness.run(() -> {
            assertFalse(MainGame.getSession().profile.haveSpin);
            assertTrue(System.currentTimeMillis() - MainGame.getSession().profile.lastSpin < 60000);
        });
        GameHarness.waitUntil(60, () -> wealth() > before);
        int afterFree = GameHarness.call(MetaJobsTest::wealth);
        // No free spin is left: the spin goes through the rewarded ad. Closed early, it spins nothing and the
        // wheel can be spun again.
        GameJobs.PLATFORM.adClosedEarly = true;
        tap("wheel/spin");
        GameHarness.run(() -> assertTrue(GameJobs.find("wheel/spin/ic").isVisible() && wealth() == afterFree));
        GameJobs.PLATFORM.adClosedEarly = false;
        tap("wheel/spin");
        GameHarness.waitUntil(60, () -> wealth() > afterFree);
        tap("wheel/hide");
        GameHarness.waitUntil(60, () -> !shown("wheel"));
    }

    @Test
    public void b_theDailyRewardCountsTheNewDayAndDoublesTheCoinsOfDaySevenThroughTheAd() throws Exception {
        int money = GameHarness.call(() -> {
            // Yesterday's gift was taken; daysBetween saw a new day, so today's is open.
            assertFalse(MainGame.getSession().dailyGift.isReceiveGift);
            return MainGame.getSession().profile.money;
        });
        int items = GameHarness.call(() -> MainGame.getSession().inventory.remain(1) + MainGame.getSession().inventory.remain(2));
        tap("levelMap/daily");
        GameHarness.waitUntil(60, () -> shown("dailyReward"));
        GameHarness.run(() -> assertTrue(MainGame.getHud().find("dailyReward/grid/7", Actor.class).hasActions()));
        tap("dailyReward/claimx2");
        GameHarness.waitUntil(60, () -> MainGame.getSession().profile.money == money + 400 && !shown("dailyReward"));
        GameHarness.run(() -> {
            HudRoot hud = MainGame.getHud();
            assertEquals(items + 2, MainGame.getSession().inventory.remain(1) + MainGame.getSession().inventory.remain(2));
            assertTrue(hud.find("dailyReward/grid/7/check", Actor.class).isVisible());
            assertTrue(MainGame.getSession().dailyGift.isReceiveGift);
            // After day 7 the cycle starts again at day 1.
            assertEquals(1, MainGame.getSession().dailyGift.dayGift);
        });
    }

    @Test
    public void c_theNextDayATapOnTodaysCellClaimsItsCoinsOnce() throws Exception {
        int money = GameHarness.call(() -> {
            // Back on the map a day later, at day 2 of the cycle.
            MainGame.getSession().profile.lastOnline = System.currentTimeMillis() - 30 * HOUR;
            MainGame.getSession().dailyGift.dayGift = 2;
            MainGame.getCurrentScreen().switchScreen(MainGame.getMenuScreen());
            return MainGame.getSession().profile.money;
        });
        GameHarness.waitUntil(60, () -> shown("dailyReward"));
        // Today's gift is open again, doubled through the ad too.
        assertTrue(GameHarness.call(() -> MainGame.getHud().find("dailyReward/claimx2", Actor.class).isVisible()));
        tap("dailyReward/grid/2");
        GameHarness.waitUntil(60, () -> !shown("dailyReward"));
        GameHarness.run(() -> {
            // No ad this time, so the coins are not doubled, and the gift table is as given.
            assertEquals(money + 40, MainGame.getSession().profile.money);
            assertEquals(3, MainGame.getSession().dailyGift.dayGift);
            assertEquals(200, DailyGiftDto.gifts.get(7).gift.get(1).qty);
        });
    }

    @Test
    public void d_theFullStarChestOpensAndCreditsItsGifts() throws Exception {
        int before = GameHarness.call(() -> {
            assertEquals("30/30", MainGame.getHud().find("levelMap/chest/lb_progress", Label.class).getText().toString());
            // The chest bar is full.
            assertEquals(GroupBuilder.resources.getRegion("progress_starchest_filled").getRegionWidth(), GameJobs.chestFill(), 0);
            return wealth();
        });
        tap("levelMap/chest");
        GameHarness.waitUntil(60, () -> shown("openChest"));
        GameHarness.waitUntil(60, () -> MainGame.getSession().level.accStars == 0 && wealth() > before);
        tap("openChest/claim");
        GameHarness.waitUntil(60, () -> !shown("openChest"));
        GameHarness.run(() -> assertEquals("0/30",
                MainGame.getHud().find("levelMap/chest/lb_progress", Label.class).getText().toString()));
        GameHarness.waitUntil(5, () -> GameJobs.chestFill() == 0);
    }

    @Test
    public void e_theAdGivesTheLongLineFreeForAnHour() throws Exception {
        tap("levelMap/free_line_booster");
        GameHarness.waitUntil(60, () -> !MainGame.getHud().find("levelMap/free_line_booster", Actor.class).isVisible());
        GameHarness.run(() -> assertTrue(System.currentTimeMillis() - MainGame.getSession().profile.lastFreeLine < 60000));
        tap("levelMap/grid/1/12");
        GameHarness.waitUntil(60, () -> shown("booster"));
        GameHarness.run(() -> {
            HudRoot hud = MainGame.getHud();
            assertEquals("∞", hud.find("booster/boosters/booster_1/remain/lb", Label.class).getText().toString());
            assertTrue(hud.find("booster/boosters/booster_1/lb_countdown", Actor.class).isVisible());
            assertTrue(BoosterDialog.boosterSelected.get(1));
        });
    }
}
