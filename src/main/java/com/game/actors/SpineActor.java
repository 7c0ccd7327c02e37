/*
 * Draws a Ball as a Spine skeleton. loadSkeleton must run before act, draw or setColor, since each
 * of them uses the skeleton and state. Animations play on track 0 with a 0.1 s mix from the
 * previous one, and a request for the animation already playing is ignored unless forced. When a
 * non-looping track ends, act starts the queued animation if one was given, otherwise it runs
 * onComplete once. Position, rotation and scale changes are copied to the skeleton so it follows
 * the actor.
 */
package com.game.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.game.MainGame;
import com.game.ball.Ball;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

public abstract class SpineActor extends Ball {

    public Skeleton skeleton;
    public AnimationState state;
    /**
     * One renderer is shared by every SpineActor and set for premultiplied alpha.
     */
    private static final SkeletonRenderer renderer = createRenderer();

    public String currentAnim = "";
    public String queuedAnim = "";
    String skeletonName;
    public boolean queuedLoop = false;
    public Runnable onComplete;
    AnimationState.TrackEntry track;

    public void playAnimationThen(String anim, String then, boolean thenLopped) {
        playAnimationQueued(anim, false, then, thenLopped, null, false);
    }
    public void playAnimation(String anim, boolean loop) {
        // Passes an empty queue and a null callback, so any pending queued animation or onComplete
        // is dropped.
        playAnimationQueued(anim, loop,"", false, null, false);

    }

    public void playAnimationQueued(String anim, boolean loop, String queuedAnim, boolean queuedLoop, Runnable onComplete, boolean force) {

        this.queuedAnim = queuedAnim;
        this.queuedLoop = queuedLoop;
        this.onComplete = onComplete;
        setAnimation(anim, loop, force);
    }

    private void setAnimation(String anim, boolean loop, boolean force) {
       // force restarts an animation that is already current.
       if (!force && anim.equals(currentAnim)) {
          return;
      }
      if (!currentAnim.isEmpty()) {
          // The mix is stored in this actor's own state data, created by loadSkeleton.
          state.getData().setMix(currentAnim, anim, 0.1f);
      }
      track = state.setAnimation(0, anim, loop);
      currentAnim = anim;

    }
    static SkeletonRenderer createRenderer() {
        SkeletonRenderer r = new SkeletonRenderer();
        r.setPremultipliedAlpha(true);
        return r;
    }

    public void loadSkeleton(String skeletonName) {
        this.skeletonName = skeletonName;
        SkeletonData data = MainGame.getAssets().getSkeletonData(skeletonName);

        skeleton = new Skeleton(data);
        AnimationStateData stateData = new AnimationStateData(data);

        state = new AnimationState(stateData);
    }
    public boolean isComplete() {
        // Throws if no animation has been set yet, since track stays null.
        return track.isComplete();
    }

    public void setSkin(String skinName) {
        skeleton.setSkin(skinName);
    }

    @Override
    public void act(float delta) {
        state.update(delta);

        if (skeleton == null) {
            throw new IllegalArgumentException("skeleton " + skeletonName + " cannot be null.");
        }
        state.apply(skeleton);
        skeleton.updateWorldTransform();
        // This test stays true every frame once the track ends. onComplete is nulled after running
        // so it fires once. queuedAnim is not cleared, so later frames request it again and
        // setAnimation ignores the repeat. While a queued name is set, onComplete is not reached.
        if (track != null && isComplete() && !track.getLoop()) {
            if (!queuedAnim.equals("")) {
                setAnimation(queuedAnim, queuedLoop, false);
            } else if (onComplete != null) {
                onComplete.run();
                onComplete = null;
            }
        }
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        renderer.draw(batch, skeleton);
        // Restores the standard alpha blend for whatever draws next.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        if (skeleton != null) {
            // The skeleton root sits at the actor's centre, not its bottom-left corner.
            skeleton.setPosition(getX(Align.center), getY(Align.center));
        }
    }
    @Override
    public void reset() {
        super.reset();
        // Clearing the name lets a reused actor replay an animation that setAnimation would
        // otherwise skip as already current.
        currentAnim="";
    }
    @Override
    protected void rotationChanged() {
        super.rotationChanged();
        if (skeleton != null) {
            skeleton.getRootBone().setRotation(getRotation());
        }
    }

    @Override
    protected void scaleChanged() {
        super.scaleChanged();
        if (skeleton != null) {
            skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        }
    }

    @Override
    public void setColor(Color color) {
        // Sets every entry of skeleton.getSlots(); the actor's own colour is left alone.
        for (int i = 0; i < skeleton.getSlots().size; i++) {
            skeleton.getSlots().get(i).getColor().set(color);
        }
    }
}
