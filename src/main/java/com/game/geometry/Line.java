package com.game.geometry;

import com.badlogic.gdx.math.Vector2;

/**
 * Line, defined by Y = Ax + B.
 */
public class Line {
    // a = Slope
    public float slope;
    // b = Intercept
    public float intercept;

    public Line(float slope, float intercept) {
        this.slope = slope;
        this.intercept = intercept;
    }

    /**
     * Constructs a line from a point and an angle in degrees.
     */
    public static Line fromAngle(Vector2 p, float angle) {
        // Derivation:
        // The equation for a line is "y = ax + b".
        // We want to solve for "b"
        //   x,y = point on line, a = slope
        //   y = ax + b
        //   y - ax = b
        //   b = y - ax

        float angleSlope = (float) Math.tan((float) Math.toRadians(angle));
        // For example, an angle of 45 through (2,3) gives slope 1 and intercept -1*2+3 = 1.
        float angleIntercept = (-angleSlope * p.x) + p.y;

        return new Line(angleSlope, angleIntercept);
    }

    /**
     * Solves slope*x + intercept = y for both points together. The two points must differ in x,
     * otherwise intersectLines finds no solution and returns null.
     */
    public static Line fromPoints(Vector2 a, Vector2 b) {
        Vector2 vec = Geometry.intersectLines(
                a.x,
                1,
                a.y,

                b.x,
                1,
                b.y
        );

        return new Line(vec.x, vec.y);
    }

    @Override
    public String toString() {
        return "y = " + this.slope + "x + " + this.intercept;
    }
}
