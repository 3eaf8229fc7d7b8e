/*
 * Reads a DXF drawing from a content Uri into lists of entities and named blocks, then turns one
 * entity at a time into CadView.CadObject shapes for drawing. LoadDXF splits the text into lines
 * and walks group code and value line pairs: the ENTITIES section fills entities, the BLOCKS
 * section fills blocks, and the vertices of each POLYLINE are kept as its subentities. Each Entity
 * stores the last value per group code and also every code 10, 20 and 40 value in read order,
 * which the polyline, spline and leader converters need. GetCadObject dispatches on the entity
 * type to the Get converters, and an INSERT reruns the same conversion over its block's entities
 * with the insertion point and scale applied. Callers load first, then call GetCadObject for each
 * index below getNoOfEntities.
 */
package com.jalberen.cnccadview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import static android.content.ContentValues.TAG;

/**
 * A Dxf made with the public constructor starts with empty lists; LoadDXF builds one and fills its
 * entities and blocks.
 */
public class Dxf implements Serializable {

    public class Header {
    }

    /**
     * One BLOCK definition: name comes from its code 2, values holds the BLOCK header's codes and
     * endvalues the ENDBLK record's, each indexed by group code, and entities holds the records
     * read between the two in file order.
     */
    public class Block implements Serializable {
        String name;
        String[] values = new String[2048];
        String[] endvalues = new String[2048];

        public List<Entity> entities = new ArrayList<>();

        public Block()
        {

        }
        public Block(String name)
        {
            this.name = name;
        }
        /**
         * Stores value under its group code; codes outside 0..2047 are dropped, and a code line
         * that is not an integer makes Integer.parseInt throw NumberFormatException, which passes
         * out of LoadDXF to its caller.
         */
        public void setValue(String index, String value)
        {
            int i;
            i = Integer.parseInt(index);
            if (i < 0 || i >= values.length) return;
            values[i] = value;
        }
        /**
         * Same rule as setValue, for the pairs that follow ENDBLK.
         */
        public void setEndValue(String index, String value)
        {
            int i;
            i = Integer.parseInt(index);
            if (i < 0 || i >= endvalues.length) return;
            endvalues[i] = value;
        }
    }

    /**
     * One DXF record: type is the name on the line after a 0 code, values maps each group code to
     * the last value read for it, and subentities holds the VERTEX and SEQEND records that follow
     * a POLYLINE.
     */
    public class Entity implements Serializable {
        String type = "";

        String[] values = new String[2048];

        /**
         * Every code 10, 20 and 40 value in read order, up to 512 each, with the matching counter
         * giving how many are filled; repeated codes such as LWPOLYLINE vertices or SPLINE control
         * points and knots live only here, since values keeps just the latest.
         */
        float[] v10 = new float[512];
        float[] v20 = new float[512];
        float[] v40 = new float[512];

        int v10cntr = 0;
        int v20cntr = 0;
        int v40cntr = 0;

        List<Entity> subentities = new ArrayList<>();

        public  String getType()
        {
            return type;
        }

        public  void setType(String value)
        {
            type = value;
        }

        public Entity()
        {

        }

        public Entity(String type)
        {
            this.type = type;
        }

        /**
         * The code must lie in 0..2047, the range of values; true once setValue has stored
         * anything for it.
         */
        public boolean hasValue(String index)
        {
            int i = Integer.parseInt(index);
            return values[i] != null;
        }

        /**
         * Example: codes 10, 20, 10 with values 1, 2, 3 leave values[10] = "3" but v10 = [1, 3]
         * and v10cntr = 2. A 10, 20 or 40 value that is not a number throws from Float.parseFloat
         * after values already holds it; beyond 512 entries a value still replaces values[i] but
         * is no longer added to the sequence.
         */
        public  void setValue(String index, String value)
        {
            int i = Integer.parseInt(index);
            if (i < 0 || i >= values.length) return;
            values[i] = value;

            if (i == 10 && v10cntr < v10.length) { v10[v10cntr] = Float.parseFloat(value);
                           v10cntr++;
            }
            if (i == 20 && v20cntr < v20.length) { v20[v20cntr] = Float.parseFloat(value);
                           v20cntr++;
            }
            if (i == 40 && v40cntr < v40.length) { v40[v40cntr] = Float.parseFloat(value);
                v40cntr++;
            }
        }

        /**
         * Reads the i-th recorded code 10 value by position, not by group code; positions at or
         * past v10cntr read 0 because the array starts zeroed, and positions past 511 throw.
         */
        public float get10(String index)
        {
            int i = Integer.parseInt(index);
            return v10[i];
        }
        /**
         * Same as get10, for the recorded code 20 values.
         */
        public float get20(String index)
        {
            int i = Integer.parseInt(index);
            return v20[i];
        }


        public float getFloatValue(String index)
        {
            return getFloatValue(index,0f);
        }

