/*
 * Static 2D geometry helpers for a CAD view: line angles, lengths and polar points, parallel
 * offsets and bisectors, circles through two or three points, tangent lines, fillet circles, and
 * line/line, line/circle and circle/circle intersections. Results come back as LineObject,
 * ArcObject, PointObject or android PointF values, all of which store float coordinates, so
 * doubles passed in lose precision once stored. Degree angles from LineAngle are measured from +X
 * toward +Y in the range 0 to 360 and feed PtnOnLineLen and BisectLine, while the intersection and
 * tangent routines work in radians internally. Many degenerate inputs yield null, with CompFloat's
 * 1e-5 absolute tolerance deciding most near-zero cases.
 */
package com.jalberen.cnccadview;

import android.graphics.PointF;

public class CadMath {

    /**
     * Measures from the line's P1 toward its P2.
     */
    public static double LineAngle(LineObject l)
    {
        return LineAngle(l.getX1(), l.getY1(), l.getX2(), l.getY2());
    }
    /**
     * Returns the direction from (x1,y1) to (x2,y2) in degrees, in [0, 360). dx and dy are
     * absolute differences, so each quadrant adds a base of 0, 90, 180 or 270 to an arctangent of
     * their ratio. Equal points give 0.
     */
    public static double LineAngle(double x1, double y1, double x2, double y2)
    {
        double degAng = 0;
        double dx =0;
        double dy =0;

        if (x1 > x2)
        {
            dx = x1 - x2;
        }
        else if (x1 < x2)
        {
            dx = x2 - x1;
        }

        if (y1 > y2)
        {
            dy = y1 - y2;
        }
        else if (y1 < y2)
        {
            dy = y2 - y1;
        }

        // Axis-aligned directions are set here; the quadrant tests below use strict comparisons,
        // so they skip these cases and never divide by a zero dx or dy.
        if (x1 == x2)
        {
            if (y1 < y2)
            {
                degAng = 90;
            }
            if (y1 > y2)
            {
                degAng = 270;
            }
        }
        if (y1 == y2)
        {
            if (x1 < x2)
            {
                degAng = 0;
            }
            if (x1 > x2)
            {
                degAng = 180;
            }
        }
        {
            // Example: (0,0) to (-1,1) takes the second test with dx = dy = 1, giving 90 + 45 =
            // 135. Dividing each arctangent by the constant turns radians into degrees.
            if (x2 > x1 && y2 > y1)
            {
                degAng = (Math.atan(dy / dx) / 0.017453292519943295);
            }
            if (x2 < x1 && y2 > y1)
            {
                degAng = 90 + (Math.atan(dx / dy) / 0.017453292519943295);
            }
            if (x2 < x1 && y2 < y1)
            {
                degAng = 180 + (Math.atan(dy / dx) / 0.017453292519943295);
            }
            if (x2 > x1 && y2 < y1)
            {
                degAng = (270 + (Math.atan(dx / dy) / 0.017453292519943295));
            }
        }
        return degAng;
    }


    /**
     * Absolute tolerance, so it suits values near unit scale: 1.000001 and 1.0 compare equal, as
     * do 1e-6 and 0.
     */
    public static boolean CompFloat(double value1, double value2)
    {
        return  (Math.abs(value1 - value2) < 1e-5);
    }

    /**
     * The result is narrowed to float because PointF holds floats.
     */
    public  static PointF MidPoint(double x1, double y1, double x2, double y2) {

        return new PointF((float) (x1 + ((x2 - x1) / 2.0)), (float) (y1 + ((y2 - y1) / 2.0)));
    }

