/*
 * Draws a laser path of one to three straight segments. Each segment is a Beam inside a ClipGroup
 * that limits it to one horizontal band, and the path also has three Sparkle streams and a
 * particle flare at the first bounce point. setPath picks the layout from the segment count, and
 * the setup methods write the clips, beam paths and spark endpoints, using static scratch vectors
 * that the beams keep as their origins. The static scrollX and scrollY, advanced by every
 * instance's act, drive the motion of all Beams. Sparks, the flare and long beams show only while
 * the group or GameController's item state is active.
 */
package com.game.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.core.util.ClipGroup;
import com.core.util.ScreenUtil;
import com.esotericsoftware.spine.BlendMode;
import com.game.MainGame;
import com.game.board.GameController;
import com.game.geometry.Segment;

public class LaserHitGroup extends Group {

    /**
     * These vectors are shared by every instance. Beam.setPath keeps the vector it is given, so a
     * beam set up from scratchB keeps following it when any later setup call rewrites it.
     */
    private static final Vector2 scratchA = new Vector2();
    private static final Vector2 scratchB = new Vector2();
    private static final Vector2 scratchC = new Vector2();
    private static final Vector2 scratchD = new Vector2();
    private static final Vector2 scratchE = new Vector2();

    /**
     * These are static so that all Beams scroll in step. Each LaserHitGroup's act adds to them, so
     * with two groups acting they advance twice per frame.
     */
    public static float scrollX;
    public static float scrollY;

    Beam beamA, beamB, beamC;

    ClipGroup holderA, holderB, holderC;

    /**
     * Gives the slices per texture height: a Beam divides its region height by this to get its
     * slice step.
     */
    public static int layers = 3;

    /**
     * The amount scrollX gains per second.
     */
    float speed = 2000;

    ParticleEffect laserEffect;

    /**
     * Only one of the inputs to isActive; GameController.isItemInUse also makes the group count as
     * active.
     */
    boolean active;

    Sparkle sparkA, sparkB, sparkC;

    /**
     * Each beam starts in a tiny 10x10 clip until a setup method gives it a band. All sparks start
     * hidden, with sparkB hidden through setSparksVisible(false), which yields false whatever the
     * active state.
     */
    LaserHitGroup(TextureRegion beamTexture, TextureRegion sparkle) {
        beamA = new Beam(beamTexture);
        holderA = new ClipGroup();
        holderA.setClip(0, 0, 10, 10);
        addActor(holderA);

        holderA.addActor(beamA);
        beamB = new Beam(beamTexture);
        beamB.setMirrored(true);
        holderB = new ClipGroup();
        holderB.setClip(0, 0, 10, 10);
        addActor(holderB);
        holderB.addActor(beamB);
        beamC = new Beam(beamTexture);
        beamC.setMirrored(false);
        holderC = new ClipGroup();
        holderC.setClip(0, 0, 10, 10);
        addActor(holderC);
        holderC.addActor(beamC);

        laserEffect = MainGame.getAssets().getParticleEffect("laserhit.p");
        laserEffect.scaleEffect(2.5f);

        sparkA = new Sparkle(sparkle, 50, 300, 30, 0.5f, 50, 100);
        sparkA.setVisible(false);
        sparkB = new Sparkle(sparkle, 10, 100, 10, 0.2f, 20, 40);
        setSparksVisible(false);
        sparkC = new Sparkle(sparkle, 30, 100, 20, 0.3f, 30, 60);
        sparkC.setVisible(false);
        addActor(sparkA);
        addActor(sparkB);
        addActor(sparkC);

    }