        /**
         * Parses the last value stored for the code, or returns nullValue when none was read; the
         * one-argument form uses 0, so an absent coordinate becomes 0, while INSERT passes 1 for
         * absent scales.
         */
        public float getFloatValue(String index, float nullValue)
        {
            int i = Integer.parseInt(index);
            if (values[i] == null) return nullValue;
            return Float.parseFloat(values[i]);
        }
        public String getValue(String index)
        {
            int i = Integer.parseInt(index);
            return values[i];
        }
        public int getIntValue(String index)
        {
            return getIntValue(index,0);
        }
        /**
         * Like getFloatValue but through Integer.parseInt, so a stored value with a decimal point
         * throws NumberFormatException.
         */
        public int getIntValue(String index, int nullValue)
        {
            int i = Integer.parseInt(index);
            if (values[i] == null) return nullValue;
            return Integer.parseInt(values[i]);
        }

        /**
         * Copies only type and values: the clone's 10, 20 and 40 sequences are zero with counters
         * at 0, and its subentities list is empty.
         */
        public Entity Clone()
        {
            Entity e = new Entity();
            e.type = type;
            System.arraycopy(values, 0, e.values, 0, values.length);
            return e;
        }

        /**
         * Maps a code 62 colour number to a paint: null or a number outside 1..9 gives
         * CadView.pBlack(), 1, 2, 3, 5 and 6 take CadView's own paints, and 4, 7, 8 and 9 go
         * through Stroke. A value that is not an integer throws NumberFormatException.
         */
        public Paint DxfColorToColor(String dxfColor)
        {
            if (dxfColor == null) return CadView.pBlack();
            switch (Integer.parseInt(dxfColor))
            {
                case 0: return CadView.pBlack();
                case 1: return CadView.pRed();
                case 2: return CadView.pYellow();
                case 3: return CadView.pGreen();
                case 4: return Stroke(Color.CYAN);
                case 5: return CadView.pBlue();
                case 6: return CadView.pMagenta();
                case 7: return Stroke(Color.WHITE);
                case 8: return Stroke(Color.DKGRAY);
                case 9: return Stroke(Color.LTGRAY);
                default: return CadView.pBlack();
            }
        }

        /** A stroke paint like CadView's own, in the given colour. */
        private Paint Stroke(int color)
        {
            Paint p = CadView.pBlack();
            p.setColor(color);
            return p;
        }

        /**
         * Every entity draws solid: the result is CadView.SolidLineStyle whatever the entity
         * holds.
         */
        public boolean[] DxfLineStyleToLineStyle()
        {
            return CadView.SolidLineStyle;
        }

        /**
         * Pairs the k-th recorded code 10 with the k-th code 20 for each k below v10cntr, so
         * control points (0,0) and (1,2) give two points; the pairing always uses codes 10 and 20.
         */
        public List<PointD> getPointDList(String index1, String index2)
        {
            List<PointD> res = new ArrayList<>();
            for (int k = 0; k < v10cntr; k++)
            {
                res.add(new PointD(v10[k], v20[k]));
            }
            return res;
        }

        /**
         * Returns every recorded code 40 value widened to double in read order; GetSpline uses
         * this as the knot list.
         */
        public List<Double> getDoubleList(String index)
        {
            List<Double> res = new ArrayList<>();
            for (int k = 0; k < v40cntr; k++)
            {
                res.add((double)v40[k]);
            }
            return res;
        }

    }

    public class Text
    {
        /**
         * Returns an empty list for any character code.
         */
        public List<CadView.CadObject> GetChar(int c, float x, float y)
        {
            return new ArrayList<CadView.CadObject>();
        }
        public List<CadView.CadObject> GetCharA(float x, float y)
        {
            List<CadView.CadObject> res = new ArrayList<CadView.CadObject>();
            res.add(new CadView.CadObject( 9.9f,  9.9f,  9.9f, -9.9f));
            res.add(new CadView.CadObject( 9.9f,  9.9f, -9.9f, -9.9f));
            res.add(new CadView.CadObject( 9.9f,  9.9f, -9.9f,  9.9f));

            return res;
        }
        public List<CadView.CadObject> GetChar0(float x, float y)
        {
            List<CadView.CadObject> res = new ArrayList<CadView.CadObject>();
            // Coordinates are fractions of a unit in steps of 1/6, from 0 to 1.
            res.add(new CadView.CadObject(0,0,1f/6f,0));
            res.add(new CadView.CadObject(1f/6f,0,0,1f/6f));
            res.add(new CadView.CadObject(0,1f/6f,0,1f-(1f/6f)));
            res.add(new CadView.CadObject(0,1f-(1f/6f),1f/6f,1));
            res.add(new CadView.CadObject(1f/6f,1,2f/6f,1));
            res.add(new CadView.CadObject(1f/6f,1, 3f/6f,1f-(1f/6f)));
            res.add(new CadView.CadObject( 3f/6f,1f-(1f/6f), 3f/6f, 1f/6f));

            return res;
        }

    }

    /**
     * Counts only top-level records from the ENTITIES section; block contents and POLYLINE
     * vertices are not included, and each index below this count is valid for GetCadObject.
     */
    public int getNoOfEntities()
    {
        return entities.size();
    }

    /**
     * Blocks in file order, each added when its ENDBLK is read.
     */
    List<Block> blocks = new ArrayList<Block>();
    List<Block> letters = new ArrayList<Block>();

    /**
     * Top-level records in file order, one per type line of the ENTITIES section, including types
     * GetCadObject does not convert.
     */
    List<Entity> entities = new ArrayList<Entity>();