    // line from the arc centre to one of the two tangent points seen from the given point
    public static LineObject  LinTanArcPt( double PtX,double PtY,
                                   double ArcRad,  double Xc,  double Yc,
                                   int LeftRight)
    {
        double X1Wrkg  = 0;  double X2Wrkg = 0;  double Y1Wrkg = 0;  double Y2Wrkg = 0;
        double AngWrkg = 0;  double HypWrkg = 0;  double LenWrkg = 0;
        double BaseAng = 0;

    double DeltaX = 0;
    double DeltaY = 0;



        // The returned line starts at the centre, runs ArcRad long to a tangent point, and points
        // at BaseAng plus AngWrkg (LeftRight 0) or minus AngWrkg (LeftRight 1), AngWrkg being the
        // angle at the centre between the point and the tangent point. Any other LeftRight value
        // gives null. The point must lie strictly outside the circle.
        DeltaX = PtX - Xc;
        DeltaY = PtY - Yc;
        // HypWrkg is the distance from the centre to the point.
        HypWrkg = Math.sqrt((DeltaY * DeltaY) + (DeltaX * DeltaX));

        if (CompFloat(HypWrkg, 0))
        {     return null ;  }

        if (HypWrkg == ArcRad)
        {      return null ; }     //'same as arc

        if (HypWrkg < ArcRad)
        {     return null ;  }    //' inside of arc

        // Tangent length by Pythagoras, since the radius meets the tangent at a right angle;
        // AngWrkg is the angle at the centre in that right triangle. Example: point (2,0), centre
        // (0,0), radius 1 gives LenWrkg sqrt 3, AngWrkg 60 degrees, BaseAng 0, and LeftRight 0
        // ends at (0.5, 0.866).
        LenWrkg = Math.sqrt((HypWrkg * HypWrkg) - (ArcRad * ArcRad));
        AngWrkg = Math.atan(LenWrkg / ArcRad);

        // atan cannot take a zero DeltaX, so a point straight above or below the centre uses plus
        // or minus 90 degrees directly.
        if (PtX == Xc)
        {
            BaseAng = Math.PI / 2 * Math.signum(DeltaY);   //90 degrees up, -90 down
        }
        else
        {
            BaseAng = Math.atan(DeltaY / DeltaX);
        }
        // atan only returns -90 to 90 degrees, so for a point left of the centre 180 degrees is
        // added to make BaseAng point from the centre toward the point.
        if (Xc > PtX)
        {
            BaseAng = Math.PI + BaseAng;  //180 degrees
        }

        //'Right Side
        X2Wrkg = Xc + (Math.cos(BaseAng + AngWrkg) * ArcRad);
        Y2Wrkg = Yc + (Math.sin(BaseAng + AngWrkg) * ArcRad);

        X1Wrkg = Xc + (Math.cos(BaseAng - AngWrkg) * ArcRad);
        Y1Wrkg = Yc + (ArcRad * Math.sin(BaseAng - AngWrkg));

        if (LeftRight == 0)
        {
            return new LineObject(Xc, Yc, X2Wrkg, Y2Wrkg);
        }
        if (LeftRight == 1)
        {
            return new LineObject(Xc, Yc, X1Wrkg, Y1Wrkg);
        }
        return null;
    }

    /**
     * Point at ArcStartAngDeg degrees on a circle of radius ArcRadius about (ArcX, ArcY); centre
     * (0,0), radius 2 and 90 degrees give about (0,2).
     */
    public static PointObject PtnOnArc(double ArcX, double ArcY, double ArcStartAngDeg, double ArcRadius)
    {
        double ArcPtX = ArcX + (ArcRadius  * Math.cos( (ArcStartAngDeg * Math.PI) / 180) );
        double ArcPtY = ArcY + (ArcRadius * Math.sin( (ArcStartAngDeg * Math.PI) / 180) );
        return new PointObject(ArcPtX, ArcPtY);
    }

    /**
     * Steps range units from (PtnX, PtnY) along the line's direction as measured by LineAngle,
     * forward for side 0 and backward for any other side. Example: line (0,0)-(10,0), point (5,0),
     * range 2 gives (7,0) for side 0 and (3,0) otherwise. The point need not lie on the line.
     */
    public static PointObject PtnOnLineLen(double LineX1, double LineY1,
                                           double LineX2, double LineY2,
                                           double PtnX, double PtnY, double range,
                                           int side) {
        double LineAng = LineAngle(LineX1, LineY1, LineX2, LineY2);
        double ArcPtX = 0, ArcPtY = 0;

        if (side == 0) {
            ArcPtX = PtnX + (range * Math.cos((LineAng * Math.PI) / 180));
            ArcPtY = PtnY + (range * Math.sin((LineAng * Math.PI) / 180));
        } else {
            ArcPtX = PtnX + (-range * Math.cos((LineAng * Math.PI) / 180));
            ArcPtY = PtnY + (-range * Math.sin((LineAng * Math.PI) / 180));
        }

        return new PointObject(ArcPtX, ArcPtY);
    }


    /**
     * Line starting at (LineX1, LineY1) that runs LineLen in direction LineAngDeg degrees; (0,0),
     * 90, 5 ends at about (0,5).
     */
    public static LineObject LinPolar(double LineX1, double LineY1,double LineAngDeg,double LineLen)
    {
        double LinePtX2 = 0, LinePtY2 = 0;

        LinePtX2 = LineX1 + (LineLen  * Math.cos( (LineAngDeg * Math.PI) / 180)  );
        LinePtY2 = LineY1 + (LineLen * Math.sin( (LineAngDeg * Math.PI) / 180)   );

        return new LineObject(LineX1, LineY1, LinePtX2, LinePtY2);
    }

