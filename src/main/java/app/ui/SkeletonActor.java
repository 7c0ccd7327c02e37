/*
 * Wraps a Spine skeleton and its animation state in a scene2d actor so it can be placed, animated,
 * drawn and touched on a stage. act advances the animation and poses the skeleton. When a
 * non-looping animation ends, act either starts a queued follow-up or runs a one-shot callback,
 * and the play methods set up that queue state before starting an animation on track 0. Position,
 * rotation, scale and color overrides forward to the skeleton. Touches are tested against a
 * rectangle taken from a "hit_area" bounding box.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Null;
import com.game.MainGame;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

public class SkeletonActor extends Actor {
    /**
     * One renderer shared by all instances, set for premultiplied-alpha textures.
     */
    private static SkeletonRenderer renderer = createRenderer();
    public Skeleton skeleton;
    public AnimationState animationState;
    /**
     * Entry returned by the last setAnimation call; act checks it for completion.
     */
    AnimationState.TrackEntry currentTrack;
    public String animationName = "";
    public String queuedAnimation = "";
    public boolean queuedLoop = false;
    public Rectangle hitArea = null;
    public Runnable onComplete;

    static {
        new FloatArray();
    }

    public SkeletonActor(String atlasName, boolean lobby) {
        SkeletonData skeletonData = MainGame.getAssets().getSkeletonData(atlasName);
        skeleton = new Skeleton(skeletonData);
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        animationState = new AnimationState(stateData);
        // The rectangle is in skeleton-local coordinates and is built once from the box vertices,
        // so later animation of that box does not move it.
        if (getAttachmentPolygon("hit_area") != null) {
            hitArea =
                getAttachmentPolygon("hit_area").getBoundingRectangle();
        }
    }

    private void playAnimation(int trackIndex, String animation, boolean loop) {
        // A looping animation that is already current keeps running instead of restarting; a
        // non-looping one always restarts.
        if (animation.equals(animationName) && loop) return;
        if (!animationName.isEmpty())
            animationState.getData().setMix(animationName, animation, 0.1f);
        currentTrack = animationState.setAnimation(trackIndex, animation, loop);
        animationName = animation;
    }

    static SkeletonRenderer createRenderer() {
        SkeletonRenderer renderer = new SkeletonRenderer();
        renderer.setPremultipliedAlpha(true);
        return renderer;
    }

    @Override
    public void act(float delta) {
        // Update, apply and updateWorldTransform must run in this order so the pose that is drawn
        // matches the current time.
        animationState.update(delta);
        animationState.apply(skeleton);
        skeleton.updateWorldTransform();
        // Once the current track reaches this state, a queued animation takes precedence and
        // leaves the queue, so it plays once. onComplete runs only when no animation is queued,
        // and it is cleared so it fires at most once.
        if (currentTrack != null && currentTrack.isComplete() && !currentTrack.getLoop()) {
            if (!queuedAnimation.equals("")) {
                playAnimation(0, queuedAnimation, queuedLoop);
                queuedAnimation = "";
            } else {
                if (onComplete != null) {
                    onComplete.run();
                    onComplete = null;
                }
            }
        }
        super.act(delta);
    }

    public void playThenRun(String animation, Runnable onComplete) {
        // Clears any queued animation so the callback fires after this animation rather than after
        // a follow-up.
        this.queuedAnimation = "";
        this.queuedLoop = false;
        this.onComplete = onComplete;
        playAnimation(0, animation, false);
    }

    @Override
    public void draw(Batch batch, float alpha) {
        drawSkeleton(batch);
    }

    public void playWithQueue(String from, String to, boolean loop) {
        // from always plays without looping, so it completes, and act then starts to with the
        // given loop flag.
        this.queuedAnimation = to;
        this.queuedLoop = loop;
        playAnimation(0, from, false);
    }

    public void play(String animation, boolean loop) {
        // Drops any pending queued animation. onComplete is left as set, so a callback from
        // playThenRun still runs when a later non-looping animation finishes.
        this.queuedAnimation = "";
        this.queuedLoop = false;
        playAnimation(0, animation, loop);
    }

    void drawSkeleton(Batch batch) {
        renderer.draw(batch, skeleton);
        // Returns the batch to standard alpha blending after the renderer has drawn, so actors
        // drawn afterwards do not inherit the renderer's blend mode.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public float getHeight() {
        // Size comes from the skeleton data, not from setWidth or setHeight.
        return skeleton.getData().getHeight();
    }

    @Override
    public float getWidth() {
        return skeleton.getData().getWidth();
    }

    public Polygon getAttachmentPolygon(String name) {
        Slot slot = skeleton.findSlot(name);
        if (slot == null) return null;
        // Requires the slot's current attachment to be a BoundingBoxAttachment, and the polygon
        // uses its raw vertices without bone transforms; null is returned only when no slot has
        // that name.
        BoundingBoxAttachment box = (BoundingBoxAttachment) slot.getAttachment();
        float[] vertices = box.getVertices();
        return new Polygon(vertices);
    }

    @Override
    @Null
    public Actor hit(float x, float y, boolean touchable) {
        // hit receives actor-local coordinates. The bounds are half-open, so a point at exactly
        // hitArea.x + width misses, and with no hitArea nothing is hit.
        if (touchable && getTouchable() != Touchable.enabled) return null;
        return isVisible() && hitArea != null && x >= hitArea.x && x < hitArea.x + hitArea.width &&
            y >= hitArea.y &&
            y < hitArea.y + hitArea.height ?
            this : null;
    }

    public void setSkin(String skinName) {
        skeleton.setSkin(skinName);
    }

    public void setEmptyAnimations(float mixDuration) {
        // Mixes every track out to the empty animation over mixDuration seconds.
        animationState.setEmptyAnimations(mixDuration);
    }

    @Override
    public void moveBy(float x, float y) {
        skeleton.setPosition(x, y);
    }

    @Override
    public void setColor(Color color) {
        // Tints every slot; the actor's own color is not changed.
        for (int i = 0; i < skeleton.getSlots().size; i++) {
            skeleton.getSlots().get(i).getColor().set(color);
        }
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Keeps the skeleton's position in step with the actor so both draw at the same place.
        skeleton.setPosition(getX(), getY());
    }

    @Override
    public void setRotation(float degrees) {
        super.setRotation(degrees);
        // Rotation goes to the root bone and takes effect at the next updateWorldTransform in act.
        skeleton.getRootBone().setRotation(degrees);
    }

    @Override
    public void setScale(float scaleXY) {
        super.setScale(scaleXY);
        skeleton.setScale(scaleXY, scaleXY);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        skeleton.setScale(scaleX, scaleY);
    }

    @Override
    public void setPosition(float x, float y, int alignment) {
        super.setPosition(x, y, alignment);
        // The skeleton receives x and y as given, while super adjusts the actor's stored position
        // for alignment.
        skeleton.setPosition(x, y);
    }
}
