package com.game;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the real game with the desktop platform in a window on a background thread (under Xvfb in CI), one
 * application per test JVM, and lets a test run code on its render thread.
 */
public class GameHarness {
    private static MainGame game;
    private static volatile Throwable crash;

    /** Starts the game once per JVM, with its preferences in a fresh directory, and waits until it renders. */
    public static synchronized MainGame start(DesktopPlatform platform) throws Exception {
        if (game != null) {
            return game;
        }
        String prefs = java.nio.file.Files.createTempDirectory("prefs").toString();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(360, 640);
        config.setPreferencesConfig(prefs, Files.FileType.Absolute);
        game = new MainGame(platform);
        Thread thread = new Thread(() -> new Lwjgl3Application(game, config), "game");
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler((t, e) -> crash = e);
        thread.start();
        waitUntil(60, () -> Gdx.app != null && MainGame.getSession() != null);
        return game;
    }

    /** For tests with no window: Gdx.app, and MainGame.getPlatform() from a game that is never created. */
    public static void headless() {
        new HeadlessApplication(new MainGame(new DesktopPlatform()) {
            @Override
            public void create() {
            }
        });
    }

    /** Runs the code on the render thread and answers its result. */
    public static <T> T call(Callable<T> code) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(code.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        for (int waited = 0; !result.isDone() && waited < 30000; waited += 10) {
            if (crash != null) {
                throw new AssertionError("the game stopped", crash);
            }
            Thread.sleep(10);
        }
        return result.get(0, TimeUnit.SECONDS);
    }

    public static void run(Runnable code) throws Exception {
        call(() -> {
            code.run();
            return null;
        });
    }

    /** Waits, checking on the render thread, until the condition holds; fails after the given seconds. */
    public static void waitUntil(int seconds, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (Gdx.app != null && call(condition::getAsBoolean)) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met within " + seconds + " s");
    }
}