    /**
     * Splits the screen into two bands at the bounce point: beamA fills the band from start.y to
     * end.y and beamB everything above it. Each beam follows one straight line through the bounce
     * point. beamA aims at the second end mirrored about end.x, and beamB starts from start
     * mirrored about end.x. With start (100,0), end (200,300) and second end (100,600), startA is
     * (300,0) and endA is (300,600), and both lines cross (200,300).
     */
    private void setupTwoPoints(Array<Segment> segments) {
        Vector2 start = segments.get(0).start;
        Vector2 end = segments.get(0).end;

        Vector2 startA;
        Vector2 endA;

        startA = scratchB.set(start.x + (end.x - start.x) * 2, start.y);
        endA = scratchD.set(2 * end.x - segments.get(1).end.x, segments.get(1).end.y);
        // Clip heights are end.y - start.y, so the bands are stacked on the assumption that the
        // path rises.
        int y = (int) start.y;
        int height = (int) end.y - y;

        // keep the upper clip edge on an even row
        if ((y + height) % 2 == 1) {
            // Height is left unchanged, so this shift moves the whole band up one row.
            y++;
        }
        int y2 = y + height;
        holderA.setClip(0, y, ScreenUtil.getWidth(), height);
        beamA.setPath(start, endA, 3);
        sparkA.setEndpoints(start, endA);
        holderB.setVisible(true);
        // The 2000-high band is open-ended above the bounce point.
        holderB.setClip(0, y2, ScreenUtil.getWidth(), 2000);
        beamB.setPath(startA, segments.get(1).end, 3);
        holderB.addActor(beamB);
        holderC.resetClip();
        holderC.setVisible(false);
        sparkB.setEndpoints(segments.get(1).end, segments.get(0).end);
        sparkC.setEndpoints(segments.get(0).end, segments.get(1).end);
        // The flare sits 5 units right of the bounce point. draw shows it only while holderB is
        // visible.
        laserEffect.setPosition(end.x + 5, end.y);
        setFlareVisible(true);

    }

    /**
     * Draws one straight, unclipped beam from the first segment's start to its end. setPath also
     * sends four or more segments here, so only segment 0 is used. Hiding holderB also keeps the
     * flare from drawing.
     */
    void setupOnePoint(Array<Segment> segments) {
        Vector2 start = segments.get(0).start;
        Vector2 end = segments.get(0).end;
        holderB.setVisible(false);
        holderC.setVisible(false);
        holderA.resetClip();
        sparkA.setEndpoints(start, end);
        sparkB.setEndpoints(end, start);
        beamA.setPath(start, end, 3);
        setFlareVisible(false);
    }

    /**
     * Stacks three bands: A from start.y to end.y, B from there to the second bounce, and C up to
     * the last end. With start (100,0), end (200,300), second bounce (100,600) and last end
     * (200,900), startA is (300,0), endA is (400,900) and endB is (0,900). beamA crosses
     * (200,300), beamB crosses (200,300) and (100,600), and the bands span 0-300, 300-600 and
     * 600-900.
     */
    void setupThreePoints(Array<Segment> segments) {
        Vector2 start = segments.get(0).start;
        Vector2 end = segments.get(0).end;

        Vector2 startA, endA, endB, startC, endC;

        Vector2 startX = segments.get(1).end;
        Vector2 endX = segments.get(2).end;

        startA = scratchB.set(start.x + (end.x - start.x) * 2, start.y);
        endA = scratchD.set(end.x + (end.x - startX.x) + (endX.x - startX.x), endX.y);
        endB = scratchE.set(startX.x - (endX.x - startX.x), endX.y);
        startC = scratchA.set(start.x + (start.x - end.x), start.y);
        endC = scratchC.set(startC.x + (startC.x - startA.x), start.y);

        int y = (int) start.y;
        int height = (int) end.y - y;

        // keep the upper clip edge on an even row
        if ((y + height) % 2 == 1) {
            y++;
        }
        holderA.setClip(0, y, ScreenUtil.getWidth(), height);
        beamA.setPath(start, endA, 3);
        sparkA.setEndpoints(start, endA);

        // Bands B and C use float heights, so their clip edges can be fractional, unlike band A.
        float heightB = startX.y - end.y;
        holderB.setVisible(true);
        holderB.setClip(0, y + height, ScreenUtil.getWidth(), heightB);
        beamB.setPath(startA, endB, 3);
        holderB.addActor(beamB);

        float heightC = endX.y - startX.y;
        holderC.setVisible(true);
        holderC.setClip(0, y + height + heightB, ScreenUtil.getWidth(), heightC);
        beamC.setPath(endC, endX, 3);
        holderC.addActor(beamC);

        sparkB.setEndpoints(endX, startX);
        sparkC.setEndpoints(end, endB);

        laserEffect.setPosition(end.x + 5, end.y);
        setFlareVisible(true);

    }

