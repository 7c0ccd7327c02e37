package com.game.geometry;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.core.util.ScreenUtil;
import com.game.actors.Layout;
import com.game.ball.Ball;
import com.game.board.GameController;

/**
 * Collision calculator class
 */
public class Geometry {

    /**
     * Returns a vector of the point the lines intersect at; returns
     * {@code null} if the lines are parallel.
     */
    public static Vector2 intersectLines(
            float l1a, float l1b, float l1c,  // line 1
            float l2a, float l2b, float l2c   // line 2
    ) {
        // Cramer's rule for l1a*x + l1b*y = l1c and l2a*x + l2b*y = l2c. A zero determinant means
        // the lines are parallel or identical.
        float denom = l1a * l2b - l2a * l1b;
        float xNum = (l2b * l1c) - (l1b * l2c);
        float yNum = (l1a * l2c) - (l2a * l1c);

        if (denom == 0) {
            return null;
        }

        return new Vector2(xNum / denom, yNum / denom);
    }

    public static Array<Vector2> traceShot(Vector2 source, float angle) {
        Array<Vector2> path = new Array<>();
        // Needs a non-empty shootQueue. The trace stops half a ball below the queued ball, or at
        // four screen heights.
        traceBounce(
                path,
                source,
                angle,
                0 /* last */,
                GameController.shootQueue.first().getPosition().y - Ball.ballHeight / 2f,
                ScreenUtil.getHeight() * 4
        );

        return path;
    }

    public static Vector2 intersectLinesOf(Line line1, Line line2) {
        // y = m*x + k is rewritten as m*x - y = -k, so equal slopes give null.
        return intersectLines(
                line1.slope,
                -1,
                -line1.intercept,

                line2.slope,
                -1,
                -line2.intercept
        );
    }

    /**
     * Returns a segment between the two intersection points of a line and circle;
     * if there is no intersection, returns {@code null}.
     */
    public static Segment intersectLineCircle(Line line, Quadratic circle) {
        // Substituting y = m*x + k into x^2 + y^2 + Ax + By + C = 0 gives a*x^2 + b*x + c = 0 with
        // these terms. Here a is at least 1, so it is never zero.
        float a = 1 + (line.slope * line.slope);
        float b =
                circle.coefA +
                (2 * line.slope * line.intercept) +
                (circle.coefB * line.slope);
        float c =
                (line.intercept * line.intercept) +
                circle.coefB * line.intercept +
                circle.coefC;

        // A tangent line gives a double root, so both ends of the segment coincide.
        Vector2 roots = solveQuadratic(a, b, c);
        if (roots == null) {
            return null;
        }

        // Find the x,y coordinates of the given x coordinates
        float ax = roots.x;
        float ay = line.slope * ax + line.intercept;
        Vector2 aPoint = new Vector2(ax, ay);

        float bx = roots.y;
        float by = line.slope * bx + line.intercept;
        Vector2 bPoint = new Vector2(bx, by);

        return new Segment(aPoint, bPoint);
    }

    /**
     * Solves a quadratic (ax^2 + bx + c = 0) and returns its 2 real roots;
     * a double root is returned twice. If there are no real roots,
     * this returns {@code null}.
     */
    static Vector2 solveQuadratic(float a, float b, float c) {
        float discriminant = b * b - 4 * a * c;
        if (discriminant < 0) {
            // imaginary roots (a complex number) can ensue, leading to
            // imaginary points of intersection; this means there are no
            // points of intersection
            return null;
        } else if (discriminant == 0) {
            // if the discriminant is zero, both roots are the same...
            float root = -b / (2 * a);
            return new Vector2(root, root);
        }

        float sqrt = (float) Math.sqrt(discriminant);
        float r1 = (-b + sqrt) / (2 * a);
        float r2 = (-b - sqrt) / (2 * a);

        return new Vector2(r1, r2);
    }

    public static void traceBounce(Array<Vector2> path, Vector2 source, float angle, int lastSide,
                                   float draw_limit_min, float draw_limit_max) {
        // && binds tighter than ||, so these are two separate stop checks. The first stops at or
        // below the lower limit while a ball is queued. The second stops above the upper limit
        // once more than three points exist.
        if (GameController.shootQueue != null && GameController.shootQueue.notEmpty() && source.y <= draw_limit_min ||
                source.y > draw_limit_max && path.size > 3) {
            return;
        }
        // Caps the path at 11 points, which also bounds the recursion depth.
        if (path.size > 10) {
            return;
        }
        if (path.size > 3 && source.y > ScreenUtil.getHeight() / 2f) {
            return;
        }
        // The walls are built at 90 degrees. A shot within half a degree of that would run almost
        // parallel to them, so it is pushed to 89.5.
        if (angle < 90.5f && angle > 89.5f) {
            angle = 89.5f;
        }
        path.add(source);
        // The walls sit half a ball inside the board edges, so the ball centre turns where the
        // ball's edge meets the wall.
        Line wallLeft = Line.fromAngle(new Vector2(Layout.getInstance().origin + Ball.ballWidth / 2f, 0), 90);
        Line wallRight = Line.fromAngle(new Vector2(Layout.getInstance().width - Ball.ballWidth / 2f, 0), 90);
        Line line = Line.fromAngle(source, angle);
        Vector2 left = intersectLinesOf(line, wallLeft);
        Vector2 right = intersectLinesOf(line, wallRight);
        // 180 - angle mirrors the direction off a vertical wall; for example, 60 becomes 120.
        // lastSide -1 marks a right-wall bounce and 1 a left one, so the next call skips the wall
        // just hit. On the first call (lastSide 0) both walls are tried, right first, and both
        // append to the same path.
        if (lastSide != -1 && right != null) {
            traceBounce(path, right, 180 - angle, -1, draw_limit_min, draw_limit_max);
        }
        if (lastSide != 1 && left != null) {
            traceBounce(path, left, 180 - angle, 1, draw_limit_min, draw_limit_max);
        }
    }

}