    public  Dxf()
    {

    }

    /**
     * Linear search with case-sensitive String.equals; when two blocks share a name, the later one
     * is never returned.
     */
    public  Block getBlockByName(String name)
    {
        for (Block b : blocks)
        {
            if (b.name.equals(name)) return b;
        }
        return null;
    }

    /**
     * The block's entities as objects, converted as an INSERT at (0,0) with scale 1 converts them.
     */
    public  List<CadView.CadObject> GetBlockCadObject(Block b)
    {
        return GetBlockCadObject(b, 0,0,1,1,0);
    }

    /**
     * Converts a block's entities as an INSERT at (insX, insY) with the given scale places them:
     * every coordinate is scaled, then moved, and radii and text heights are scaled.
     */
    private  List<CadView.CadObject> GetBlockCadObject(Block b, float insX, float insY, float scalX, float scalY, float angle)
    {
        // Dispatches each block entity as GetCadObject does but passes the insertion values on: a
        // CIRCLE centred at (2,3) with radius 1, inserted at (10,20) with scales 2 and 3, becomes
        // centre (14,29) and radius 2, since radii follow scalX alone.
        List<CadView.CadObject> l1 = new ArrayList<>();

        for (Entity bel : b.entities)
        {
            if (bel.type.equals("CIRCLE"))
            {
                l1.add(GetCircle(bel, insX, insY, scalX, scalY, angle));
            }else
            if (bel.type.equals("ARC"))
            {
                l1.add(GetArc(bel, insX, insY, scalX, scalY, angle));
            }else
            if (bel.type.equals("LINE"))
            {
                l1.add(GetLine(bel, insX, insY, scalX, scalY, angle));
            }else
            if (bel.type.equals("POINT"))
            {
                l1.add(GetPoint(bel, insX, insY, scalX, scalY, angle));
            }else
            if (bel.type.equals("TEXT"))
            {
                l1.add(GetText(bel, insX, insY, scalX, scalY, angle));
            }else
            if (bel.type.equals("ELLIPSE"))
            {
                //ellipses inside blocks are skipped
            }else
            if (bel.type.equals("LWPOLYLINE"))
            {
                for( CadView.CadObject p : GetLWPolyline(bel, insX, insY, scalX, scalY, angle))
                {
                    l1.add(p);
                }
            }else
            if (bel.type.equals("POLYLINE"))
            {
                for( CadView.CadObject p : GetPolyline(bel, insX, insY, scalX, scalY, angle))
                {
                    l1.add(p);
                }
            } else
            if (bel.type.equals("DIMENSION"))
            {
                // A dimension keeps its own coordinates, because GetDimension takes no insertion
                // point or scale.
                l1.add(GetDimension(bel));
            } else
            {
                // Types not handled here, INSERT, SPLINE and LEADER among them, are only logged,
                // so a block inside a block adds nothing.
                Log.d(TAG, "GetCadObject: Unknown: " + bel.type);
            }
        }
        return l1;
    }

    private  CadView.CadObject GetCircle(Entity e) { return GetCircle(e, 0,0,1,1,0); }
    /**
     * Centre from codes 10/20 and radius from code 40, each scaled and then moved; absent codes
     * read as 0.
     */
    private  CadView.CadObject GetCircle(Entity e, float insX, float insY, float scalX, float scalY, float angle)
    {
        CadView.CadObject res = new CadView.CadObject();
        res.Typ = CadView.CadObjectType.Circle;
        res.CX = e.getFloatValue("10") * scalX + insX;
        res.CY = e.getFloatValue("20") * scalY + insY;
        res.R = e.getFloatValue("40") * scalX;
        res.Color = e.DxfColorToColor(e.getValue("62"));
        res.LineStyle = e.DxfLineStyleToLineStyle();
        return res;
    }

    private  CadView.CadObject GetArc(Entity e) { return GetArc(e, 0,0,1,1,0); }
    /**
     * DXF arcs run counterclockwise from start angle code 50 to end angle code 51, so the first
     * point lies at code 50 and the second at code 51.
     */
    private  CadView.CadObject GetArc(Entity e, float insX, float insY, float scalX, float scalY, float angle)
    {
        CadView.CadObject res = new CadView.CadObject();
        res.Typ = CadView.CadObjectType.Arc;
        res.CX = e.getFloatValue("10") * scalX + insX;
        res.CY = e.getFloatValue("20") * scalY + insY;
        res.R = e.getFloatValue("40") * scalX;
        // Each end point is the second point of CadMath.LinPolar from the already scaled and moved
        // centre, at the start or end angle and the scaled radius, so the ends follow the
        // insertion too; the angles themselves are used as read.
        res.X1 = (float)CadMath.LinPolar(res.CX, res.CY, e.getFloatValue("50"), res.R).getX2();
        res.Y1 = (float)CadMath.LinPolar(res.CX, res.CY, e.getFloatValue("50"), res.R).getY2();
        res.X2 = (float)CadMath.LinPolar(res.CX, res.CY, e.getFloatValue("51"), res.R).getX2();
        res.Y2 = (float)CadMath.LinPolar(res.CX, res.CY, e.getFloatValue("51"), res.R).getY2();
        res.Color = e.DxfColorToColor(e.getValue("62"));
        res.LineStyle = e.DxfLineStyleToLineStyle();
        return res;
    }

