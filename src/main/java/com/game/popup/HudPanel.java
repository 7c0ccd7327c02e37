/*
 * Builds the in-game header strip and keeps it in step with the level through HUD events. The
 * constructor lays out a pause button, a mission board, a progress bar with three star slots, and
 * level and FPS labels. The mission board switches between a bubble-clearing icon and a rescue
 * counter that holds a pooled panda actor. The constructor then registers the panel as "header"
 * with the handler "headerHandler". onEvent later finds these children by the names given at build
 * time, so renaming a child means changing the matching find path. The starThresholds and
 * starBlown arrays are shared by onEvent and blowStar, so each star's particle burst plays once
 * per crossing of its threshold.
 */
package com.game.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.HorizontalBar;
import com.core.utils.hud.HudListener;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.HudProgressBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.game.MainGame;
import com.game.actors.PooledActor;
import com.game.ball.Ball;
import com.game.ball.BallType;
import com.game.ball.RescuedBear;
import com.game.board.GameController;
import com.game.board.GameScreen;
import com.game.model.LevelModel;
import app.ui.effects.ParticleEffects;
import app.motion.MotionAction;

public class HudPanel extends PopupBase implements HudListener {

    /**
     * Fractions of mission progress, from 0 to 1, at which stars 1, 2 and 3 light up;
     * update_percent compares its percentage against index 0, 1 and 2.
     */
    float[] starThresholds = {0.194f, 0.511f, 0.840f};
    /**
     * Whether each star's burst has already played. blowStar sets a flag, and update_percent
     * clears it when progress drops below that star's threshold, so the effect repeats only after
     * a fresh crossing.
     */
    boolean[] starBlown = {false, false, false};

