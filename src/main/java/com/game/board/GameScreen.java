/*
 * Builds and runs the play field as one shared scene2d group: a shooter near the bottom, a
 * scrolling board of ball rows above it, and the mission banner and booster intro that come before
 * play. loadLevel resets everything, buildLevel fills rows from the level data, and dropRows
 * animates the board into place. The end of that drop, or a tap through alignBoard, shows the
 * mission banner, which leads to showBoosters and then startLevelAction, which switches
 * GameController to PLAYING. While playing, act drives updateGame, which moves boardGroup every
 * frame toward a line set by the shooter position.
 */
package com.game.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.IntMap;
import com.core.model.dto.BoosterDto;
import com.core.model.dto.TutorialDto;
import com.core.util.ScreenUtil;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.TransformingGroup;
import com.core.utils.hud.builder.HudCharacter;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.game.MainGame;
import com.game.actors.AimController;
import com.game.actors.ItemBar;
import com.game.actors.LaserBeam;
import com.game.actors.PooledActor;
import com.game.ball.Ball;
import com.game.ball.BallType;
import com.game.ball.RandomBall;
import com.game.model.LevelModel;
import com.game.popup.BoosterDialog;
import com.game.popup.PopupBase;

import app.motion.MotionPresets;
import app.ui.SkeletonActor;
import app.ui.effects.ParticleEffectActor;
import app.ui.effects.ParticleEffects;

public class GameScreen extends TransformingGroup {

    /**
     * Returns null while the constructor is still running, so nothing called from init may use it,
     * including isOddRow.
     */
    public static GameScreen getInstance() {
        return instance;
    }

    /**
     * Rows from bottom to top: index 0 is the row nearest the shooter and peek() is the highest
     * row, the hidden one that buildLevel adds last; insertFirstRow pushes a new row in at index
     * 0.
     */
    public Array<ItemBar> rows = new Array<>();
    public static int columnBase;
    /**
     * Static fields initialise in textual order, so this constructor runs before paused, busy,
     * inputLocked and reviveCount below get their initial values; the constructor does not read
     * them.
     */
    private static final GameScreen instance = new GameScreen();
    /**
     * When true, updateScrollSpeed leaves scrollSpeed at the level's base speed.
     */
    public static boolean paused = false;
    public float elapsed;
    public AlignedGroup boardGroup, rowHolder, queueGroup, overlayGroup;
    public LevelModel level;
    public Vector2 shooterPosition;
    /**
     * Pixels that scrollDown moves boardGroup down per frame; a negative value moves it up.
     */
    public float scrollSpeed;
    /**
     * In this class busy is false only while dropRows is animating the board, which lets a board
     * tap call alignBoard, and inputLocked is false only during the 2.6 s window in which a tap on
     * the mission banner can dismiss it.
     */
    static boolean busy, inputLocked = true;
    public static int reviveCount = 0;
    AimController aimController;
    private SkeletonActor mascotSpine;
    /**
     * Last value passed to setState; it is -1 until the first call.
     */
    int queuedShot = -1;
    LaserBeam shooterArm;
    private ParticleEffectActor glowOuter, glowInner;

    public GameScreen() {
        super(ScreenUtil.getWidth(), ScreenUtil.getHeight());
        init();
    }

    /**
     * Parity is anchored on row 0: an even r reports whether row 0 has an odd count, and an odd r
     * reports the opposite. If row 0 is odd, rows 0, 2 and -2 are odd and rows 1 and 3 are not.
     * Needs at least one row.
     */
    public static boolean isOddRow(int r) {

        boolean first = !GameScreen.getInstance().rows.get(0).isOddCount();

        if (Math.abs(r) % 2 == 0) {
            return !first;
        }
        return first;
    }

    /**
     * Every mission other than rescue counts as cleared once rows holds one row or none; rescue
     * compares mission progress with the mission target.
     */
    private boolean isLevelComplete() {
        if (level.missionId == LevelModel.MISSION_CLEAR) {
            return rows.size <= 1;

        } else if (level.missionId == LevelModel.MISSION_RESCUE) {
            return MainGame.getSession().playData.mission_progress >= MainGame.getSession().playData.mission_count;
        } else
            return rows.size <= 1;
    }

    private boolean isOutOfMoves() {
        return MainGame.getSession().playData.movesLeft <= 0;
    }

    /**
     * Called once per PLAYING frame, using the speed computed on the previous frame.
     */
    private void scrollDown() {
        boardGroup.moveBy(0, -scrollSpeed);
    }