    private  CadView.CadObject GetLine(Entity e) { return GetLine(e, 0,0,1,1,0); }
    /**
     * Start point from codes 10/20, end point from 11/21, both under the same scale-then-move
     * transform.
     */
    private  CadView.CadObject GetLine(Entity e, float insX, float insY, float scalX, float scalY, float angle)
    {
        CadView.CadObject res = new CadView.CadObject();
        res.Typ = CadView.CadObjectType.Line;
        res.X1 = e.getFloatValue("10") * scalX + insX;
        res.Y1 = e.getFloatValue("20") * scalY + insY;
        res.X2 = e.getFloatValue("11") * scalX + insX;
        res.Y2 = e.getFloatValue("21") * scalY + insY;
        res.Color = e.DxfColorToColor(e.getValue("62"));
        res.LineStyle = e.DxfLineStyleToLineStyle();
        return res;
    }

    private  CadView.CadObject GetLeader(Entity e) { return GetLeader(e, 0,0,1,1,0); }
    /**
     * A leader's vertices arrive as repeated 10/20 pairs, so they are read by position from the
     * recorded sequences rather than from values.
     */
    private  CadView.CadObject GetLeader(Entity e, float insX, float insY, float scalX, float scalY, float angle)
    {
        CadView.CadObject res = new CadView.CadObject();
        res.Typ = CadView.CadObjectType.DimensionLeader;

        int points = e.getIntValue("73",3);
        int arrowSize = e.getIntValue("72",0);
        int leaderType = e.getIntValue("71",0);
        // Only the first three vertices are used; a leader with two vertices gets X3, Y3 from
        // zeroed array slots, that is 0 before scaling and moving.
        res.X1 = e.get10(String.valueOf(0)) * scalX + insX;              //arrow point
        res.Y1 = e.get20(String.valueOf(0)) * scalY + insY;
        res.X2 = e.get10(String.valueOf(1)) * scalX + insX;              //first point
        res.Y2 = e.get20(String.valueOf(1)) * scalY + insY;
        res.X3 = e.get10(String.valueOf(2)) * scalX + insX;              //second point
        res.Y3 = e.get20(String.valueOf(2)) * scalY + insY;
        res.Color = e.DxfColorToColor(e.getValue("62"));
        res.LineStyle = e.DxfLineStyleToLineStyle();
        return res;
    }

    private  CadView.CadObject GetPoint(Entity e) { return GetPoint(e, 0,0,1,1,0); }
    /**
     * Position from codes 10/20 under the same transform as the other converters.
     */
    private  CadView.CadObject GetPoint(Entity e, float insX, float insY, float scalX, float scalY, float angle)
    {
        CadView.CadObject res = new CadView.CadObject();
        res.Typ = CadView.CadObjectType.Point;
        res.X1 = e.getFloatValue("10") * scalX + insX;
        res.Y1 = e.getFloatValue("20") * scalY + insY;
        res.Color = e.DxfColorToColor(e.getValue("62"));
        res.LineStyle = e.DxfLineStyleToLineStyle();
        return res;
    }

    private  CadView.CadObject GetText(Entity e) { return GetText(e, 0,0,1,1,0); }
    /**
     * Position uses the common transform, but the height from code 40 follows scalY, the rotation
     * from code 50 is copied as read, and the string is code 1, null when absent.
     */
    private  CadView.CadObject GetText(Entity e, float insX, float insY, float scalX, float scalY, float angle)
    {
        CadView.CadObject res = new CadView.CadObject();
        res.Typ = CadView.CadObjectType.Text;
        res.X1 = e.getFloatValue("10") * scalX + insX;
        res.Y1 = e.getFloatValue("20") * scalY + insY;
        res.Angle = e.getFloatValue("50");
        res.TextSize = e.getFloatValue("40") * scalY;
        res.Text = e.getValue("1");
        res.Color = e.DxfColorToColor(e.getValue("62"));
        res.LineStyle = e.DxfLineStyleToLineStyle();
        return res;
    }

    /**
     * Converted without any transform, as only GetCadObject calls it. Control points are the
     * ordered 10/20 pairs and knots the ordered 40 values, while X1, Y1 get the last code 10/20
     * read, because values keeps only the latest.
     */
    private  CadView.CadObject GetSpline(Entity e)
    {
        CadView.CadObject res = new CadView.CadObject();
        res.Typ = CadView.CadObjectType.Spline;
        res.X1 = e.getFloatValue("10");
        res.Y1 = e.getFloatValue("20");
        res.cp = e.getPointDList("10", "20");
        res.knots = e.getDoubleList("40");
        res.Color = e.DxfColorToColor(e.getValue("62"));
        res.LineStyle = e.DxfLineStyleToLineStyle();
        res.Angle = e.getFloatValue("71");      //degree of the Spline curve
        res.Flags = e.getIntValue("70");        //Spline flag.
            //bit coded:	1 = Closed spline
                //          2 = Periodic spline
                //          4 = Rational spline
                //          8 = Planar
                //         16 = Linear (planar bit is also set)
        return res;
    }

