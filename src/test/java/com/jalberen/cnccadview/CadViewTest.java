/*
 * Robolectric tests of CadView. Most tests add objects through its Add methods, draw it onto a
 * Screen of a chosen size, and check the strokes recorded in one colour after mapping them back to
 * drawing coordinates. Touch tests push synthetic MotionEvents through dispatchTouchEvent and read
 * pan, zoom, selection and listener calls. Other tests check the snap point list, the DXF text and
 * the exported bitmap.
 */
package com.jalberen.cnccadview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class CadViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CadView view = new CadView(context);

    /** The lines drawn in the colour, in drawing coordinates: x1, y1, x2, y2 each. */
    private static List<double[]> drawn(Screen screen, int color) throws Exception {
        List<double[]> found = new ArrayList<>();
        // Screen records ovals and arcs as their bounding diagonal and text as a single point, so
        // these show up here as lines too.
        for (Screen.Line l : screen.lines) {
            if (l.color != color) continue;
            // toDrawing undoes the scale and pan of the Draw that Screen made, so the checks hold
            // in drawing units whatever the canvas size.
            double[] a = screen.toDrawing(l.x1, l.y1), b = screen.toDrawing(l.x2, l.y2);
            found.add(new double[] {a[0], a[1], b[0], b[1]});
        }
        return found;
    }

    @Test
    public void textDrawsItsCharactersFromItsPositionAtItsSizeAngleAndColour() throws Exception {
        view.AddPoint(0, 0, CadView.pRed());
        view.AddPoint(40, 40, CadView.pRed());
        view.AddText(10, 20, "A1", 5, Paint.Align.LEFT, 0, CadView.pBlue());
        view.AddText(30, 10, "1", 5, Paint.Align.LEFT, 90, CadView.pGreen());
        Screen screen = new Screen(view, 400, 400);
        List<double[]> strokes = drawn(screen, Color.BLUE);
        // The A and the 1 each draw as three strokes, six blue ones in all.
        assertEquals(3 + 3, strokes.size());
        for (int i = 0; i < strokes.size(); i++) {
            double[] s = strokes.get(i);
            for (int k = 0; k < 4; k += 2) {
                // With 0.2 of slack, every stroke end lies right of x 10 and between the baseline
                // y 20 and the text height 5 above it.
                assertTrue(s[k] > 10 - 0.2);
                assertTrue(s[k + 1] > 20 - 0.2 && s[k + 1] < 25 + 0.2);
                // the A's three strokes come first and stand left of the 1's
                assertTrue(i < 3 ? s[k] < 13.2 : s[k] > 14.3);
            }
        }
        // turned a quarter counterclockwise about its position: the 1 stands left of x 30
        strokes = drawn(screen, Color.GREEN);
        assertEquals(3, strokes.size());
        for (double[] s : strokes) {
            for (int k = 0; k < 4; k += 2) {
                // Turned text is 5 tall along x, so x runs 25 to 30. The 1 is about 3 wide along
                // y, so y runs 10 to 13.
                assertTrue(s[k] > 25 - 0.2 && s[k] < 30 + 0.2);
                assertTrue(s[k + 1] > 10 - 0.2 && s[k + 1] < 13 + 0.2);
            }
        }
    }

    @Test
    public void everyObjectTypeDraws() throws Exception {
        Map<String, Consumer<CadView>> adds = new LinkedHashMap<>();
        Paint p = CadView.pBlue();
        adds.put("point", v -> v.AddPoint(5, 5, p));
        adds.put("line", v -> v.AddLine(1, 1, 9, 9, p));
        adds.put("arc", v -> v.AddArc(5, 5, 0, 90, 3, p));
        adds.put("circle", v -> v.AddCircle(5, 5, 3, p));
        adds.put("ellipse", v -> v.AddEllipse(5, 5, 4, 2, p));
        adds.put("spline", v -> {
            CadView.CadObject spline = new CadView.CadObject();
            spline.Typ = CadView.CadObjectType.Spline;
            // Angle carries the degree, 3 here. Four control points of a cubic need 4 + 3 + 1 = 8
            // knots, clamped by repeating 0 and 1 four times each.
            spline.Angle = 3;
            spline.cp = Arrays.asList(new PointD(1, 1), new PointD(3, 9), new PointD(7, 9), new PointD(9, 1));
            spline.knots = Arrays.asList(0d, 0d, 0d, 0d, 1d, 1d, 1d, 1d);
            spline.Color = p;
            v.AddSpline(spline);
        });
        adds.put("single arrow", v -> v.AddArrow(1, 1, 9, 9, p));
        adds.put("double arrow", v -> v.AddDoubleArrow(1, 1, 9, 9, p));
        adds.put("parallel", v -> v.AddDimensionParallellLinear(1, 1, 9, 1, "8", 3, Paint.Align.CENTER, 0, p));
        adds.put("aligned", v -> v.AddDimensionAlignedLinear(1, 1, 9, 1, 5, 3, 9, 1, "8", 3, Paint.Align.CENTER, 0, p));
        adds.put("angular", v -> v.AddDimensionAngularLines(0, 0, 8, 0, 0, 0, 0, 8, 4, 4, false, false, 1, 0,
                "90", 3, Paint.Align.CENTER, 0, p));
        adds.put("radius", v -> v.AddDimensionRadius(5, 5, 3, "R3", 3, Paint.Align.CENTER, 0, p));
        adds.put("radial", v -> v.AddDimensionRadial(5, 5, 3, "3", 3, Paint.Align.CENTER, 45, p));
        for (Map.Entry<String, Consumer<CadView>> add : adds.entrySet()) {
            // Each kind gets a fresh view, so any blue stroke can come only from the one object
            // under test. The red points are filtered out by colour.
            CadView v = new CadView(context);
            v.AddPoint(0, 0, CadView.pRed());
            v.AddPoint(10, 10, CadView.pRed());
            add.getValue().accept(v);
            assertTrue(add.getKey(), drawn(new Screen(v, 300, 300), Color.BLUE).size() > 0);
        }
    }

    /** Whether a line in the colour runs from (x1, y1) to (x2, y2) in drawing coordinates. */
    private static boolean hasLine(List<double[]> lines, double x1, double y1, double x2, double y2) {
        for (double[] l : lines) {
            // Each end must match within 0.05 drawing units and in the given order, so a line
            // drawn the other way round does not count.
            if (Math.abs(l[0] - x1) < 0.05 && Math.abs(l[1] - y1) < 0.05 && Math.abs(l[2] - x2) < 0.05
                    && Math.abs(l[3] - y2) < 0.05) return true;
        }
        return false;
    }

    @Test
    public void dimensionsDrawFromTheirOwnPoints() throws Exception {
        view.AddPoint(0, 0, CadView.pRed());
        view.AddPoint(10, 10, CadView.pRed());
        // the aligned dimension line, 8 long, centred on the text at (5, 3)
        view.AddDimensionAlignedLinear(1, 1, 9, 1, 5, 3, 9, 1, "8", 3, Paint.Align.CENTER, 0, CadView.pBlue());
        // the radius from the circle at 0 degrees to the centre
        view.AddDimensionRadius(5, 5, 3, "R3", 3, Paint.Align.CENTER, 0, CadView.pGreen());
        // only the left extension line from its start point: both run from the corner to the
        // dimension radius plus the offset
        view.AddDimensionAngularLines(0, 0, 8, 0, 0, 0, 0, 8, 4, 4, true, false, 1, 0, "90", 3,
                Paint.Align.CENTER, 0, CadView.pMagenta());
        Screen screen = new Screen(view, 400, 400);
        // The extension ends at (1, 1) and (9, 1) and the text at (5, 3) put the 8-long dimension
        // line at y 3, from x 1 to x 9.
        assertTrue(hasLine(drawn(screen, Color.BLUE), 1, 3, 9, 3));
        // Radius 3 at 0 degrees from the centre (5, 5) starts on the circle at (8, 5).
        assertTrue(hasLine(drawn(screen, Color.GREEN), 8, 5, 5, 5));
        // The dimension point (4, 4) lies sqrt(32), about 5.657, from the corner. The offset 1
        // brings each extension line to about 6.657.
        double r = Math.sqrt(32) + 1;
        assertTrue(hasLine(drawn(screen, Color.MAGENTA), 0, 0, r, 0));
        assertTrue(hasLine(drawn(screen, Color.MAGENTA), 0, 0, 0, r));
    }

    @Test
    public void aLonePointDrawsAtTheCentre() throws Exception {
        view.AddPoint(3, 4, CadView.pRed());
        Screen screen = new Screen(view, 200, 100);
        List<double[]> cross = drawn(screen, Color.RED);
        // A point draws as a cross of two red lines, each centred on the point.
        assertEquals(2, cross.size());
        for (double[] l : cross) {
            assertEquals(3, (l[0] + l[2]) / 2, 1e-3);
            assertEquals(4, (l[1] + l[3]) / 2, 1e-3);
        }
        float[] centre = screen.toScreen(3, 4);
        // On a 200 by 100 canvas the lone point lands on the middle pixel (100, 50).
        assertEquals(100, centre[0], 0.5f);
        assertEquals(50, centre[1], 0.5f);
    }

    private long time;

    /** One touch event; xy holds each finger's screen x and y. */
    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // A finger's id is its index, so the second finger keeps id 1 from POINTER_DOWN to
            // POINTER_UP.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time stays 0 while the event time steps by 20 ms per event. The trailing arguments
        // set unit precision and the touchscreen source.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void dragPansAndPinchZooms() {
        view.AddPoint(0, 0, CadView.pRed());
        view.AddPoint(10, 10, CadView.pRed());
        List<double[]> taps = new ArrayList<>();
        view.setOnClickXYListener((x, y) -> taps.add(new double[] {x, y}));
        new Screen(view, 400, 400);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 80);
        touch(MotionEvent.ACTION_UP, 130, 80);
        // A drag from (100, 100) to (130, 80) pans by 30 in x and 20 in y. panY grows as the
        // finger moves up the screen, where screen y falls.
        assertEquals(30, view.panX, 0);
        assertEquals(20, view.panY, 0);
        assertEquals(1, view.Zoom, 0);
        // straight down: a pan too, not a tap
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 160);
        touch(MotionEvent.ACTION_UP, 100, 160);
        // Moving 60 down from a pan of 20 gives 20 - 60 = -40, so pans add up across drags.
        assertEquals(-40, view.panY, 0);
        assertTrue(taps.isEmpty());

        // Pointer index 1, shifted into the action's index bits, marks the second finger for
        // POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 300, 200, 500, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 200, 600, 200);
        touch(MotionEvent.ACTION_MOVE, 0, 200, 800, 200);
        touch(MotionEvent.ACTION_POINTER_UP | second, 0, 200, 800, 200);
        touch(MotionEvent.ACTION_UP, 0, 200);
        // Finger spacing is 200 at pointer-down, then 400 and 800 over the two moves. The expected
        // zoom of 2 equals 800 / 400, not 800 / 200.
        assertEquals(2, view.Zoom, 1e-6);
    }

    @Test
    public void tapSelectsWhatTheModeAllows() throws Exception {
        CadView.CadObject point = add(v -> v.AddPoint(0, 0, CadView.pRed()));
        CadView.CadObject line = add(v -> v.AddLine(10, 0, 10, 20, CadView.pBlue()));
        // counterclockwise from 350 through 0 to 100 degrees
        CadView.CadObject arc = add(v -> v.AddArc(30, 10, 350, 100, 5, CadView.pBlue()));
        add(v -> v.AddCircle(40, 30, 2));
        List<CadView.CadObject> first = new ArrayList<>(), second = new ArrayList<>();
        List<double[]> taps = new ArrayList<>();
        // Both listeners must later see the same list, so a second setOnSelectedListener call adds
        // a listener rather than replacing the first.
        view.setOnSelectedListener(first::add);
        view.setOnSelectedListener(second::add);
        view.setOnClickXYListener((x, y) -> taps.add(new double[] {x, y}));
        Screen screen = new Screen(view, 400, 400);

        // In Lines mode the tap on the point at (0, 0) selects nothing, and the tap at (10, 12)
        // selects the line.
        view.GetLines();
        screen.tap(0, 0);
        screen.tap(10, 12);
        // In Arcs mode the tap on the line selects nothing. The tap on the arc at 20 degrees,
        // inside its span that wraps through 0, selects it.
        view.GetArcs();
        screen.tap(10, 5);
        screen.tap(30 + 5 * Math.cos(Math.toRadians(20)), 10 + 5 * Math.sin(Math.toRadians(20)));
        // None mode selects nothing, Points mode picks the point 0.36 away, and Any mode picks the
        // line. That gives line, arc, point, line.
        view.GetNone();
        screen.tap(0, 0);
        view.GetPoints();
        screen.tap(0.3, 0.2);
        view.GetAny();
        screen.tap(10, 3);
        assertEquals(Arrays.asList(line, arc, point, line), first);
        assertEquals(first, second);
        assertTrue(line.Selected && !arc.Selected && !point.Selected);
        // All seven taps reach the click listener, whatever the mode or hit. They arrive in
        // drawing coordinates, as the second tap's (10, 12) shows.
        assertEquals(7, taps.size());
        assertEquals(10, taps.get(1)[0], 0.01);
        assertEquals(12, taps.get(1)[1], 0.01);
    }

    private CadView.CadObject add(Consumer<CadView> adds) {
        adds.accept(view);
        return view.ObjectList.get(view.ObjectList.size() - 1);
    }

    private static List<String> points(List<CadView.CadObject> list) {
        List<String> found = new ArrayList<>();
        // Adding 0f turns a negative zero into positive zero, so no coordinate prints as -0.000.
        for (CadView.CadObject o : list) found.add(String.format("%.3f %.3f", o.X1 + 0f, o.Y1 + 0f));
        return found;
    }

    @Test
    public void snapPointsHoldOwnPointsAndIntersections() {
        view.AddLine(1, 1, 11, 1, CadView.pBlack());
        // A line gives its two end points and its midpoint, (6, 1) here.
        assertEquals(Arrays.asList("1.000 1.000", "11.000 1.000", "6.000 1.000"), points(view.PointList));
        view.AddLine(5, -4, 5, 6, CadView.pBlack());
        view.AddCircle(5, 1, 3);
        view.AddCircle(9, 1, 2);
        view.GenIntersections();
        // The list holds each line's ends and midpoint, each circle's centre and four quadrant
        // points, and the two circles' crossings at x 5 + 21 / 8 = 7.625, y 1 +- 1.452. The line
        // crossings repeat points already listed.
        List<String> expected = Arrays.asList("1.000 1.000", "11.000 1.000", "6.000 1.000",
                "5.000 -4.000", "5.000 6.000", "5.000 1.000",
                "2.000 1.000", "8.000 1.000", "5.000 -2.000", "5.000 4.000",
                "9.000 1.000", "7.000 1.000", "9.000 -1.000", "9.000 3.000",
                "7.625 2.452", "7.625 -0.452");
        List<String> found = points(view.PointList);
        // The two containsAll checks compare the lists as sets, ignoring order and repeated
        // points.
        assertTrue(found.containsAll(expected));
        assertTrue(expected.containsAll(found));
    }

    @Test
    public void dxfStringHoldsEveryPointLineArcAndCircle() {
        view.AddPoint(1, 2, CadView.pRed());
        view.AddLine(0, 0, 3, 4.5f, CadView.pBlue());
        view.AddArc(5, 5, 0, 90, 2, CadView.pGreen());
        view.AddCircle(7, 8, 1.5f, CadView.pYellow());
        String dxf = view.GetDXFString();
        // Lines end in CRLF, and each group code carries two leading spaces.
        assertTrue(dxf.startsWith("  0\r\nSECTION\r\n  2\r\nHEADER\r\n"));
        // Colours map to the standard DXF colour numbers (red 1, yellow 2, green 3, blue 5), and
        // every entity sits on layer 1 with Z 0.0. Whole coordinates print without a decimal
        // point, while 4.5 keeps one.
        assertTrue(dxf.endsWith("ENTITIES\r\n  0\r\n"
                + "POINT\r\n  8\r\n1\r\n  62\r\n1\r\n  10\r\n1\r\n  20\r\n2\r\n  30\r\n0.0\r\n  0\r\n"
                + "LINE\r\n  8\r\n1\r\n  62\r\n5\r\n  10\r\n0\r\n  20\r\n0\r\n  30\r\n0.0\r\n"
                + "  11\r\n3\r\n  21\r\n4.5\r\n  31\r\n0.0\r\n  0\r\n"
                + "ARC\r\n  8\r\n1\r\n  62\r\n3\r\n  10\r\n5\r\n  20\r\n5\r\n  30\r\n0.0\r\n  40\r\n2\r\n"
                + "  50\r\n0\r\n  51\r\n90\r\n  0\r\n"
                + "CIRCLE\r\n  8\r\n1\r\n  62\r\n2\r\n  10\r\n7\r\n  20\r\n8\r\n  30\r\n0.0\r\n  40\r\n1.5\r\n  0\r\n"
                + "ENDSEC\r\n  0\r\nEOF\r\n"));
    }

    /**
     * NATIVE graphics mode makes Robolectric paint real pixels, which the pixel checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapIsTheDrawingOnWhiteAtTheLastSize() throws Exception {
        view.AddLine(0, 0, 10, 10, CadView.pBlack());
        Screen screen = new Screen(view, 200, 100);
        Bitmap bitmap = view.getBitmap();
        assertEquals(200, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // Pixel (195, 50), near the right edge, is expected to be the white background.
        assertEquals(Color.WHITE, bitmap.getPixel(195, 50));
        float[] middle = screen.toScreen(5, 5);
        // The line's midpoint (5, 5), mapped to the screen, must be painted.
        assertTrue(bitmap.getPixel((int) middle[0], (int) middle[1]) != Color.WHITE);
    }
}
