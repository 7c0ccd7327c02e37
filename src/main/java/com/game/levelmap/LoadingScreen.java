/*
 * A loading screen that advances one step per frame. startLoading arms phase 1 at step 1 and
 * records the start time, and every update runs the current phase and refreshes the progress bar
 * from the asset manager. Phase 1 queues sounds, particles, atlases and spine data, waits at least
 * delayMs, polls the assets until loaded, warms the score popup pool and switches to the menu.
 * Phase 2 only polls and then switches to the play screen. prepare must build the bar before
 * update runs, since updateProgress uses it.
 */
package com.game.levelmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.core.util.BaseScreen;
import com.core.util.ScreenLayer;
import com.core.util.ScreenUtil;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.HorizontalBar;
import com.game.MainGame;
import com.game.actors.ScorePopup;
import com.game.board.GameController;

import app.ui.effects.ParticleEffects;

public class LoadingScreen extends BaseScreen {

    AlignedGroup uiStage;
    HorizontalBar progressBar;
    /**
     * Minimum time in milliseconds between startLoading and the first asset poll.
     */
    float delayMs = 500;
    long startTime;
    float progress;
    /**
     * Stays at -1 until startLoading, so update runs neither phase and only refreshes the bar.
     */
    int phase = -1;
    /**
     * Current step within the phase; each case moves it on once its condition is met.
     */
    int step = 0;

    private void loadParticles() {
        // The effect names match those the ball classes pass to ParticleEffects.load, such as ice,
        // lighting, bombexplode and effect3.
        new ParticleEffects("money_tick", "particle", 1, 3);

        new ParticleEffects("laserhit.p", "particle", 1, 3);
        new ParticleEffects("bombexplode", "particle", 20, 100);
        new ParticleEffects("bombexplode2", "particle", 20, 100);
        new ParticleEffects("circle", "particle", 20, 100);
        new ParticleEffects("explode", "particle", 20, 100);
        new ParticleEffects("ball_shoot_eff.p", "particle", 20, 100);
        new ParticleEffects("highlight", "particle", 20, 100);
        new ParticleEffects("glow", "particle", 20, 100);
        new ParticleEffects("shoot_eff", "particle", 20, 100);
        new ParticleEffects("lighting", "particle", 20, 100);
        new ParticleEffects("laserend", "particle", 20, 100);
        new ParticleEffects("laserstart", "particle", 20, 100);
        new ParticleEffects("laserstart0", "particle", 20, 100);

        new ParticleEffects("explodeball1", "particle", 10, 50);
        new ParticleEffects("explodeball2", "particle", 10, 50);
        new ParticleEffects("explodeball3", "particle", 10, 50);

        new ParticleEffects("useitem1", "particle", 1, 4);
        new ParticleEffects("useitem2", "particle", 1, 4);
        new ParticleEffects("ice", "particle", 1, 4);

        new ParticleEffects("ui_selectstar", "particle", 1, 4);
        new ParticleEffects("fireworks2", "particle", 1, 4);
        new ParticleEffects("fireworks3", "particle", 1, 4);
        new ParticleEffects("fireworks4", "particle", 1, 4);
        new ParticleEffects("fireworks5", "particle", 1, 4);
        new ParticleEffects("EFF_FARM_EVENT.p", "particle", 1, 4);
        new ParticleEffects("effect3", "particle", 1, 5);
        new ParticleEffects("star_blow_xl.p", "particle", 1, 5);
        new ParticleEffects("gaonengball.p", "particle", 1, 2);
        new ParticleEffects("ui_current_rank.p", "particle", 1, 2);
    }

    private void loadSounds() {
        MainGame.getAssets().loadSound("click.mp3");
        MainGame.getAssets().loadSound("bubble_bounce.mp3");
        MainGame.getAssets().loadSound("bubble_shoot.mp3");
        MainGame.getAssets().loadSound("collectGems.mp3");
        MainGame.getAssets().loadSound("egg_break.mp3");
        MainGame.getAssets().loadSound("flyCoin.mp3");
        MainGame.getAssets().loadSound("play_clear.mp3");
        MainGame.getAssets().loadSound("reward_daily.mp3");
        MainGame.getAssets().loadSound("s1.mp3");
        MainGame.getAssets().loadSound("s2.mp3");
        MainGame.getAssets().loadSound("s3.mp3");
        MainGame.getAssets().loadSound("starBlow.mp3");
        MainGame.getAssets().loadSound("tick.mp3");

        MainGame.getAssets().loadSound("item_bomb.mp3");
        MainGame.getAssets().loadSound("lighting.mp3");
        MainGame.getAssets().loadSound("item_laser_load.mp3");
        MainGame.getAssets().loadSound("lighting.mp3");
        MainGame.getAssets().loadSound("ten_balls_left.mp3");
        MainGame.getAssets().loadSound("score.mp3");
        MainGame.getAssets().loadSound("open_chest.mp3");
        MainGame.getAssets().loadSound("chest_shake.mp3");
        MainGame.getAssets().loadSound("item_choose.mp3");

        MainGame.getAssets().loadSound("chooseboosts.mp3");
        MainGame.getAssets().loadSound("bubble_bomb.mp3");

        MainGame.getAssets().loadSound("savebear.mp3");

        // One loop queues e1 to e6, s1 to s3 and pop1 to pop7; the pop files are the ones
        // RescuedBear picks from with its level clamped to 1 to 7.
        for (int i = 1; i <= 7; i++) {
            if (i <= 6) MainGame.getAssets().loadSound("e" + i + ".mp3");
            if (i <= 3) MainGame.getAssets().loadSound("s" + i + ".mp3");
            MainGame.getAssets().loadSound("pop" + i + ".mp3");
        }

        MainGame.getAssets().loadMusic("bg_music.mp3");
    }