    /**
     * Visibility is fixed at call time. Toggling active later does not show or hide sparkB until
     * setPath runs again.
     */
    private void setSparksVisible(boolean visible) {
        boolean v = isActive() && visible;
        sparkB.setVisible(v);

    }
    /**
     * Works the same way for sparkC, the spark placed at the bounce point.
     */
    private void setFlareVisible(boolean visible) {
        boolean v = isActive() && visible;
        sparkC.setVisible(v);

    }
    @Override
    public void act(float dt) {
        super.act(dt);
        // scrollX slides the slices along each beam, and scrollY turns the sideways swing angle by
        // -300 degrees per second.
        scrollX += speed * dt;
        scrollY -= dt * 300;
    }

    public boolean isActive() {
        return active || GameController.isItemInUse();
    }

    /**
     * Only the beams are updated here; spark visibility waits for the next setPath.
     */
    public void setActive(boolean active) {
       this.active = active;
        beamA.setEnabled(active);
        beamB.setEnabled(active);
        beamC.setEnabled(active);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The flare is drawn after the children, so it lies on top. It is stepped by the frame
        // delta here, so it only advances while it is being drawn.
        if (isActive() && holderB.isVisible()) {
            laserEffect.draw(batch, Gdx.graphics.getDeltaTime());
        }
    }
    /**
     * An empty array leaves everything as it was. Two and three segments get the banded layouts,
     * and every other count gets the one-beam layout. sparkA is shown whatever the active state,
     * while sparkB is shown only when active.
     */
    public void setPath(Array<Segment> segments) {

        int size = segments.size;
        if (size < 1) {
            return;
        } else {
            if (size == 2) {
                setupTwoPoints(segments);
            } else if (size == 3) {
                setupThreePoints(segments);
            }  else {
                setupOnePoint(segments);
            }
            sparkA.setVisible(true);
            setSparksVisible(true);

        }

    }


    @Override
    public void setColor(Color color) {
        // The emitter tint holds RGB triples, one per gradient point, and each triple is
        // overwritten, so the gradient keeps its timing but carries one colour. super is not
        // called, so the group's own colour stays unchanged. The sparkles keep the passed Color
        // object, while the beams copy it.
        float[] c = ((ParticleEmitter)laserEffect.getEmitters().get(0)).getTint().getColors();
        for (int i = 0; i < c.length / 3; i++) {
            c[i * 3 + 0] = color.r;
            c[i * 3 + 1] = color.g;
            c[i * 3 + 2] = color.b;
        }
        beamA.setColor(color);
        beamB.setColor(color);
        beamC.setColor(color);
        sparkC.setTint(color);
        sparkA.setTint(color);
        sparkB.setTint(color);
    }


    /**
     * age is the distance already travelled from base along the spark direction, and speed is how
     * fast age grows per second.
     */
    public static class Particle {

        public float speed;

        public float age;

        public float alpha;

        public Vector2 pos = new Vector2();