    /**
     * Runs once, from the constructor. The shooter's stage position is stored in shooterPosition
     * here and never recomputed, so the scroll line, the board alignment target and the booster
     * row all depend on this first layout.
     */
    private void init() {

        //register the main group
        int adHeight = GameConfig.getAdsBannerHeight();
        // Child order matters for hits: scene2d tests later children first, so the shooter added
        // after bottomClick takes its own touches, and queueGroup and boardLayer are made
        // non-touchable so these full-screen groups do not swallow them.
        final AlignedGroup gameView = (AlignedGroup) HudGroupBuilder.create()
                .setLocked(false).name("gameView").addTo(this).position(0, 0, Align.center).size(getWidth(), getHeight()).build();
        final AlignedGroup boardLayer = (AlignedGroup) HudGroupBuilder.create()
                .setLocked(false).addTo(gameView).size(getWidth(), getHeight()).position(0, 0, Align.center).touchable(false).build();

        final AlignedGroup mascotLayer = (AlignedGroup) HudGroupBuilder.create()
                .setLocked(false).addTo(gameView).size(getWidth(), getHeight()).position(0, 0, Align.center).build();

        Image bottomClick = (Image) ImageBuilder.create().color("FFFFFF", 0).size(getWidth(), getHeight())
                .offset(0, 0).align(Align.center).addTo(gameView).setAutoSize(false).build();

        // The shooter sits 140 px above the ad banner height, for example 140 + 50 = 190 for a 50
        // px banner.
        int distanceFromBottom = adHeight + 40 + 100;

        //shooter
        final AlignedGroup shooter = (AlignedGroup) HudGroupBuilder.create()
                .size(142, 142)
                .position(0, distanceFromBottom, Align.bottom | Align.center)
                .name("shooter_body")
                .addTo(gameView)
                .children(
                        ImageBuilder.create().region("play_gun").position(0, 0, Align.center).name("gun"),
                        ImageBuilder.create().region("play_gun_swap").position(0, 0, Align.center).origin(Align.center).name("swap"),
                        LabelBuilder.create().text("10").position(0, 0, Align.center).name("lb"))
                .build();

        // Both glows spawn 10 px below the shooter's top centre. setGlowVisible toggles the outer
        // one and setGlowEffect the tinted inner one, and both start hidden.
        glowOuter = ParticleEffects.load("glow").spawn(shooter, shooter.getWidth() / 2, shooter.getHeight() - 10);
        glowOuter.setScale(0.55f);
        glowInner = ParticleEffects.load("glow").spawn(shooter, shooter.getWidth() / 2, shooter.getHeight() - 10);
        glowInner.setScale(0.6f);
        setGlowVisible(false);
        setGlowEffect(false, null);

        // boardGroup holds the rows and is the group that scrolls; rowHolder and overlayGroup are
        // added after it in the same layer, so they draw above the rows.
        boardGroup = (AlignedGroup) HudGroupBuilder.create()
                .size(getWidth(), getHeight())
                .offset(0, 0)
                .align(Align.center)
                .addTo(boardLayer)
                .build();

        rowHolder = (AlignedGroup) HudGroupBuilder.create().size(getWidth(), getHeight())
                .addTo(boardLayer).position(0, 0, Align.center).build();
        overlayGroup = (AlignedGroup) HudGroupBuilder.create()
                .size(getWidth(), getHeight())
                .offset(0, 0)
                .align(Align.center)
                .addTo(boardLayer)
                .build();

        queueGroup = (AlignedGroup) HudGroupBuilder.create().setLocked(false).addTo(gameView).size(getWidth(), getHeight()).position(0, 0, Align.center).touchable(false).build();

        shooter.addActor(shooterArm = new LaserBeam());
        shooterArm.setPosition(shooter.getWidth() / 2, shooter.getHeight() - 10, Align.center);

        shooterPosition = PopupBase.actorToStage(shooter, Align.center);

        Actor swap = shooter.find("swap", Actor.class);
        swap.addAction(Actions.forever(Actions.rotateBy(2, Gdx.graphics.getDeltaTime())));

        // mascot
        mascotLayer.addActor(aimController = new AimController());
        // The mascot's bottom-right corner is placed at x 150, level with the shooter's centre
        // height.
        mascotSpine = (SkeletonActor) HudCharacter.create().skeleton("mascot").animation("idle").loop(true)
                .position(150, shooterPosition.y, Align.bottomRight).scale(0.5f).addTo(mascotLayer).build();

        bottomClick.addListener(new ClickListener() {

            // Looked up once, when the listener is created, so the HUD header must already exist
            // when GameScreen is constructed.
            Actor header = MainGame.getHud().find("header", Actor.class);

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // busy is cleared only by dropRows here, so this skip works only while the board
                // is dropping in; alignBoard sets busy again itself.
                if (!busy) {
                    alignBoard();
                }
                // Clearing first stops a fade left running by an earlier touch from fighting the
                // new one.
                header.clearActions();
                header.addAction(Actions.alpha(0.2f, 0.2f));
                aimController.aimAtPointer();
                aimController.setAimVisible(true);
                MainGame.getHud().sendEvent("playHandler", "hideTutorial", 0, null);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                aimController.aimAtPointer();
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Every release on the catcher asks GameController to shoot, and the aim guide and
                // header are restored afterwards.
                GameController.getInstance().shoot();
                aimController.setAimVisible(false);

                header.clearActions();
                header.addAction(Actions.alpha(1, 0.2f));

            }
        });