    /**
     * Code 11/21 is the major axis end relative to the centre, so R2 is the CadMath.LineLen
     * distance from the centre to centre plus that offset, and code 40, the axis ratio, scales it
     * to R: R2 = 10 with ratio 0.5 gives R = 5. Only top-level ellipses come here, as blocks skip
     * them.
     */
    private  CadView.CadObject GetEllipse(Entity e)
    {
        CadView.CadObject res = new CadView.CadObject();
        res.Typ = CadView.CadObjectType.Ellipse;
        res.CX = e.getFloatValue("10");
        res.CY = e.getFloatValue("20");
        float zratio = e.getFloatValue("40");
        float ea1 = e.getFloatValue("11");
        float ea2 = e.getFloatValue("21");
        res.R2 = (float)CadMath.LineLen(res.CX, res.CY, res.CX + ea1, res.CY + ea2);
        res.R = res.R2 * zratio;

        res.Color = e.DxfColorToColor(e.getValue("62"));
        res.LineStyle = e.DxfLineStyleToLineStyle();

        return res;
    }

    /**
     * Returns null for a code 70 type outside the handled groups; an absent code 70 reads as 0 and
     * takes the first branch.
     */
    private  CadView.CadObject GetDimension(Entity e)
    {
        CadView.CadObject res = new CadView.CadObject();
        int typ = e.getIntValue("70");
        res.Color = e.DxfColorToColor(e.getValue("62"));
        res.LineStyle = e.DxfLineStyleToLineStyle();

        switch (typ)
        {
            // Each group takes a base type alone, plus 32, and plus 32 and 128: here 0, 32 = 0+32
            // and 160 = 0+32+128, so a value such as 128 alone falls to default and yields null.
            case 0:
            case 32:
            case 160:
                res.Typ = CadView.CadObjectType.DimensionLinearAngle;
                res.X1 = e.getFloatValue("13");
                res.Y1 = e.getFloatValue("23");
                res.X2 = e.getFloatValue("14");
                res.Y2 = e.getFloatValue("24");
                res.X3 = e.getFloatValue("11");
                res.Y3 = e.getFloatValue("21");
                res.X4 = e.getFloatValue("10");
                res.Y4 = e.getFloatValue("20");
                res.Len1 = e.getFloatValue("42");
                // Both the dimension angle and the text angle take code 50 as read.
                res.Angle = e.getFloatValue("50");
                res.TextAngle = e.getFloatValue("50");
                String dimtext=e.getValue("1");
                float dimvalue = e.getFloatValue("42");
                // The label is code 1 when present, else the measured value in code 42 with two
                // decimals in the default locale, so 7.5 gives "7.50" or "7,50".
                if (dimtext == null) res.Text = String.format("%.2f",dimvalue); else res.Text = dimtext;
                break;
            case 1:
            case 33:
            case 161:
                res.Typ = CadView.CadObjectType.DimensionLinearAngle;
                res.X1 = e.getFloatValue("13");
                res.Y1 = e.getFloatValue("23");
                res.X2 = e.getFloatValue("14");
                res.Y2 = e.getFloatValue("24");
                res.X3 = e.getFloatValue("11");        //position of text
                res.Y3 = e.getFloatValue("21");
                res.X4 = e.getFloatValue("10");
                res.Y4 = e.getFloatValue("20");
                res.Len1 = e.getFloatValue("42");
                // The angle is the negated CadMath.LineAngle of the line between definition points
                // 13/23 and 14/24, and the text turns by the same amount.
                res.Angle = (float)-CadMath.LineAngle(res.X1, res.Y1, res.X2, res.Y2);
                res.TextAngle = res.Angle;

                String dimtext1= e.getValue("1");
                float dimvalue1 = e.getFloatValue("42");
                if (dimtext1 == null) res.Text = String.format("%.2f",dimvalue1); else res.Text = dimtext1;
                break;
            case 4:
            case 36:
            case 164:
                res.Typ = CadView.CadObjectType.DimensionRadius;

                // Points 10/20, 11/21 and 15/25 are copied as read, code 42 becomes R, and the
                // angle comes from the line from 10/20 to 11/21.
                res.X1 = e.getFloatValue("10");
                res.Y1 = e.getFloatValue("20");
                res.X2 = e.getFloatValue("11");
                res.Y2 = e.getFloatValue("21");

                res.X3 = e.getFloatValue("15");
                res.Y3 = e.getFloatValue("25");
                res.R = e.getFloatValue("42");
                res.Angle = (float)-CadMath.LineAngle(res.X1, res.Y1, res.X2, res.Y2);
                res.TextAngle = res.Angle;

                String dimtext3 = e.getValue("1");
                float dimvalue3 = e.getFloatValue("42");
                if (dimtext3 == null) res.Text = String.format("%.2f",dimvalue3); else res.Text = dimtext3;
                break;
            case 3:
            case 35:
            case 163:
                //radial dimensions are not drawn
                res.Typ = CadView.CadObjectType.DimensionRadial;
                return null;
            default:
                return null;
        }

        return res;
    }