        public Vector2 base = new Vector2();
    }  public static class Sparkle extends Actor {

        /**
         * Holds a reference to the start vector from setEndpoints. Particle positions are offsets
         * from it, and the actor's own x and y are not used.
         */
        Vector2 origin;
        /**
         * Points from the end back to the start. updateParticles subtracts along it, so particles
         * stream from start toward end.
         */
        float angle;
        TextureRegion texture;

        /**
         * Created once, on the first setEndpoints; draw and updateParticles do nothing before
         * that.
         */
        Particle[] particles = null;

        int count;

        static Vector2 tmpDir = new Vector2();

        float maxSpeed;

        float halfWidth;

        float minSpeed;

        /**
         * Refers to the shared constant until setTint replaces it with the caller's own object.
         */
        Color tint = Color.GOLD;

        float scale;

        float life;

        /**
         * A stream of count particles that leave spots scattered around origin, run toward the far
         * endpoint and fade and shrink until they have travelled life units, then restart.
         * halfWidth is halved here, so passing 30 scatters spawn points within ±15 on each axis.
         */
        public Sparkle(TextureRegion texture, int count,
                       float life, float halfWidth, float scale,
                       float minSpeed, float maxSpeed) {
            this.texture = texture;
            this.count = count;
            this.life = life;
            this.halfWidth = halfWidth / 2;
            this.scale = scale;
            this.minSpeed = minSpeed;
            this.maxSpeed = maxSpeed;
        }

        public void initParticles() {
            if (particles == null) {
                particles = new Particle[count];
                for (int i = 0; i < count; i++) {
                    Particle particle = new LaserHitGroup.Particle();
                    particles[i] = particle;
                    particle.speed = MathUtils.random(minSpeed, maxSpeed);
                    particle.alpha = 1;
                    // Random starting ages spread the particles along the stream instead of
                    // launching them together.
                    particle.age = MathUtils.random(life);
                    particle.base.set(MathUtils.random(-halfWidth, halfWidth),
                            MathUtils.random(-halfWidth, halfWidth));

                }
            }
        }

        public void setEndpoints(Vector2 start, Vector2 end) {
            origin = start;
            start.dst(end);
            tmpDir.set(start.x - end.x, start.y - end.y);
            angle = tmpDir.angleDeg();
            initParticles();

        }

        @Override
        public void act(float delta) {
            super.act(delta);

            updateParticles(delta);
        }


        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (particles == null) {
                return;
            }
            // The additive blend makes overlapping particles brighten. The default blend and white
            // colour are restored after the loop.
            batch.setBlendFunction(BlendMode.additive.getSource(true), BlendMode.additive.getDest());
            batch.setColor(tint);

            for (int i = 0; i < count; i++) {

                Particle particle = particles[i];
                // Size follows alpha, so particles shrink as they fade.
                float currentScale = scale * particle.alpha;

                batch.draw(texture, particle.pos.x + origin.x - 10, particle.pos.y + origin.y,
                        currentScale * texture.getRegionWidth() / 2,
                        currentScale * texture.getRegionHeight() / 2,
                        texture.getRegionWidth(),
                        texture.getRegionHeight(),
                        currentScale,
                        currentScale, 0);


            }
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            batch.setColor(Color.WHITE);
        }

        public void setTint(Color tint) {
            this.tint = tint;
        }

