/*
 * Robolectric tests of the geometry helpers, several cases run against both CadMath classes, this
 * package's and the ellipse package's. They check line angles, circles through three points,
 * tangent lines, line and circle intersections, and points along a clamped NURBS curve.
 */
package com.jalberen.cnccadview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {
    private static void assertPoints(PointF[] actual, float... xy) {
        // Counts must match, and points must come in the expected order, each within 1e-4.
        assertEquals(xy.length / 2, actual.length);
        for (int i = 0; i < actual.length; i++) {
            assertEquals(xy[2 * i], actual[i].x, 1e-4f);
            assertEquals(xy[2 * i + 1], actual[i].y, 1e-4f);
        }
    }

    @Test
    public void lineAngleInEachQuadrantAndOnTheAxes() {
        // Each case is a direction (dx, dy) from (1, 2) and its angle in degrees, counterclockwise
        // from +x in 0 to 360. (2, -1) gives 360 - 26.565 = 333.435, and a zero-length line gives
        // 0.
        double[][] cases = {{1, 1, 45}, {-1, 1, 135}, {-1, -1, 225}, {2, -1, 333.43495}, {3, 0, 0}, {0, 2, 90},
                {-1, 0, 180}, {0, -4, 270}, {0, 0, 0}};
        for (double[] c : cases) {
            assertEquals(c[2], CadMath.LineAngle(1, 2, 1 + c[0], 2 + c[1]), 1e-5);
            assertEquals(c[2], com.jalberen.ellipse.CadMath.LineAngle(1, 2, 1 + c[0], 2 + c[1]), 1e-5);
        }
    }

    @Test
    public void circlesThroughThreePoints() {
        com.jalberen.ellipse.CadMath.ArcObject arc = com.jalberen.ellipse.CadMath.Arc3pt(0, 5, 3, 4, 5, 0);
        assertEquals(0, arc.PC.x, 1e-5f);
        assertEquals(0, arc.PC.y, 1e-5f);
        assertEquals(5, arc.R, 1e-5);
        // The test expects P2 to keep the third point's x, 5, exactly.
        assertEquals(5, arc.P2.x, 0f);
        // a horizontal chord, first or last
        arc = com.jalberen.ellipse.CadMath.Arc3pt(3, 1, 7, 1, 5, 3);
        assertEquals(5, arc.PC.x, 1e-5f);
        assertEquals(1, arc.PC.y, 1e-5f);
        arc = com.jalberen.ellipse.CadMath.Arc3pt(5, 3, 3, 1, 7, 1);
        assertEquals(1, arc.PC.y, 1e-5f);
        assertEquals(2, arc.R, 1e-5);
        // Three points on one horizontal line give no circle.
        assertNull(com.jalberen.ellipse.CadMath.Arc3pt(0, 1, 2, 1, 5, 1));
        CadMath.ArcObject circle = CadMath.pt3Cir(3, 1, 7, 1, 5, 3);
        assertEquals(5, circle.CP.x, 1e-5f);
        assertEquals(1, circle.CP.y, 1e-5f);
        assertEquals(2, circle.R, 1e-5f);
        assertEquals(1, CadMath.pt3Cir(5, 3, 3, 1, 7, 1).CP.y, 1e-5f);
        // Likewise, three points on one vertical line give no circle.
        assertNull(CadMath.pt3Cir(1, 0, 1, 2, 1, 5));
        // collinear on a slant
        assertNull(com.jalberen.ellipse.CadMath.Arc3pt(0, 0, 1, 1, 2, 2));
        assertNull(CadMath.pt3Cir(0, 0, 1, 1, 2, 2));
    }

    @Test
    public void tangentLinesRunFromTheCentreToTheTangentPoints() {
        // from (5,0) to a circle of radius 3 at the origin the tangent points are (1.8, +-2.4)
        float[][] cases = {{5, 0, 1.8f, 2.4f, 1.8f, -2.4f}, {0, -5, 2.4f, -1.8f, -2.4f, -1.8f}};
        for (float[] c : cases) {
            for (int side = 0; side < 2; side++) {
                CadMath.LineObject l = CadMath.LinTanArcPt(c[0], c[1], 3, 0, 0, side);
                // The tangent line runs from the circle centre to the tangent point; side picks
                // which of the two.
                assertPoints(new PointF[] {l.P1, l.P2}, 0, 0, c[2 + 2 * side], c[3 + 2 * side]);
                // The ellipse package's version gets the same case scaled by 2, so its answers
                // double.
                com.jalberen.ellipse.CadMath.LineObject e =
                        com.jalberen.ellipse.CadMath.LinTanArcPt(2 * c[0], 2 * c[1], 6, 0, 0, side);
                assertPoints(new PointF[] {e.P1, e.P2}, 0, 0, 2 * c[2 + 2 * side], 2 * c[3 + 2 * side]);
            }
        }
    }

    @Test
    public void intersections() {
        PointF cross = CadMath.Lin2LinIntersec(0, 0, 4, 4, 0, 4, 4, 0);
        assertPoints(new PointF[] {cross}, 2, 2);
        // Parallel lines give no crossing.
        assertNull(CadMath.Lin2LinIntersec(0, 0, 1, 1, 0, 1, 1, 2));

        assertPoints(CadMath.Lin2ArcIntersect(-10, 3, 10, 3, 0, 0, 5), 4, 3, -4, 3);
        assertPoints(CadMath.Lin2ArcIntersect(3, -10, 3, 10, 0, 0, 5), 3, 4, 3, -4);
        // A tangent line meets the circle at one point only.
        assertPoints(CadMath.Lin2ArcIntersect(0, 5, 10, 5, 0, 0, 5), 0, 5);
        assertNull(CadMath.Lin2ArcIntersect(0, 6, 10, 6, 0, 0, 5));
        // within 1e-6 of vertical in X, yet x = 0.1 y
        double y = 5 / Math.sqrt(1.01);
        assertPoints(CadMath.Lin2ArcIntersect(0, 0, 1e-7, 1e-6, 0, 0, 5), (float) y / 10, (float) y, (float) -y / 10, (float) -y);

        // With equal radii 5 and centres 6 apart, the crossings sit halfway at x 3, with y +-4
        // from 3^2 + 4^2 = 5^2.
        assertPoints(CadMath.Arc2ArcIntersect(0, 0, 5, 6, 0, 5), 3, 4, 3, -4);
        assertPoints(CadMath.Arc2ArcIntersect(0, 0, 5, 10, 0, 5), 5, 0);
        // Internal tangency: the radius-3 circle at (2, 0) touches the other at (5, 0).
        assertPoints(CadMath.Arc2ArcIntersect(0, 0, 5, 2, 0, 3), 5, 0);
        // Circles too far apart, or one inside the other, give null.
        assertNull(CadMath.Arc2ArcIntersect(0, 0, 5, 11, 0, 5));
        assertNull(CadMath.Arc2ArcIntersect(0, 0, 5, 1, 0, 2));
    }

    @Test
    public void clampedSplineStartsAndEndsOnItsEndControlPoints() {
        List<RationalBSplinePoint> cp = new ArrayList<>();
        for (double[] p : new double[][] {{1, 1}, {3, 9}, {7, 9}, {9, 2}}) cp.add(new RationalBSplinePoint(new PointD(p[0], p[1]), 1));
        // Knots 0,0,0,0,2,2,2,2 clamp the cubic, making it a single Bezier span.
        List<PointD> line = Nurbs2.NurbSplineToLines(cp, 3, Arrays.asList(0d, 0d, 0d, 0d, 2d, 2d, 2d, 2d), 0, 0.1);
        assertEquals(1, line.get(0).X, 1e-9);
        assertEquals(1, line.get(0).Y, 1e-9);
        assertEquals(9, line.get(line.size() - 1).X, 1e-9);
        assertEquals(2, line.get(line.size() - 1).Y, 1e-9);
        // halfway along, the cubic Bezier (1,1) (3,9) (7,9) (9,2) passes (5, 7.125)
        assertEquals(5, line.get(5).X, 1e-9);
        assertEquals(7.125, line.get(5).Y, 1e-9);
    }
}