    /**
     * Same end point as LinPolar, returned alone as a PointF.
     */
    public static PointF  PtPolar(double LineX1, double LineY1,double LineAngDeg,double LineLen)
    {
        double LinePtX2 = 0, LinePtY2 = 0;

        LinePtX2 = LineX1 + (LineLen  * Math.cos( (LineAngDeg * Math.PI) / 180)  );
        LinePtY2 = LineY1 + (LineLen * Math.sin( (LineAngDeg * Math.PI) / 180)   );

        return new PointF((float)LinePtX2, (float)LinePtY2);
    }

    /**
     * The endpoints are swapped, so LineAngle of the result differs by 180 degrees.
     */
    public static LineObject ReverseLine(LineObject Line)
    {
        return new LineObject(Line.getX2(), Line.getY2(), Line.getX1(), Line.getY1());
    }



    /**
     * Euclidean distance; (0,0) to (3,4) gives 5.
     */
    public static double LineLen(double x1, double y1, double x2, double y2)
    {
    double dx =0;
    double dy =0;

        if (x1 > x2)
        {  dx = x1 - x2;
        }
        else if (x1 < x2)
        { dx = x2 - x1; }

        if (y1 > y2)
        {    dy = y1 - y2;
        }
        else if (y1 < y2)
        { dy = y2 - y1; }

        return Math.sqrt((dx * dx) + (dy * dy));
    }

    // circle through three points, from the crossing of two chord bisectors
    public static ArcObject pt3Cir(double Pt1X, double Pt1Y, double Pt2X,
                                    double Pt2Y, double Pt3X, double Pt3Y)
    {
        double XCen = 0, Y1Cen = 0;
        double Slope1 = 0, Slope2 = 0;
        double Y1Off = 0, Y2Off = 0;


        // null is returned when all three points share a Y or all share an X within 1e-5, or lie
        // on one slanted line.
        if (( CompFloat(Pt1Y,Pt2Y) && CompFloat(Pt2Y, Pt3Y) || ( CompFloat(Pt1X, Pt2X) && CompFloat(Pt2X, Pt3X)))
                || (Pt2X - Pt1X) * (Pt3Y - Pt2Y) == (Pt2Y - Pt1Y) * (Pt3X - Pt2X))

        {

            return null ;

        }

        // slopes of the bisectors, perpendicular to each chord
        Slope1 = Math.tan((Pt2X == Pt1X ? Math.PI / 2 : Math.atan((Pt2Y - Pt1Y) / (Pt2X - Pt1X))) + Math.PI / 2);
        // The bisector passes through the chord midpoint with slope Slope1, and Y1Off is its
        // y-intercept. A vertical chord gives an angle of 180 degrees, so the tangent is about 0
        // and the bisector is horizontal. Example: (1,0), (0,1), (-1,0) gives slopes 1 and -1,
        // both offsets 0, and centre (0,0) with radius 1.
        Y1Off = (Pt1Y + Pt2Y - (Pt1X + Pt2X) * Slope1) / 2;

        // Same construction for the chord from point 2 to point 3.
        Slope2 = Math.tan((Pt2X == Pt3X ? Math.PI / 2 : Math.atan((Pt3Y - Pt2Y) / (Pt3X - Pt2X))) + Math.PI / 2);
        Y2Off = (Pt2Y + Pt3Y - (Pt2X + Pt3X) * Slope2) / 2;

        // Crossing of y = Slope1*x + Y1Off and y = Slope2*x + Y2Off.
        XCen = (Y2Off - Y1Off) / (Slope1 - Slope2);
        Y1Cen = Slope1 * XCen + Y1Off;
        // A horizontal chord's bisector is vertical: its slope is too steep to intersect by.
        if (Pt1Y == Pt2Y) { XCen = (Pt1X + Pt2X) / 2; Y1Cen = Slope2 * XCen + Y2Off; }
        // Same override when the second chord is horizontal, taking Y from the first bisector
        // instead.
        if (Pt2Y == Pt3Y) { XCen = (Pt2X + Pt3X) / 2; Y1Cen = Slope1 * XCen + Y1Off; }

        // Radius is the distance from the centre to point 1; the other two points lie at the same
        // distance up to rounding.
        double Radius = Math.sqrt((Pt1X - XCen) * (Pt1X - XCen) + (Pt1Y - Y1Cen) * (Pt1Y - Y1Cen));

        return new ArcObject(XCen, Y1Cen, Radius);

    }


