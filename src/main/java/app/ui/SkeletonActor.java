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

import e.b.a.c_2;
import e.b.a.n;
import e.b.a.p;
import e.b.a.r;
import e.b.a.t;
import e.b.a.y.e_2;

public class SkeletonActor extends Actor {
    /**
     * One static renderer is shared by every instance.
     */
    private static r renderer = createRenderer();
    public n skeleton;
    public e.b.a.b animationState;
    e.b.a.b.f_2 currentTrack;
    public String animationName = "";
    public String queuedAnimation = "";
    public boolean queuedLoop = false;
    public Rectangle hitArea = null;
    public Runnable onComplete;

    static {
        new FloatArray();
    }

    public SkeletonActor(String atlasName, boolean lobby) {
        p skeletonData = lobby ? MainGame.getAssets().getLobbySkeletonData(atlasName) : MainGame.getAssets().getSkeletonData(atlasName);
        skeleton = new n(skeletonData);
        c_2 stateData = new c_2(skeletonData);
        animationState = new e.b.a.b(stateData);
        // Without a "hit_area" attachment, hitArea stays null and hit always returns null.
        if (getAttachmentPolygon("hit_area") != null) {
            hitArea =
                getAttachmentPolygon("hit_area").getBoundingRectangle();
        }
    }

    private void playAnimation(int trackIndex, String animation, boolean loop) {
        // Requesting the looping animation that is already playing is ignored, so it does not
        // restart. Non-looping requests always restart.
        if (animation.equals(animationName) && loop) return;
        // The empty name means nothing has played yet, so no transition is set up for the first
        // animation.
        if (!animationName.isEmpty())
            animationState.i().c(animationName, animation, 0.1f);
        currentTrack = animationState.l(trackIndex, animation, loop);
        animationName = animation;
    }

    static r createRenderer() {
        r renderer = new r();
        renderer.e(true);
        return renderer;
    }

    @Override
    public void act(float delta) {
        animationState.q(delta);
        animationState.b(skeleton);
        skeleton.t();
        // Once the current track reaches this state, a queued animation takes precedence.
        // onComplete runs only when no animation is queued, and it is cleared so it fires at most
        // once.
        if (currentTrack != null && currentTrack.c() && !currentTrack.b()) {
            if (!queuedAnimation.equals("")) {
                playAnimation(0, queuedAnimation, queuedLoop);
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
        // The queue is cleared so that onComplete runs after this animation.
        this.queuedAnimation = "";
        this.queuedLoop = false;
        this.onComplete = onComplete;
        playAnimation(0, animation, false);
    }

    @Override
    public void draw(Batch batch, float alpha) {
        drawSkeleton(batch);
    }

    /**
     * from plays once, then to follows. loop applies only to to.
     */
    public void playWithQueue(String from, String to, boolean loop) {
        this.queuedAnimation = to;
        this.queuedLoop = loop;
        playAnimation(0, from, false);
    }

    public void playLoop(String animation, boolean loop) {
        this.queuedAnimation = "";
        this.queuedLoop = false;
        playAnimation(0, animation, loop);
    }

    void drawSkeleton(Batch batch) {
        renderer.b(batch, skeleton);
        // Restores standard alpha blending on the batch so that later actors draw with it.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Both size getters read from the skeleton, so the actor's stored width and height are
     * ignored.
     */
    @Override
    public float getHeight() {
        return skeleton.e().j();
    }

    @Override
    public float getWidth() {
        return skeleton.e().m();
    }

    public Polygon getAttachmentPolygon(String name) {
        t slot = skeleton.b(name);
        if (slot == null) return null;
        e_2 bone = (e_2) slot.a();
        float[] temp = bone.e();
        return new Polygon(temp);
    }

    @Override
    @Null
    public Actor hit(float x, float y, boolean touchable) {
        if (touchable && getTouchable() != Touchable.enabled) return null;
        // Bounds include the minimum edge and exclude the maximum edge. hitArea is compared in the
        // coordinates hit receives.
        return isVisible() && hitArea != null && x >= hitArea.x && x < hitArea.x + hitArea.width &&
            y >= hitArea.y &&
            y < hitArea.y + hitArea.height ?
            this : null;
    }

    public void setSkin(String skinName) {
        skeleton.k(skinName);
    }

    public void advanceTime(float dt) {
        animationState.o(dt);
    }

    @Override
    public void moveBy(float x, float y) {
        // Only the skeleton moves; the actor's x and y stay unchanged.
        skeleton.h(x, y);
    }

    @Override
    public void setColor(Color color) {
        for (int i = 0; i < skeleton.g().size; i++) {
            ((t) skeleton.g().get(i)).c().set(color);
        }
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // getX and getY are read after super, so the skeleton follows the actor's stored position.
        skeleton.h(getX(), getY());
    }

    @Override
    public void setRotation(float degrees) {
        super.setRotation(degrees);
        skeleton.f().i(degrees);
    }

    @Override
    public void setScale(float scaleXY) {
        super.setScale(scaleXY);
        skeleton.i(scaleXY, scaleXY);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        skeleton.i(scaleX, scaleY);
    }

    @Override
    public void setPosition(float x, float y, int alignment) {
        super.setPosition(x, y, alignment);
        skeleton.h(x, y);
    }
}
