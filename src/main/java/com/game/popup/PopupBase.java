/*
 * Base class for full-screen modal popups, plus static HUD effects that popups share. Each
 * instance builds a dimming background image on the HUD in its constructor. showAt fades that
 * background in, scales the popup up from zero around its centre, then fades in any child named
 * "title"; hide fades the background out and detaches the popup. The static helpers add a sliding
 * toast, a looping hand hint, stage-coordinate conversions and a coin-flight animation. flyCoins
 * finds or creates the "frm_coin" counter on the HUD, then hands off to spawnCoinParticles, whose
 * completion callback refreshes that counter.
 */
package com.game.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.core.util.GUtils;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.game.MainGame;

import app.motion.MotionPresets;
import app.ui.effects.ParticleEffects;

public abstract class PopupBase extends AlignedGroup {

    /**
     * Dimming layer added straight to the HUD rather than to this group, so it covers the screen
     * behind the popup; it is built hidden and made visible only by showAt.
     */
    Image background;
    float entranceDelay;

    /**
     * Bundle for the current locale setting; reloadLocale replaces it, and subclasses read their
     * texts from it.
     */
    I18NBundle bundle;

    /**
     * Shared scratch vector; the conversion helpers call cpy() on it, so each returned vector is a
     * fresh instance.
     */
    private final static Vector2 tmpVector = new Vector2();

    public PopupBase() {
        // Starts at full-screen size; a subclass such as VideoAdPopup calls setSize afterwards for
        // its own panel.
        super(ScreenUtil.getWidth(), ScreenUtil.getHeight());
        setOrigin(Align.center);
        bundle = MainGame.getAssets().getBundle(MainGame.getSession().setting.getI18nKey());
        background = ImageBuilder.create()
                .color("000000", 0.8f).size(ScreenUtil.getWidth(), ScreenUtil.getHeight()).offset(0, 0).align(Align.center).setVisible(false).addTo(MainGame.getHud()).build();
    }

    /**
     * Only one toast is kept at a time: the previous one is removed before the new one is built,
     * and currentGuide then points at the new one.
     */
    public static void showToast(String message) {
        if (currentGuide != null) currentGuide.remove();
        currentGuide = HudGroupBuilder.create().size(610, 180).offset(0, -180).align(Align.center | Align.top).addTo(MainGame.getHud()).children(new GroupBuilder[]{
                ImageBuilder.create().ninePatch("board_guide", 230, 230, 54, 54).size(610, 180).position(0, 0, Align.center),
                LabelBuilder.create().text(message).font("font_unstroke").color("b8763b").fontScale(0.7f).wrap(true, 600).position(0, 0, Align.center).name("title")
        }).build();
        // Moves the toast's bottom edge to HUD height minus 190, so a 180-tall toast sits 10 below
        // the top edge, holds it two seconds, then moves the bottom edge to the HUD top, fully
        // off-screen, and removes the toast.
        currentGuide.addAction(Actions.sequence(
                Actions.moveTo(currentGuide.getX(), MainGame.getHud().getHeight() - 190, 0.2f, Interpolation.swingOut),
                Actions.delay(2),
                Actions.moveTo(currentGuide.getX(), MainGame.getHud().getHeight(), 0.2f, Interpolation.swingIn),
                Actions.removeActor()
        ));
        // Swipe to dismiss: an upward drag of more than 20 units cancels the timed sequence and
        // slides the toast out early.
        currentGuide.addListener(new DragListener() {
            float startY;

            @Override
            public void dragStart(InputEvent event, float x, float y, int pointer) {
                startY = y;
                super.dragStart(event, x, y, pointer);
            }

            @Override
            public void dragStop(InputEvent event, float x, float y, int pointer) {
                float delta = Math.abs(y - startY);
                // In scene2d y grows upward, so y > startY is an upward swipe; e.g., start 40 and
                // stop 70 give delta 30 and dismiss, while stop 55 (delta 15) leaves the timed
                // sequence running.
                if (y > startY && delta > 20) {
                    // Clearing first stops the pending hold-and-exit sequence, so it cannot run
                    // alongside this exit.
                    currentGuide.clearActions();
                    currentGuide.addAction(Actions.sequence(
                            Actions.moveTo(currentGuide.getX(), MainGame.getHud().getHeight(), 0.2f, Interpolation.swingIn),
                            Actions.removeActor()
                    ));
                }
                super.dragStop(event, x, y, pointer);
            }
        });
    }

    /**
     * getX(alignment) is in parent space, so subtracting getX() gives the alignment point in local
     * space; e.g., a 100x50 actor at (10,20) with Align.center and zero offset maps local (50,25)
     * to the stage.
     */
    public static Vector2 localToStageOffset(Actor actor, float offsetX, float offsetY, int alignment) {
        return actor.localToStageCoordinates(tmpVector.cpy().set(
                actor.getX(alignment) + offsetX - actor.getX(), actor.getY(alignment) + offsetY - actor.getY()));
    }

