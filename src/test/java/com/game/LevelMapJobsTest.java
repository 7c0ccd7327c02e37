/*
 * Plays a returning player through the level map, with a saved state set before the map exists:
 * current level 45, stars on levels 1 to 44, 12 chest stars, 120 coins, one launcher booster in
 * stock and today's daily gift taken. Name order runs job0, job1 and job2 in turn on one game, so
 * job2's coin and booster changes come after the other checks. Checks read atlas region names and
 * label texts on the render thread. Taps go through PlayerInput, and the test polls while popups
 * animate or screens change.
 */
package com.game;

import static com.game.GameJobs.find;
import static com.game.GameJobs.scrollTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.core.model.Session;
import com.core.model.dto.TutorialDto;
import com.core.util.GUtils;
import com.core.util.ScreenUtil;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.HudRoot;
import com.core.utils.hud.builder.GroupBuilder;
import com.game.actors.AimController;
import com.game.board.GameController;
import com.game.board.GameScreen;
import com.game.levelmap.LevelMapScreen;
import com.game.levelmap.PlayScreen;
import com.game.model.LevelModel;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 1 and 2 of the level map: a player at level 45 with stars on the levels behind, browsing the map
 * and starting a level with boosters; first, the daily reward this player took before starting again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelMapJobsTest {
    static final int CURRENT = 45;

    @BeforeClass
    public static void startAtLevel45() throws Exception {
        GameHarness.start(new DesktopPlatform());
        // The loading screen stays up at least 500 ms, so this lands before the map is built.
        GameHarness.run(() -> {
            Session session = MainGame.getSession();
            session.level.curLevel = CURRENT;
            for (int level = 1; level < CURRENT; level++) {
                // level % 3 + 1 gives 44 three stars (44 % 3 is 2) and 43 two stars (43 % 3 is 1),
                // which job1 checks.
                session.level.putStar(level, level % 3 + 1);
            }
            // 12 of the chest's 30 stars, so the map shows 12/30 and a 0.4 fill.
            session.level.setAccStars(12);
            session.profile.money = 120;
            // One launcher, booster 2, is in stock; job2 expects it kept at level 15 and spent at
            // level 44.
            session.inventory.addBoosterItem(2, 1);
            GameJobs.offeredToday();
            // Today's gift, day 2, was taken before the game was started again.
            session.dailyGift.dayGift = 3;
            session.dailyGift.isReceiveGift = true;
        });
        GameHarness.waitUntil(60, () -> MainGame.getCurrentScreen() instanceof LevelMapScreen);
    }

    /**
     * Casts through TextureRegionDrawable to an atlas region to read its name, so it works only on
     * images drawn from an atlas region.
     */
    static String region(Image image) {
        return ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) image.getDrawable()).getRegion()).name;
    }

    @Test
    public void job1MapShowsTheLevelsAndScrollsToTheCurrentOne() throws Exception {
        // The map scrolls until the current level's node stands inside the screen.
        GameHarness.waitUntil(10, () -> {
            // The node's centre, not its corner, is mapped to stage coordinates and must fall
            // within the screen height.
            Actor current = MainGame.getHud().find("levelMap/grid/1/45", Actor.class);
            float y = current.localToStageCoordinates(new Vector2(current.getWidth() / 2, current.getHeight() / 2)).y;
            return y > 0 && y < ScreenUtil.getHeight();
        });
        GameHarness.run(() -> {
            HudRoot hud = MainGame.getHud();
            // 300 levels on 6 pages of 50.
            for (int page = 1; page <= 6; page++) {
                // Page p ends with level 50 times p, the same page rule that scrollTo uses: (level
                // - 1) / 50 + 1.
                assertNotNull(hud.find("levelMap/grid/" + page + "/" + (page * 50), AlignedGroup.class));
            }
            assertNull(hud.find("levelMap/grid/1/51", AlignedGroup.class));

            AlignedGroup completed = hud.find("levelMap/grid/1/44", AlignedGroup.class);
            AlignedGroup twoStars = hud.find("levelMap/grid/1/43", AlignedGroup.class);
            AlignedGroup current = hud.find("levelMap/grid/1/45", AlignedGroup.class);
            AlignedGroup locked = hud.find("levelMap/grid/1/46", AlignedGroup.class);
            // 44, behind the current level, shows as completed, 45 as current, and 46, ahead of
            // it, as locked.
            assertEquals("node_level_completed", region(completed.find("icon", Image.class)));
            assertEquals("node_level_current", region(current.find("icon", Image.class)));
            assertEquals("node_level_locked", region(locked.find("icon", Image.class)));
            assertEquals("lv_star_3", region(completed.find("star_3", Image.class)));
            // Level 43 has two stars: its second star is lit and its third is off.
            assertEquals("lv_star_2", region(twoStars.find("star_2", Image.class)));
            assertEquals("lv_star_off_3", region(twoStars.find("star_3", Image.class)));
            assertEquals("lv_star_off_1", region(locked.find("star_1", Image.class)));


            assertEquals(GUtils.numToStr(120), hud.find("levelMap/frm_coin/lb_coin", Label.class).getText().toString());
            // The chest label and the fill both follow setAccStars(12); the fill is compared,
            // within one unit, to 0.4 of the filled region's width, truncated to an int.
            assertEquals("12/30", hud.find("levelMap/chest/lb_progress", Label.class).getText().toString());
            // The chest bar is filled to 12 of 30.
            assertEquals((int) (0.4f * GroupBuilder.resources.getRegion("progress_starchest_filled").getRegionWidth()),
                    GameJobs.chestFill(), 1);
        });
    }

    @Test
    public void job2BoostersAreChosenPaidAndSpentOnPlay() throws Exception {
        // The session object is taken once and read after each step; most of those reads run on
        // the render thread.
        Session session = MainGame.getSession();
        // The bundle of the session's locale gives the texts expected in the booster popup.
        I18NBundle bundle = GameHarness.call(() -> MainGame.getAssets().getBundle(session.setting.getI18nKey()));

        // Level 5 is the long line's unlock level: there it is free.
        PlayerInput.tap(scrollTo(5));
        // Its tutorial points at it through a hole in the mask.
        TutorialDto tutorial = TutorialDto.tutorials.get(5);
        GameHarness.waitUntil(10, () -> tutorial.root != null && tutorial.root.isVisible());
        // The tap both dismisses the tutorial and selects the booster for free: coins stay at 120
        // and the stock stays at 0.
        PlayerInput.tap("booster/boosters/booster_1");
        GameHarness.run(() -> {
            assertFalse(tutorial.root.isVisible());
            assertTrue(find("booster/boosters/booster_1/selected").isVisible());
            assertEquals(120, session.profile.money);
            assertEquals(0, session.inventory.remainBooster(1));
        });
        PlayerInput.tap("booster/close");
        GameHarness.waitUntil(10, () -> find("booster").getStage() == null);

        // Level 15 is the launcher's unlock level: chosen there for free, it leaves the one in stock.
        PlayerInput.tap(scrollTo(15));
        PlayerInput.tap("booster/boosters/booster_2");
        PlayerInput.tap("booster/play");
        GameHarness.waitUntil(30, GameController::canShoot);
        // The free launcher was used for level 15, so the one in stock is still there.
        assertEquals(1, session.inventory.remainBooster(2));
        PlayerInput.tap("header/pause");
        PlayerInput.tap("pause/map");

        // Level 44: mission and best stars; the long line is bought, the launcher comes from stock, and
        // the +5 balls are paid with coins from the get-coins popup.
        scrollTo(CURRENT);
        PlayerInput.tap("levelMap/grid/1/44");
        GameHarness.waitUntil(10, () -> GameController.levelNumber == 44);
        // The expected description key follows level 44's mission id, so the check holds whichever
        // of the two missions the level data gives.
        String mission = GameHarness.call(() -> LevelModel.getLevelData(44).missionId == LevelModel.MISSION_RESCUE)
                ? "mission_rescue" : "mission_clear";
        GameHarness.run(() -> {
            assertEquals(bundle.get("level") + " 44", MainGame.getHud().find("booster/title", Label.class).getText().toString());
            assertEquals(bundle.get(mission), MainGame.getHud().find("booster/desc", Label.class).getText().toString());
            for (int star = 1; star <= 3; star++) {
                assertTrue(find("booster/star" + star).isVisible());
            }
        });
        PlayerInput.tap("booster/boosters/booster_1");
        PlayerInput.tap("booster/boosters/booster_2");
        PlayerInput.tap("booster/boosters/booster_3");
        // 120 less 70 is what booster 1 cost; booster 2 comes from stock, and booster 3 is still
        // unpaid at this point, since the get-coins popup is tapped next.
        assertEquals(70, session.profile.money);
        PlayerInput.tap("videoAds/watch");
        // The ad reward and the booster 3 purchase land in later frames, so the test waits for
        // booster 3 to be in stock.
        GameHarness.waitUntil(10, () -> session.inventory.remainBooster(3) == 1);
        GameHarness.run(() -> {
            // 70 coins plus the 200 from the ad, less 100 for booster 3, leaves 170, which the
            // map's coin label also shows.
            assertEquals(70 + 200 - 100, session.profile.money);
            assertEquals(GUtils.numToStr(170), MainGame.getHud().find("levelMap/frm_coin/lb_coin", Label.class).getText().toString());
            for (int id = 1; id <= 3; id++) {
                assertTrue("booster " + id, find("booster/boosters/booster_" + id + "/selected").isVisible());
                assertEquals(1, session.inventory.remainBooster(id));
            }
        });

        PlayerInput.tap("booster/play");
        GameHarness.waitUntil(10, () -> MainGame.getCurrentScreen() instanceof PlayScreen);
        GameHarness.run(() -> {
            for (int id = 1; id <= 3; id++) {
                assertEquals(0, session.inventory.remainBooster(id));
            }
        });
        // The three boosters fly in over the shooter, then the level starts with their effects.
        GameHarness.waitUntil(30, () -> {
            HorizontalGroup shown = GameScreen.getInstance().find("grBooster", HorizontalGroup.class);
            return shown != null && shown.getChildren().size == 3;
        });
        GameHarness.waitUntil(30, GameController::canShoot);
        GameHarness.run(() -> {
            // With all three boosters active, three shots are queued, the moves are the level's
            // own plus the five bought, auto aim is on and the footer's line button is hidden.
            assertEquals(3, GameController.shootQueue.size);
            assertEquals(GameScreen.getInstance().level.move + 5, session.playData.movesLeft);
            assertTrue(AimController.current.isAutoAim());
            assertFalse(MainGame.getHud().find("footer/boost_line", Actor.class).isVisible());
        });
    }

    @Test
    public void job0AfterARestartTheDailyRewardTakenTodayOffersNoSecondClaim() throws Exception {
        PlayerInput.tap("levelMap/daily");
        // Waits until the popup has no actions left, so its parts have finished animating before
        // they are checked.
        GameHarness.waitUntil(10, () -> GameJobs.shown("dailyReward") && !find("dailyReward").hasActions());
        GameHarness.run(() -> {
            // The gift was already taken today: no double claim is offered, day 2 is checked and
            // dayGift stays at 3.
            assertFalse(find("dailyReward/claimx2").isVisible());
            assertTrue(find("dailyReward/grid/2/check").isVisible());
            assertEquals(3, MainGame.getSession().dailyGift.dayGift);
        });
        PlayerInput.tap("dailyReward/close");
    }
}