    private void runFirstPhase() {
        switch (step) {
            case 1:
                // Step 1 only queues and moves on at once; step 3 polls update until isLoaded
                // reports everything done.
                loadSounds();
                loadParticles();
                MainGame.getAssets().loadAtlas("ui");
                MainGame.getAssets().loadAtlas("smoke_effect");
                MainGame.getAssets().loadSpine("chest");
                MainGame.getAssets().loadSpine("character");
                MainGame.getAssets().loadSpine("mascot");
                step++;
                break;
            case 2:
                // With delayMs at 500, a frame at 320 ms stays in step 2 and a frame at 510 ms
                // moves on.
                if (System.currentTimeMillis() - startTime >= delayMs) {
                    step++;
                }
                break;
            case 3:
                MainGame.getAssets().update();
                if (MainGame.getAssets().isLoaded()) {
                    step++;
                }
                break;
            case 4:
                // warm up the score popup pool: twenty are taken first, then all go back
                Array<ScorePopup> popups = new Array<>();
                for (int i = 0; i < 20; i++) {
                    ScorePopup popup = ScorePopup.obtain();
                    popup.setLevel(0);
                    popup.setText(0);
                    popup.init();
                    popups.add(popup);
                }
                for (ScorePopup popup : popups) popup.release();
                // Case 4 leaves step unchanged; the level number is copied from the saved session
                // before the menu screen takes over.
                GameController.levelNumber = MainGame.getSession().level.curLevel;
                switchScreen(MainGame.getMenuScreen());
                break;
        }
    }

    private void runSecondPhase() {
        switch (step) {
            // Phase 2 queues nothing itself. It waits one frame, then polls the assets until
            // loaded and moves to the play screen.
            case 1:
                step++;
                break;
            case 2:
                MainGame.getAssets().update();
                if (MainGame.getAssets().isLoaded()) {
                    // Once step becomes 3 no case matches, so later updates only refresh the bar.
                    switchScreen(MainGame.getPlayScreen());
                    step++;
                }
                break;
        }

    }

    private void updateProgress() {
        // Manager progress runs from 0 to 1 and the bar takes 0 to 100, so 0.42 becomes 42.
        progress = MainGame.getAssets().getManager().getProgress();
        progressBar.setProgress(progress * 100f, true);
    }

    public void startLoading() {
        // Setting step 1 and phase 1 together restarts the first phase; the timestamp feeds the
        // delay in step 2.
        step = 1;
        phase = 1;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void update() {
        if (phase == 1) {
            runFirstPhase();
        } else if (phase == 2) {
            runSecondPhase();
        }
        updateProgress();
    }

    @Override
    public void dispose() {

    }

    void buildLoadingUi() {
        Image bgImage = new Image(new Texture("loading/bg_loading.png"));
        uiStage.addActor(bgImage);
        bgImage.setPosition(uiStage.getX(Align.center), uiStage.getY(Align.center), Align.center);
        Image logoImage = new Image(new Texture("loading/logo.png"));
        uiStage.addActor(logoImage);
        // The logo sits 100 units above the group's center, over the centered background.
        logoImage.setPosition(uiStage.getX(Align.center), uiStage.getY(Align.center) + 100, Align.center);
        Texture texture1 = new Texture(Gdx.files.internal("loading/bar_1.png"));
        // Linear filtering on both bar textures smooths them when they are scaled.
        texture1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Texture texture2 = new Texture(Gdx.files.internal("loading/bar_2.png"));
        texture2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        progressBar = new HorizontalBar(
                new TextureRegion(texture1),
                new TextureRegion(texture2), 10, 11);
        uiStage.addActor(progressBar);
        // The bar's center is placed at half the group width and y 300.
        progressBar.setPosition(uiStage.getWidth() / 2, 300, Align.center);
    }

    @Override
    public void resize(int width, int height) {
        // The platform is told of the resize before the base screen handles it.
        MainGame.getPlatform().onResize();
        super.resize(width, height);
    }

    @Override
    public void prepare() {
        // The group spans the full screen and sits on the ui layer, so buildLoadingUi can center
        // against it.
        uiStage = new AlignedGroup(ScreenUtil.getWidth(), ScreenUtil.getHeight());
        ScreenUtil.addToLayer(ScreenLayer.ui, uiStage);
        buildLoadingUi();
    }
}
