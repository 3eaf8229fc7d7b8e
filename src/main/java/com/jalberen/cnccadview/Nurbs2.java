/*
 * Turns a rational B-spline, given as weighted control points, a degree and a knot vector, into
 * points for drawing as line segments. NurbSplineToLines rescales the knots to 0..1, steps the
 * parameter by a fixed increment and evaluates each point as a weighted blend of control points
 * using basisFunction. When the step passed in is 0, GetStepsFromTolerance picks one by doubling a
 * small step until the curve's deviation from the coarser chords reaches the tolerance.
 */
package com.jalberen.cnccadview;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Nurbs2 {
    /**
     * Evaluates basis function N(i,p) at x by the triangular recurrence: M starts with the
     * zero-degree values of the p+1 spans under function i and is raised one degree per pass,
     * leaving the result in M[0]. The knot list needs at least i+p+2 entries.
     */
    private static double basisFunction(int i, int p, List<Double> knotVector, double x)
    {
        //i = control point
        //p = degree
        //x = parameter value to evaluate
        double v = 0.0;

        double[] M = new double[p + 1];

        int n = knotVector.size() - 1;


        //parameter at the start of the knot vector
        if ( i == 0 && x == knotVector.get(0)) {
            return 1;
        }
        //parameter at the end of the knot vector
        if (i == n- p - 1 && x == knotVector.get(n)) {
            return 1;
        }
        //parameter outside the span of this basis function
        if (x < knotVector.get(i) || x >= knotVector.get(i + p + 1)) {
            return 0;
        }

        //Initialize the zero-degree basis functions
        for (int j = 0; j <= p; j++) {
            // Spans are half-open, [t(i+j), t(i+j+1)); an empty span from repeated knots never
            // matches.
            if (x >= knotVector.get(i + j) && x < knotVector.get(i + j + 1)) {
                M[j] = 1;
            } else {
                M[j] = 0;
            }
        }

        for (int j = 1; j <= p; j++) {
            double d1;
            if (M[0] == 0) {
                d1 = 0;
            }else{
                d1 = (x - knotVector.get(i)) * M[0] / (knotVector.get(i + j) - knotVector.get(i));
            }
            for (int k = 0; k < p - j + 1; k++) {
                double v1 = knotVector.get(i + k + 1);
                double v2 = knotVector.get(i + k + j + 1);
                if (M[k + 1] == 0) {
                    M[k] = d1;
                    d1 = 0;
                }
                else
                {
                    // d1 carries the left-hand term into the next k, so each M[k] is built from
                    // M[k] and M[k+1] in place.
                    v = M[k + 1] / (v2 - v1);
                    M[k] = d1 + (v2 - x) * v;
                    d1 = (x - v1) * v;
                }
            }
        }

        return M[0];
    }

    public static List<Double> EqualizeKnotVector(List<Double> Knots){
        List<Double> newKnots = new ArrayList<Double>();
        double maxK = -999999999;
        double minK = 999999999;
        for (double d:Knots){

            if (d > maxK) {
                maxK = d;
            }
            if (d < minK) {
                minK = d;
            }
        }
        for (int i =0; i<Knots.size();i++)
            newKnots.add((Knots.get(i)-minK)/(maxK-minK));
        return newKnots;
    }
    public static double LineLen(double X1, double Y1, double X2, double Y2)
    {
        double xx = Math.abs(X1 - X2);
        double yy = Math.abs(Y1 - Y2);
        return Math.sqrt(xx*xx + yy*yy);
    }

    public static double GetStepsFromTolerance(List<RationalBSplinePoint> ControlPoints,int Order, List<Double> Knots, double tolerance)
    {
        double DefaultStepsArea = .0025;

        boolean AllowGrow = true;
        double alpha = DefaultStepsArea;
        double ResultMax = 0;
        List<PointD> PointList = NurbSplineToLines(ControlPoints,Order,Knots,  0, alpha);
        List<PointD> PointListPrev = PointList;
        while (AllowGrow)
        {
            alpha *= 2;
            PointList = NurbSplineToLines(ControlPoints,Order,Knots, 0, alpha);
            ResultMax = 0;
            for (int i = 0; i < PointList.size() - 1; i++)
            {
                if (PointList.get(i) != null)
                {
                    PointD rec = PointList.get(i);
                    PointD rpc = PointList.get(i + 1);
                    // After doubling, coarse point i sits at the parameter of fine point 2i, so
                    // fine point 2i+1 is the sample halfway along this chord.
                    PointD rpcP = PointListPrev.get(i * 2 + 1);
                    Double linelen = LineLen(rec.X, rec.Y, rpc.X, rpc.Y) / 2;
                    Double calc = linelen * linelen;
                    Double rslt = LineLen(rec.X, rec.Y, rpcP.X, rpcP.Y);
                    rslt = rslt * rslt;
                    // Uses the half chord and the distance to the midway sample as leg and
                    // hypotenuse of a right triangle; the other leg estimates how far the curve
                    // bows from the chord. A negative difference gives NaN, counted as 0.
                    Double F4 = Math.sqrt(rslt - calc);
                    if (Double.isNaN(F4)){
                        F4 = 0.0;
                    }
                    if (F4 > ResultMax)
                        ResultMax = F4;
                }
            }
            Log.d("ContentValues", "Max Error: " + ResultMax + " - step: " + alpha +  " - Tol.: " + tolerance);
            if (ResultMax < tolerance)
            {
                // still within tolerance, try a larger step
                AllowGrow = true;
            }
            else
            {
                // tolerance exceeded, move back one step level and then exit
                alpha /= 2;
                Log.d("ContentValues", "Final: " + ResultMax + " - step: " + alpha);
                AllowGrow = false;
            }

            // Fewer than two points appears once the step exceeds 1, so the search stops with a
            // halved step.
            if (PointList.size() < 2)
            {
                alpha = alpha / 2;

                Log.d("ContentValues", "Final: " + ResultMax + " - step: " + alpha );
                AllowGrow = false;
            }
            if (alpha > 1)
            {
                AllowGrow = false;
            }
            PointListPrev = PointList;
        }
        return alpha;
    }

    public static List<PointD> NurbSplineToLines(List<RationalBSplinePoint> ControlPoints,int Order, List<Double> Knots, double tolerance, double alpha)
    {
        double u = 0;
        double x = 0;
        double y = 0;
        double w = 0;
        double w1;
        List<PointD> PointList = new ArrayList<PointD>();
        List<Double> NewKnots = EqualizeKnotVector(Knots);
        if (alpha == 0)
            alpha = GetStepsFromTolerance(ControlPoints, Order, NewKnots, tolerance);

        // Example: alpha 0.25 gives N 5, sampling u at 0, 0.25, 0.5 and 0.75; the end comes from
        // the appended point.
        int N = (int) (1.0 / alpha) + 1;
        for (int i = 0; i < N - 1; i++){
            u = i * alpha;
            x = 0;
            y = 0;
            w = 0;
            // The weight sum must be complete before any coordinate is divided by it, hence two
            // passes.
            for (int j = 0; j < ControlPoints.size()  ; j++) {

                double b = basisFunction(j, Order, NewKnots, u);
                w1 = ControlPoints.get(j).Weight;
                w = w + b * w1;
            }
            for (int j = 0; j < ControlPoints.size(); j++){
                double b = basisFunction(j, Order,  NewKnots, u);
                x = x + ((ControlPoints.get(j).MyPoint.X * ControlPoints.get(j).Weight) * b / w);
                y = y + ((ControlPoints.get(j).MyPoint.Y * ControlPoints.get(j).Weight) * b / w);
            }
            PointD pd = new PointD(x, y);
            PointList.add(pd);
        }
        // This is the last control point's own PointD object, not a copy.
        PointList.add(ControlPoints.get(ControlPoints.size() -1).MyPoint);
        return PointList;
    }


}