    public HudPanel() {
        setHeight(80f);

        //pause
        ButtonBuilder b_pause = ButtonBuilder.create();
        b_pause.region("btn_pause");
        b_pause.position(-5, 0, Align.right | Align.center);
        b_pause.addTo(this);
        b_pause.name("pause");
        b_pause.scale(0.75f);
        b_pause.build();

        // The "target" group stacks both mission variants at the same center, and update_mission
        // makes exactly one of them visible.
        GroupBuilder hcheck = HudGroupBuilder.create();
        hcheck.size(82 * 2, 47 * 2);
        hcheck.position(0, 0, Align.left | Align.center);
        hcheck.addTo(this);
        hcheck.origin(Align.left | Align.center);
        hcheck.scale(0.75f);
        hcheck.name("target");
        hcheck.children(

                ImageBuilder.create()
                        .ninePatch("board_mission", 50, 50, 45, 45)
                        .size(460, 47 * 2)
                        .position(0, 0, Align.left | Align.center),

                HudGroupBuilder.create()
                        .size(74 * 2, 47 * 2)
                        .position(0, 0, Align.center)
                        .name("rescue")
                        .setVisible(false)
                        .children(
                                LabelBuilder.create()
                                        .text("0/3")
                                        .fontScale(0.7f)
                                        .position(-10, 0, Align.right | Align.center)
                                        .name("lb")
                        ),

                HudGroupBuilder.create()  // ball_mission
                        .size(74 * 2, 47 * 2)
                        .position(0, 0, Align.center)
                        .name("clear_bubble")
                        .children(
                                ImageBuilder.create()
                                        .region("ball_mission")
                                        .position(0, 0, Align.center)
                                        .origin(Align.center)
                                        .scale(0.9f)
                        )
        );

        hcheck.build();

        // the panda shown in the rescue target
        final Ball panda = (Ball) PooledActor.obtain(BallType.PANDA_BALL);
        // The pooled panda starts at scale 0 and grows to full size over 0.2 s. onEvent later
        // looks it up as a RescuedBear under "spine".
        panda.init();
        panda.setScale(0);
        panda.addAction(Actions.scaleTo(1f, 1f, 0.2f));
        AlignedGroup hRescue = find("target/rescue", AlignedGroup.class);
        hRescue.addActor(panda);
        // Registered as "spine" so that both "spine" and "target/rescue/spine" in onEvent
        // resolve to this actor.
        hRescue.register("spine", panda);
        // Anchors the panda by its own center, 26 px left of the group's center and 2 px above it,
        // which leaves the right side for the count label.
        panda.setPosition(hRescue.getWidth() / 2 - 13 * 2, hRescue.getHeight() / 2 + 2, Align.center);

        HudProgressBuilder b_progress = HudProgressBuilder.create();
        b_progress.background("play_bar_bg");
        b_progress.fill("play_bar");
        b_progress.barHeight(50);
        b_progress.setPadding(4, 6);
        b_progress.position(70 + 20, 0, Align.right | Align.center);
        b_progress.origin(Align.right | Align.center);
        b_progress.scale(0.75f);
        b_progress.name("progress");
        b_progress.addTo(this);
        b_progress.build();

        // star_off
        int x[] = {280, 210, 116};
        for (int i = 0; i < 3; i++) {
            ImageBuilder b_starOff = ImageBuilder.create();
            b_starOff.region("star_off");
            b_starOff.position(x[i], 2, Align.right | Align.center);
            b_starOff.setVisible(true);
            b_starOff.name("star_off_" + (i + 1));
            b_starOff.addTo(this);
            b_starOff.build();
            // star_on
            ImageBuilder b_starOn = ImageBuilder.create();
            b_starOn.region("star");
            b_starOn.position(x[i], 2, Align.right | Align.center);
            b_starOn.setVisible(false);
            b_starOn.name("star_" + (i + 1));
            b_starOn.addTo(this);
            b_starOn.build();
        }

        // level label
        LabelBuilder b_levelLabel = LabelBuilder.create();
        b_levelLabel.text("0");
        b_levelLabel.fontScale(0.6f);
        b_levelLabel.offset(-120, 0);
        b_levelLabel.align(Align.center);
        b_levelLabel.name("lb_level");
        b_levelLabel.setDepth(10000);
        b_levelLabel.setVisible(true);
        b_levelLabel.addTo(this);
        b_levelLabel.build();

        //fps
        LabelBuilder b_fpsLabel = LabelBuilder.create();
        b_fpsLabel.text("0");
        b_fpsLabel.fontScale(0.6f);
        b_fpsLabel.offset(0, -50);
        b_fpsLabel.align(Align.left | Align.center);
        b_fpsLabel.name("lb_fps");
        b_fpsLabel.setDepth(10000);
        b_fpsLabel.setVisible(false);
        b_fpsLabel.addTo(this);
        Label lb_fps = b_fpsLabel.build();
        // Rewrites the label with Gdx.graphics' current frame rate on each update. The label stays
        // hidden until a showFpsTest event.
        lb_fps.addAction(MotionAction.withUpdate((dt, actor) -> {
            lb_fps.setText("Fps: " + Gdx.graphics.getFramesPerSecond());
            return false;
        }));

        registerHandlers();
    }

    /**
     * Spawns the star_blow_xl particle at the lit star's center, scaled to 0.8, then marks that
     * star as blown. Later calls for the same index do nothing until update_percent clears the
     * flag.
     */
    private void blowStar(int index) {
        if (!starBlown[index]) {
            Actor star = find("star_" + (index + 1), Actor.class);
            ParticleEffects.load("star_blow_xl.p")
                    .spawn(this, star.getX(Align.center), star.getY(Align.center))
                    .setScale(0.8f);
            starBlown[index] = true;
        }
    }

    void registerHandlers() {
        MainGame.getHud().register("header", this);
        MainGame.getHud().registerHandler("headerHandler", this);
        // The click path starts with "header", the key registered on the first line. A tap on the
        // pause button reaches onEvent as the "pause" event.
        MainGame.getHud().bindClick("header/pause", "headerHandler", "pause", 0, null);
    }

