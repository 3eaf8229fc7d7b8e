package com.jalberen.ellipse;

import android.graphics.PointF;

public class CadMath {

	/**
	 * Direction from point 1 to point 2 in degrees, counterclockwise from +X, in [0, 360).
	 * (0,0)->(1,1) gives 45, (0,0)->(-2,1) gives about 153.43, and identical points give 0.
	 */
	public static double LineAngle(double X1, double Y1, double X2, double Y2) {
		double TR_X = 0;
		double TR_Y = 0;
		double LineAngle = 0;
		if (X1 > X2)
			TR_X = X1 - X2;
		else if (X1 < X2)
			TR_X = X2 - X1;
		else if (X1 == X2)
			TR_X = 0;
		if (Y1 > Y2)
			TR_Y = Y1 - Y2;
		else if (Y1 < Y2)
			TR_Y = Y2 - Y1;
		else if (Y1 == Y2)
			TR_Y = 0;
		// Axis-parallel lines are settled first. The quadrant blocks below need both differences
		// nonzero, so no atan argument divides by zero.
		if (X1 == X2)
		{
			LineAngle = 0;
			if (Y1 < Y2) LineAngle = 90;
			if (Y1 > Y2) LineAngle = 270;
		}

		if (Y1 == Y2)
		{
			LineAngle = 0;
			if (X1 < X2) LineAngle = 0;
			if (X1 > X2) LineAngle = 180;
		}
		if (X2 > X1)
		{
			if (Y2 > Y1)
			{
				// Dividing by PI/180 converts radians to degrees.
				LineAngle = (Math.atan(TR_Y / TR_X)) / 0.017453292519943295;
			}
		}
		if (X2 < X1)
		{
			if (Y2 > Y1)
			{
				LineAngle = (Math.atan(TR_X / TR_Y)) / 0.017453292519943295 + 90;
			}
		}
		if (X2 < X1)
		{
			if (Y2 < Y1)
			{
				LineAngle = (Math.atan(TR_Y / TR_X)) / 0.017453292519943295 + 180;
			}
		}
		if (X2 > X1)
		{
			if (Y2 < Y1)
			{
				LineAngle = (Math.atan(TR_X / TR_Y)) / 0.017453292519943295 + 270;
			}
		}
		return LineAngle;
	}

	/**
	 * Absolute tolerance of 1e-5, whatever the magnitude of the inputs.
	 */
	public static boolean CompFloat(double f1, double f2) {
		return Math.abs(f1 - f2) < 0.00001;
	}

	/**
	 * The midpoint is narrowed to float.
	 */
	public static android.graphics.PointF MidPoint(double X1, double Y1, double X2, double Y2) {
		double MX = X1 + ((X2 - X1) / 2);
		double MY = Y1 + ((Y2 - Y1) / 2);
		return new PointF((float) MX, (float) MY);
	}

	public static LineObject LinTanArcPt(double Px, double Py, double r, double cx, double cy, int side) {
		//LinTanArcPt (
		//Px,      // X coordinate of point outside of arc
		//Py,      // Y coordinate of point outside of arc
		//r,       // radius of the arc
		//cx,      // X coordinate of the center of circle
		//cy,      // Y coordinate of the center of circle
		//side     // 0=right of circle(cx,cy) 1=left of circle(cx,cy)
		//         // when you are standing at point Px,Py facing the
		//         // center of the circle (cx,cy) 

		double distanceP2C = Math.sqrt(((Py - cy) * (Py - cy)) + ((Px - cx) * (Px - cx)));
		// the point cannot have the same coordinates as the center of the circle
		if (CompFloat(distanceP2C, 0)) {
			return null;
		}

		// the point must be outside the arc
		if (distanceP2C == r) {
			return null;
		}

		if (distanceP2C < r) {
			return null;
		}

		// Find the distance from P1 to the tangent points by using the Pythagorean theorem.
		double c = Math.sqrt((distanceP2C * distanceP2C) - (r * r));

		// find the angle that the line C - P1 forms with the X axis
		double alpha = 0.0;

		// atan only covers -90..90 degrees, so PI is added when the centre lies to the right of
		// the point.
		if (Px == cx) { alpha = Math.PI / 2 * Math.signum(Py - cy); } else { alpha = Math.atan((Py - cy) / (Px - cx)); }
		if (cx > Px) { alpha = alpha + Math.PI; }

		// find the angle that the line T - C forms with the line P1 - C
		double beta = Math.atan(c / r);

		// now find the angle of the line C-T1 w.r.t the X axis; T1 lies on the circle
		double Alpha1 = alpha + beta;
		double Tx1 = cx + (r * Math.cos(Alpha1));
		double Ty1 = cy + (r * Math.sin(Alpha1));

		// for the other tangent point, find the angle of C-T2 with respect to the X axis
		double Alpha2 = alpha - beta;
		double Tx2 = cx + (r * Math.cos(Alpha2));
		double Ty2 = cy + (r * Math.sin(Alpha2));

		// Any side other than 0 or 1 returns null.
		if (side == 0) // If side==0 return tangent to right side
		{
			return new LineObject(cx, cy, Tx1, Ty1);
		}
		if (side == 1) // If side == 1 return tangent to left side
		{
			return new LineObject(cx, cy, Tx2, Ty2);
		}
		return null;
	}