        public void updateParticles(float delta) {
            if (particles == null) {
                return;
            }

            for (int i = 0; i < count; i++) {
                Particle particle = particles[i];
                // An age past life restarts at 0 and drops the remainder. alpha then falls
                // linearly: with life 300, age 150 gives 0.5.
                particle.age += particle.speed * delta;
                if (particle.age >= life) {
                  particle.age = 0;
                }
                particle.alpha = 1 - particle.age / life;
                particle.pos.y = particle.base.y - particle.age * MathUtils.sinDeg(angle);
                particle.pos.x = particle.base.x - particle.age * MathUtils.cosDeg(angle);
            }

        }
    }

    /**
     * Draws a textured laser as a run of slices spaced one slice apart along the line from origin,
     * shifted by scrollX so they appear to flow. draw layers six drawStreak passes with different
     * stretch, swing and alpha to build the glow.
     */
    public static class Beam extends Actor {
        int phase = 0;

        /**
         * Holds a reference to the start vector passed to setPath.
         */
        Vector2 origin;

        float angle;
        float length = 0;
        /**
         * The count of whole slices that fit in length, recomputed on every draw.
         */
        int visibleCount = 0;
        /**
         * Negates the sideways swing and its angle, so beamB waves opposite to the others.
         */
        boolean mirrored;

        static Vector2 tmpDir = new Vector2();


        TextureRegion texture;

        /**
         * Replaced by a copy in setColor. The tinted passes in draw overwrite its alpha.
         */
        Color tint = Color.GOLD;
        boolean enabled;

        public Beam(TextureRegion texture) {
            this.texture = texture;
            mirrored = false;
        }

        // draws max slices along the beam, each swung sideways by thickness and faded towards the end
        public void drawStreak(Batch batch, float horzStretch, float vertStretch,
                               float thickness,
                               int max, float slice,
                               Color color,
                               float minAlpha,
                               boolean dimple, int offset) {
            for (int layer = 0; layer < max; layer++) {

                // along is the slice's position along the beam, wrapped into 0..length. draw passes
                // a nonzero count only when length is at least one slice, so % never sees zero.
                float unwrapped = layer * slice + scrollX;
                float along = unwrapped % length;
                int layerOffset = (int) (along / slice);

                // The fade covers the last third; beams shorter than 300 fade along their whole
                // length. For length 600, fadeFrom is 400, so along 500 gives alpha 0.5.
                float fadeFrom = length * 2 / 3f;
                if (length < 300) {
                    fadeFrom = 0;
                }
                float alpha;
                if (along > fadeFrom) {
                   alpha = 1 - (along - fadeFrom) / (length - fadeFrom);
                } else {
                   alpha = 1f;
                }

                float offsetComponent;
                if (mirrored) {
                    offsetComponent = -thickness;
                } else {
                    offsetComponent = thickness;
                }
                // Each slice's swing angle steps 14 degrees per slice index plus offset and turns
                // with scrollY. Its sine and cosine move the slice by up to thickness, scaled by
                // alpha, so the faded tail swings less.
                float foldComponent = scrollY + (layerOffset + offset) * 14 * 1.0f;
                if (mirrored) {
                    foldComponent = -foldComponent;
                }
                float a = MathUtils.sinDeg(foldComponent);
                float b = MathUtils.cosDeg(foldComponent);
                float drawY = MathUtils.sinDeg(angle) * along + b * offsetComponent * alpha;
                float drawX = along * MathUtils.cosDeg(angle) + a * offsetComponent * alpha;

                // With dimple the alpha is minAlpha times the fade, otherwise the slice is opaque.
                // The passed Color is mutated, so each caller passes a fresh Color or the beam's
                // own tint.
                if (dimple) {
                    color.a = minAlpha * alpha;
                } else {
                    color.a = 1;
                }
                batch.setColor(color);

                // Rotating by 90 + angle about the bottom centre of the region lays the texture's
                // vertical axis along the beam.
                batch.draw(texture, origin.x - drawX - 10, origin.y - drawY,
                        texture.getRegionWidth() / 2f,
                        0,
                        texture.getRegionWidth(),
                        texture.getRegionHeight(),
                        horzStretch, vertStretch,
                        90 + angle);
                batch.setColor(Color.WHITE);

            }
        }

        public boolean isActive() {
            return enabled || GameController.isItemInUse();
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * length is the distance minus offset slices. With region height 30 the slice is 10, so
         * offset 3 trims 30 units. Endpoints closer than that leave length at zero or below, and
         * then no slices are drawn.
         */
        public void setPath(Vector2 start, Vector2 end, float offset) {
            origin = start;
            float slice = (float) texture.getRegionHeight() / LaserHitGroup.layers;
            this.length = start.dst(end) - offset * slice;
            // Points from end to start. drawStreak subtracts along it, so slices run from start
            // toward end.
            tmpDir.set(start.x - end.x, start.y - end.y);
            angle = tmpDir.angleDeg();

        }

        public void setMirrored(boolean mirrored) {
            this.mirrored = mirrored;
        }

        @Override
        public void setColor(Color tint) {
            this.tint = new Color(tint);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (!isActive()) {
                // The cap is written into length, so it stays after the beam becomes active again,
                // until the next setPath.
                length = Math.min(length, 600);
            }
            batch.setBlendFunction(BlendMode.additive.getSource(false), BlendMode.additive.getDest());
            float slice = (float) texture.getRegionHeight() / LaserHitGroup.layers;

            visibleCount = (int) (length / slice);
            phase++;

            // Each pass draws visibleCount*layers slices one slice apart, about three times length
            // in total, so wrapping overlaps each spot about three times. The first two passes are
            // white, with a fresh Color each frame because drawStreak sets its alpha. The last
            // four use the tint.
            drawStreak(batch, 1.5f, 1f, 1, visibleCount * LaserHitGroup.layers, slice, new Color(Color.WHITE), 0.1f, true, 0);
            drawStreak(batch, 1.7f, 1, 2, visibleCount * LaserHitGroup.layers, slice, new Color(Color.WHITE), 0.1f, true, 5);
            drawStreak(batch, 1.7f, 1, 2, visibleCount * LaserHitGroup.layers, slice, tint, 0.8f, true, 10);
            drawStreak(batch, 0.5f, 1, 10, visibleCount * LaserHitGroup.layers, slice, tint, 0.4f, true, 0);
            drawStreak(batch, 1f, 1, 13, visibleCount * LaserHitGroup.layers, slice, tint, 0.1f, true, 2);
            drawStreak(batch, 1.2f, 1f, 13, visibleCount * LaserHitGroup.layers, slice, tint, 0.1f, true, 5);


            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        }

    }

}
