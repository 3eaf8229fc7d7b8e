/*
 * Robolectric tests of Dxf. Each test builds DXF text, writes it to a temporary file, loads it
 * through a file Uri and turns every entity into CadView objects. It then checks the objects'
 * types, coordinates, colours and sizes, including blocks placed by INSERT and text written by
 * CadView's own GetDXFString.
 */
package com.jalberen.cnccadview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DxfTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** DXF text from records like "LINE 10=0 20=0": a record's type, then its code=value pairs. */
    private static String dxf(String... records) {
        StringBuilder text = new StringBuilder();
        for (String record : records) {
            // Parts split on single spaces, so no value may hold a space. Each pair splits only at
            // its first =.
            String[] parts = record.split(" ");
            // Group code 0 opens each record with its type name.
            text.append("  0\n").append(parts[0]).append('\n');
            for (int i = 1; i < parts.length; i++) {
                String[] pair = parts[i].split("=", 2);
                text.append(pair[0]).append('\n').append(pair[1]).append('\n');
            }
        }
        return text.toString();
    }

    /** Loads DXF text from a file, as a caller does with a file it was handed, into a CadView. */
    private CadView load(String text, Dxf[] loaded) throws Exception {
        // LoadDXF reads from a Uri, so the text goes through a real file.
        File file = File.createTempFile("drawing", ".dxf");
        Files.write(file.toPath(), text.getBytes());
        Dxf dxf = Dxf.LoadDXF(Uri.fromFile(file), context);
        CadView cadView = new CadView(context);
        for (int i = 0; i < dxf.getNoOfEntities(); i++) {
            List<CadView.CadObject> objects = dxf.GetCadObject(i, context);
            // An entity may yield no objects (null), which is skipped, or several, as an INSERT
            // does.
            if (objects != null) cadView.AddObjects(objects);
        }
        // The one-slot array hands the Dxf back alongside the view.
        loaded[0] = dxf;
        return cadView;
    }

    private static void assertObject(CadView.CadObject o, CadView.CadObjectType typ, float... xy) {
        assertEquals(typ, o.Typ);
        float[] actual = {o.X1, o.Y1, o.X2, o.Y2};
        for (int i = 0; i < xy.length; i++) assertEquals(xy[i], actual[i], 1e-4f);
    }

    @Test
    public void loadsEntitiesAndInsertedBlocks() throws Exception {
        Dxf[] loaded = new Dxf[1];
        List<CadView.CadObject> o = load(dxf(
                "SECTION 2=HEADER 9=$ACADVER 1=AC1009", "ENDSEC",
                "SECTION 2=BLOCKS", "BLOCK 8=0 2=MARK 70=0 10=0 20=0",
                "LINE 8=0 10=0 20=0 11=1 21=0", "CIRCLE 8=0 10=1 20=1 40=0.5",
                "ARC 8=0 10=0 20=0 40=1 50=0 51=90", "POINT 8=0 10=2 20=2", "TEXT 8=0 10=0 20=1 40=1 1=M",
                "ENDBLK 8=0", "ENDSEC",
                "SECTION 2=ENTITIES", "LINE 8=0 62=1 10=0 20=0 11=10 21=0", "CIRCLE 8=0 62=4 10=5 20=5 40=2",
                "ARC 8=0 10=0 20=0 40=3 50=0 51=90", "TEXT 8=0 10=1 20=2 40=2.5 1=AB",
                "LWPOLYLINE 8=0 90=4 70=1 10=0 20=0 10=4 20=0 10=4 20=3 10=0 20=3",
                "SPLINE 8=0 70=8 71=3 40=0 40=0 40=0 40=0 40=1 40=1 40=1 40=1 10=0 20=0 10=1 20=2 10=3 20=2 10=4 20=0",
                "INSERT 8=0 2=MARK 10=10 20=20 41=2 42=2", "ENDSEC", "EOF"), loaded).ObjectList;

        // There are nine objects from the entities section (line, circle, arc, text, four lines of
        // the closed LWPOLYLINE, spline) plus five from the inserted block.
        assertEquals(14, o.size());
        assertObject(o.get(0), CadView.CadObjectType.Line, 0, 0, 10, 0);
        // Colour codes 62=1 and 62=4 are the standard red and cyan.
        assertEquals(Color.RED, o.get(0).Color.getColor());
        assertEquals(CadView.CadObjectType.Circle, o.get(1).Typ);
        assertEquals(2f, o.get(1).R, 0f);
        assertEquals(Color.CYAN, o.get(1).Color.getColor());
        // counterclockwise from code 50 (0 degrees) to code 51 (90 degrees)
        assertObject(o.get(2), CadView.CadObjectType.Arc, 3, 0, 0, 3);
        assertObject(o.get(3), CadView.CadObjectType.Text, 1, 2);
        assertEquals("AB", o.get(3).Text);
        assertEquals(2.5, o.get(3).TextSize, 0);
        assertObject(o.get(4), CadView.CadObjectType.Line, 0, 0, 4, 0);
        // Code 70=1 closes the polyline, so its fourth line runs from the last vertex back to the
        // first.
        assertObject(o.get(7), CadView.CadObjectType.Line, 0, 3, 0, 0);
        assertEquals(CadView.CadObjectType.Spline, o.get(8).Typ);
        assertEquals(4, o.get(8).cp.size());
        assertEquals(8, o.get(8).knots.size());
        // Code 71, the degree 3, ends up in Angle.
        assertEquals(3f, o.get(8).Angle, 0f);

        // the block at (10, 20), twice its size
        assertObject(o.get(9), CadView.CadObjectType.Line, 10, 20, 12, 20);
        assertEquals(12f, o.get(10).CX, 0f);
        assertEquals(22f, o.get(10).CY, 0f);
        assertEquals(1f, o.get(10).R, 0f);
        // The block's quarter arc of radius 1, from (1, 0) to (0, 1), becomes (12, 20) to (10, 22)
        // at radius 2 under scale 2 and offset (10, 20).
        assertObject(o.get(11), CadView.CadObjectType.Arc, 12, 20, 10, 22);
        assertEquals(2f, o.get(11).R, 0f);
        assertObject(o.get(12), CadView.CadObjectType.Point, 14, 24);
        assertObject(o.get(13), CadView.CadObjectType.Text, 10, 22);
        assertEquals(2, o.get(13).TextSize, 0);

        // The block itself stays at its own coordinates and scale, with its five objects.
        List<CadView.CadObject> block = loaded[0].GetBlockCadObject(loaded[0].getBlockByName("MARK"));
        assertEquals(5, block.size());
        assertObject(block.get(0), CadView.CadObjectType.Line, 0, 0, 1, 0);
        assertEquals(0.5f, block.get(1).R, 0f);
        assertObject(block.get(3), CadView.CadObjectType.Point, 2, 2);
    }

    @Test
    public void loadsWhatGetDXFStringWrote() throws Exception {
        CadView source = new CadView(context);
        source.AddPoint(1, 2, CadView.pRed());
        source.AddLine(-1.5f, 0, 3, 4.25f, CadView.pBlue());
        source.AddCircle(5, 6, 7, CadView.pGreen());
        source.AddArc(2, 3, 0, 90, 4, CadView.pBlack());
        List<CadView.CadObject> o = load(source.GetDXFString(), new Dxf[1]).ObjectList;
        assertEquals(4, o.size());
        assertObject(o.get(0), CadView.CadObjectType.Point, 1, 2);
        assertEquals(Color.RED, o.get(0).Color.getColor());
        assertObject(o.get(1), CadView.CadObjectType.Line, -1.5f, 0, 3, 4.25f);
        assertEquals(Color.BLUE, o.get(1).Color.getColor());
        assertEquals(CadView.CadObjectType.Circle, o.get(2).Typ);
        assertEquals(7f, o.get(2).R, 0f);
        // Centre (2, 3), radius 4, 0 to 90 degrees: the arc runs from (6, 3) to (2, 7).
        assertObject(o.get(3), CadView.CadObjectType.Arc, 6, 3, 2, 7);
    }

    @Test
    public void loadsAFileCutShortAndPassesOverAnInsertOfNoBlock() throws Exception {
        Dxf[] loaded = new Dxf[1];
        // The file has no ENDSEC or EOF, and the INSERT names a block not defined in the file.
        List<CadView.CadObject> o = load(dxf("SECTION 2=ENTITIES", "INSERT 8=0 2=NONE 10=1 20=1",
                "LINE 8=0 10=0 20=0 11=1 21=2"), loaded).ObjectList;
        // Both records count as entities, yet only the line gives an object.
        assertEquals(2, loaded[0].getNoOfEntities());
        assertEquals(1, o.size());
        assertObject(o.get(0), CadView.CadObjectType.Line, 0, 0, 1, 2);
    }
}