	// cx,cy are the coordinates of the center of the circle
	// Angle is the angle in degrees from the 0 axis to where the point will be located
	// radius is the radius of the circle
	public static PointObject PtnOnArc(double cx, double cy, double Angle, double radius) {
		// Example: centre (0,0), 90 degrees, radius 2 gives (0, 2) up to float rounding.
		Angle = Angle * Math.PI / 180.00;
		cx = cx + radius * Math.cos(Angle);
		cy = cy + radius * Math.sin(Angle);
		return new PointObject(cx, cy);

	}

	// This function will get a point on a line at a distance from another point
	public static PointObject PtnOnLineLen(double X1, double Y1, double X2, double Y2, double cx, double cy, double Distance, int side) {
		// side 0 is right side, 1 is left side
		double Angle = LineAngle(X1, Y1, X2, Y2);
		if (side == 0) {
			double newX = cx + Distance * Math.cos(Angle * Math.PI / 180);
			double newY = cy + Distance * Math.sin(Angle * Math.PI / 180);
			return new PointObject(newX, newY);

		} else {
			Distance = -Distance;
			double NewX = cx + Distance * Math.cos(Angle * Math.PI / 180);
			double NewY = cy + Distance * Math.sin(Angle * Math.PI / 180);
			return new PointObject(NewX, NewY);
		}

	}

	/**
	 * Line of given length from (cx, cy) at Angle degrees; angle 90 and length 3 from (1,1) end at
	 * (1,4).
	 */
	public static LineObject LinPolar(double cx, double cy, double Angle, double Length) {
		double newx = cx + Length * Math.cos(Math.PI * Angle / 180);
		double newy = cy + Length * Math.sin(Math.PI * Angle / 180);
		return new LineObject(cx, cy, newx, newy);

	}

	/**
	 * Euclidean distance; (0,0)-(3,4) gives 5.
	 */
	public static double LineLen(double X1, double Y1, double X2, double Y2) {
		double TR_X = 0;
		double TR_Y = 0;
		if (X1 > X2)
			TR_X = X1 - X2;
		else if (X1 < X2)
			TR_X = X2 - X1;
		else if (X1 == X2)
			TR_X = 0;
		if (Y1 > Y2)
			TR_Y = Y1 - Y2;
		else if (Y1 < Y2)
			TR_Y = Y2 - Y1;
		else if (Y1 == Y2)
			TR_Y = 0;
		return Math.sqrt(TR_X * TR_X + TR_Y * TR_Y);
	}

	public static void Fswap(double f1, double f2) {
		double t = f1;
		f1 = f2;
		f2 = t;
	}

	public static void Fswap(Double f1, Double f2) {
		Double t = f1;
		f1 = f2;
		f2 = t;
	}

