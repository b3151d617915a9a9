/*
 * Static 2D helpers for badge drawing: two points offset along a slope, the quadrant of a point
 * around an origin in y-down screen coordinates, quadrant-relative angles, Euclidean distance and
 * radian-to-degree conversion.
 */
package rorbin.badgeview;

import android.graphics.PointF;

import java.util.List;

public class BadgeGeometry {

    /**
     * Adds two points at distance damping on either side of axisPoint along a line of the given
     * slope, the plus side first; a null slope offsets horizontally. Example: slope 1 gives angle
     * π/4, so dX = dY ≈ 0.707 × damping.
     */
    public static void addSymmetricPoints(PointF axisPoint, float damping, Double slope, List<PointF> list) {

        float dX = 0;
        float dY = 0;

        if (slope != null) {
            float angle = (float) Math.atan(slope);
            dX = (float) (Math.cos(angle) * damping);
            dY = (float) (Math.sin(angle) * damping);
        } else {
            dX = damping;
        }

        list.add(new PointF(axisPoint.x + dX, axisPoint.y + dY));
        list.add(new PointF(axisPoint.x - dX, axisPoint.y - dY));
    }

    /**
     * Translate any angle to angle related to center of the circle
     *
     * @param quadrant [1,4]
     */
    public static double quadrantAngle(double angle, int quadrant) {
        // A negative angle is shifted by π/2, e.g. -π/6 becomes π/3; with quadrant 2 the result is
        // π/2 + π/3 = 5π/6.
        if (angle < 0) {
            angle = Math.PI / 2.0 + angle;
        }

        return (quadrant - 1) * Math.PI / 2.0 + angle;
    }

    /**
     * @return [1,4] or -1
     */
    public static int quadrant(PointF target, PointF origin) {
        // y grows downward, so a target right of and below origin is quadrant 4; a point on either
        // axis through origin returns -1.
        if (target.x > origin.x) {
            if (target.y > origin.y) {
                return 4;
            } else if (target.y < origin.y) {
                return 1;
            }
        } else if (target.x < origin.x) {
            if (target.y > origin.y) {
                return 3;
            } else if (target.y < origin.y) {
                return 2;
            }
        }
        return -1;
    }

    public static float distance(PointF p1, PointF p2) {
        double dSquare = Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2);
        return (float) Math.sqrt(dSquare);
    }

    public static double toDegrees(double radian) {
        // Example: π gives 0.5 × 360 = 180.
        return (radian / (Math.PI * 2d)) * 360;
    }
}