    private  List<CadView.CadObject> GetLWPolyline(Entity e) { return GetLWPolyline(e, 0,0,1,1,0);  }
    private  List<CadView.CadObject> GetLWPolyline(Entity e, float insX, float insY, float scalX, float scalY, float angle)
    {
        // Vertex 0 is read by position from the recorded sequences; prex and prey keep raw file
        // coordinates, and the transform is applied as each segment is built.
        float X1 = e.get10("0");
        float Y1 = e.get20("0");
        // The segment count comes from code 90, capped by the vertices actually recorded, at most
        // 512; when code 90 is absent it reads 0 and no open segments are drawn.
        int   coord = Math.min(e.getIntValue("90"), e.v10cntr);

        List<CadView.CadObject> l = new ArrayList<CadView.CadObject>();

        float prex = X1;
        float prey = Y1;
        // Each pass joins the previous vertex to vertex k: vertices (0,0), (5,0), (5,5) give
        // (0,0)-(5,0) and (5,0)-(5,5).
        for (int k = 1; k < coord; k++)
        {
            CadView.CadObject tmp = new CadView.CadObject();

            tmp.Typ = CadView.CadObjectType.Line;

            tmp.X1 = prex * scalX + insX;
            tmp.Y1 = prey * scalY + insY;
            tmp.X2 = e.get10(String.valueOf(k)) * scalX + insX;
            tmp.Y2 = e.get20(String.valueOf(k)) * scalY + insY;
            tmp.Color = e.DxfColorToColor(e.getValue("62"));
            tmp.LineStyle = e.DxfLineStyleToLineStyle();

            l.add(tmp);

            prex = e.get10(String.valueOf(k));
            prey = e.get20(String.valueOf(k));
        }

        int flags = e.getIntValue("70");
        // Bit 1 of code 70 marks a closed polyline and adds one segment from the last vertex back
        // to vertex 0, here (5,5)-(0,0); when the loop drew nothing this segment runs from vertex
        // 0 to itself.
        if ( ( (flags & 1) > 0 ))
        {
            CadView.CadObject tmp = new CadView.CadObject();

            tmp.Typ = CadView.CadObjectType.Line;

            tmp.X1 = prex * scalX + insX;
            tmp.Y1 = prey * scalY + insY;
            tmp.X2 = X1 * scalX + insX;
            tmp.Y2 = Y1 * scalY + insY;
            tmp.Color = e.DxfColorToColor(e.getValue("62"));
            tmp.LineStyle = e.DxfLineStyleToLineStyle();

            l.add(tmp);
        }

        return l;
    }


    private  List<CadView.CadObject> GetPolyline(Entity e) { return GetPolyline(e, 0,0,1,1,0); }
    private  List<CadView.CadObject> GetPolyline(Entity e, float insX, float insY, float scalX, float scalY, float angle)
    {
        List<CadView.CadObject> l = new ArrayList<CadView.CadObject>();

        // With no VERTEX or SEQEND records the result is empty, and GetCadObject then returns null
        // for this entity.
        if (e.subentities.size() == 0) return  l;

        // Unlike GetLWPolyline, the start point and prex, prey are stored already scaled and
        // moved, so the segments reuse them without transforming again.
        float X1 = e.subentities.get(0).getFloatValue("10") * scalX + insX;
        float Y1 = e.subentities.get(0).getFloatValue("20") * scalY + insY;

        float prex = X1;
        float prey = Y1;

        boolean firstElement = true;

        for (Entity el : e.subentities)
        {
            // The trailing SEQEND record is passed over; only VERTEX records add points.
            if (el.type.equals("VERTEX"))
            {
                CadView.CadObject tmp = new CadView.CadObject();

                tmp.Typ = CadView.CadObjectType.Line;

                tmp.X1 = prex;
                tmp.Y1 = prey;
                tmp.X2 = el.getFloatValue("10") * scalX + insX;
                tmp.Y2 = el.getFloatValue("20") * scalY + insY;
                // Colour comes from the POLYLINE record's code 62, not from each vertex.
                tmp.Color = e.DxfColorToColor(e.getValue("62"));
                tmp.LineStyle = e.DxfLineStyleToLineStyle();

                // The first vertex only seeds the previous point, since its segment would run from
                // the start to itself, so n vertices give n-1 segments.
                if (firstElement)
                {
                    firstElement = false;
                }
                else
                {
                    l.add(tmp);
                }

                prex = tmp.X2;
                prey = tmp.Y2;
            }
        }

        int flags = e.getIntValue("70");
        // A set bit 1 in code 70 adds the segment from the last vertex back to the first.
        if ( ( (flags & 1) > 0 ))
        {
            CadView.CadObject tmp = new CadView.CadObject();

            tmp.Typ = CadView.CadObjectType.Line;

            tmp.X1 = prex;
            tmp.Y1 = prey;
            tmp.X2 = X1;
            tmp.Y2 = Y1;
            tmp.Color = e.DxfColorToColor(e.getValue("62"));
            tmp.LineStyle = e.DxfLineStyleToLineStyle();

            l.add(tmp);
        }

        return l;
    }


