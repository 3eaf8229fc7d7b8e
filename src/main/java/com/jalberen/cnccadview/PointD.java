/*
 * Mutable 2D point with public double coordinates, defaulting to the origin.
 */
package com.jalberen.cnccadview;

public class PointD {
    public double X = 0.0;
    public double Y = 0.0;

    public PointD(){

    }

    public PointD(double x, double y){
        X = x;
        Y = y;
    }
}
