package com.jalberen.cnccadview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A frame of a CadView: draws the view on a canvas of the given size, as the screen does, records
 * what it strokes (lines; ovals, arcs and text by their extent), and maps points between the
 * drawing and the screen with the scale and pan of that Draw.
 */
public class Screen extends Canvas {
    public static class Line {
        public float x1, y1, x2, y2;
        public int color;
    }

    public final List<Line> lines = new ArrayList<>();
    private final CadView view;

    public Screen(CadView view, int width, int height) {
        super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        this.view = view;
        view.draw(this);
    }

    @Override
    public void drawOval(RectF oval, Paint paint) {
        drawLine(oval.left, oval.top, oval.right, oval.bottom, paint);
    }

    @Override
    public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        drawOval(oval, paint);
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        drawLine(x, y, x, y, paint);
    }

    @Override
    public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
        Line line = new Line();
        line.x1 = x1;
        line.y1 = y1;
        line.x2 = x2;
        line.y2 = y2;
        line.color = paint.getColor();
        lines.add(line);
    }

    private double field(String name) throws Exception {
        Field f = CadView.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(view)).doubleValue();
    }

    public float[] toScreen(double x, double y) throws Exception {
        double scale = field("canvasScale");
        return new float[] {(float) (view.Coord2Screen(x, field("canvasPanX"), scale) + getWidth() / 2),
                (float) (getHeight() / 2 - view.Coord2Screen(y, field("canvasPanY"), scale))};
    }

    public double[] toDrawing(float sx, float sy) throws Exception {
        double scale = field("canvasScale");
        return new double[] {view.Screen2Coord(sx - getWidth() / 2, field("canvasPanX"), scale),
                view.Screen2Coord(getHeight() / 2 - sy, field("canvasPanY"), scale)};
    }

    /** A finger down and up on the screen where the drawing point (x, y) is shown. */
    public void tap(double x, double y) throws Exception {
        float[] s = toScreen(x, y);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, s[0], s[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, s[0], s[1], 0));
    }
}