    /**
     * Converts entity ix, which must lie in 0..getNoOfEntities()-1 or entities.get throws, into
     * objects: simple shapes add one, polylines one line per segment, an INSERT all of its block's
     * converted entities. An empty result, from an unhandled type, an empty polyline or an INSERT
     * naming no stored block, comes back as null rather than an empty list.
     */
    public  List<CadView.CadObject> GetCadObject(int ix, Context context)
    {
        Entity e = entities.get(ix);
        List<CadView.CadObject> l = new ArrayList<CadView.CadObject>();

        if (e.type.equals("CIRCLE"))
        {
            l.add(GetCircle(e));
        }else
        if (e.type.equals("ARC"))
        {
            l.add(GetArc(e));
        }else
        if (e.type.equals("LINE"))
        {
            l.add(GetLine(e));
        }else
        if (e.type.equals("POINT"))
        {
            l.add(GetPoint(e));
        }else
        if (e.type.equals("ELLIPSE"))
        {
            l.add(GetEllipse(e));
        }else
        if (e.type.equals("TEXT"))
        {
            l.add(GetText(e));
        }else
        if (e.type.equals("SPLINE"))
        {
            l.add(GetSpline(e));
        }else
        if (e.type.equals("POLYLINE"))
        {
            for (CadView.CadObject p : GetPolyline(e))
            {
                l.add(p);
            }
        } else
        if (e.type.equals("LWPOLYLINE"))
        {
            for( CadView.CadObject p : GetLWPolyline(e))
            {
                l.add(p);
            }
        } else
        if (e.type.equals("LEADER"))
        {
            l.add(GetLeader(e));
        } else
        if (e.type.equals("DIMENSION"))
        {
            l.add(GetDimension(e));
        } else
        if (e.type.equals("INSERT"))
        {
            String blname = e.getValue("2");
            float insX = e.getFloatValue("10");
            float insY = e.getFloatValue("20");
            // Scales default to 1 when codes 41/42 are absent, while an absent point or angle
            // reads 0.
            float scalX = e.getFloatValue("41",1);
            float scalY = e.getFloatValue("42",1);
            float angle = e.getFloatValue("50");

            // getBlockByName returns the first block whose name matches, or null when none does:
            // an INSERT of no block adds nothing.
            Block b = getBlockByName(blname);

            if (b != null) for (CadView.CadObject lo : GetBlockCadObject(b, insX, insY, scalX, scalY, angle)) l.add(lo);
        }
        else
        {
            Log.d(TAG, "GetCadObject: Unknown: " + e.type);
        }

        if (l.size() == 0) return null; else return l;
    }


    /*
     * *************************************** LOADER *************************************************************
     */