    // PT2CIR'
    public static ArcObject pt2Cir(double X1,double Y1,double X3,double Y3)
    {
        // Smallest circle through both points: the centre is their midpoint and the radius half
        // their distance, so (0,0) and (4,0) give centre (2,0) and radius 2. The centre comes
        // through MidPoint's float PointF.
        double diameter = LineLen(X1, Y1, X3, Y3);
        double XVal = MidPoint(X1, Y1, X3, Y3).x;
        double YVal = MidPoint(X1, Y1, X3, Y3).y;

        return new ArcObject(XVal, YVal, (diameter / 2));

    }

    //Parellel Lines
    public static LineObject ParallellLine(double X1,double Y1,double X2,double Y2, double Distance)
    {
        // Both endpoints move by Distance along (-sin a, cos a), where a is the line's angle from
        // atan in -90..90 degrees. Because atan drops the direction, the side does not depend on
        // endpoint order: a positive Distance moves a non-vertical line toward +Y and a vertical
        // line toward -X. Example: (0,0)-(10,0) with 2 gives (0,2)-(10,2), and (0,0)-(0,10) gives
        // (-2,0)-(-2,10).
        double RadAngle = 0;
        if(X2 != X1) { RadAngle = Math.atan((Y2 - Y1) / (X2 - X1)); }
        else {RadAngle = Math.PI / 2;  }

        double X1new = X1 - (Math.sin(RadAngle) * Distance);
        double Y1new = (Math.cos(RadAngle) * Distance) + Y1;

        double X2new = X2 - (Math.sin(RadAngle) * Distance);
        double Y2new = (Math.cos(RadAngle) * Distance) + Y2;

        return new LineObject(X1new, Y1new, X2new, Y2new);
    }


    /**
     * Intersects the infinite line through the two points with the circle. It returns two points,
     * or one for a tangent (discriminant within 1e-5 of zero), or null when they miss, the points
     * coincide or the radius is zero. Lines within 1e-6 of vertical are solved as x = m*y + k with
     * the axes swapped, so the slope stays finite.
     */
    public static PointF[] Lin2ArcIntersect(double Line1X, double Line1Y,
                                          double Line2X, double Line2Y,
                                          double CentX, double CentY,
                                          double dRadius1)
    {
        double degAngle1 = 0, Slope =0;
        if ( Math.abs(Line1X - Line2X) < 0.000001) { degAngle1 = 90; } else { degAngle1 = 0; }

        if(Line1X == Line2X && Line1Y == Line2Y   ) {  return null; }
        if(dRadius1 == 0  ) {  return null; }


        if (degAngle1 == 0)
        {
            // Slope is m. With k = Y1 - m*X1, substituting y = m*x + k into (1+m^2)x^2 + PtB*x + (CentX^2 + PtC^2 - R^2) = 0, and PtD is its discriminant. The
            // line is infinite, not a segment.
            Slope = (Line2Y - Line1Y) / (Line2X - Line1X);   //'M='Y2-Y1/X2-X1 ((Y1-m*X1)-YC)*2)^2-4*(1+m*m)*((XC*XC+(Y1-m*X1)*(Y1-m*X1)-(Radius *Radius)))


            double PtA = 1 + (Slope * Slope);
            double PtB = 2 * (Slope * (Line1Y - Slope * Line1X) - Slope * CentY - CentX);
            double PtC = Line1Y - (Slope * Line1X) - CentY;
            double PtD = (PtB * PtB) - 4 * PtA * ((CentX * CentX) + (PtC * PtC) - (dRadius1 * dRadius1));

            // Tangent: the single root is the vertex of the quadratic.
            if (CompFloat(PtD, 0))
            {
                PointF[] ReturnPt = {new PointF()};
                ReturnPt[0].x = (float)(-PtB / (2 * PtA));
                ReturnPt[0].y =  (float)((Slope * ReturnPt[0].x) + (Line1Y - (Slope * Line1X)));

                return  ReturnPt;
            }
            else if (PtD > 0)
            {
                PointF[] ReturnPt = {new PointF(), new PointF()};

                // Example: line (0,0)-(1,0) with centre (0,0) and radius 1 gives PtA 1, PtB 0 and
                // PtD 4, so x = 1 and -1; element 0 takes the + root.
                ReturnPt[0].x = (float)((-PtB + Math.sqrt(PtD)) / (2 * PtA));
                ReturnPt[1].x = (float)((-PtB - Math.sqrt(PtD)) / (2 * PtA));

                ReturnPt[0].y = (float)((Slope * ReturnPt[0].x) + (Line1Y - (Slope * Line1X)));
                ReturnPt[1].y =  (float)((Slope * ReturnPt[1].x) + (Line1Y - (Slope * Line1X)));

                return ReturnPt;
            }

        }
        else if (degAngle1 == 90)
        {

            // Mirror of the branch above with x and y exchanged: m = dx/dy, k = X1 - m*Y1, and the
            // quadratic is solved for y.
            Slope = (Line2X - Line1X) / (Line2Y - Line1Y);   //'M='Y2-Y1/X2-X1 ((X1-m*Y1)-XC)*2)^2-4*(1+m*m)*((YC*YC+(X1-m*Y1)*(X1-m*Y1)-(dRadius1 *dRadius1)))
            double PtA = 1 + (Slope * Slope);
            double PtB  = 2 * (Slope * (Line1X - (Slope * Line1Y)) - (Slope * CentX) - CentY);
            double PtC = Line1X - (Slope * Line1Y) - CentX;
            double PtD = (PtB * PtB) - (4 * PtA * ((CentY * CentY) + (PtC * PtC) - (dRadius1 * dRadius1)));

            if (CompFloat(PtD, 0))
            {
                PointF[] ReturnPt = {new PointF()};

                ReturnPt[0].y = (float)(-PtB / (2 * PtA));
                ReturnPt[0].x = (float)((Slope * ReturnPt[0].y) + (Line1X - (Slope * Line1Y)));

                return ReturnPt;

            }
            else if (PtD > 0)
            {

                PointF[] ReturnPt = {new PointF(), new PointF()};

                ReturnPt[0].y = (float)((-PtB + Math.sqrt(PtD)) / (2 * PtA));
                ReturnPt[1].y = (float)((-PtB - Math.sqrt(PtD)) / (2 * PtA));

                ReturnPt[0].x = (float)((Slope * ReturnPt[0].y) + (Line1X - (Slope * Line1Y)));
                ReturnPt[1].x = (float)((Slope * ReturnPt[1].y) + (Line1X - (Slope * Line1Y)));

                return ReturnPt;

            }

        }

        // A negative discriminant in either branch falls through to here.
        return null;
    }