    /**
     * Same as localToStageOffset with a zero offset.
     */
    public static Vector2 actorToStage(Actor actor, int alignment) {
        return actor.localToStageCoordinates(tmpVector.cpy().set(
                actor.getX(alignment) - actor.getX(), actor.getY(alignment) - actor.getY()));
    }

    /**
     * Latest toast from showToast; it is static, so all popups share it.
     */
    static AlignedGroup currentGuide;

    /**
     * Places a hand image 90 right of and 30 below the target point; each loop slides it by
     * (-60,+30) to 30 right of x at y, taps twice by rotating, fades out, and the final
     * moveBy(60,-30) restores the start spot.
     */
    public static void showHandHint(Group parent, float x, float y, int align, float delay) {
        Actor hand = ImageBuilder.create().region("hand").position(x + 30 + 60, y - 30, align).touchable(false).name("hand").addTo(parent).build();
        // Starts transparent so nothing shows during the initial delay.
        hand.getColor().a = 0;
        hand.setOrigin(0, 96);
        hand.addAction(Actions.delay(delay, Actions.forever(Actions.sequence(
                Actions.fadeOut(0),
                Actions.rotateTo(0),
                Actions.fadeIn(0.1f),
                Actions.parallel(Actions.rotateTo(10, 0.7f), Actions.moveBy(-60, 30, 0.7f)),
                Actions.rotateTo(0, 0.2f, Interpolation.fastSlow),
                Actions.rotateTo(10, 0.2f, Interpolation.slowFast),
                Actions.fadeOut(0.2f),
                Actions.moveBy(60, -30)
        ))));
    }

    /**
     * Reparents an actor while keeping its on-screen centre. The centre is read in stage space
     * before addActor changes the parent, then mapped into the new parent's local space; reading
     * it after addActor would use the wrong transform.
     */
    public static void moveToGroup(Actor actor, Group newParent) {
        Vector2 srcPos = centerOf(actor);
        newParent.addActor(actor);
        Vector2 dstPos = newParent.stageToLocalCoordinates(srcPos);
        actor.setPosition(dstPos.x, dstPos.y, Align.center);
    }

    /**
     * A fixed count of ten coins, whatever the amount credited.
     */
    public static void rewardCoins(Vector2 center, Runnable onFinish) {
        flyCoins(10, center, onFinish);
    }

    /**
     * Creates the top-left coin counter on the HUD the first time; later calls find it by its
     * name.
     */
    public static void flyCoins(int amount, Vector2 center, Runnable onFinish) {
        AlignedGroup frmCoin = MainGame.getHud().find("frm_coin", AlignedGroup.class);
        if (frmCoin == null) {
            frmCoin = HudGroupBuilder.create().size(299, 72).position(20, 128, Align.topLeft)
                    .origin(Align.topLeft).setVisible(false).scale(0.6f).name("frm_coin")
                    .children(new GroupBuilder[]{ButtonBuilder.create().region("play_frm_coin_item").offset(0, 0).align(Align.center),
                            LabelBuilder.create().text(GUtils.numToStr(MainGame.getSession().profile.money)).fontScale(1f).offset(20, 0).align(Align.center)
                                    .name("lb_coin").touchable(false)})
                    .addTo(MainGame.getHud()).build();
        }
        // clearActions cancels a pending hide left over from an earlier flight, so the counter
        // stays visible for this one.
        frmCoin.setVisible(true);
        frmCoin.clearActions();
        frmCoin.toFront();
        // Local offset (-20,-20) from the counter's bottom-left corner, mapped to stage space
        // through the counter's 0.6 scale.
        Vector2 coinPos = localToStageOffset(frmCoin, -20, -20, Align.bottomLeft);
        float c1x = center.x, c1y = center.y, c2x = coinPos.x, c2y = coinPos.y;
        AlignedGroup frm = frmCoin;
        // Coins end 5 right of and 6 above that point; the curve arguments are the target x and a
        // y 100 below it.
        spawnCoinParticles(amount, c1x, c1y, c2x + 5, c2y + 6, c2x, c2y - 100, 1f, 0.8f, () -> {
            // onFinish runs before the label refresh, so money it adds, as VideoAdPopup's callback
            // does, already shows in the counter.
            onFinish.run();
            frm.find("lb_coin", Label.class).setText(GUtils.numToStr(MainGame.getSession().profile.money));
            MainGame.getHud().sendEvent("levelHandler", "updateMoney", 0, null);
            // The counter hides half a second after the update.
            frm.addAction(Actions.delay(0.5f, Actions.visible(false)));
        });
    }

    /**
     * Stage position of the actor's unscaled local centre; each call returns a new vector.
     */
    public static Vector2 centerOf(Actor actor) {
        return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
    }

