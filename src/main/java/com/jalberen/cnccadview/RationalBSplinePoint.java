/*
 * Pairs a control point with its weight in the rational spline evaluation.
 */
package com.jalberen.cnccadview;

public class RationalBSplinePoint {
    public PointD MyPoint = new PointD();
    public double Weight = 1;           //default weight

    public RationalBSplinePoint(PointD p, double w){

        MyPoint = p;
        Weight = w;
    }
}