    /**
     * Intersects two circles, returning two points, one point for tangency, or null for identical
     * centres, a zero radius, circles too far apart or one inside the other. The circle whose
     * centre has the larger X goes into the dbLeft values (the second circle on a tie) and the
     * other into dbRight. Two-point results are measured from the dbRight centre and one-point
     * results from the dbLeft centre.
     */
    public static PointF[] Arc2ArcIntersect(double X1, double Y1, double R1, double X2, double Y2, double R2)
    {
    PointF[] ReturnPts = {new PointF(), new PointF()};
    double D = 0;
    double Q = 0;
    double Theta = 0;

    double dbLeftX=0, dbLeftY=0, dbRightX=0, dbRightY=0, dbLeftR=0, dbRightR=0, Alpha=0;

    if(X1 == X2 && Y1 == Y2  ) {  return null; }
    if(R1 == 0 ||  R2 == 0  ) {  return null; }


    if(X1 > X2 )
    {
    dbLeftX = X1;dbLeftY = Y1;dbLeftR = R1;
    dbRightX = X2;dbRightY = Y2;dbRightR = R2;
    }
    else
    {
        dbLeftX = X2;dbLeftY = Y2;dbLeftR = R2;
        dbRightX = X1;dbRightY = Y1;dbRightR = R1;
    }

        // D is the distance between centres; taking absolute values first leaves the squares
        // unchanged.
        D = Math.sqrt((Math.abs(X1 - X2)*Math.abs(X1 - X2)) + (Math.abs(Y1 - Y2)*Math.abs(Y1 - Y2))  );

        Alpha = 0;

        // Alpha is the direction from the dbRight centre to the dbLeft centre. dbLeftX is never
        // the smaller, so atan's -90..90 range covers it, and plus or minus 90 degrees is used
        // when the X values match within 1e-5.
        if(CompFloat(dbLeftX,dbRightX)) { Alpha = (Math.PI*(Math.signum(dbLeftY-dbRightY))/2); } else {Alpha=  (Math.atan((dbLeftY-dbRightY) / (dbLeftX - dbRightX) ));}

        // Q is the cosine of the angle at the dbRight centre between the centre line and an
        // intersection, from the law of cosines on the triangle with sides dbRightR, D and
        // dbLeftR.
        if( 2 * dbRightR * D == 0) { return null; } else {Q=  (dbRightR*dbRightR+D*D-dbLeftR*dbLeftR)  / (2 * dbRightR * D);	}

        // Outer tangency: Q works out to (dbRightR + dbLeftR) / D, about 1, so Alpha turns 180
        // degrees and the point lies dbLeftR from the dbLeft centre toward the other centre.
        // Example: centres (2,0) and (0,0) with radii 1 and 1 give D 2, Alpha 0 and the point
        // (1,0).
        if (CompFloat (D,(dbLeftR+dbRightR)) )
        {

            if ((dbRightR*dbRightR+D*D-dbLeftR*dbLeftR)  / (2 * dbRightR * D)  > 0)
            {
                Alpha += Math.PI;
            }

            PointF[] ReturnPt = {new PointF()};
            ReturnPt[0].x =  (float)(dbLeftX + (Math.cos(Alpha) * dbLeftR));
            ReturnPt[0].y =  (float)(dbLeftY + (Math.sin(Alpha) * dbLeftR));

            return ReturnPt;

        }
        if ( D > (dbLeftR+dbRightR))
        {

            return null ;

        }
        // Inner tangency: Q is about +1 when the dbLeft circle is the smaller one, which keeps
        // Alpha and places the point beyond the dbLeft centre. Q is about -1 when the dbLeft
        // circle is the larger, which turns Alpha so the point lies past the other centre.
        // Example: dbLeft (1,0) radius 1 and dbRight (0,0) radius 2 give Q 1 and the point (2,0).
        if(CompFloat(D,Math.abs(dbLeftR - dbRightR))) //'one point
        {

            if((dbRightR*dbRightR+D*D-dbLeftR*dbLeftR)  / (2 * dbRightR * D)  < 0)
            {
                Alpha += Math.PI;
            }

            PointF[] ReturnPt = {new PointF()};

            ReturnPt[0].x =  (float)(dbLeftX + (Math.cos(Alpha) * dbLeftR));
            ReturnPt[0].y =  (float)(dbLeftY + (Math.sin(Alpha) *dbLeftR));

            return  ReturnPt;

        }
        if ( D < Math.abs (dbLeftR - dbRightR))
        {
            return null;  //Contained

        }

        // A Q of exactly zero also gives null.
        if((dbRightR*dbRightR+D*D-dbLeftR*dbLeftR)  / (2 * dbRightR * D) == 0)
        {
            return null;
        }

        // angle between the centre line and each intersection, seen from the right circle
        Theta = Math.atan(Math.sqrt(1 - Q*Q) / Q);
        // Adding 180 degrees for a negative Q carries atan's result into the second quadrant, so
        // Theta equals the arccosine of Q. Example: centres (2,0) and (0,0), both radius 2, give D
        // 2, Q 0.5, Theta 60 degrees and the points (1, 1.732) and (1, -1.732).
        if (Q < 0)
        {
            Theta += Math.PI;
        }

        // Element 0 lies at Alpha + Theta and element 1 at Alpha - Theta, mirrored across the
        // centre line.
        ReturnPts[0].x = (float)(  dbRightX + ( dbRightR * Math.cos(Alpha + Theta)));
        ReturnPts[0].y =  (float)(  dbRightY + ( dbRightR * Math.sin(Alpha + Theta)));
        ReturnPts[1].x =  (float)(  dbRightX + ( dbRightR * Math.cos(Alpha - Theta)));
        ReturnPts[1].y =    (float)( dbRightY + ( dbRightR * Math.sin(Alpha - Theta)));

        return ReturnPts;
    }


