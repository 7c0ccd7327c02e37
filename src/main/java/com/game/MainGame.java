/*
 * libGDX application entry that owns the game-wide state and exposes it through static getters.
 * Each getter reaches the running instance by casting Gdx.app's application listener, so they only
 * work once this object is that listener. create sets up the viewport, HUD and sound, registers
 * the platform file loader, then loads the session asynchronously. The loading screen is installed
 * only inside that callback, and render does nothing until the session exists. The ad helpers wrap
 * platform ad calls with a sound pause and resume, and adsDisabled skips ads while still reporting
 * success.
 */
package com.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.core.model.Session;
import com.core.util.BaseGame;
import com.core.util.BaseScreen;
import com.core.util.GameAssets;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.SessionStore;
import com.core.utils.hud.HudResources;
import com.core.utils.hud.HudRoot;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.loaders.PlatformFileLoader;
import com.game.config.AdSettings;
import com.game.levelmap.LevelMapScreen;
import com.game.levelmap.LoadingScreen;
import com.game.levelmap.PlayScreen;
import com.game.model.GameProgress;

import com.strongjoshua.console.Console;
import com.strongjoshua.console.GUIConsole;
import shared.platform.PlatformServices;
import shared.platform.ResultCallback;

public class MainGame extends BaseGame {
    public static Console console;
    private BaseScreen playScreen;
    private BaseScreen currentScreen;
    private BaseScreen menuScreen;
    private SessionStore sessionStore;
    private GameAssets assets;
    private final PlatformServices platform;
    /**
     * Global switch read by the ad helpers; when true, every ad request reports success at once.
     */
    public static boolean adsDisabled = false;
    private HudRoot hud;
    public static String gameCode = "BBS";
    /**
     * Size from the first non-zero resize, kept for the rest of the run.
     */
    public static int screenWidth, screenHeight;
    private Session session;

    public MainGame(PlatformServices platform) {
        this.platform = platform;
    }

    public static GameAssets getAssets() {
        return ((MainGame)Gdx.app.getApplicationListener()).assets;
    }

    public static HudRoot getHud() {
        return ((MainGame)Gdx.app.getApplicationListener()).hud;
    }

    public static BaseScreen getCurrentScreen() {
        return ((MainGame)Gdx.app.getApplicationListener()).getActiveScreen();
    }

