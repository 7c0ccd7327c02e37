package com.game.geometry;

import com.badlogic.gdx.math.Vector2;

/**
 * Coefficients of the circle equation x^2 + y^2 + Ax + By + C = 0
 */
public class Quadratic {
    public float coefA;
    public float coefB;
    public float coefC;

    public Quadratic(float coefA, float coefB, float coefC) {
        this.coefA = coefA;
        this.coefB = coefB;
        this.coefC = coefC;
    }

    /**
     * Creates the equation of a circle.
     *
     * @param center The center of the circle
     * @param radius The radius of the circle
     */
    public static Quadratic forCircle(Vector2 center, float radius) {
        float cx = center.x;
        float cy = center.y;

        // Expanded form of (x-cx)^2 + (y-cy)^2 = r^2. For example, centre (3,4) with radius 5
        // gives A=-6, B=-8 and C=9+16-25=0.
        return new Quadratic(
                -2 * cx,
                -2 * cy,
                cx * cx + cy * cy - radius * radius
        );
    }
}