    public static LineObject  BisectLine( LineObject Line1, LineObject Line2,double LineLen,       int BisectType)
    {
        // Lin2LinIntersec returns null for parallel lines, and reading IntercPt.x then throws.
        // LineLen is the length of the returned line; the direction is the mean of the two line
        // angles (0 and 90 give 45). Type 1 adds 180, 2 adds 90 and 3 adds 270; other types give
        // null.
        PointF IntercPt  = Lin2LinIntersec(Line1, Line2);
        // Both angles come from LineAngle, so they depend on endpoint order: reversing one line
        // changes its angle by 180 degrees and turns the result by 90.
        double degAngle1 = LineAngle(Line1);
        double degAngle2 = LineAngle(Line2);

        switch (BisectType)
        {
            case 0:
            return  LinPolar(IntercPt.x, IntercPt.y, degAngle1 + (((degAngle2 - degAngle1) / 2)), LineLen);
        case 1:
            return  LinPolar(IntercPt.x, IntercPt.y, degAngle1 + (((degAngle2 - degAngle1) / 2)) + (180), LineLen);
        case 2:
            return  LinPolar(IntercPt.x, IntercPt.y, degAngle1 + (((degAngle2 - degAngle1) / 2)) + 90, LineLen);
        case 3:
            return LinPolar(IntercPt.x, IntercPt.y, degAngle1 + (((degAngle2 - degAngle1) / 2)) + 90 + 180, LineLen);
        }
        return null;
    }


    /**
     * Overload taking the endpoints of two LineObject values.
     */
    public static PointF Lin2LinIntersec(LineObject Line1, LineObject Line2)
    {
        return Lin2LinIntersec(Line1.getX1(), Line1.getY1(),
                Line1.getX2(), Line1.getY2(),
                Line2.getX1(), Line2.getY1(),
                Line2.getX2(), Line2.getY2());
    }

