/*
 * A bear actor that is rescued when it explodes. The first explode plays a sound and animation,
 * lifts the bear to the top layer and bumps mission progress. The bear then flies to the header
 * target while shrinking, notifies the header and removes itself. Once progress reaches the
 * mission count, shooting is disabled and popChain pops every ball linked to the first one in
 * timed waves. The three static collections are shared by all bears.
 */
package com.game.ball;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.util.Pair;
import com.core.util.ScreenLayer;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.actors.SpineActor;
import com.game.board.GameController;
import com.game.board.GameConfig;
import com.game.board.GameScreen;
import com.game.filter.IndexFilter;
import com.game.popup.PopupBase;

import app.motion.MotionPresets;
import app.ui.effects.ParticleEffects;

public class RescuedBear extends SpineActor implements IndexFilter {

    /**
     * Delays for which a pop sound has already played in the current chain.
     */
    private static final Array<Float> popTimes = new Array<>();
    /**
     * Maps each ball to its level and its delay in seconds for every ball in the chain; it also
     * serves as the visited set.
     */
    private static final ObjectMap<Ball, Pair<Integer, Float>> popLevels = new ObjectMap<>();
    private static final Array<Ball> pendingBalls = new Array<Ball>();
    boolean rescued = false;

    // Pops every ball ring by ring, starting from the first real ball on the board.
    private void popChain() {
        Ball first = null;
        for (Ball b : GameScreen.getInstance().getAllBalls()) {
            if (b != null && !b.getModel().equals(BallType.NONE_BALL)) {
                first = b;
                break;
            }
        }
        if (first == null) return;
        Array<Ball> frontier = GameController.getAdjacentOf(first);
        // The first ball pops at 0.7 s, and each wave after it adds the configured neighbour
        // delay, read in milliseconds. With 100 ms, wave one pops at 0.8 s and wave two at 0.9 s.
        float delay = 0.7f;
        int level = 1;
        popLevels.clear();
        popLevels.put(first, new Pair<Integer, Float>(level, delay));
        while (frontier.notEmpty()) {
            delay += GameConfig.getDelayNeighbourDestroy() * 0.001f;
            pendingBalls.clear();
            for (Ball ball : frontier) {
                // Empty slots are neither popped nor expanded, so only balls linked to the first
                // through real balls are reached.
                if (ball.getModel().equals(BallType.NONE_BALL)) continue;
                if (popLevels.containsKey(ball)) continue;
                // The level grows per ball, not per wave, so from the seventh ball on the clamp
                // below gives pop7.
                level++;
                popLevels.put(ball, new Pair<Integer, Float>(level, delay));
                Array<Ball> adjacentByChain = GameController.getAdjacentOf(ball);
                adjacentByChain.removeAll(frontier, true);
                adjacentByChain.removeValue(first, true);
                pendingBalls.addAll(adjacentByChain);
            }
            // Balls already visited may still sit in pendingBalls; the containsKey check skips
            // them on the next pass, which lets the loop end.
            pendingBalls.removeAll(frontier, true);
            frontier.clear();
            frontier.addAll(pendingBalls);
        }
        popTimes.clear();
        for (ObjectMap.Entry<Ball, Pair<Integer, Float>> entry : popLevels) {
            Ball ball = entry.key;
            ball.detachFromGrid();
            // Detached balls with no parent go onto the overlay group so they stay on stage until
            // their delayed explode.
            if (ball.getParent() == null)
                GameScreen.getInstance().overlayGroup.addActor(ball);
            // Pitch index runs 1 to 7, matching pop1 to pop7; for example, level 9 plays pop7.
            final int popSoundLevel = MathUtils.clamp(entry.value.getFirst(), 1, 7);
            final float explodeDelay = entry.value.getSecond();
            GameScreen.getInstance().addAction(Actions.delay(explodeDelay, Actions.run(() -> {
                ball.explode(true);
                // only one pop sound per distinct delay
                if (!popTimes.contains(explodeDelay, false)) {
                    popTimes.add(explodeDelay);
                    SoundPlayer.play("pop" + popSoundLevel + ".mp3", true);
                }
            })));
        }
    }

    @Override
    public void explode(boolean clearFromGrid) {
        // Only the first explode counts; reset or setRescued(false) re-arms it.
        if (rescued) return;
        rescued = true;
        SoundPlayer.play("savebear.mp3");
        // The base explode always receives false here, whatever clearFromGrid was.
        super.explode(false);
        clearActions();
        playAnimationThen("rescued2", "rescued", true);
        PopupBase.moveToGroup(this, ScreenLayer.top.getGroup());
        Actor target = MainGame.getHud().find("header/target", Actor.class);
        // A point 13 units in from the bottom-left of the header target, in stage coordinates.
        Vector2 targetLocalToStageCoordinates = PopupBase.localToStageOffset(target, 13, 13, Align.bottomLeft);
        setOrigin(Align.center);
        MainGame.getSession().playData.mission_progress++;
        final boolean completed = (MainGame.getSession().playData.mission_progress >= MainGame.getSession().playData.mission_count);
        if (completed) GameController.setShootEnabled(false);
        GameController.getInstance().refreshHeader();
        // Progress and count are taken now, so the delayed header event sends the values from this
        // rescue.
        int mission_progress = MainGame.getSession().playData.mission_progress;
        int mission_count = MainGame.getSession().playData.mission_count;
        ParticleEffects.load("bombexplode").spawn(ScreenLayer.top.getGroup(), getX(Align.center), getY(Align.center));
        // Timing: grow to 1.7 over 0.5 s, hold for 0.5 s, then fly toward the target for 1.5 s
        // while shrinking to 0. The event therefore fires about 2.5 s after the rescue.
        addAction(Actions.sequence(
                Actions.scaleTo(1.7f, 1.7f, 0.5f),
                Actions.delay(0.5f),
                Actions.parallel(MotionPresets
                                .curveMove(
                                        targetLocalToStageCoordinates.x,
                                        targetLocalToStageCoordinates.y,
                                        targetLocalToStageCoordinates.x + 50,
                                        targetLocalToStageCoordinates.y,
                                        1.5f,
                                        Interpolation.smoother)
                        ,
                        Actions.scaleTo(0, 0, 1.5f)),
                Actions.run(() -> {
                    SoundPlayer.play("starBlow.mp3");
                    ParticleEffects.load("effect3").spawn(ScreenLayer.top.getGroup(), getX(Align.center), getY(Align.center));
                    MainGame.getHud().sendEvent("headerHandler", "completed_mission", mission_progress, mission_count);
                }),
                Actions.removeActor()));
        if (mission_progress >= mission_count) popChain();
    }

    public void setRescued(boolean rescued) {
        this.rescued = rescued;
    }

    @Override
    public void onHit(GameController gameController) {
    }

    @Override
    public boolean accept(int filterData) {
        // A bear never matches any index filter.
        return false;
    }

    @Override
    public void init() {
        super.init();
        super.loadSkeleton(model.getLabel());
        setSkin(GameController.getInstance().pandaSkin);
        playAnimation("cry", true);
    }

    @Override
    public void reset() {
        super.reset();
        setRescued(false);
    }

    @Override
    protected void scaleChanged() {
        super.scaleChanged();
        // Skeleton bones run at 0.18 of the actor scale, so an actor scale of 1.7 gives 0.306. The
        // null check covers calls made before init loads the skeleton.
        if (skeleton != null)
            skeleton.getRootBone().setScale(getScaleX() * 0.18f, getScaleY() * 0.18f);
    }
}