	// A is the starting point of the arc
	// B is the second point of the arc
	// C is the ending point of the arc
	public static ArcObject Arc3pt(double Ax, double Ay, double Bx, double By, double Cx, double Cy) {
		// Return values of PC, P1, P2, R
		// three colinear points cannot be solved
		if ((CompFloat(Ay, By) && CompFloat(By, Cy)) || (CompFloat(Ax, Bx) && CompFloat(Bx, Cx))
				|| (Bx - Ax) * (Cy - By) == (By - Ay) * (Cx - Bx)) {
			return null;
		}
		// The centre is where the perpendicular bisectors of AB and BC meet.
		double Alphaab = 0;
		double Alphabc = 0;
		if (Bx == Ax)
			Alphaab = Math.PI / 2;
		else
			Alphaab = Math.atan((By - Ay) / (Bx - Ax));

		if (Bx == Cx)
			Alphabc = Math.PI / 2;
		else
			Alphabc = Math.atan((Cy - By) / (Cx - Bx));

		// Adding 90 degrees turns each chord direction into its bisector's direction.
		Alphaab = Alphaab + Math.PI / 2;
		Alphabc = Alphabc + Math.PI / 2;
		// K is the intercept of a bisector through its chord midpoint: y = tan(alpha)·x + K.
		double Kab = (By + Ay - ((Bx + Ax) * Math.tan(Alphaab))) / 2;
		double Kbc = (By + Cy - ((Bx + Cx) * Math.tan(Alphabc))) / 2;
		double CX = (Kbc - Kab) / (Math.tan(Alphaab) - Math.tan(Alphabc));
		double CY = ((Math.tan(Alphaab)) * CX) + Kab;
		// A horizontal chord's bisector is vertical: its slope is too steep to intersect by.
		if (Ay == By) { CX = (Ax + Bx) / 2; CY = Math.tan(Alphabc) * CX + Kbc; }
		if (By == Cy) { CX = (Bx + Cx) / 2; CY = Math.tan(Alphaab) * CX + Kab; }
		//
		// Calculate the radius
		double R = Math.sqrt(((Ax - CX) * (Ax - CX)) + ((Ay - CY) * (Ay - CY)));
		// P1 and P2 are the endpoints A and C; B only fixes the circle.
		return new ArcObject(CX, CY, R, Ax, Ay, Cx, Cy); // return PC, P1, P2, R
	}


	/**
	 * Endpoints are stored as float; the getters widen back to double, so values keep only float
	 * precision. getAngle uses its arguments, not P1 and P2.
	 */
	public static class LineObject {
		public PointF P1 = new PointF();
		public PointF P2 = new PointF();

		public LineObject() {
			P1 = new PointF(0, 0);
			P2 = new PointF(0, 0);
		}

		public LineObject(double x1, double y1, double x2, double y2) {
			P1 = new PointF((float) x1, (float) y1);
			P2 = new PointF((float) x2, (float) y2);
		}

		public double getAngle(double X1, double Y1, double X2, double Y2) {
			return LineAngle(X1, Y1, X2, Y2);
		}

		public double getX1() {
			return P1.x;
		}

		public void setX1(double value) {
			P1.x = (float) value;
		}

		public double getY1() {
			return P1.y;
		}

		public void setY1(double value) {
			P1.y = (float) value;
		}

		public double getX2() {
			return P2.x;
		}

		public void setX2(double value) {
			P2.x = (float) value;
		}

		public double getY2() {
			return P2.y;
		}

		public void setY2(double value) {
			P2.y = (float) value;
		}
	}

	public static class PointObject {
		public PointF P1 = new PointF();

		public PointObject() {
			P1 = new PointF(0, 0);

		}

		public PointObject(double x1, double y1) {
			P1 = new PointF((float) x1, (float) y1);
		}

		public double getX1() {
			return P1.x;
		}

		public void setX1(double value) {
			P1.x = (float) value;
		}

		public double getY1() {
			return P1.y;
		}

		public void setY1(double value) {
			P1.y = (float) value;
		}
	}

	/**
	 * PC is the centre, P1 and P2 the arc ends; R stays double while the points are float.
	 */
	public static class ArcObject {
		public PointF PC = new PointF();
		public PointF P1 = new PointF();
		public PointF P2 = new PointF();
		public double R = 0;

		public ArcObject(double cx, double cy, double radius, double x1, double y1, double x2, double y2) {
			PC = new PointF((float) cx, (float) cy);
			P1 = new PointF((float) x1, (float) y1);
			P2 = new PointF((float) x2, (float) y2);
			R = radius;
		}
	}

}