    /**
     * Intersects the two infinite lines, not just the segments between their points.
     */
    public static PointF Lin2LinIntersec(double X1, double Y1,  //line 1 (p1 to p2)
                                         double X2, double Y2,
                                         double X3, double Y3, // line 2 (p3 to p4)
                                         double X4, double Y4)
    {
        // Z0 is the cross product of the two direction vectors; within 1e-5 of zero the lines
        // count as parallel.
        double Z0 = (Y4 - Y3) * (X2 - X1) - (X4 - X3) * (Y2 - Y1);
        if (CompFloat(Z0, 0))
        {
            return null;
        }

        double Z1 = (((X4 - X3) * (Y1 - Y3)) - ((Y4 - Y3) * (X1 - X3))) / Z0;

        return new PointF((float)(X1 + (Z1 * (X2 - X1))), (float)(Y1 + (Z1 * (Y2 - Y1))));

    }


    /**
     * Finds a circle of ArcRadius tangent to both infinite lines. Its centre sits on one of the
     * two angle bisectors through the lines' crossing, and TanSide 0 to 3 picks one of four
     * candidates; parallel lines or any other TanSide give null. The angles here are in radians
     * from atan.
     */
    public static ArcObject ArcTan2Lin(double Line1X1, double Line1Y1, double Line1X2,
                                       double Line1Y2, double Line2X1, double Line2Y1,
                                       double Line2X2, double Line2Y2,
                                       double ArcRadius,
                                       int TanSide)
    {

        double degAngle1 = 0;
        double degAngle2 = 0;
        double M1 = 0;
        double M2 = 0;
    double IntX =0;
    double IntY =0;
    double Alpha  =0;
    double CenDist =0;



    double ArcCenX =0;
    double ArcCenY =0;
        ArcObject Arc1 = new ArcObject();
        ArcObject Arc2 = new ArcObject();
        ArcObject Arc3 = new ArcObject();
        ArcObject Arc4 = new ArcObject();


        // A vertical line gets slope 1E308 and a 90 degree angle. The next line recomputes both
        // whenever the X values differ at all, so this tolerance only sets the fallback.
        if ( Math.abs(Line1X1 - Line1X2) < 0.000001  ) { M1 = 1E308;  degAngle1 = Math.PI / 2; } else { degAngle1 = 0; }
        if(Line1X1 != Line1X2) { M1 = (Line1Y2 - Line1Y1) / (Line1X2 - Line1X1); degAngle1 = Math.atan(M1); }

        if ( Math.abs(Line2X1 - Line2X2) < 0.0000001  ) { M2 = 1E308; degAngle2 = Math.PI / 2; } else { M2 = M1; degAngle2 = degAngle1;  }
        if(Line2X1 != Line2X2) { M2 = (Line2Y2 - Line2Y1) / (Line2X2 - Line2X1);  degAngle2 = Math.atan(M2); }

        // parallel lines
        if ( Math.abs(degAngle1 - degAngle2) < 0.00001  ) {return null;}

        // When one line is vertical its X is fixed and Y comes from the other line's slope form;
        // otherwise the two slope forms are solved together.
        if( Line1X1 == Line1X2 || (degAngle1 == Math.PI / 2))
        {
            IntX =Line1X1;
            IntY =Line2Y1 + (M2 * (Line1X1 - Line2X1));
        }
        else if( Line2X1 == Line2X2 || (degAngle2 == Math.PI / 2))
        {
            IntX =Line2X1;
            IntY =Line1Y1 + (M1 * (Line2X1 - Line1X1));
        }
        else
        {
            IntX =((Line2Y1 - Line1Y1 + (M1 * Line1X1) - (M2 * Line2X1)) / (M1 - M2));
            IntY =Line1Y1 + (M1 * (IntX - Line1X1));
        }


            // centres on the bisector of the two lines
            Alpha = (degAngle2+degAngle1)*0.5;
            CenDist = ArcRadius/Math.sin(Alpha-degAngle1);

            ArcCenX =IntX+(Math.cos(Alpha)* CenDist);
            ArcCenY =IntY+(Math.sin(Alpha)* CenDist);
            Arc1 = new ArcObject(ArcCenX, ArcCenY, ArcRadius);

            ArcCenX =IntX-(Math.cos(Alpha)* CenDist);
            ArcCenY =IntY-(Math.sin(Alpha)* CenDist);
            Arc2 = new ArcObject(ArcCenX, ArcCenY, ArcRadius);

            // centres on the other bisector
            Alpha = Alpha + (Math.PI / 2);
            CenDist = ArcRadius/Math.sin(Alpha-degAngle1);

            ArcCenX =IntX+(Math.cos(Alpha)* CenDist);
            ArcCenY =IntY+(Math.sin(Alpha)* CenDist);
            Arc3 = new ArcObject(ArcCenX, ArcCenY, ArcRadius);

            ArcCenX =IntX-(Math.cos(Alpha)* CenDist);
            ArcCenY =IntY-(Math.sin(Alpha)* CenDist);
            Arc4 = new ArcObject(ArcCenX, ArcCenY, ArcRadius);

            switch (TanSide)
            {
                case 0: return  Arc1;
                case 1:
                    return Arc2;
                case 2: return  Arc3;
                case 3: return  Arc4;
            }

        return null;
    }