    private void setupCamera() {
        float viewportWidth = 720;
        // Width is fixed at 720 world units and height follows the screen's aspect ratio: a
        // 1080x1920 screen gives 720*1920/1080 = 1280. The float width keeps the division from
        // truncating.
        float viewportHeight = viewportWidth * Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
        ScreenUtil.configureViewport(viewportWidth, viewportHeight, 0, 0);
        hud = new HudRoot(viewportWidth, viewportHeight);
        // Builders read their resources from this static field, bound here to the HUD just
        // created.
        GroupBuilder.resources = new HudResources(hud);
        SoundPlayer.init();
        if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
            setupConsole();
        }
    }

    private void setupConsole() {
        // Desktop-only debug console, drawn over the game in render and hidden until the grave key
        // toggles it.
        console = new GUIConsole(new Skin(Gdx.files.internal("test_skin/uiskin.json")), false);
        console.setDisplayKeyID(Input.Keys.GRAVE);
        console.setConsoleStackTrace(true);
        console.setTitle("Console");
        console.setHoverColor(Color.WHITE);
        console.setNoHoverColor(Color.BLUE);
        console.setHoverAlpha(1);
        console.setNoHoverAlpha(1);
        console.setCommandExecutor(new ConsoleListener());
        InputMultiplexer ims = new InputMultiplexer();
        ims.addProcessor(ScreenUtil.getInputProcessor());
        Gdx.input.setInputProcessor(ims);
        console.setMaxEntries(100);
        console.resetInputProcessing();
        console.resetInputProcessing();
        console.setSizePercent(100, 20);
        console.setPositionPercent(0, 67);
        console.enableSubmitButton(true);
        console.setSubmitText("Fire!");
        console.setVisible(false);
    }

    public static LevelMapScreen getMenuScreen() {
        // Created on first request and reused afterwards, the same way as the play screen.
        if(((MainGame)Gdx.app.getApplicationListener()).menuScreen == null) {
            ((MainGame) Gdx.app.getApplicationListener()).menuScreen = new LevelMapScreen();
        }
        return (LevelMapScreen)((MainGame)Gdx.app.getApplicationListener()).menuScreen;
    }

    public static PlatformServices getPlatform() {
        return ((MainGame)Gdx.app.getApplicationListener()).platform;
    }

    /**
     * The play screen is created on first call and the same instance is returned after that.
     */
    public static PlayScreen getPlayScreen() {
        if(((MainGame)Gdx.app.getApplicationListener()).playScreen == null) {
            ((MainGame) Gdx.app.getApplicationListener()).playScreen = new PlayScreen();
        }
        return (PlayScreen)((MainGame)Gdx.app.getApplicationListener()).playScreen;
    }

    public static Session getSession() {
        return ((MainGame)Gdx.app.getApplicationListener()).session;
    }

    /**
     * When no interstitial is shown, both callbacks run at once in order: sound pauses and then
     * resumes, and cb is posted before afterAd. The runnables are posted, so they run on a
     * later render-thread pass rather than inside this call.
     */
    public static void showAdThen(Runnable cb, Runnable afterAd) {
        ResultCallback showAdsCallback = success -> {
            SoundPlayer.pauseAll();
            if(cb != null) {
                Gdx.app.postRunnable(cb);
            }
        };
        ResultCallback adClosedCallback = success -> {
            SoundPlayer.resumeAll();
            if(afterAd != null) {
                Gdx.app.postRunnable(afterAd);
            }
        };
        // Every branch that skips the ad calls both callbacks back to back.
        if(adsDisabled) {
            showAdsCallback.onResult(true);
            adClosedCallback.onResult(true);
        } else if(MainGame.getPlatform().isRewardReady()) {
            if(GameProgress.playCount > AdSettings.interstitialThreshold()) {
                MainGame.getPlatform().showInterstitial(showAdsCallback, adClosedCallback);
            } else {
                showAdsCallback.onResult(true);
                adClosedCallback.onResult(true);
            }
        } else {
            showAdsCallback.onResult(true);
            adClosedCallback.onResult(true);
        }
    }

    public static void showRewardedAd(ResultCallback cb) {
        if(adsDisabled) {
            cb.onResult(true);
        } else {
            // Sound is paused before the ad and resumed in the platform callback before cb sees
            // the result; adsDisabled skips both and reports success.
            SoundPlayer.pauseAll();
            MainGame.getPlatform().showRewardedAd(success -> {
                SoundPlayer.resumeAll();
                cb.onResult(success);
            });
        }
    }

    public static void saveSession() {
        SessionStore sessionStore = ((MainGame)Gdx.app.getApplicationListener()).sessionStore;
        // The store is null before create has built it, and then nothing is saved.
        if(sessionStore != null) {
            sessionStore.save();
        }
    }

    @Override
    public void create() {
        setupCamera();
        assets = new GameAssets();
        assets.registerLoader(new PlatformFileLoader(platform, new InternalFileHandleResolver()));
        sessionStore = platform.createSessionStore();
        // The session arrives through a callback, possibly later; until then session stays null
        // and render returns early. Screen setup and the mute flags wait for it because they read
        // the loaded settings.
        sessionStore.load(session -> {
            this.session = session;
            currentScreen = new LoadingScreen();
            ((LoadingScreen)currentScreen).startLoading();
            setScreen(currentScreen);
            System.gc();
            // Settings store on-flags, so they are inverted into mute flags.
            SoundPlayer.setSoundMuted(!this.session.setting.soundOn);
            SoundPlayer.setMusicMuted(!this.session.setting.musicOn);
        });
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void render() {
        // Skips all drawing, the console included, until the session has loaded.
        if(session == null) {
            return;
        }
        super.render();
        if(console != null) {
            console.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        // The platform hook runs before the stored sizes and the base class are updated.
        platform.onResize();
        // Only the first non-zero size is recorded. A later rotation from 1080x1920 to 1920x1080
        // leaves these at 1080 and 1920.
        if(screenWidth == 0) {
            screenWidth = width;
        }
        if(screenHeight == 0) {
            screenHeight = height;
        }
        super.resize(width, height);
    }
}
