package com.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.core.model.Session;
import com.core.util.ScreenUtil;
import com.core.utils.LocalSessionStore;
import com.core.utils.hud.GridScrollPane;
import com.core.utils.hud.HorizontalBar;
import com.game.actors.ItemBar;
import com.game.board.GameController;
import com.game.ball.Ball;
import com.game.board.GameScreen;
import com.game.levelmap.LevelMapScreen;
import com.game.levelmap.PlayScreen;

import shared.platform.ResultCallback;

/** What the game job tests do as a player: pick and play a level, shoot, scroll the map; and what they look at. */
public class GameJobs {

    /** One row of one colour: one shot up clears it. */
    static final String WIN = "{\"rows\":[[1,1,1,1,1,1,1,1,1]],\"move\":3}";
    /** Colours that make no three with shots apart from each other, and two moves. */
    static final String LOSE = "{\"rows\":[[1,2,1,2,1,2,1,2,1]],\"move\":2}";

    /** The desktop platform with the remote level override set by the test, the ball score, store page visits counted, and rewarded ads a test can have closed early. */
    public static class Platform extends DesktopPlatform {
        public volatile String level = WIN;
        volatile int storePageOpened;
        /** A rewarded ad is closed before its end. */
        public volatile boolean adClosedEarly;
        /** The remote ball score; null leaves the game's default. */
        public volatile Integer ballScore;

        @Override
        public String getConfigString(String key, String v) {
            return key.startsWith("leveldata_") ? level : v;
        }

        @Override
        public void openStorePage() {
            storePageOpened++;
        }

        @Override
        public int getConfigInt(String key, int v) {
            return key.equals("getBallScore") && ballScore != null ? ballScore : v;
        }

        @Override
        public void showRewardedAd(ResultCallback cb) {
            cb.onResult(!adClosedEarly);
        }
    }

    public static final Platform PLATFORM = new Platform();

    /** Starts the game and waits until it shows the map or, at the first start, plays level 1. */
    static void start() throws Exception {
        GameHarness.start(PLATFORM);
        GameHarness.waitUntil(60, () -> MainGame.getCurrentScreen() instanceof LevelMapScreen || GameController.canShoot());
        GameHarness.run(GameJobs::offeredToday);
    }

    /** The wheel and the daily reward were offered already today, so the map offers neither. */
    static void offeredToday() {
        MainGame.getSession().profile.lastOnline = System.currentTimeMillis();
        MainGame.getSession().dailyGift.showWheel = true;
        MainGame.getSession().dailyGift.showDaily = true;
    }

    /** A player whose current level is n picks it on the map and presses Play. */
    static void play(int n, String data) throws Exception {
        start();
        PLATFORM.level = data;
        GameHarness.run(() -> {
            MainGame.getSession().level.curLevel = n;
            MainGame.getHud().sendEvent("levelHandler", "selectLevel", n, null);
        });
        PlayerInput.tap("booster/play");
        GameHarness.waitUntil(60, () -> MainGame.getCurrentScreen() instanceof PlayScreen && GameController.levelNumber == n);
        awaitPlaying();
    }

    static void awaitPlaying() throws Exception {
        GameHarness.waitUntil(60, GameController::canShoot);
    }

    /** Touches the board at the stage point and lets go, once the board takes touches there and a ball is ready. */
    static void shootAt(Vector2 at) throws Exception {
        GameHarness.waitUntil(60, () -> {
            Actor hit = ScreenUtil.getStage().hit(at.x, at.y, true);
            return GameController.canShoot() && hit != null && hit.isDescendantOf(GameScreen.getInstance());
        });
        PlayerInput.mouse(at.x, at.y, true);
        PlayerInput.mouse(at.x, at.y, false);
    }

    /** Shoots at each angle in turn (90 is straight up), touching the board 300 units from the shooter. */
    static void shootAll(int... angles) throws Exception {
        for (int angle : angles) {
            shootAt(GameHarness.call(() -> new Vector2(300, 0).setAngleDeg(angle).add(GameScreen.getInstance().shooterPosition)));
        }
    }

    /** The session as the store saved it. */
    static Session saved() throws Exception {
        Session[] session = new Session[1];
        GameHarness.run(() -> new LocalSessionStore("com.example.puzzlegame").load(s -> session[0] = s));
        return session[0];
    }

    static Actor find(String path) {
        return MainGame.getHud().find(path, Actor.class);
    }

    static boolean shown(String name) {
        Actor actor = find(name);
        return actor != null && actor.getStage() != null;
    }

    /** The width of the map's chest bar fill (the bar's second child). */
    static float chestFill() {
        return MainGame.getHud().find("levelMap/chest/progress", HorizontalBar.class).getChild(1).getWidth();
    }

    /** The ball stands in a row of the board (an empty slot is no ball). */
    public static boolean onBoard(Ball ball) {
        for (ItemBar row : GameScreen.getInstance().rows) {
            if (ball != null && row.indexOf(ball) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Drags the map until the level's node stands well inside the screen, once the map's own scroll is done; answers the node. */
    static Actor scrollTo(int level) throws Exception {
        Actor node = GameHarness.call(() -> find("levelMap/grid/" + ((level - 1) / 50 + 1) + "/" + level));
        GridScrollPane grid = GameHarness.call(() -> MainGame.getHud().find("levelMap/grid", GridScrollPane.class));
        GameHarness.waitUntil(10, () -> grid.getActions().size == 0);
        float percent = Math.max(0, (level - 3) / 300f);
        for (int i = 0; i < 40; i++) {
            float set = percent;
            GameHarness.run(() -> {
                grid.setScrollPercentY(set);
                grid.updateVisualScroll();
            });
            float off = GameHarness.call(() -> node.localToStageCoordinates(new Vector2()).y - ScreenUtil.getHeight() / 2);
            if (Math.abs(off) < 300) {
                break;
            }
            percent += off > 0 ? 0.005f : -0.005f;
        }
        return node;
    }
}