    /**
     * Radius 2 gives about 12.566.
     */
    public static double CirArea(double Radius)
    {
        return Radius * Radius * Math.PI;
    }
    public static double CirCircumference(double Radius)
    {
        return Radius * (Math.PI * 2);
    }

    //PT IN RECT
    public static boolean InSide( double  x,  double  y,  double  bx1,  double  by1,
            double  bx2,  double  by2, double bufsize)
    {
        // True when (x, y) lies in the axis-aligned box spanned by the two corners, given in
        // either order and grown by bufsize on every side, with inclusive edges. Example: corners
        // (10,10) and (0,0) with bufsize 1 accept (10.5, -0.5). A negative bufsize shrinks the
        // box.
        double LinePtX1 = 0, LinePtX2 = 0, LinePtY1 = 0, LinePtY2 = 0;
        if (bx1 > bx2) { LinePtX1 = bx2; LinePtX2 = bx1; } else { LinePtX1 = bx1; LinePtX2 = bx2; }
        if (by1 > by2) { LinePtY1 = by2; LinePtY2 = by1; } else { LinePtY1 = by1; LinePtY2 = by2; }

        return (x >= LinePtX1 - bufsize && x <= LinePtX2 + bufsize && y >= LinePtY1 - bufsize &&
       y <= LinePtY2 + bufsize);

    }


    /**
     * A single point held as a float PointF, so a double passed in is rounded to float and read
     * back widened.
     */
    public static class PointObject {
        public PointF P1 = new PointF();

        public PointObject()
        {
            P1 = new PointF(0, 0);
        }
        public PointObject(double x, double y)
        {
            P1= new PointF((float)x, (float)y);
        }

        public double getX1() { return P1.x; }
        public void setX1(double p1x) { P1.x  = (float)p1x; }

        public double getY1() { return P1.y; }
        public void setY1(double p1y) { P1.y = (float)p1y; }
    }
    /**
     * Segment from P1 to P2, both float PointF values; LineAngle and ReverseLine treat P1 as the
     * start.
     */
    public static class LineObject {
        public PointF P1 = new PointF();
        public PointF P2 = new PointF();

        public LineObject()
        {
            P1 = new PointF(0, 0);
            P2 = new PointF(0,0);
        }
        public LineObject(double x1, double y1, double x2, double y2)
        {
            P1= new PointF((float)x1, (float)y1);
            P2= new PointF((float)x2, (float)y2);
        }
        /**
         * Measures the coordinates given, not this line's own endpoints.
         */
        public double getAngle(double x1, double y1, double x2, double y2) {
            return CadMath.LineAngle (x1, y1, x2, y2);
        }

        public double getX1() { return P1.x; }
        public void setX1(double p1x) { P1.x  = (float)p1x; }

        public double getY1() { return P1.y; }
        public void setY1(double p1y) { P1.y = (float)p1y; }

        public double getX2() { return P2.x; }
        public void setX2(double p2x) { P2.x = (float)p2x; }

        public double getY2() { return P2.y; }
        public void setY2(double p2y) { P2.y = (float)p2y; }
    }
    /**
     * Circle or arc with centre CP and float radius R, which only code in this package can read
     * directly; the shown constructors set only CP and R.
     */
    public static class ArcObject {
        public PointF CP = new PointF();
        public PointF P1 = new PointF();
        public PointF P2 = new PointF();
        float R = 0;

        public ArcObject()
        {
            CP = new PointF(0,0);
            R = 0;
        }
        public ArcObject(double x, double y, double r)
        {
            CP= new PointF((float)x, (float)y);
            R = (float) r;
        }
        /**
         * As in LineObject, measures the coordinates given rather than this object's points.
         */
        public double getAngle(double x1, double y1, double x2, double y2) {
            return CadMath.LineAngle (x1, y1, x2, y2);
        }
    }



}
