package com.jalberen.cnccadview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CadViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CadView view = new CadView(context);

    /** The lines drawn in the colour, in drawing coordinates: x1, y1, x2, y2 each. */
    private static List<double[]> drawn(Screen screen, int color) throws Exception {
        List<double[]> found = new ArrayList<>();
        for (Screen.Line l : screen.lines) {
            if (l.color != color) continue;
            double[] a = screen.toDrawing(l.x1, l.y1), b = screen.toDrawing(l.x2, l.y2);
            found.add(new double[] {a[0], a[1], b[0], b[1]});
        }
        return found;
    }

    @Test
    public void textDrawsItsCharactersFromItsPositionAtItsSize() throws Exception {
        view.AddPoint(0, 0, CadView.pRed());
        view.AddPoint(40, 40, CadView.pRed());
        view.AddText(10, 20, "A1", 5, Paint.Align.LEFT, 0, CadView.pBlue());
        List<double[]> strokes = drawn(new Screen(view, 400, 400), Color.BLACK);
        assertEquals(3 + 3, strokes.size());
        for (int i = 0; i < strokes.size(); i++) {
            double[] s = strokes.get(i);
            for (int k = 0; k < 4; k += 2) {
                assertTrue(s[k] > 10 - 0.2);
                assertTrue(s[k + 1] > 20 - 0.2 && s[k + 1] < 25 + 0.2);
                // the A's three strokes come first and stand left of the 1's
                assertTrue(i < 3 ? s[k] < 13.2 : s[k] > 14.3);
            }
        }
    }
}