    public static Dxf LoadDXF(Uri g, Context context)
    {
        // Reads the whole stream first, then parses the ENTITIES section and afterwards the BLOCKS
        // section, each found by scanning from the top for a line reading that section name;
        // returns null only when the Uri cannot be opened.
        Dxf parent = new Dxf();

        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(g);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder builderString = new StringBuilder();

        // The try-with-resources closes the reader and with it the stream; an IOException while
        // reading is printed and parsing goes on with the lines read so far.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = bufferedReader.readLine()) != null){
                builderString.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // readLine has already stripped line ends, so splitting on newlines gives one entry per
        // file line; an empty file gives one empty entry, finds neither section and yields an
        // empty Dxf.
        String[] dxfLines = builderString.toString().split("\n");

        //parse Entities

        int lineix = 0;

        while (lineix < dxfLines.length)
        {
            if (dxfLines[lineix].trim().equals("ENTITIES")) break;
            lineix++;
        }
        // Without an ENTITIES line, parsing starts from the top of the file and treats its records
        // as entities.
        if (lineix >= dxfLines.length) lineix = 0;

        // Step onto the 0 code line after the section name, so the loop's first step lands on the
        // first type name.
        lineix++;

        // Each pass expects lineix on a 0 code line and moves to the type name after it; lineix +
        // 1 < length keeps that step inside the array.
        while (lineix + 1 < dxfLines.length)
        {
            lineix++;
            Entity e = parent.new Entity();

            // Lines are trimmed because group codes may carry leading spaces; ENDSEC ends the
            // section without storing a record.
            String typeName = dxfLines[lineix].trim();
            if (typeName.equals("ENDSEC")) break;
            e.setType(typeName);
            int elemix = lineix;

            //read code/value pairs until the next "0" code
            while (elemix < lineix + 20 && lineix + 2 < dxfLines.length)
            {
                // Reads one code line and, unless it is 0, the value line after it; on a 0 code
                // lineix stays there so the outer step reaches the next type name, and reading
                // also stops when no full pair remains after lineix.
                lineix++;
                String code = dxfLines[lineix].trim();
                if (code.equals("0")) break;
                lineix++;
                e.setValue(code, dxfLines[lineix].trim());
                elemix++;
            }

            // A POLYLINE is followed by its VERTEX records and a SEQEND, which are gathered into
            // subentities here so they never become top-level entities.
            if(typeName.equals("POLYLINE"))
            {
                e.setType(typeName);
                // Move from the 0 code line that ended the POLYLINE header to the first vertex's
                // type name.
                lineix++;

                while (lineix < dxfLines.length)
                {
                    typeName = dxfLines[lineix].trim();
                    Entity ne = parent.new Entity();
                    // SEQEND ends the polyline; after its pairs lineix rests on the next 0 code
                    // line, as the outer loop expects.
                    if (typeName.equals("SEQEND"))
                    {
                        ne.setType(typeName);
                        elemix = lineix;
                        while (elemix < lineix + 20 && lineix + 2 < dxfLines.length)
                        {
                            lineix++;
                            String code = dxfLines[lineix].trim();
                            if (code.equals("0")) break;
                            lineix++;
                            ne.setValue(code, dxfLines[lineix].trim());
                            elemix++;
                        }
                        e.subentities.add(ne);
                        break;
                    }
                    else
                    if (typeName.equals("VERTEX"))
                    {
                        ne.setType(typeName);
                        elemix = lineix;
                        while (elemix < lineix + 20 && lineix + 2 < dxfLines.length)
                        {
                            lineix++;
                            String code = dxfLines[lineix].trim();
                            if (code.equals("0")) break;
                            lineix++;
                            ne.setValue(code, dxfLines[lineix].trim());
                            elemix++;
                        }

                        e.subentities.add(ne);
                        // VERTEX pairs end on a 0 code line, so one more step reaches the next
                        // type name.
                        lineix++;
                    }
                    else
                    {
                        break;
                    }

                }
            }

            // Every record read is kept whatever its type; GetCadObject decides later what to
            // draw.
            parent.entities.add(e);
        }



        //parse BLOCKS

        lineix = 0;

        while (lineix < dxfLines.length)
        {
            if (dxfLines[lineix].trim().equals("BLOCKS")) break;
            lineix++;
        }
        // Without a BLOCKS section the file has no blocks.
        if (lineix >= dxfLines.length) return parent;

        lineix++;

        // Entities before the first BLOCK line go into this unnamed block, which is stored only if
        // an ENDBLK follows.
        Block b = parent.new Block();

        String typeName;
        int elemix;

        while (lineix + 1 < dxfLines.length)
        {
            lineix++;
            typeName = dxfLines[lineix].trim();

            // ENDBLK closes the current block: its own pairs go into endvalues and the block is
            // added to blocks, so a block never followed by ENDBLK is not stored.
            if( typeName.equals("ENDBLK"))
            {
                elemix = lineix;
                while (elemix < lineix + 50 && lineix + 2 < dxfLines.length)
                {
                    lineix++;
                    String code = dxfLines[lineix].trim();
                    if (code.equals("0")) break;
                    lineix++;
                    b.setEndValue(code, dxfLines[lineix].trim());
                    elemix++;
                }
                parent.blocks.add(b);
                continue;
            }
            // BLOCK starts a fresh block; its header pairs up to the next 0 code go into values,
            // and code 2 also sets the name that getBlockByName matches.
            if(typeName.equals("BLOCK"))
            {
                b = parent.new Block();
                elemix = lineix;
                while (elemix < lineix + 50 && lineix + 2 < dxfLines.length)
                {
                    lineix++;
                    String code = dxfLines[lineix].trim();
                    if (code.equals("0")) break;
                    lineix++;
                    String val = dxfLines[lineix].trim();
                    b.setValue(code, val);
                    if (code.equals("2")) { b.name = val; }
                    elemix++;
                }
                continue;
            }
            if (typeName.equals("ENDSEC")) break;

            // Any other type is an entity of the current block, read as in the ENTITIES section,
            // POLYLINE vertices included.
            Entity e = parent.new Entity();

            typeName = dxfLines[lineix].trim();
            if (typeName.equals("ENDSEC")) break;
            e.setType(typeName);
            elemix = lineix;

            while (elemix < lineix + 20 && lineix + 2 < dxfLines.length)
            {
                lineix++;
                String code = dxfLines[lineix].trim();
                if (code.equals("0")) break;
                lineix++;
                e.setValue(code, dxfLines[lineix].trim());
                elemix++;
            }

            if(typeName.equals("POLYLINE"))
            {
                e.setType(typeName);
                lineix++;

                while (lineix < dxfLines.length)
                {
                    typeName = dxfLines[lineix].trim();
                    Entity ne = parent.new Entity();
                    if (typeName.equals("SEQEND"))
                    {
                        ne.setType(typeName);
                        elemix = lineix;
                        while (elemix < lineix + 20 && lineix + 2 < dxfLines.length)
                        {
                            lineix++;
                            String code = dxfLines[lineix].trim();
                            if (code.equals("0")) break;
                            lineix++;
                            ne.setValue(code, dxfLines[lineix].trim());
                            elemix++;
                        }
                        e.subentities.add(ne);
                        break;
                    }
                    else
                    if (typeName.equals("VERTEX"))
                    {
                        ne.setType(typeName);
                        elemix = lineix;
                        while (elemix < lineix + 20 && lineix + 2 < dxfLines.length)
                        {
                            lineix++;
                            String code = dxfLines[lineix].trim();
                            if (code.equals("0")) break;
                            lineix++;
                            ne.setValue(code, dxfLines[lineix].trim());
                            elemix++;
                        }

                        e.subentities.add(ne);
                        lineix++;
                    }
                    else
                    {
                        break;
                    }

                }
            }

            // Appended to whichever block the last BLOCK line started.
            b.entities.add(e);
        }

        // Returned whether or not ENDSEC was reached; a block still open when the lines run out is
        // dropped.
        return parent;

    }

}