        // Touches on the shooter reach this listener rather than bottomClick because the shooter
        // is added later; a release here swaps the queued balls instead of shooting.
        shooter.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                MainGame.getHud().sendEvent("playHandler", "hideTutorial", 0, null);

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                GameController.getInstance().swapQueuedBalls();
            }
        });

    }

    /**
     * Odd rows get the full GameController.columns and the others one fewer, so with 9 columns the
     * rows alternate between 9 and 8 depending on row 0's parity.
     */
    public static int columnsFor(int r) {
        return isOddRow(r) ? GameController.columns : GameController.columns - 1;
    }

    /**
     * col must index row.slots. The ball becomes a child of the row, centred on that slot's x at
     * row y 0, and is stored in the slot so lookups by index find it.
     */
    private void placeBall(ItemBar row, Ball ball, int col) {
        ball.init();
        row.addActor(ball);
        ball.setPosition(ItemBar.slotX(col, row.slots.length), 0, Align.center);
        row.slots[col] = ball;
    }

    /**
     * Returns null for a null or empty list. Distance uses the row's stage y and the slot's x from
     * ItemBar.slotX; on a tie the earlier entry stays, and an entry 10000 or more away is never
     * chosen.
     */
    public static RowWithIndex findNearest(Array<RowWithIndex> list, Vector2 point) {
        RowWithIndex closest = null;
        float min = 10000f;
        if (list == null || list.size == 0) return closest;

        for (RowWithIndex i : list) {

            float y = i.rowView.getStageY();
            float x = ItemBar.slotX(i.index, i.rowView.slots.length);

            float dist = new Vector2(x, y).dst(point);
            if (dist < min) {
                min = dist;
                closest = i;
            }

        }
        return closest;
    }

    /**
     * Shows one icon per selected booster in a row 250 px above the shooter, then schedules
     * startLevelAction for after the icons have left.
     */
    private void showBoosters() {
        final HorizontalGroup hr = new HorizontalGroup();
        hr.align(Align.center);
        hr.space(25);

        hr.setPosition(shooterPosition.x, shooterPosition.y + 250, Align.center);
        addActor(hr);

        register("grBooster", hr);

        float endDelay = 0;
        float delay = 0;

        // Only entries whose value is true get an icon. Each icon holds 0.1 s longer than the one
        // before, so they leave one after another.
        for (IntMap.Entry<Boolean> i : BoosterDialog.boosterSelected) {
            System.out.println("anim boosted id " + i.key + ": " + i.value);
            if (i.value) {
                BoosterDto boosterInfo = BoosterDto.items.get(i.key);
                AlignedGroup boosterView = (AlignedGroup) HudGroupBuilder.create()
                        .size(93, 96)
                        .origin(Align.center)
                        .scale(0)
                        .children(ImageBuilder.create().region("board_booster").position(0, 0, Align.center),
                                ImageBuilder.create().region(boosterInfo.key).position(0, 5, Align.center)
                        ).addTo(hr).build();

                ParticleEffectActor eff = ParticleEffects.load("EFF_FARM_EVENT.p")
                        .spawn(boosterView, boosterView.getWidth() / 2, boosterView.getHeight() / 2);
                eff.setZIndex(0);

                delay += 0.1f;

                Action anim =
                        Actions.sequence(Actions.scaleTo(1, 1, 0.5f),
                                Actions.delay(0.8f + delay),
                                MotionPresets.curveMove(2, -250, 0, -100, Align.center, 0.5f, Interpolation.fastSlow),
                                Actions.scaleTo(0, 0, 0.5f, Interpolation.fastSlow)
                        );
                boosterView.addAction(anim);

                // endDelay becomes 2.2 once any booster is shown and stays 0 otherwise.
                endDelay = 2 + 0.2f;
            }
        }

        // The start waits endDelay + delay + 0.5: with no booster that is 0.5 s, and with two
        // boosters delay is 0.2, giving 2.2 + 0.2 + 0.5 = 2.9 s.
        getInstance().addAction(Actions.delay(endDelay + (delay + 0.5f), startLevelAction()));
    }

    /**
     * Builds the start sequence without running it: set the moves and aim options and enter
     * PLAYING, then 0.3 s later enable the shooter and show any in-game tutorial, then remove the
     * mission banner. The banner is looked up when this action is built, not when it runs.
     */
    private Action startLevelAction() {
        return Actions.sequence(Actions.run(
                () -> {
                    // Booster id 3 adds 5 moves, so a level with 20 moves starts with 25.
                    int plusMoves = BoosterDialog.boosterSelected.get(3, false) ? 5 : 0;

                    MainGame.getSession().playData.movesLeft = level.move + plusMoves;
                    updateMovesLabel();

                    // A non-short-circuit or: the long aim line is on when either the booster or
                    // the level grants it.
                    boolean line2 = MainGame.getSession().playData.boost_long_line | level.free_line;

                    AimController.current.setAimMode(line2);

                    if (MainGame.getSession().playData.boost_triple_launcher) {
                        AimController.current.setGunVisible(true);
                    }

                    GameController.getInstance().setStage(GameController.GameStage.PLAYING);
                    GameController.getInstance().animateQueue();
                    queueGroup.addAction(Actions.visible(true));
                }
        ), Actions.delay(0.3f, Actions.run(() -> {
            find("gameView/shooter_body", Actor.class).setTouchable(Touchable.enabled);

            TutorialDto tut = TutorialDto.tutorials.get(GameController.levelNumber);
            if (tut != null && tut.tutorialType.equals(TutorialDto.TutorialType.IN_GAME)) {
                tut.show();
            }
        })), Actions.removeActor(MainGame.getHud().find("mission", Actor.class)));

    }

    private void showMissionBanner() {
        final String lang = MainGame.getSession().setting.getI18nKey();
        final I18NBundle bd = MainGame.getAssets().getBundle(lang);
        String text = bd.get("mission_clear");
        // The default is the clear-mission text on banner_mission2; a rescue mission swaps both
        // the text and the image, to banner_mission.
        boolean isRescue = level.missionId == LevelModel.MISSION_RESCUE;
        String drawable = "banner_mission";
        if (isRescue) {
            text = bd.get("mission_rescue");
        } else {
            drawable = "banner_mission2";
        }

        // Named "mission" so that hideMissionBanner and startLevelAction can find it in the HUD;
        // its first child is a screen-sized black overlay at 80% opacity.
        final AlignedGroup textBG = (AlignedGroup) HudGroupBuilder.create()
                .size(getWidth(), 194)
                .position(0, 0, Align.center)
                .touchable(true)
                .name("mission")
                .children(ImageBuilder.create().color("000000", 0.8f).size(getWidth(), getHeight()).position(0, 0, Align.center),
                        ImageBuilder.create().region(drawable).position(0, 0, Align.center),
                        LabelBuilder.create().font("font_unstroke").color("FF9638").fontScale(0.8f).text(text)
                                .wrap(true, 400).position(110, 0, Align.center)
                ).addTo(MainGame.getHud()).build();

        // Starts transparent; the fadeIn in the sequence below reveals it.
        textBG.getColor().a = 0;

        textBG.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // A tap dismisses early only while busy is set, and hideMissionBanner also needs
                // the inputLocked window to be open.
                if (busy) hideMissionBanner();

                return super.touchDown(event, x, y, pointer, button);
            }
        });

        final GameScreen self = this;

        Actor shooter = find("gameView/shooter_body", Actor.class);
        // Stays disabled until startLevelAction enables it again, so the ball swap cannot fire
        // during the intro.
        shooter.setTouchable(Touchable.disabled);

        // Timeline: a 0.5 s wait and particle burst, a 0.5 s fade in, two balls popping in, a 2.6
        // s window in which a tap can dismiss, then a fade out and showBoosters. hideMissionBanner
        // clears this sequence, so only one of the two paths reaches showBoosters.
        textBG.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(() -> {
                    ParticleEffectActor eff = ParticleEffects.load("EFF_FARM_EVENT.p").spawn(textBG, 100, textBG.getHeight() / 2);
                    eff.addAction(Actions.sequence(Actions.fadeIn(0.1f), Actions.delay(2f, Actions.fadeOut(0.1f))));
                    eff.setScale(3);
                    eff.setLooping(false);
                    eff.setZIndex(1);
                    textBG.register("particle", eff);
                }),
                Actions.fadeIn(0.5f), Actions.run(
                        () -> {

                    // Only the first two offsets are used, because both loops run twice.
                    int[] offX = new int[]{70, 150, 190};
                    int[] offY = new int[]{35, -20, 35};
                    float t = 0;
                    for (int i = 0; i < 2; i++) {
                        // The balls use type ids 1 and 2, or the panda type for rescue missions.
                        // They are registered as smoke0 and smoke1 for the next loop and for
                        // hideMissionBanner.
                        BallType balltype = BallType.fromId(i + 1);
                        if (isRescue) {
                            balltype = BallType.PANDA_BALL;
                        }
                        Ball ball = (Ball) PooledActor.obtain(balltype);
                        ball.init();
                        ball.setScale(0);

                        textBG.addActor(ball);

                        textBG.register("smoke" + i, ball);
                        ball.setPosition(offX[i], textBG.getHeight() / 2 + offY[i], Align.center);

                    }
                    for (int i = 0; i < 2; i++) {
                        Actor smoke = textBG.find("smoke" + i, Actor.class);
                        float s = 1.5f;
                        // The second ball grows to 2x and the first to 1.5x, each starting 0.05 s
                        // after the one before.
                        if (i >= 1) s = 2f;

                        smoke.setRotation(50);
                        smoke.addAction(Actions.sequence(
                                Actions.delay(t),
                                Actions.parallel(Actions.scaleTo(s, s, 0.3f, Interpolation.swingOut),
                                        Actions.rotateBy(-50, 0.3f, Interpolation.swingOut)),
                                Actions.delay(2),
                                Actions.parallel(Actions.scaleTo(0, 0, 0.3f, Interpolation.swingIn),
                                        Actions.rotateBy(50, 0.3f, Interpolation.swingIn))

                        ));
                        t += 0.05f;

                    }

                }
        ), Actions.run(() -> inputLocked = false),
                Actions.delay(2.6f), Actions.run(() -> inputLocked = true),
                Actions.fadeOut(0.3f),
                Actions.run(() -> self.showBoosters())));

    }

    /**
     * Resets scrollSpeed to the level's base speed every frame, then may override it to pull the
     * lowest filled row onto the line at shooterPosition.y + 360 + the configured board distance.
     */
    private void updateScrollSpeed() {

        scrollSpeed = GameController.levelModel.speed;

        if (rows.isEmpty()) return;
        if (paused) return;

        ItemBar inDanger = rows.first();

        // If the lowest row is empty, the row above it is measured; with only one row, the empty
        // row is measured anyway.
        if (inDanger.isEmpty()) {//use the row below
            if (rows.size > 1) inDanger = rows.get(1);
        }

        float y = PopupBase.actorToStage(inDanger, Align.center).y;
        float SHOOTER_Y = 360;
        float SHOOTER_LINE_Y = shooterPosition.y + SHOOTER_Y + GameConfig.getDistanceShooterBoard();
        float SCR_MAX = ScreenUtil.getHeight()-80;

        float topY = rows.peek().getStageY();
        float defaultSpeed = 10;
        // Speed grows with the gap: 5% of it, clamped to 2..10. A 100 px gap gives 5, a 20 px gap
        // gives 2, and a 400 px gap gives 10.
        float rate = MathUtils.clamp(Math.abs((SHOOTER_LINE_Y - y) * 0.05f), 2, defaultSpeed);
        // move the lowest row towards the shooter line
        if (y > SHOOTER_LINE_Y + 3) {
            // When the row is more than 3 px above the line, scroll down at rate only if the top
            // row is at or above SCR_MAX or at or below the line; otherwise the base speed stays.
            if(topY >= SCR_MAX || topY <= SHOOTER_LINE_Y)
                scrollSpeed = rate;
        } else if ((y < SHOOTER_LINE_Y - 3 &&
                (topY >= SCR_MAX || topY <= SHOOTER_LINE_Y)) || y < SHOOTER_LINE_Y - 3 && topY <= SCR_MAX) {
            // This branch runs whenever the row is more than 3 px below the line, since topY >=
            // SCR_MAX || topY <= SCR_MAX always holds, and the negative speed moves the board up.
            // Inside the ±3 px band the base speed is kept.
            scrollSpeed = -rate;
        }
    }

    /**
     * Skips the dropRows intro: it snaps every ball's scale back to 1, clearing its delayed
     * pop-in, and replaces the board's move with a 0.2 s move to the same target that ends in
     * showMissionBanner. Because boardGroup's actions are cleared, the dropRows completion never
     * also shows the banner.
     */
    private void alignBoard() {

        busy = true;
        for (int i = rows.size - 1; i >= 0; i--) {
            ItemBar v = rows.get(i);

            for (Actor a : v.slots) {
                if(a!=null){
                    a.clearActions();
                    a.addAction(Actions.scaleTo(1,1,0.1f));
                }
            }
        }

        boardGroup.clearActions();

        float SHOOTER_Y = 360;
        // Places the board's vertical centre half a ball height below the line that
        // updateScrollSpeed aims for.
        float boardY = shooterPosition.y + SHOOTER_Y + GameConfig.getDistanceShooterBoard() - Ball.ballHeight / 2;

        float delay = 0.2f;
        Actor board = boardGroup;
        board.addAction(Actions.sequence(Actions.moveToAligned(board.getX(), boardY, Align.left | Align.center, delay),
                Actions.run(() -> {
                    busy = true;
                    showMissionBanner();
                })));

    }

    /**
     * Collects empty candidate slots around a ball: left and right in its own row, then two
     * diagonal slots in the rows at r2 - 1 and r2 + 1. A full-width row shifts the diagonal base
     * one to the left, so index 3 in a full row checks 2 and 3 in the adjacent rows, while index 3
     * in a short row checks 3 and 4. Each candidate is kept only if isIndexEmpty accepts it.
     */
    public Array<RowWithIndex> getNeighbors(Ball ball) {
        Array<RowWithIndex> nes = new Array<>();
        int index = ball.grid.indexOf(ball);

        RowWithIndex l = new RowWithIndex(ball.grid, index - 1);
        if (l.isIndexEmpty()) nes.add(l);

        RowWithIndex r = new RowWithIndex(ball.grid, index + 1);
        if (r.isIndexEmpty()) nes.add(r);

        int r2 = ball.grid.getIndex();

        if (ball.grid.slots.length == GameController.columns) {
            index = index - 1;
        }

        // r2 > 0 guards rows.get(r2 - 1).
        if (r2 > 0) {

            ItemBar top = rows.get(r2 - 1);
            RowWithIndex ntl = new RowWithIndex(top, index);
            if (ntl.isIndexEmpty()) nes.add(ntl);

            RowWithIndex ntr = new RowWithIndex(top, index + 1);
            if (ntr.isIndexEmpty()) nes.add(ntr);

        }

        // The r2 + 1 row is checked only while r2 + 1 <= rows.size - 2, so the last row in rows is
        // never offered.
        if (r2 <= rows.size - 3) {

            ItemBar bot = rows.get(r2 + 1);
            RowWithIndex nbl = new RowWithIndex(bot, index);
            if (nbl.isIndexEmpty()) nes.add(nbl);

            RowWithIndex nbr = new RowWithIndex(bot, index + 1);
            if (nbr.isIndexEmpty()) nes.add(nbr);
        }

        return nes;
    }


    /**
     * Used for the first row of a level: it is appended, labelled with its index and placed at
     * boardGroup's centre y.
     */
    ItemBar addRow(int columns) {
        ItemBar v = new ItemBar(columns);
        rows.add(v);
        boardGroup.addActor(v);
        v.showLabel(rows.indexOf(v, false));
        v.setPosition(0, boardGroup.getY(Align.center));
        return v;
    }

    public SkeletonActor getMascot() {
        return mascotSpine;
    }

    /**
     * Only RandomBall instances are collected; null slots fail instanceof.
     */
    public Array<Ball> getRandomBalls() {
        Array<Ball> specials = new Array<>();

        for (int i = 0; i < rows.size; i++) {
            for (int j = 0; j < rows.get(i).slots.length; j++) {
                Ball b = rows.get(i).slots[j];

                if (b instanceof RandomBall) {
                    specials.add(b);
                }
            }
        }
        return specials;
    }

    /**
     * Order matters. clearActions cancels timers still pending from an earlier intro, the groups
     * and rows are emptied before buildLevel fills them again, and dropRows must follow buildLevel
     * because it reads rows.first() and rows.peek().
     */
    public void loadLevel(final int no) {

        Gdx.app.log(MainGame.gameCode, "init level " + no);

        MainGame.getHud().sendEvent("playHandler", "updateLevel", no, null);

        getMascot().play("idle", true);

        //load level here
        this.clearActions();

        elapsed = 0;
        resetShooter();

        queueGroup.clear();
        boardGroup.clear();
        rowHolder.clear();
        rows.clear();
        overlayGroup.clear();
        boardGroup.setY(0);
        // playData is reset before the level's values are copied into it, so the reset does not
        // wipe them.
        MainGame.getSession().playData.reset();

        final LevelModel lv = LevelModel.getLevelData(no);

        this.level = lv;
        MainGame.getSession().playData.totalBall = this.level.count_eggs;
        MainGame.getSession().playData.movesLeft = this.level.move;
        MainGame.getSession().playData.mission_id = this.level.missionId;
        MainGame.getSession().playData.mission_count = this.level.mission_count;
        MainGame.getSession().playData.level = no;
        buildLevel(this.level);
        updateMovesLabel();
        dropRows();

        MainGame.getHud().sendEvent("headerHandler", "update_mission", level.missionId, level.mission_count);

    }

    /**
     * Level rows are added from last to first, so the final entry in lv.rows becomes rows[0] at
     * the bottom and each row after it sits one ball height higher. For 3 level rows, rows ends
     * with 4 entries: level rows 2, 1 and 0, then the hidden top row.
     */
    public void buildLevel(LevelModel lv) {

        // Set first because updateScrollSpeed reads its speed.
        GameController.levelModel = lv;

        lv.randomEggType();

        for (int i = lv.rows.size - 1; i >= 0; i--) {
            int[] row = lv.rows.get(i);
            ItemBar v;
            if (i == lv.rows.size - 1) v = addRow(row.length);
            else v = addRowBelow();

            for (int j = 0; j < row.length; j++) {
                int e = row[j];
                // -1 leaves the slot null.
                if (e == -1) continue;
                Ball ball = (Ball) PooledActor.obtain(BallType.fromId(e));

                placeBall(v, ball, j);

                ball.setType(e);
            }
        }

        // Hidden top row: every slot gets an invisible NONE_BALL, and the board_top image is
        // attached to this row.
        ItemBar v = addRowAbove();

        for (int i = 0; i < v.slots.length; i++) {
            Ball ball = (Ball) PooledActor.obtain(BallType.NONE_BALL);

            placeBall(v, ball, i);
            ball.setVisible(false);
        }

        ImageBuilder.create().region("board_top").position(0, -35, Align.bottom | Align.center)
                .scale(1.03f).addTo(v).build();
    }

    /**
     * Starts the board px below its target, where px is the span between the bottom and top rows,
     * then moves it up while the balls pop in row by row from the top.
     */
    public void dropRows() {

        float SHOOTER_Y = 360;
        float boardY = shooterPosition.y + SHOOTER_Y + GameConfig.getDistanceShooterBoard() - Ball.ballHeight / 2;

        int px = (int) Math.abs(rows.first().getY() - rows.peek().getY());
        boardGroup.setY(-px);


        float delay = 0;
        for (int i = rows.size - 1; i >= 0; i--) {
            ItemBar row = rows.get(i);
            // The top row starts at 0 s and each lower row 0.25 s later. With 4 rows, rows[0]
            // waits 0.75 s; after the loop delay keeps that last value, which stretches the board
            // move to 0.3 + 0.75 s.
            delay = (rows.size - 1 - i) * 0.25f;

            for (Actor a : row.slots) {
                if(a!=null){
                    a.setScale(0);
                    a.addAction(Actions.delay(delay,Actions.scaleTo(1,1,0.3f)));
                }
            }
        }
        queueGroup.setVisible(false);

        setGlowVisible(false);

        // busy stays false for the whole move so that a tap can call alignBoard; the completion
        // sets it again before showing the banner.
        busy = false;
        Actor board = boardGroup;
        board.addAction(Actions.sequence(Actions.moveToAligned(board.getX(), boardY, Align.left | Align.center, 0.3f + delay),
                Actions.run(() -> {
                    busy = true;

                    showMissionBanner();
                })));

    }

    /**
     * Inserts a new row one ball height below the lowest row, with the opposite width: below a
     * full-width row it gets getMaxIndex() columns, otherwise columns. Every existing row's index
     * in rows moves up by one, and unlike the other row builders it shows no label.
     */
    public ItemBar insertFirstRow() {

        ItemBar old = rows.first();
        int columns;
        if (old.slots.length == GameController.columns)
            columns = GameController.getMaxIndex();
        else
            columns = GameController.columns;

        ItemBar v = new ItemBar(columns);
        rows.insert(0, v);
        boardGroup.addActor(v);
        v.setPosition(0, old.getY() - Ball.ballHeight);
        return v;
    }

    /**
     * Grants 5 more moves, rebuilds and animates the queue, refreshes the label and returns the
     * game to PLAYING.
     */
    public void revive() {
        MainGame.getSession().playData.revival = true;
        MainGame.getSession().playData.movesLeft += 5;

        GameController.getInstance().createQueue();
        GameController.getInstance().animateQueue();

        updateMovesLabel();
        GameController.getInstance().setStage(GameController.GameStage.PLAYING);
    }

    /**
     * Passes state 3 to setState, which stores it in queuedShot.
     */
    public void resetShooter() {
        setState(3);
    }

    /**
     * updateGame runs before super.act, so this frame's scroll is applied before the actions run.
     * GameController.elapsedTime advances on every frame, while elapsed advances only in PLAYING.
     */
    @Override
    public void act(float delta) {
        updateGame();
        GameController.elapsedTime += delta;
        super.act(delta);
    }

    void setState(int state) {
        if (queuedShot != state) queuedShot = state;
        float r = GameController.getInstance().progressRatio;
    }

    public void setGlowVisible(boolean b) {

        glowOuter.setVisible(b);
    }

    /**
     * tint is read only when b is true, so a caller may pass null when turning the glow off, as
     * init does; each emitter is reset before its tint is replaced.
     */
    public void setGlowEffect(boolean b, float[] tint) {
        glowInner.setVisible(b);

        if (!b) return;

        for (ParticleEmitter pe : glowInner.getEffect().getEmitters()) {
            pe.reset();
            pe.getTint().setColors(tint);
        }
    }

    public void setShooterRotation(float deg) {

        shooterArm.setRotation(deg);
        shooterArm.showLaser();
    }

    public void updateMovesLabel() {
        // Looks the label up by path on every call; it is the lb label inside the shooter.
        Label lb = find("gameView/shooter_body/lb", Label.class);
        lb.setText(MainGame.getSession().playData.movesLeft);
    }

    /**
     * Applies the speed computed on the previous frame, then computes the next one.
     */
    void updateGame() {
        if (!GameController.getInstance().getStage().equals(GameController.GameStage.PLAYING)) return;

        scrollDown();
        updateScrollSpeed();

        elapsed += Gdx.graphics.getDeltaTime();
    }

    /**
     * Appends a full-width row one ball height above the current top row.
     */
    ItemBar addRowAbove() {
        ItemBar old = rows.peek();
        int columns = GameController.columns;
        ItemBar v = new ItemBar(columns);
        rows.add(v);
        boardGroup.addActor(v);
        v.showLabel(rows.indexOf(v, false));
        v.setPosition(0, 0);
        v.setY(old.getY() + Ball.ballHeight);
        return v;
    }

    /**
     * Appends a row one ball height above the current top row, alternating width: a getMaxIndex()
     * row is followed by a full-width one, and a full-width row by a getMaxIndex() one.
     */
    ItemBar addRowBelow() {

        ItemBar old = rows.peek();
        int columns = old.slots.length == GameController.getMaxIndex() ? GameController.columns : GameController.getMaxIndex();
        ItemBar v = new ItemBar(columns);
        boardGroup.addActor(v);
        rows.add(v);
        v.showLabel(rows.indexOf(v, false));
        v.setPosition(0, old.getY() + Ball.ballHeight);
        return v;
    }

    /**
     * Acts only in PLAYING, and a completed level wins over running out of moves. When moves run
     * out and a reward is ready for the first time, reviveCount becomes 1, so later game overs
     * skip the revive log; both paths call handleGameOver.
     */
    public void checkEndOfLevel() {
        if (!GameController.getInstance().getStage().equals(GameController.GameStage.PLAYING)) return;

        if (isLevelComplete()) {
            GameController.getInstance().handleLevelClear();

            getMascot().play("victory", true);
        } else if (isOutOfMoves()) {

            if (reviveCount == 0 && MainGame.getPlatform().isRewardReady()) {
                Gdx.app.log(MainGame.gameCode, "show revive");

                GameController.getInstance().handleGameOver();

                reviveCount++;
                return;
            }

            GameController.getInstance().handleGameOver();
        }
    }

    /**
     * Acts only while inputLocked is false and locks it straight away, so a second tap does
     * nothing. It shrinks the two balls 0.05 s apart, clears the banner's own sequence so that its
     * automatic showBoosters is dropped, and fades the banner before calling showBoosters. The
     * banner stays in the HUD until startLevelAction removes it.
     */
    public void hideMissionBanner() {

        if (!inputLocked) {

            inputLocked = true;

            final AlignedGroup banner = MainGame.getHud().find("mission", AlignedGroup.class);
            Actor eff = banner.find("particle", Actor.class);
            if (eff != null) eff.remove();

            float t = 0;
            for (int i = 0; i < 2; i++) {
                Actor smoke = banner.find("smoke" + i, Actor.class);

                smoke.addAction(Actions.sequence(
                        Actions.delay(t),
                        Actions.parallel(Actions.scaleTo(0, 0, 0.3f, Interpolation.swingIn),
                                Actions.rotateBy(20, 0.3f, Interpolation.swingIn))

                ));
                t += 0.05f;
            }

            banner.clearActions();

            final GameScreen self = this;
            banner.addAction(Actions.sequence(
                    Actions.delay(t),
                    Actions.fadeOut(0.3f),
                    Actions.run(() -> self.showBoosters())
            ));
        }
    }

    /**
     * Cancels the board's tweened moves from dropRows or alignBoard, and with them the banner
     * those moves would show; the per-frame scrolling done in updateGame keeps going.
     */
    public void stopScroll() {
        boardGroup.clearActions();

    }

    public void setShooterTouchable(boolean b) {
        find("gameView/shooter_body", Actor.class).setTouchable(b ? Touchable.enabled : Touchable.disabled);
    }

    /**
     * Includes the hidden NONE_BALL placeholders of the top row.
     */
    public Array<Ball> getAllBalls() {
        Array<Ball> allBalls = new Array<>();

        for (int i = 0; i < rows.size; i++) {
            for (int j = 0; j < rows.get(i).slots.length; j++) {
                Ball b = rows.get(i).slots[j];
                if (b != null)
                    allBalls.add(b);
            }
        }
        return allBalls;
    }

    /**
     * Like getAllBalls, but leaves out balls whose type id is negative.
     */
    public Array<Ball> getActiveBalls() {
        Array<Ball> allBalls = new Array<>();

        for (int i = 0; i < rows.size; i++) {
            for (int j = 0; j < rows.get(i).slots.length; j++) {
                Ball b = rows.get(i).slots[j];
                if (b != null && b.getTypeId() >= 0)
                    allBalls.add(b);
            }
        }
        return allBalls;
    }

    /**
     * Returns null for a row outside rows or a column outside columnsFor(rIndex); the column limit
     * comes from row parity, not from the row's slots length.
     */
    public Ball getBallAt(int rIndex, int cIndex) {
        if (rIndex < 0 || rIndex >= rows.size) return null;
        int columns = columnsFor(rIndex);

        if (cIndex < 0 || cIndex >= columns) return null;

        Ball b = rows.get(rIndex).getAt(cIndex);
        return b;
    }
}