    // Coins scatter randomly around the start point, then fly along a curve to the coin counter.
    public static void spawnCoinParticles(int count,
                                           float startX, float startY,
                                           float endX,   float endY,
                                           float offsetX, float offsetY,
                                           float initScale, float endScale,
                                           final Runnable onArrived) {
        final Vector2 start = new Vector2(startX, startY);
        final Vector2 end   = new Vector2(endX,   endY);

        float longestFlight = 0;
        float farthestScatter = 0;
        float flyDuration = 0;

        // Half-width of the square scatter area, scaled by the start scale: initScale 1 gives ±60
        // on each axis.
        final float SPREAD   = 60f * initScale;
        final float SCATTER_SPEED = 200f;
        final float FLY_SPEED   = 1000f;

        for (int i = 0; i < count; i++) {
            final Image coin = new Image(MainGame.getAssets().findRegion("ui", "coin"));

            float randomX = MathUtils.random(-SPREAD, SPREAD);
            float randomY = MathUtils.random(-SPREAD, SPREAD);
            // Equals the length of (randomX, randomY); e.g., (30,40) gives 50, so at 200 units/s
            // the scatter takes 0.25 s.
            float scatterDistance = start.dst(start.cpy().set(start.x + randomX, start.y + randomY));
            float scatterDuration = scatterDistance / SCATTER_SPEED;

            // Straight start-to-end distance at 1000 units/s, the same for every coin; e.g., 800
            // units gives 0.8 s.
            flyDuration = start.dst(end) / FLY_SPEED;
            if (scatterDistance > farthestScatter) farthestScatter = scatterDistance;
            if (flyDuration > longestFlight)      longestFlight = flyDuration;

            coin.setPosition(start.x, start.y);
            coin.setOrigin(Align.center);
            // Scale is initScale squared: 1 stays 1, while 0.8 gives 0.64.
            coin.setScale(initScale * initScale);

            // Each coin scatters, waits as long again, then scales and curves to the end together,
            // removes itself and spawns a one-shot tick effect 22 units right of and above the end
            // point.
            coin.addAction(Actions.sequence(
                    Actions.moveTo(start.x + randomX, start.y + randomY, scatterDuration),
                    Actions.delay(scatterDuration),
                    Actions.parallel(
                            Actions.scaleTo(endScale, endScale, flyDuration),
                            MotionPresets.curveMove(end.x, end.y, offsetX, offsetY, flyDuration, Interpolation.smoother)
                    ),
                    Actions.run(() -> {
                        coin.remove();
                        ParticleEffects.load("money_tick").spawn(MainGame.getHud(), (int) endX + 22, (int) endY + 22).setLooping(false);
                    })
            ));
            MainGame.getHud().addActor(coin);
        }

        SoundPlayer.play("flyCoin.mp3");

        // The wait is the flight time plus the farthest scatter time plus 0.5 s; e.g., a 0.8 s
        // flight and an 80-unit scatter (0.4 s) fire at 1.7 s, just after that coin lands at
        // 0.4+0.4+0.8=1.6 s.
        MainGame.getHud().addAction(Actions.delay(longestFlight + farthestScatter / SCATTER_SPEED + 0.5f, Actions.run(() -> {
            if (onArrived != null) {
                onArrived.run();
            }
        })));

        // The collect sound uses the same sum without the 0.5 s pad.
        MainGame.getHud().addAction(Actions.delay(flyDuration + farthestScatter / SCATTER_SPEED, Actions.run(() -> {
            SoundPlayer.play("collectGems.mp3");
        })));
    }

    /**
     * The background belongs to the HUD, not to this group, so its fade still runs after remove()
     * detaches the popup at once.
     */
    public void hide() {
        background.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.visible(false)));
        remove();
    }

    public void show() {
        showAt(0, 0);
    }

    /**
     * The 1 passed to setX and setY is Align.center, so the popup's centre lands at the screen
     * centre shifted by (dx, dy).
     */
    public void showAt(float dx, float dy) {
        setOrigin(Align.center);
        setX(ScreenUtil.getWidth() / 2.0f + dx, 1);
        setY(ScreenUtil.getHeight() / 2.0f + dy, 1);
        background.toFront();
        // Clearing stops a fade-out left from an earlier hide, which would otherwise hide the
        // background again after it is shown.
        background.clearActions();
        background.setVisible(true);
        background.getColor().a = 0;
        background.addAction(Actions.fadeIn(0.2f));
        Actor title = find("title", Actor.class);
        if (title != null) title.getColor().a = 0;
        // Scaling from 0 around the centre origin gives the pop-in; swingOut overshoots slightly
        // before settling at 1.
        setScale(0);
        addAction(Actions.sequence(
                Actions.scaleTo(1, 1, 0.35f, Interpolation.swingOut),
                Actions.run(() -> {
                    if (title != null) title.addAction(Actions.fadeIn(0.2f, Interpolation.fastSlow));
                })
        ));
        // Runs after background.toFront(), so the popup ends up drawn above its own dimming layer.
        toFront();
        entranceDelay = 0;
    }

    /**
     * Only swaps the bundle; each subclass must reset its own label texts, as VideoAdPopup does on
     * locale_change.
     */
    public void reloadLocale() {
        String lang = MainGame.getSession().setting.getI18nKey();
        bundle = MainGame.getAssets().getBundle(lang);
    }
}