    @Override
    public boolean onEvent(Actor source, String event, int num, Object content) {
        switch (event) {
            case "update_mission":
                // For update_mission, num is the mission type, and for a rescue mission content is
                // the number to rescue. A clear mission shows only the bubble icon. Otherwise the
                // counter starts at "0/<target>" and the panda is reset to the crying, unrescued
                // state with the controller's current skin, whatever the previous level left.
                final AlignedGroup hudRescue = find("target/rescue", AlignedGroup.class);
                final Actor hClearBubble = find("target/clear_bubble", Actor.class);
                // the mission only asks to clear the bubbles
                if (num == LevelModel.MISSION_CLEAR) {
                    hClearBubble.setVisible(true);
                    hudRescue.setVisible(false);

                } else {
                    hClearBubble.setVisible(false);
                    hudRescue.setVisible(true);
                    hudRescue.find("lb", Label.class).setText("0/" + content);


                    RescuedBear panda = hudRescue.find("spine", RescuedBear.class);
                    panda.setSkin(GameController.getInstance().pandaSkin);
                    panda.playAnimation("cry", true);
                    panda.setRescued(false);
                }
                // The level label is rebuilt from the localized "level" string on each
                // update_mission. A locale_change only reloads the bundle, so this label picks up
                // a new language at the next update.
                find("lb_level", Label.class).setText(bundle.get("level") + " " + GameController.levelNumber);
                break;
            case "completed_mission":
                // num is the rescued count and content is the Integer target. For example, 2 of 3
                // only sets the label to "2/3", while 3 of 3 also switches the panda to its
                // rescued animation.
                boolean isRescued = num >= (Integer) content;
                final Label target_lb = find("target/rescue/lb", Label.class);
                target_lb.setText(num + "/" + content);
                if (isRescued) {
                    RescuedBear spine = find("target/rescue/spine", RescuedBear.class);
                    spine.playAnimation("rescued", true);
                    spine.setRescued(true);

                    // The end-of-level check runs only while the controller stage is PLAYING. A
                    // rescue reported in any other stage updates the panda without ending the
                    // level.
                    if (GameController.getInstance().getStage().equals(GameController.GameStage.PLAYING)) {
                        GameScreen.getInstance().checkEndOfLevel();
                    }
                }
                break;
            case "pause":
                // Outside active play the click is ignored and reported as unhandled. Otherwise it
                // plays the click sound and asks the pause popup to show itself.
                if (!GameController.getInstance().isPlaying()) return false;
                SoundPlayer.play("click.mp3");
                MainGame.getHud().sendEvent("pauseHandler", "show", 0, null);
                break;

            case "showFpsTest":
                find("lb_fps", Actor.class).setVisible(true);
                break;

            case "locale_change":
                reloadLocale();
                break;
            case "update_percent":
                int percent;
                float percentage;
                // A clear mission measures bubbles removed: with 120 eggs and 30 active balls,
                // percent = 100 - 30/120*100 = 75 and percentage = 0.75. Other missions divide
                // progress by count, so 1 of 4 gives 0.25 and percent 25.
                if (MainGame.getSession().playData.mission_id == LevelModel.MISSION_CLEAR) {
                    percent = (int) (100 - ((float) GameScreen.getInstance().getActiveBalls().size / (float) GameController.levelModel.count_eggs) * 100);
                    percentage = percent / 100f;
                } else {
                    percentage = (float) MainGame.getSession().playData.mission_progress / (float) MainGame.getSession().playData.mission_count;
                    percent = (int) (percentage * 100);
                }

                // star 3
                Actor star3 = find("star_3", Actor.class);
                if (percentage >= starThresholds[2]) {
                    star3.setVisible(true);
                    blowStar(2);
                } else {
                    star3.setVisible(false);
                    starBlown[2] = false;
                }

                // star 2
                Actor star2 = find("star_2", Actor.class);
                if (percentage >= starThresholds[1]) {
                    star2.setVisible(true);
                    blowStar(1);
                } else {
                    star2.setVisible(false);
                    starBlown[1] = false;
                }

                // star 1
                Actor star1 = find("star_1", Actor.class);
                if (percentage >= starThresholds[0]) {
                    star1.setVisible(true);
                    blowStar(0);
                } else {
                    star1.setVisible(false);
                    starBlown[0] = false;
                }
                // The bar receives the integer percent, not the fraction. The event's content must
                // be a Boolean, since it is cast and passed as the bar's second argument.
                find("progress", HorizontalBar.class).setProgress(percent, (Boolean) content);
                break;

        }
        return true;
    }

    @Override
    public void show() {
        super.show();
    }
}
