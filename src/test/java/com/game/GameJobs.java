package com.game;

import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.core.model.Session;
import com.core.utils.LocalSessionStore;
import com.game.actors.AimController;
import com.game.ads.GameController;
import com.game.board.GameScreen;
import com.game.levelmap.LevelMapScreen;
import com.game.levelmap.PlayScreen;

/** What the game job tests do as a player: pick and play a level, shoot, tap a button; and what they look at. */
class GameJobs {

    /** One row of one colour: one shot up clears it. */
    static final String WIN = "{\"rows\":[[1,1,1,1,1,1,1,1,1]],\"move\":3}";
    /** Colours that make no three with shots apart from each other, and two moves. */
    static final String LOSE = "{\"rows\":[[1,2,1,2,1,2,1,2,1]],\"move\":2}";

    /** The desktop platform with the remote level override set by the test, and store page visits counted. */
    static class Platform extends DesktopPlatform {
        volatile String level = WIN;
        volatile int storePageOpened;

        @Override
        public String getConfigString(String key, String v) {
            return key.startsWith("leveldata_") ? level : v;
        }

        @Override
        public void openStorePage() {
            storePageOpened++;
        }
    }

    static final Platform PLATFORM = new Platform();

    /** Starts the game and waits until it shows the map or, at the first start, plays level 1. */
    static void start() throws Exception {
        GameHarness.start(PLATFORM);
        GameHarness.waitUntil(60, () -> MainGame.getCurrentScreen() instanceof LevelMapScreen || GameController.canShoot());
    }

    /** A player whose current level is n picks it on the map and presses Play. */
    static void play(int n, String data) throws Exception {
        start();
        PLATFORM.level = data;
        GameHarness.run(() -> {
            MainGame.getSession().level.curLevel = n;
            MainGame.getHud().sendEvent("levelHandler", "selectLevel", n, null);
        });
        click("booster/play");
        GameHarness.waitUntil(60, () -> MainGame.getCurrentScreen() instanceof PlayScreen && GameController.levelNumber == n);
        awaitPlaying();
    }

    static void awaitPlaying() throws Exception {
        GameHarness.waitUntil(60, GameController::canShoot);
    }

    /** Aims at the angle (90 is straight up) from the shooter and lets go, as a touch on the board does. */
    static void shoot(float angle) throws Exception {
        GameHarness.run(() -> {
            Vector2 from = GameScreen.getInstance().shooterPosition;
            AimController.current.aimAt(new Vector2(300, 0).setAngleDeg(angle).add(from), false);
            GameController.getInstance().shoot();
        });
    }

    /** Shoots at each angle in turn, once the shooter is ready. */
    static void shootAll(int... angles) throws Exception {
        for (int angle : angles) {
            awaitPlaying();
            shoot(angle);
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

    /** Taps the actor (popups scale in, so its listeners are called directly rather than hit on the stage). */
    static void click(String path) throws Exception {
        GameHarness.run(() -> {
            Actor actor = find(path);
            assertNotNull(path, actor);
            for (EventListener listener : actor.getListeners()) {
                if (listener instanceof ClickListener) {
                    ((ClickListener) listener).clicked(new InputEvent(), 0, 0);
                }
            }
        });
    }
}
