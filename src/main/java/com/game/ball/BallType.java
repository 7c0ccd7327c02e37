/*
 * Maps each numeric type id to a label, visuals, animation timings, a pool cap and the Ball
 * subclass built for it. Every constant's constructor calls ClassRegistry.register with its class
 * and poolMax while the enum loads, so a class used by several constants, such as SmokeBall for
 * ids 1–7, is registered once per constant. fromId looks constants up by id, and Ball.setType uses
 * it to switch types.
 */
package com.game.ball;

import com.core.util.ClassRegistry;

/**
 * Maps a type id to its visuals, pool size and ball class.
 */
public enum BallType {
    NONE_BALL(-1, "", "", "", "", 0, 10, 15, IdleBall.class),
    /**
     * Argument order: id, label, unused, effectName, regionName, frameTime, bounceSpeed, poolMax,
     * class. A non-empty effectName gives an atlas animation and a non-empty regionName a single
     * frame. Colour balls still carry frameTime 0.016, which SmokeBall.init uses for its smoke:
     * 0.016 × 5 = 0.08 s per frame.
     */
    REGULAR_BALL1(1, "", "", "", "c1", 0.016f, 10, 50, SmokeBall.class),
    REGULAR_BALL2(2, "", "", "", "c2", 0.016f, 10, 50, SmokeBall.class),
    REGULAR_BALL3(3, "", "", "", "c3", 0.016f, 10, 50, SmokeBall.class),
    REGULAR_BALL4(4, "", "", "", "c4", 0.016f, 10, 50, SmokeBall.class),
    REGULAR_BALL5(5, "", "", "", "c5", 0.016f, 10, 50, SmokeBall.class),
    REGULAR_BALL6(6, "", "", "", "c6", 0.016f, 10, 50, SmokeBall.class),
    REGULAR_BALL7(7, "", "", "", "c7", 0.016f, 10, 50, SmokeBall.class),
    STONE_BALL(10, "", "", "", "e9", 0, 10, 50, StoneBall.class),
    ICE_BALL(11, "", "", "", "e10", 0, 10, 50, IceBall.class),
    SPIKE_BALL(12, "", "", "e13", "", 0.01f, 5, 50, SpikeBall.class),
    BROKEN_BALL(13, "", "", "", "e14", 0, 10, 50, BrokenBall.class),
    RANDOM_BALL(14, "", "", "", "e19", 0, 10, 50, RandomBall.class),
    HOLE_BALL(15, "", "", "blackhole", "", 0.008f, 5, 50, HoleBall.class),
    EXPLODE_BALL(16, "", "", "explode", "", 0.008f, 5, 50, ExplodeBall.class),
    PANDA_BALL(17, "character", "", "", "", 0.008f, 1, 50, RescuedBear.class),
    COLOR_BALL(20, "ColorBall", "", "", "e18", 0, 10, 10, ColorBall.class),
    LAZE_BALL(21, "LazeBall", "", "", "e16", 0, 10, 10, LaserBall.class),
    BOMB_BALL(22, "BombBall", "", "", "e17", 0, 10, 10, BombBall.class),
    LINE_ROW_BALL(23, "LineRowBall", "", "e15", "", 0.008f, 1, 10, LightningBall.class);

    private final int id;
    private final String label;
    private final int poolMax;

    private final String effectName;
    private final String regionName;
    /**
     * Raw Class; it is compared against SmokeBall.class in Ball.isSmokeType.
     */
    private final Class ballClass;
    private final float frameTime; // base frame time, multiplied by 5 for the animation
    private final float bounceSpeed; // animation speed while the ball bounces

    /**
     * The third argument is not used. poolMax is the most pooled instances kept of the class.
     */
    private <T> BallType(int id, String label, String unused, String effectName, String regionName, float frameTime, float bounceSpeed, int poolMax, Class<T> clazz) {
        this.id = id;
        this.label = label;
        this.poolMax = poolMax;

        this.effectName = effectName;
        this.regionName = regionName;
        this.ballClass = clazz;
        this.frameTime = frameTime;
        this.bounceSpeed = bounceSpeed;

        // Runs once for each constant during enum initialisation.
        ClassRegistry.register(clazz, poolMax);
    }

    /**
     * Linear scan that returns the first constant with this id. Any id not listed, such as 0, 8 or
     * 9, throws a RuntimeException.
     */
    public static BallType fromId(int id) {
        BallType[] values = BallType.values();
        for (BallType type : values) {
            if (type.id == id) {
                return type;
            }
        }
        throw new RuntimeException("Unknown ID:" + id);
    }

    public String getEffectName() {
        return effectName;
    }

    public int getId() {
        return id;
    }

    public Class getBallClass() {
        return ballClass;
    }

    public String getRegionName() {
        return regionName;
    }

    public float getFrameTime() {
        return frameTime;
    }

    public String getLabel() {
        return label;
    }

    public int getPoolMax() {
        return poolMax;
    }

    public float getBounceSpeed() {
        return bounceSpeed;
    }
}
