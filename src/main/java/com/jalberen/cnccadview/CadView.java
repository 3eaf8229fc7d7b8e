package com.jalberen.cnccadview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.MotionEventCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CadView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener {
  private static final String TAG = "ContentValues";

  public ArrayList<CadView.CadObject> ObjectList;
  public ArrayList<CadView.CadObject> PointList;

  public double panX;
  public double panY;
  public double Zoom;

  private double canvasScale;
  private float canvasPanX = 1;
  private float canvasPanY = 1;
  private float _clickX;
  private float _clickY;

  private Context context;

  public enum PointType {EndPoint, MidPoint, CentrePoint, QuadrantPoint,LinLinIntersectionPoint,LinArcIntersectionPoint,ArcArcIntersectionPoint}

  public enum HitType {none, point, line, arc, circle, any}


  public enum CadTextAlign {Left, Center, Right}

  public enum CadObjectType {Point, Line, Arc, Circle, Ellipse, Arrow,Spline
      , SingleArrow, DoubleArrow
      , DimensionParallellLinear, DimensionLinearAngle, DimensionRadial, DimensionRadius, DimensionAngularLines
      , DimensionLeader, Text}


  public interface OnSelectedListener {
    void onSelectedClick(CadView.CadObject o);
  }

  public interface OnClickXYListener {
    void onClickXY(double x, double y);
  }

  ArrayList<CadView.OnSelectedListener> selectedListeners = new ArrayList<CadView.OnSelectedListener>();
  ArrayList<CadView.OnClickXYListener> clickListeners = new ArrayList<CadView.OnClickXYListener>();

  public void setOnSelectedListener(CadView.OnSelectedListener listener) {
    selectedListeners.add(listener);
  }

  public void setOnClickXYListener(CadView.OnClickXYListener listener) {
    clickListeners.add(listener);
  }

  private float mBasex = 0, mBasey = 0, mZoomCenterx = 0, mZoomCentery = 0;

  private int canvasWidth;
  private int canvasHeight;

  private boolean moved;
  private boolean twofinger;

  private HitType hitType = HitType.any;
  private ScaleGestureDetector mScaleDetector;

  public static boolean[] SolidLineStyle = {true};
  public static boolean[] CenterLineStyle = {false, true, false, true, true, true};

  public CadView(Context context) {
    super(context);
    ObjectList = new ArrayList<CadView.CadObject>();
    PointList = new ArrayList<CadView.CadObject>();
    panX = 0;
    panY = 0;
    Zoom = 1;

    canvasWidth = 0;
    canvasHeight = 0;
    canvasScale = 1;

    _clickX = 0;
    _clickY = 0;

    moved = false;
    twofinger = false;

    mScaleDetector = new ScaleGestureDetector(getContext(), this);
    this.context=context;
  }

  public CadView(Context context, AttributeSet attrs) {
    super(context, attrs);
    ObjectList = new ArrayList<CadView.CadObject>();
    PointList = new ArrayList<CadView.CadObject>();
    panX = 0;
    panY = 0;
    Zoom = 1;

    canvasWidth = 0;
    canvasHeight = 0;
    canvasScale = 1;

    _clickX = 0;
    _clickY = 0;

    moved = false;
    twofinger = false;

    mScaleDetector = new ScaleGestureDetector(getContext(), this);
    this.context=context;
  }

  public CadView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    ObjectList = new ArrayList<CadView.CadObject>();
    PointList = new ArrayList<CadView.CadObject>();
    panX = 0;
    panY = 0;
    Zoom = 1;

    canvasWidth = 0;
    canvasHeight = 0;
    canvasScale = 1;

    _clickX = 0;
    _clickY = 0;

    moved = false;
    twofinger = false;
    setScaleType(ScaleType.MATRIX);
    setDrawingCacheEnabled(true);
    mScaleDetector = new ScaleGestureDetector(getContext(), this);
    this.context=context;
  }

  public float getclickX() {
    return _clickX;
  }

  public float getclickY() {
    return _clickY;
  }

  public Bitmap getBitmap() {
    Rect bounds = new Rect(0, 0, canvasWidth, canvasHeight);
    Bitmap bmp = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
    Canvas cnv = new Canvas(bmp);
    Paint p = new Paint();
    p.setStyle(Paint.Style.FILL);
    p.setColor(Color.rgb(255, 255, 255));
    p.setAlpha(255);
    cnv.drawRect(0, 0, canvasWidth, canvasHeight, p);
    Draw(cnv);
    return bmp;
  }

  static void saveDrawable(ImageView iv, String Dir, String imgName) throws FileNotFoundException {
    OutputStream fOut = null;
    Drawable d = iv.getDrawable();
    Rect bounds = d.getBounds();
    Bitmap bmp = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
    Canvas cnv = new Canvas(bmp);
    d.draw(cnv);
    try {
      File file = new File(Dir);
      file.mkdir();
      String path = Dir + "/" + imgName;

      fOut = new FileOutputStream(path);
      bmp.compress(Bitmap.CompressFormat.JPEG, 95, fOut);

    } finally {
      if (fOut != null)
        try {
          fOut.close();
        } catch (IOException ex) {
        }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean result = false;

    int action = MotionEventCompat.getActionMasked(event);
    int pointerIndex = event.getActionIndex();
    int pointerId = event.getPointerId(pointerIndex);
    Log.d(TAG, "onTouchEvent: PointerID: " + pointerId);
    Log.d(TAG, "onTouchEvent: PointerIndex: " + pointerIndex);
    Log.d(TAG, "onTouchEvent: Twofinger: " + twofinger);
    Log.d(TAG, "onTouchEvent: Event:" + event);
    result = mScaleDetector.onTouchEvent(event);
    switch (action) {
      // Kezdôpont
      case MotionEvent.ACTION_DOWN:
        moved = false;
        if (!twofinger) {
          mBasex = event.getX();
          mBasey = event.getY();
        }
        result = true;
        break;

      case MotionEvent.ACTION_POINTER_DOWN:
        if (pointerIndex == 1 || pointerId == 1) twofinger = true;
        PointF ptf = CadMath.MidPoint(event.getX(), event.getY(), mBasex, mBasey);
        mZoomCenterx = ptf.x;
        mZoomCentery = ptf.y;
        break;
      case MotionEvent.ACTION_MOVE:

        float dx, dy;
        if (!twofinger) {
          dx = event.getX() - mBasex;
          dy = event.getY() - mBasey;
          panX += dx;
          panY -= dy;
          mBasex = event.getX();
          mBasey = event.getY();
          invalidate();
          if (Math.abs(dx) > 10 || Math.abs(dy) > 10) moved = true;
        }
        break;

      case MotionEvent.ACTION_POINTER_UP:
        if (pointerIndex == 1 || pointerId == 1) twofinger = false;
        break;
      case MotionEvent.ACTION_UP:
        {
          twofinger = false;
          if (!moved) {
            double CX = Screen2Coord(event.getX() - canvasWidth / 2, canvasPanX, canvasScale);
            double CY = Screen2Coord(-event.getY() + canvasHeight / 2, canvasPanY, canvasScale);
            _clickX = (float) CX;
            _clickY = (float) CY;
            CadObject o;
            switch (hitType) {
              case any: {
                  o = CheckAnyHit(CX, CY);
                  if (o != null) {
                    SelectNone();
                    o.Selected = true;
                    for (CadView.OnSelectedListener l : selectedListeners) {
                      l.onSelectedClick(o);
                    }
                  }
                  break;
                }
              case point: {
                  o = CheckPointHit(CX, CY);
                  if (o != null) {
                    SelectNone();
                    o.Selected = true;
                    for (CadView.OnSelectedListener l : selectedListeners) {
                      l.onSelectedClick(o);
                    }
                  }
                  break;
                }

              case line: {
                  o = CheckLineHit(CX, CY);
                  if (o != null) {
                    SelectNone();
                    o.Selected = true;
                    for (CadView.OnSelectedListener l : selectedListeners) {
                      l.onSelectedClick(o);
                    }
                  }
                  break;
                }
              case arc: {
                  o = CheckArcHit(CX, CY);
                  if (o != null) {
                    SelectNone();
                    o.Selected = true;
                    for (CadView.OnSelectedListener l : selectedListeners) {
                      l.onSelectedClick(o);
                    }
                  }
                  break;
                }
            }
            for (CadView.OnClickXYListener l : clickListeners) {
              l.onClickXY(CX, CY);
            }
          }
          invalidate();
          result = true;
          break;
        }
    }
    invalidate();
    return result;
  }

  //----------------------------
  // Átméretezés
  //----------------------------
  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    return true;
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    Zoom *= detector.getScaleFactor();
    panX *= detector.getScaleFactor();
    panY *= detector.getScaleFactor();
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    invalidate();
  }

  public float DpToPx(double x) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) x, getResources().getDisplayMetrics());
  }

  public static Paint pRed() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setColor(Color.RED);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(5);
    return p;
  }

  public static Paint pYellow() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setColor(Color.YELLOW);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(5);
    return p;
  }

  public static Paint pMagenta() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setColor(Color.MAGENTA);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(5);
    return p;
  }

  public static Paint pGreen() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setColor(Color.GREEN);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(5);
    return p;
  }

  public static Paint pBlack() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setColor(Color.BLACK);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(5);
    return p;
  }

  public static Paint pBlackCenter() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setColor(Color.BLACK);
    p.setStyle(Paint.Style.STROKE);
    DashPathEffect dashPath = new DashPathEffect(new float[]{30f, 10f, 5f, 10f}, 0);
    p.setPathEffect(dashPath);
    p.setStrokeWidth(3);
    return p;
  }

  public static Paint pBlackHidden() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setAntiAlias(true);
    p.setColor(Color.RED);
    p.setStyle(Paint.Style.STROKE);
    DashPathEffect dashPath = new DashPathEffect(new float[]{30f, 10f, 5f, 10f}, 0);
    p.setPathEffect(dashPath);
    p.setStrokeWidth(3);
    return p;
  }

  public static Paint pRedFill() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setColor(Color.RED);
    p.setStyle(Paint.Style.FILL_AND_STROKE);
    p.setStrokeWidth(5);
    return p;
  }

  public static Paint pRedGradient() {
    float[] k = {0, 0.5f, 1};
    int[] c = {Color.RED, Color.RED, Color.RED};
    RadialGradient g = new RadialGradient(0, 0, 10, c, k, Shader.TileMode.CLAMP);
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setDither(true);
    p.setAntiAlias(true);
    p.setShader(g);
    return p;
  }

  public static Paint pRedFillNS() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setColor(Color.RED);
    p.setStyle(Paint.Style.FILL);
    p.setStrokeWidth(5);
    return p;
  }

  public static Paint pBlue() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setColor(Color.BLUE);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(5);
    return p;
  }

  public static Paint pBlueFill() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setColor(Color.BLUE);
    p.setStyle(Paint.Style.FILL_AND_STROKE);
    p.setStrokeWidth(5);
    return p;
  }

  public static Paint pOrange() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setColor(Color.argb(255, 255, 165, 0));
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(5);
    return p;
  }

  public static Paint pSilver() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setColor(Color.argb(255, 200, 200, 200));
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(5);
    return p;
  }

  private void DrawSingleArrow(Canvas cnv, float PanX, float PanY, Double Scale, int BaseW, int BaseH, CadMath.LineObject lo, Paint p) {
    DrawSingleArrow(cnv, PanX, PanY, Scale, BaseW, BaseH, (float) lo.getX1(), (float) lo.getY1(), (float) lo.getX2(), (float) lo.getY2(), p);
  }

  private void DrawSingleArrow(Canvas cnv, float PanX, float PanY, Double Scale, int BaseW2, int BaseH2, float X1, float Y1, float X2, float Y2, Paint p) {
    double sx1 = Coord2Screen(X1, PanX, Scale) + BaseW2 / 2;
    double sy1 = -(Coord2Screen(Y1, PanY, Scale) - BaseH2 / 2);
    double sx2 = Coord2Screen(X2, PanX, Scale) + BaseW2 / 2;
    double sy2 = -(Coord2Screen(Y2, PanY, Scale) - BaseH2 / 2);
    cnv.drawLine((float) sx1, (float) sy1, (float) sx2, (float) sy2, p);

    double a1 = CadMath.LineAngle(sx1, sy1, sx2, sy2);
    double a2 = CadMath.LineAngle(sx2, sy2, sx1, sy1);

    CadMath.LineObject l = CadMath.LinPolar(sx1, sy1, a1 + 10, DpToPx(12));
    l = CadMath.LinPolar(sx1, sy1, a1 - 10, DpToPx(12));
    CadMath.LineObject l1 = CadMath.LinPolar(sx2, sy2, a2 + 10, DpToPx(12));
    CadMath.LineObject l2 = CadMath.LinPolar(sx2, sy2, a2 - 10, DpToPx(12));

    cnv.drawLine((float) sx2, (float) sy2, (float) l1.getX2(), (float) l1.getY2(), p);
    cnv.drawLine((float) sx2, (float) sy2, (float) l2.getX2(), (float) l2.getY2(), p);
    cnv.drawLine((float) l1.getX2(), (float) l1.getY2(), (float) l2.getX2(), (float) l2.getY2(), p);
  }

  private void DrawDoubleArrow(Canvas cnv, float PanX, float PanY, Double Scale, int BaseW2, int BaseH2, CadMath.LineObject lo, Paint p) {
    DrawDoubleArrow(cnv, PanX, PanY, Scale, BaseW2, BaseH2, (float) lo.getX1(), (float) lo.getY1(), (float) lo.getX2(), (float) lo.getY2(), p);
  }

  private void DrawDoubleArrow(Canvas cnv, float PanX, float PanY, Double Scale, int BaseW2, int BaseH2, float X1, float Y1, float X2, float Y2, Paint p) {
    double sx1 = Coord2Screen(X1, PanX, Scale) + BaseW2 / 2;
    double sy1 = -(Coord2Screen(Y1, PanY, Scale) - BaseH2 / 2);
    double sx2 = Coord2Screen(X2, PanX, Scale) + BaseW2 / 2;
    double sy2 = -(Coord2Screen(Y2, PanY, Scale) - BaseH2 / 2);
    cnv.drawLine((float) sx1, (float) sy1, (float) sx2, (float) sy2, p);

    double a1 = CadMath.LineAngle(sx1, sy1, sx2, sy2);
    double a2 = CadMath.LineAngle(sx2, sy2, sx1, sy1);

    CadMath.LineObject l = CadMath.LinPolar(sx1, sy1, a1 + 10, DpToPx(12));
    CadMath.LineObject l0 = CadMath.LinPolar(sx1, sy1, a1 - 10, DpToPx(12));
    CadMath.LineObject l1 = CadMath.LinPolar(sx2, sy2, a2 + 10, DpToPx(12));
    CadMath.LineObject l2 = CadMath.LinPolar(sx2, sy2, a2 - 10, DpToPx(12));

    cnv.drawLine((float) sx1, (float) sy1, (float) l.getX2(), (float) l.getY2(), p);
    cnv.drawLine((float) sx1, (float) sy1, (float) l0.getX2(), (float) l0.getY2(), p);
    cnv.drawLine((float) l.getX2(), (float) l.getY2(), (float) l0.getX2(), (float) l0.getY2(), p);

    cnv.drawLine((float) sx2, (float) sy2, (float) l1.getX2(), (float) l1.getY2(), p);
    cnv.drawLine((float) sx2, (float) sy2, (float) l2.getX2(), (float) l2.getY2(), p);
    cnv.drawLine((float) l1.getX2(), (float) l1.getY2(), (float) l2.getX2(), (float) l2.getY2(), p);
  }

  private void DrawText(Canvas cnv, float PanX, float PanY, Double Scale, int BaseW2, int BaseH2, String Text, float X, float Y, float Angle,
                        double TextSize, Paint.Align Align, Paint p) {
    p.setTextAlign(Align);
    if (Angle == 0) {
      double sx = Coord2Screen(X, PanX, Scale) + BaseW2 / 2;
      double sy = Coord2Screen(Y, PanY, Scale) - BaseH2 / 2;
      p.setTextSize(DpToPx((int) TextSize));
      cnv.drawText(Text, (float) sx, (float) -sy, p);
    } else {
      double sx = Coord2Screen(X, PanX, Scale) + BaseW2 / 2;
      double sy = Coord2Screen(Y, PanY, Scale) - BaseH2 / 2;
      p.setTextSize(DpToPx((int) TextSize));
      cnv.save();
      cnv.rotate(-Angle, (float) sx, (float) -sy);
      cnv.drawText(Text, (float) sx, (float) -sy, p);
      cnv.restore();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Draw(canvas);
  }

  private void DrawLine(Canvas cnv, double X1, double Y1, double X2, double Y2, Paint p, float PanX, float PanY, double Scale, int BaseW2, int BaseH2) {
    double sx1 = Coord2Screen(X1, PanX, Scale) + BaseW2 / 2;
    double sy1 = -(Coord2Screen(Y1, PanY, Scale) - BaseH2 / 2);
    double sx2 = Coord2Screen(X2, PanX, Scale) + BaseW2 / 2;
    double sy2 = -(Coord2Screen(Y2, PanY, Scale) - BaseH2 / 2);

    Rect br = new Rect(0, 0, cnv.getWidth(), cnv.getHeight());
    RectF clipped = ClipLine(br, sx1, sy1, sx2, sy2);

    if (clipped != null) {
      cnv.drawLine(clipped.left, clipped.top, clipped.right, clipped.bottom, p);
    }
  }

  private void DrawSpline(Canvas cnv, CadObject o, Paint p, float PanX, float PanY, double Scale, int BaseW2, int BaseH2) {
    int flags = o.Flags;
    int degree = (int) o.Angle;
    int nk = o.knots.size();
    int cnp = o.cp.size();
    List<Double> knots = o.knots;
    List<PointD> cpp = o.cp;
    List<RationalBSplinePoint> cp = new ArrayList<>();
    for (int k = 0; k < cnp; k++) cp.add(new RationalBSplinePoint(o.cp.get(k), 1.0d));

    boolean closed = (flags & 1) == 1;

    List<PointD> res = Nurbs2.NurbSplineToLines(cp, degree, knots, 0, 0.1d);
    PointD ps = new PointD();
    PointD pend = new PointD();
    boolean start = true;
    for (PointD pc : res) {
      if (start) {
        ps = pc;
        start = false;
      } else {
        DrawLine(cnv, pend.X, pend.Y, pc.X, pc.Y, p, PanX, PanY, Scale, BaseW2, BaseH2);
      }
      pend = pc;
    }
    if (closed) DrawLine(cnv, pend.X, pend.Y, ps.X, ps.Y, p, PanX, PanY, Scale, BaseW2, BaseH2);
  }


  private void DrawLine(Canvas cnv, CadView.CadObject o, Paint p, float PanX, float PanY, double Scale, int BaseW2, int BaseH2) {
    DrawLine(cnv, o.X1, o.Y1, o.X2, o.Y2, p, PanX, PanY, Scale, BaseW2, BaseH2);
  }

  private void DrawLine(Canvas cnv, CadMath.LineObject o, Paint p, float PanX, float PanY, double Scale, int BaseW2, int BaseH2) {
    DrawLine(cnv, o.getX1(), o.getY1(), o.getX2(), o.getY2(), p, PanX, PanY, Scale, BaseW2, BaseH2);
  }


  private void DrawArc(Canvas cnv, CadView.CadObject o, Paint p, float PanX, float PanY, double Scale, int BaseW2, int BaseH2) {
    double cx = Coord2Screen(o.CX, PanX, Scale) + BaseW2 / 2;
    double cy = -(Coord2Screen(o.CY, PanY, Scale) - BaseH2 / 2);
    double r = Coord2Screen(o.R, 0, Scale);
    double x1 = Coord2Screen(o.X1, PanX, Scale);
    double y1 = Coord2Screen(o.Y1, PanY, Scale);
    double x2 = Coord2Screen(o.X2, PanX, Scale);
    double y2 = Coord2Screen(o.Y2, PanY, Scale);
    if (o.Selected) p.setStrokeWidth(DpToPx(5));

    float a1 = o.StartAngle();
    float a2 = o.EndAngle();
    float a = 0;
    if (o.Dir == 0) {
      if (a1 > a2) a2 += 360;
      a = a2 - a1;
    } else {
      if (a2 > a1) a1 += 360;
      a = 360 - (a1 - a2);
    }

    a = Math.abs(a) != 0 ? a : 360;
    RectF rc = new RectF((float) (cx - r), (float) (cy - r), (float) (cx + r), (float) (cy + r));
    cnv.drawArc(rc, -a1, -a, false, p);
  }

  private static final int LEFT = 8;
  private static final int RIGHT = 4;
  private static final int TOP = 2;
  private static final int BOTTOM = 1;

  private static int CompOutCode(Rect r, double x, double y) {
    int out = 0;
    if (y > r.bottom) out = BOTTOM;
    else if (y < r.top) out = TOP;
    else out = 0;
    if (x > r.right) out |= RIGHT;
    else if (x < r.left) out |= LEFT;
    return out;
  }

  // Cohen-Sutherland clipping of a line segment to the given rectangle
  private static RectF ClipLine(Rect r, double X1, double Y1, double X2, double Y2) {
    int outCode0 = CompOutCode(r, X1, Y1);
    int outCode1 = CompOutCode(r, X2, Y2);
    boolean done = false;

    double fX1 = X1;
    double fY1 = Y1;
    double fX2 = X2;
    double fY2 = Y2;

    while (!done) {
      if (outCode0 == 0 && outCode1 == 0) {
        done = true;
        continue;
      }
      if ((outCode0 & outCode1) > 0) {
        return null;
      }
      int outCodeOut = outCode0 > 0 ? outCode0 : outCode1;
      double x, y;

      if ((outCodeOut & BOTTOM) > 0) {
        x = fX1 + (fX2 - fX1) * (r.bottom - fY1) / (fY2 - fY1);
        y = r.height();
      } else if ((outCodeOut & TOP) > 0) {
        x = fX1 + (fX2 - fX1) * (r.top - fY1) / (fY2 - fY1);
        y = r.top;
      } else if ((outCodeOut & RIGHT) > 0) {
        y = fY1 + (fY2 - fY1) * (r.right - fX1) / (fX2 - fX1);
        x = r.right;
      } else {
        y = fY1 + (fY2 - fY1) * (r.left - fX1) / (fX2 - fX1);
        x = r.left;
      }

      if (outCodeOut == outCode0) {
        fX1 = x;
        fY1 = y;
        outCode0 = CompOutCode(r, fX1, fY1);
      } else {
        fX2 = x;
        fY2 = y;
        outCode1 = CompOutCode(r, fX2, fY2);
      }
    }

    return new RectF((float) fX1, (float) fY1, (float) fX2, (float) fY2);
  }
  double GetLinearizedArcAngleIncrement(double rr, double ce)
  {
    return Math.asin(Math.sqrt((ce + rr) * (ce + rr) - (rr * rr)) / (ce + rr)) * 2 / Math.PI * 180;
  }
  protected void Draw(Canvas canvas) {
    canvasWidth = canvas.getWidth();
    canvasHeight = canvas.getHeight();
    if (ObjectList == null) return;
    int BaseW = canvas.getWidth();
    int BaseH = canvas.getHeight();


    float minX = 999999;
    float maxX = -999999;
    float minY = 999999;
    float maxY = -999999;
    for (CadView.CadObject o : ObjectList) {
      if (!o.Visible) continue;
      switch (o.Typ) {
        case Point: {
          if (o.X1 > maxX) maxX = o.X1;
          if (o.Y1 > maxY) maxY = o.Y1;
          if (o.X1 < minX) minX = o.X1;
          if (o.Y1 < minY) minY = o.Y1;
          break;
        }
        case Line: {
          if (o.X1 > maxX) maxX = o.X1;
          if (o.X2 > maxX) maxX = o.X2;
          if (o.Y1 > maxY) maxY = o.Y1;
          if (o.Y2 > maxY) maxY = o.Y2;
          if (o.X1 < minX) minX = o.X1;
          if (o.X2 < minX) minX = o.X2;
          if (o.Y1 < minY) minY = o.Y1;
          if (o.Y2 < minY) minY = o.Y2;

          break;
        }
        case Circle: {
          if ((o.CX + o.R) > maxX) maxX = o.CX;
          if (o.CY > maxY) maxY = o.CY;
          if (o.CX < minX) minX = o.CX;
          if (o.CY < minY) minY = o.CY;

          if ((o.CX + o.R) > maxX) maxX = o.CX + o.R;
          if ((o.CY + o.R) > maxY) maxY = o.CY + o.R;
          if ((o.CX + o.R) < minX) minX = o.CX + o.R;
          if ((o.CY + o.R) < minY) minY = o.CY + o.R;

          if ((o.CX - o.R) > maxX) maxX = o.CX - o.R;
          if ((o.CY - o.R) > maxY) maxY = o.CY - o.R;
          if ((o.CX - o.R) < minX) minX = o.CX - o.R;
          if ((o.CY - o.R) < minY) minY = o.CY - o.R;

          break;
        }
      }
    }

    double WRatio = Math.abs(maxX - minX) / BaseW;
    double HRatio = Math.abs(maxY - minY) / BaseH;

    double Scale = WRatio > HRatio ? WRatio : HRatio;
    if (Scale == 0) Scale = 1; // a lone point has no extent: one unit a pixel
    Scale = Scale * 1.1d; // 10% a szélén
    Scale = Zoom > 0 ? Scale / Zoom : Scale;

    canvasScale = Scale;
    float PanX = (float) ((-CadMath.MidPoint(minX, minY, maxX, maxY).x / (float) Scale + panX));
    float PanY = (float) ((-CadMath.MidPoint(minX, minY, maxX, maxY).y / (float) Scale + panY));
    canvasPanX = PanX;
    canvasPanY = PanY;

    pSilver().setStrokeWidth(DpToPx(2));
    DrawLineU(canvas, 0, 0, 0, pSilver(), (double) BaseW, (double) BaseH, (double) PanX, (double) PanY, Scale);
    DrawLineU(canvas, 0, 0, 90, pSilver(), (double) BaseW, (double) BaseH, (double) PanX, (double) PanY, Scale);
    //Majd annak meghatározása, hogy miként és mely skálán rajzoljon

    double rScale = 0;
    double eScale;
    int BaseW2 = BaseW / 2;
    int BaseH2 = BaseH / 2;
    eScale = Math.abs(Screen2Coord(0 - BaseW2, PanX, Scale));
    if (eScale > rScale) rScale = eScale;
    eScale = Math.abs(Screen2Coord(BaseW - BaseW2, PanX, Scale));
    if (eScale > rScale) rScale = eScale;
    eScale = Math.abs(Screen2Coord(0 - BaseH2, PanY, Scale));
    if (eScale > rScale) rScale = eScale;
    eScale = Math.abs(Screen2Coord(BaseH - BaseH2, PanY, Scale));
    if (eScale > rScale) rScale = eScale;

    double sScale = rScale / 10;
    double lSx;
    Paint pTick = pSilver();
    pTick.setStrokeWidth(DpToPx(2));

    float csx, csy;
    lSx = -1;
    for (double i = 0; i < rScale; i += sScale) {
      if ((int) Coord2Screen(i, PanY, Scale) != (int) lSx) {
        csx = (float) (0 * Scale);
        csy = (float) i;
        canvas.drawLine((float) (csx - 5 * Scale), csy, (float) (csx + 5 * Scale), csy, pTick);
        canvas.drawLine(csy, (float) (csx - 5 * Scale), csy, (float) (csx + 5 * Scale), pTick);

        csx = (float) (0 * Scale);
        csy = (float) -i;
        canvas.drawLine((float) (csx - 5 * Scale), csy, (float) (csx + 5 * Scale), csy, pTick);
        canvas.drawLine(csy, (float) (csx - 5 * Scale), csy, (float) (csx + 5 * Scale), pTick);
        lSx = Coord2Screen(i, PanY, Scale);
      }

    }

    for (CadView.CadObject o : ObjectList) {
      if (!o.Visible) continue;
      Paint pe;

      if (o.Color == null) {
        pe = pBlack();
      } else {
        pe = o.Color;
      }
      if (o.Selected) pe.setStrokeWidth(DpToPx(5));
      else pe.setStrokeWidth(DpToPx(2));
      switch (o.Typ) {
          case Text: {
              // Each character's strokes lie in a glyph cell 1 high; the characters stand one
              // after another from X1, Y1, scaled by TextSize and turned by Angle about X1, Y1.
              char[] tc = o.Text.toCharArray();
              float sx = 0;
              float mx=0;
              float k = (float) o.TextSize;
              double ca = Math.cos(Math.toRadians(o.Angle)) * k, sa = Math.sin(Math.toRadians(o.Angle)) * k;
              for (char c : tc) {
                  mx=0;
                  for (CadObject oc : ReadChar(c)) {
                      if (oc.X1>mx) mx=oc.X1;
                      if (oc.X2>mx) mx=oc.X2;
                      DrawLine(canvas, o.X1+(oc.X1+sx)*ca-oc.Y1*sa, o.Y1+(oc.X1+sx)*sa+oc.Y1*ca,
                              o.X1+(oc.X2+sx)*ca-oc.Y2*sa, o.Y1+(oc.X2+sx)*sa+oc.Y2*ca, pe, PanX, PanY, Scale, BaseW, BaseH);
                  }
                  sx += mx+0.3;
              }
            break;
          }
          case Point: {
          double sx = Coord2Screen(o.X1, PanX, Scale) + BaseW2;
          double sy = -(Coord2Screen(o.Y1, PanY, Scale) - BaseH2);
          if (o.Selected) {
            pe.setStrokeWidth(DpToPx(1));
            canvas.drawCircle((float) sx, (float) sy, DpToPx(10), pRedGradient());
            pe.setStrokeWidth(DpToPx(5));
          }
          canvas.drawLine((float) sx - DpToPx(5), (float) sy, (float) sx + DpToPx(5), (float) sy, pe);
          canvas.drawLine((float) sx, (float) sy - DpToPx(5), (float) sx, (float) sy + DpToPx(5), pe);
          break;
        }
        case Line: {
          double sx1 = Coord2Screen(o.X1, PanX, Scale) + BaseW2;
          double sy1 = -(Coord2Screen(o.Y1, PanY, Scale) - BaseH2);
          double sx2 = Coord2Screen(o.X2, PanX, Scale) + BaseW2;
          double sy2 = -(Coord2Screen(o.Y2, PanY, Scale) - BaseH2);
          Rect br = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
          RectF clipped = ClipLine(br, sx1, sy1, sx2, sy2);
          if (clipped != null) {
            canvas.drawLine(clipped.left, clipped.top, clipped.right, clipped.bottom, pe);
          }
          break;
        }
        case Arc: {
          double sa = o.StartAngle();
          double ea = o.EndAngle();
          if (ea < sa) ea += 360;
          double sx = Coord2Screen(o.CX, PanX, Scale) + BaseW2;
          double sy = -(Coord2Screen(o.CY, PanY, Scale) - BaseH2);
          double sr = Coord2Screen(o.R, 0, Scale);

          double angl = GetLinearizedArcAngleIncrement(sr,2);
          Log.d(TAG, "Incs/rrs: "+angl+" "+sr);

          int linenum=0;
          // The arc is drawn as a polyline, segment by segment
          float sxx1 = (float) (sx + sr * Math.cos(sa / 180f * Math.PI));
          float syy1 = (float) (sy - sr * Math.sin(sa / 180f * Math.PI));
          float sax, say;
          for (double a = sa; a < ea; a += angl) {
            sax = (float) (sx + sr * Math.cos(a / 180f * Math.PI));
            say = (float) (sy - sr * Math.sin(a / 180f * Math.PI));
            Rect br = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            RectF clipped = ClipLine(br, sxx1, syy1, sax, say);
            if (clipped != null) {
              if (o.LineStyle[linenum]) canvas.drawLine(clipped.left, clipped.top, clipped.right, clipped.bottom, pe);
            }
              linenum++;
            if (linenum>o.LineStyle.length-1) linenum=0;
            sxx1 = sax;
            syy1 = say;
          }

          sax = (float) (sx + sr * Math.cos(ea / 180f * Math.PI));
          say = (float) (sy - sr * Math.sin(ea / 180f * Math.PI));
          Rect br = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
          RectF clipped = ClipLine(br, sxx1, syy1, sax, say);
          if (clipped != null) {
            canvas.drawLine(clipped.left, clipped.top, clipped.right, clipped.bottom, pe);
          }
          break;

        }

        case Circle: {
          double sx = Coord2Screen(o.CX, PanX, Scale) + BaseW2;
          double sy = Coord2Screen(o.CY, PanY, Scale) - BaseH2;
          double sr = Coord2Screen(o.R, 0, Scale);
          sy = -(sy);
          int linenum=0;

          float cx1 = (float) (sx + sr);
          float cy1 = (float) sy;
          float cx2, cy2;

          double angl = GetLinearizedArcAngleIncrement(sr,0.1);
          Log.d(TAG, "Incs/rrs: "+angl+" "+sr);

          for (double a = 0; a < 360; a += angl) {
          cx2 = (float) (sx + sr * Math.cos(a / 180f * Math.PI));
          cy2 = (float) (sy + sr * Math.sin(a / 180f * Math.PI));
          Rect br = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
          RectF clipped = ClipLine(br, cx1, cy1, cx2, cy2);
            if (clipped != null) {
              if (o.LineStyle[linenum]) {
                canvas.drawLine(clipped.left, clipped.top, clipped.right, clipped.bottom, pe);
              }
            }
            linenum++;
            if (linenum>o.LineStyle.length-1) linenum=0;
          cx1=cx2;
          cy1=cy2;

          }
          cx2 = (float) (sx + sr * Math.cos(0));
          cy2 = (float) (sy + sr * Math.sin(0));
          Rect br = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
          RectF clipped = ClipLine(br, cx1, cy1, cx2, cy2);
          if (clipped != null) {
            if (o.LineStyle[linenum]) {
              canvas.drawLine(clipped.left, clipped.top, clipped.right, clipped.bottom, pe);
            }
          }
          break;

        }
          case Ellipse: {
              double sx = Coord2Screen(o.CX, PanX, Scale) + BaseW2;
              double sy = Coord2Screen(o.CY, PanY, Scale) - BaseH2;
              double sr = Coord2Screen(o.R, 0, Scale);
              double sr2 = Coord2Screen(o.R2, 0, Scale);
              sy = -(sy);
              if (o.Selected) pe.setStrokeWidth(DpToPx(5));
              canvas.drawOval(new RectF((float) (sx - sr), (float) (sy - sr2), (float) (sx + sr), (float) (sy + sr2)), pe);
              break;

          }
        case Spline: {
          if (o.Selected) pe.setStrokeWidth(DpToPx(5));
          DrawSpline(canvas, o, pe, PanX, PanY, Scale, BaseW, BaseH);
          break;
        }
        case Arrow:
        case SingleArrow: {
          DrawSingleArrow(canvas, PanX, PanY, Scale, BaseW, BaseH, o.X1, o.Y1, o.X2, o.Y2, pe);
          break;
        }
          case DoubleArrow: {
              DrawDoubleArrow(canvas, PanX, PanY, Scale, BaseW, BaseH, o.X1, o.Y1, o.X2, o.Y2, pe);
              break;
          }
        case DimensionParallellLinear: {
          double a12 = CadMath.LineAngle(o.X1, o.Y1, o.X2, o.Y2);
          DrawDoubleArrow(canvas, PanX, PanY, Scale, BaseW, BaseH, o.X1, o.Y1, o.X2, o.Y2, pe);

          CadMath.LineObject l3;
          if ((a12 >= 0 && a12 <= 90) || (a12 >= 270 && a12 <= 360)) {
            l3 = CadMath.ParallellLine(o.X1, o.Y1, o.X2, o.Y2, DpToPx(4) * Scale);
          } else {
            l3 = CadMath.ParallellLine(o.X1, o.Y1, o.X2, o.Y2, -DpToPx(4) * Scale);
          }
          PointF p3 = CadMath.MidPoint(l3.getX1(), l3.getY1(), l3.getX2(), l3.getY2());
          DrawText(canvas, PanX, PanY, Scale, BaseW, BaseH, o.Text, p3.x, p3.y, (float) a12, DpToPx(4), Paint.Align.CENTER, pe);
          break;
        }
        case DimensionLinearAngle: {
          double a12 = -o.Angle;
          double len1 = CadMath.LineLen(o.X2, o.Y2, o.X4, o.Y4);
          CadMath.LineObject l1 = CadMath.LinPolar(o.X3, o.Y3, a12, -o.Len1/2);
          CadMath.LineObject l2 = CadMath.LinPolar(o.X3, o.Y3, a12, o.Len1/2);
          Log.d(TAG, "Draw: Ang: "+a12);
          DrawDoubleArrow(canvas, PanX, PanY, Scale, BaseW, BaseH, (float) l1.getX2(), (float) l1.getY2(), (float) l2.getX2(), (float) l2.getY2(), pe);
          DrawLine(canvas, o.X1, o.Y1, (float) l1.getX2(), (float) l1.getY2(), pe, PanX, PanY, Scale, BaseW, BaseH);
          DrawLine(canvas, o.X2, o.Y2, (float) l2.getX2(), (float) l2.getY2(), pe, PanX, PanY, Scale, BaseW, BaseH);
          DrawText(canvas, PanX, PanY, Scale, BaseW, BaseH, o.Text, o.X3, o.Y3, o.Angle, DpToPx(4), Paint.Align.CENTER, pe);
          break;
        }

        case DimensionAngularLines: {
          PointF p = CadMath.Lin2LinIntersec(o.X1, o.Y1, o.X2, o.Y2, o.X3, o.Y3, o.X4, o.Y4);

          if (p != null) {
            double r = CadMath.LineLen(p.x, p.y, o.X5, o.Y5);
            double r1 = CadMath.LineLen(p.x, p.y, o.X1, o.Y1);
            double r2 = CadMath.LineLen(p.x, p.y, o.X2, o.Y2);
            double r3 = CadMath.LineLen(p.x, p.y, o.X3, o.Y3);
            double r4 = CadMath.LineLen(p.x, p.y, o.X4, o.Y4);
            PointF p1, p1e, p2, p2e;
            if (r1 > r2) {
              p1 = new PointF(o.X1, o.Y1);
              p1e = new PointF(o.X2, o.Y2);
            } else {
              p1 = new PointF(o.X2, o.Y2);
              p1e = new PointF(o.X1, o.Y1);
              r1 = r2;
            }

            if (r3 > r4) {
              p2 = new PointF(o.X3, o.Y3);
              p2e = new PointF(o.X4, o.Y4);
            } else {
              p2 = new PointF(o.X4, o.Y4);
              p2e = new PointF(o.X3, o.Y3);
              r3 = r4;
            }

            double a1 = CadMath.LineAngle(p.x, p.y, p1.x, p1.y);
            double a2 = CadMath.LineAngle(p.x, p.y, p2.x, p2.y);
            if (a1 > a2) a1 -= 360;
            double a3 = a1 + (a2 - a1) / 2;
            CadMath.LineObject l1 = CadMath.LinPolar(p.x, p.y, a1, r + o.Offset);
            CadMath.LineObject l2 = CadMath.LinPolar(p.x, p.y, a2, r + o.Offset);
            CadMath.LineObject l3 = CadMath.LinPolar(p.x, p.y, a3, r + r / 4);
            if ((o.Flags & 3) == 3) {
              l1 = CadMath.LinPolar(p.x, p.y, a1, r1 + o.Offset);
              l2 = CadMath.LinPolar(p.x, p.y, a2, r3 + o.Offset);
            } else if ((o.Flags & 1) > 0) {
              l1 = CadMath.LinPolar(p.x, p.y, a1, r + o.Offset);
              l2 = CadMath.LinPolar(p.x, p.y, a2, r + o.Offset);
            } else if  ((o.Flags & 2) > 0) {
              l1 = CadMath.LinPolar(p1e.x, p1e.y, a1, r + o.Offset);
              l2 = CadMath.LinPolar(p2e.x, p2e.y, a2, r + o.Offset);
            }

            DrawLine(canvas, l1, pe, PanX, PanY, Scale, BaseW, BaseH);
            DrawLine(canvas, l2, pe, PanX, PanY, Scale, BaseW, BaseH);
            PointF pp1 = CadMath.PtPolar(p.x, p.y, a1, r);
            PointF pp2 = CadMath.PtPolar(p.x, p.y, a2, r);
            CadMath.LineObject l3p1 = CadMath.LinPolar(pp1.x, pp1.y, a1 + 90, .01);
            CadMath.LineObject l3p2 = CadMath.LinPolar(pp2.x, pp2.y, a2 - 90, .01);
            CadMath.LineObject l3p1r = CadMath.ReverseLine(l3p1);
            CadMath.LineObject l3p2r = CadMath.ReverseLine(l3p2);

            CadObject o1 = new CadObject((float) p.x, (float) p.y, (float) r, o.Dir, (float) p1.x, (float) p1.y, (float) p2.x, (float) p2.y, pe);
            DrawArc(canvas, o1, pe, PanX, PanY, Scale, BaseW, BaseH);
            DrawSingleArrow(canvas, PanX, PanY, Scale, BaseW, BaseH, l3p1r, pe);
            DrawSingleArrow(canvas, PanX, PanY, Scale, BaseW, BaseH, l3p2r, pe);

            DrawText(canvas, PanX, PanY, Scale, BaseW, BaseH, o.Text, (float) l3.getX2(), (float) l3.getY2(), (float) a3-90, o.TextSize, o.Align,pRedFillNS());

          }

          break;
        }

        case DimensionRadius: {
          DrawLine(canvas, o.X3, o.Y3, o.X1, o.Y1, pe, PanX, PanY, Scale, BaseW, BaseH);
          DrawSingleArrow(canvas, PanX, PanY, Scale, BaseW, BaseH, o.X2, o.Y2, o.X3, o.Y3, pe);
          DrawText(canvas, PanX, PanY, Scale, BaseW, BaseH, o.Text, o.X2, o.Y2, o.Angle, DpToPx(4), Paint.Align.CENTER, pe);
          break;
        }

        case DimensionRadial: {
          double a12 = o.Angle;

          CadMath.LineObject l = CadMath.LinPolar(o.X1, o.Y1, o.Angle, o.R);
          DrawSingleArrow(canvas, PanX, PanY, Scale, BaseW, BaseH, (float) l.getX1(), (float) l.getY1(), (float) l.getX2(), (float) l.getY2(), pe);

          CadMath.LineObject l3;
          if ((a12 >= 0 && a12 <= 90) || (a12 >= 270 && a12 <= 360)) {
            l3 = CadMath.ParallellLine((float) l.getX1(), (float) l.getY1(), (float) l.getX2(), (float) l.getY2(), DpToPx(4) * Scale);
          } else {
            l3 = CadMath.ParallellLine((float) l.getX1(), (float) l.getY1(), (float) l.getX2(), (float) l.getY2(), -DpToPx(4) * Scale);
          }
          PointF p3 = CadMath.MidPoint(l3.getX1(), l3.getY1(), l3.getX2(), l3.getY2());
          DrawText(canvas, PanX, PanY, Scale, BaseW, BaseH, o.Text, p3.x, p3.y, o.Angle, DpToPx(4), Paint.Align.CENTER, pe);
          break;
        }
      }

    }

    for (CadView.CadObject o : PointList) {
      Paint pe;

      if (o.Color == null) {
        pe = pBlack();
      } else {
        pe = o.Color;
      }
      if (o.Selected) pe.setStrokeWidth(DpToPx(5));
      else pe.setStrokeWidth(DpToPx(2));
      double sx = Coord2Screen(o.X1, PanX, Scale) + BaseW2;
      double sy = -(Coord2Screen(o.Y1, PanY, Scale) - BaseH2);
      canvas.drawLine((float) sx - DpToPx(5), (float) sy, (float) sx + DpToPx(5), (float) sy, pe);
      canvas.drawLine((float) sx, (float) sy - DpToPx(5), (float) sx, (float) sy + DpToPx(5), pe);
    }

  }

  public void SelectNone() {
    for (CadView.CadObject o : ObjectList)
      o.Selected = false;
  }

  public void Clear() {
    ObjectList.clear();
  }

  private void DrawLineU(Canvas cnv, double x, double y, double Angle, Paint p, Double BaseW, Double BaseH, Double PanX, Double PanY, Double Scale) {
    double sx = Coord2Screen(x, PanX, Scale) + BaseW / 2;
    double sy = Coord2Screen(y, PanY, Scale) - BaseH / 2;
    double sx1 = Coord2Screen(Screen2Coord(0, PanX, Scale), PanX, Scale);
    double sx2 = Coord2Screen(Screen2Coord(BaseW, PanX, Scale), PanX, Scale);
    double sy1 = Coord2Screen(Screen2Coord(0, PanY, Scale), PanY, Scale);
    double sy2 = Coord2Screen(Screen2Coord(-BaseH, PanY, Scale), PanY, Scale);
    cnv.drawLine((float) sx1, (float) -sy, (float) sx2, (float) -sy, p);
    cnv.drawLine((float) sx, (float) -sy1, (float) sx, (float) -sy2, p);
  }


  //----------------------------
  // Nyíl hozzáadás
  //----------------------------
  public void AddArrow(float X1, float Y1, float X2, float Y2, Paint p) {

    CadObject co = new CadObject();
    co.Typ = CadObjectType.Arrow;
    co.X1 = X1;
    co.Y1 = Y1;
    co.X2 = X2;
    co.Y2 = Y2;
    co.Color = p;
    ObjectList.add(co);
  }

  public void AddDoubleArrow(float X1, float Y1, float X2, float Y2, Paint p) {
    CadObject co = new CadObject();
    co.Typ = CadObjectType.DoubleArrow;
    co.X1 = X1;
    co.Y1 = Y1;
    co.X2 = X2;
    co.Y2 = Y2;
    co.Color = p;
    ObjectList.add(co);
  }

  public void AddDimensionAlignedLinear(CadObject o)
  {
      ObjectList.add(o);
  }
  public void AddDimensionAlignedLinear(float X1, float Y1, float X2, float Y2, float X3, float Y3, float X4, float Y4,String Text, double TextSize, Paint.Align Align, double Angle, Paint p) {
    CadObject co = new CadObject();
    co.Typ = CadObjectType.DimensionLinearAngle;
    co.X1 = X1;
    co.Y1 = Y1;
    co.X2 = X2;
    co.Y2 = Y2;
    co.X3 = X3;
    co.Y3 = Y3;
    co.X4 = X4;
    co.Y4 = Y4;
    co.Len1 = (float) CadMath.LineLen(X1, Y1, X2, Y2);
    co.Angle = (float) Angle;
    co.TextSize = TextSize;
    co.Text = Text;
    co.Align =  Align;
    co.Color = p;
    ObjectList.add(co);
  }
  public void AddDimensionParallellLinear(float X1, float Y1, float X2, float Y2,String Text, double TextSize, Paint.Align Align, double Angle, Paint p) {
    CadObject co = new CadObject();
    co.Typ = CadObjectType.DimensionParallellLinear;
    co.X1 = X1;
    co.Y1 = Y1;
    co.X2 = X2;
    co.Y2 = Y2;
    co.Angle = (float) Angle;
    co.TextSize = TextSize;
    co.Text = Text;
    co.Align =  Align;
    co.Color = p;
    ObjectList.add(co);
  }
  public void AddDimensionAngularLines(float X1, float Y1, float X2, float Y2
      ,float X3, float Y3, float X4, float Y4
      ,float X5, float Y5
      ,boolean LeftDimLineFromStartPoint, boolean RightDimLineFromStartPoint
      ,float Offset, int Dir
      ,String Text
      ,double TextSize
      ,Paint.Align Align
      ,double Angle
      ,Paint p) {
    CadObject co = new CadObject();
    co.Typ = CadObjectType.DimensionAngularLines;
    co.X1 = X1;
    co.Y1 = Y1;
    co.X2 = X2;
    co.Y2 = Y2;
    co.X3 = X3;
    co.Y3 = Y3;
    co.X4 = X4;
    co.Y4 = Y4;
    co.X5 = X5;
    co.Y5 = Y5;
    co.Dir = Dir;
    co.Flags=0;
    co.Offset=Offset;
    if (LeftDimLineFromStartPoint) co.Flags|=1;
    if (RightDimLineFromStartPoint) co.Flags|=2;
    co.Angle = (float) Angle;
    co.TextSize = TextSize;
    co.Text = Text;
    co.Align =  Align;
    co.Color = p;
    ObjectList.add(co);
  }
  public void AddDimensionRadius(CadObject o)
  {
      ObjectList.add(o);
  }

public void AddDimensionRadius(float X1, float Y1, float R, String Text, double TextSize, Paint.Align Align, double Angle, Paint p) {
    CadObject co = new CadObject();
    co.Typ = CadObjectType.DimensionRadius;
    co.X1 = X1;
    co.Y1 = Y1;
    co.R = R;
    // the text halfway along the radius at Angle, the arrow from there to the circle
    PointF p2 = CadMath.PtPolar(X1, Y1, Angle, R / 2), p3 = CadMath.PtPolar(X1, Y1, Angle, R);
    co.X2 = p2.x;
    co.Y2 = p2.y;
    co.X3 = p3.x;
    co.Y3 = p3.y;
    co.Angle = (float) Angle;
    co.TextSize = TextSize;
    co.Text = Text;
    co.Align =  Align;
    co.Color = p;
    ObjectList.add(co);
  }
  public void AddDimensionRadial(float X1, float Y1, float R, String Text, double TextSize, Paint.Align Align, double Angle, Paint p) {
    CadObject co = new CadObject();
    co.Typ = CadObjectType.DimensionRadial;
    co.X1 = X1;
    co.Y1 = Y1;
    co.R = R;
    co.Angle = (float) Angle;
    co.TextSize = TextSize;
    co.Text = Text;
    co.Align =  Align;
    co.Color = p;
    ObjectList.add(co);
  }
  //----------------------------
  // Vonal hozzáadás
  //----------------------------
  public void AddLine(CadObject o)
  {
      AddLine(o.X1,o.Y1,o.X2,o.Y2,o.Color);
  }

  public void AddLine(float X1, float Y1, float X2, float Y2, Paint p) {
    CadObject co = new CadObject();
    co.Typ = CadObjectType.Line;
    co.X1 = X1;
    co.Y1 = Y1;
    co.X2 = X2;
    co.Y2 = Y2;
    co.Color = p;
    ObjectList.add(co);
    GenAutoPoints(co);
  }

  //----------------------------
  // Pont hozzáadás
  //----------------------------
  public void AddPoint(CadObject o)
  {
      AddPoint(o.X1,o.Y1,o.Color);
  }
  public void AddPoint(float X, float Y, Paint p) {
    CadObject co = new CadObject();
    co.Typ = CadObjectType.Point;
    co.X1 = X;
    co.Y1 = Y;
    co.Color = p;
    ObjectList.add(co);
  }
  //----------------------------
  // Szöveg hozzáadás
  //----------------------------
  public void AddText(CadObject o)
  {
      AddText(o.X1,o.Y1,o.Text, o.TextSize,o.Align,o.Angle,o.Color);
  }
  public void AddText(float X, float Y, String Text, double TextSize, Paint.Align Align, double Angle, Paint p) {
      CadObject co = new CadObject();
      co.Typ = CadObjectType.Text;
      co.X1 = X;
      co.Y1 = Y;
      co.Angle = (float)Angle;
      co.Align = Align;
      co.Text = Text;
      co.TextSize = TextSize;
      co.Color = p;
      ObjectList.add(co);
  }

  //----------------------------
  // Kör hozzáadás
  //----------------------------

  public void AddCircle(CadObject o)
  {
      AddCircle(o.CX, o.CY, o.R, o.Color,o.LineStyle);
  }
  public void AddCircle(float CX, float CY, float R) {
    AddCircle(CX, CY, R, pBlack());
  }

  public void AddCircle(float CX, float CY, float R, Paint p) {
    AddCircle(CX, CY, R, p,SolidLineStyle);
  }
  public void AddCircle(float CX, float CY, float R, Paint p,boolean[] LineStyle) {
      CadObject co = new CadObject();
      co.Typ = CadObjectType.Circle;
      co.LineStyle=LineStyle;
      co.CX = CX;
      co.CY = CY;
      co.R = R;
      co.Color = p;
      ObjectList.add(co);
  }
  public void AddEllipse(CadObject o)
  {
      AddEllipse(o.CX,o.CY, o.R,o.R2,o.Color);
  }

  //----------------------------
  // Ellipszis hozzáadás
  //----------------------------

  public void AddEllipse(float CX, float CY, float R,float R2, Paint p) {
    CadObject co = new CadObject();
    co.Typ = CadObjectType.Ellipse;
    co.CX = CX;
    co.CY = CY;
    co.R = R;
    co.R2 = R2;
    co.Color = p;
    ObjectList.add(co);
  }

  public void AddSpline(CadObject o)
  {
      ObjectList.add(o);

  }


  public void AddArc(CadObject o)
  {
      AddArc(o.CX,o.CY,o.StartAngle(),o.EndAngle(),o.R,o.Color);
  }

  public void AddArc(float CX, float CY, float Start, float End, float R, Paint p) {
    CadObject co = new CadObject();
    co.Typ = CadObjectType.Arc;
    co.CX = CX;
    co.CY = CY;
    co.X1 = (float) CadMath.LinPolar(CX, CY, Start, R).getX2();
    co.Y1 = (float) CadMath.LinPolar(CX, CY, Start, R).getY2();
    co.X2 = (float) CadMath.LinPolar(CX, CY, End, R).getX2();
    co.Y2 = (float) CadMath.LinPolar(CX, CY, End, R).getY2();
    co.Dir = Start > End ? 1 : 0;
    co.R = R;
    co.Color = p;
    ObjectList.add(co);
  }
  public void AddObject(CadObject o) {
    ObjectList.add(o);
  }

  public void AddObjects(List<CadObject> o) {
    for (CadObject ob:o) ObjectList.add(ob);
  }

  public void DeleteObject(CadObject o)
  {
      ObjectList.remove(o);
  }

  public String GetDXFString()
  {
    if (ObjectList==null) return "";
    String r=SaveHeader();
    for (CadObject o : ObjectList) r+=SaveObject(o);
    r+=SaveEnd();
    return r;
  }

  public String SaveHeader()
  {
    String r="";
    r+="  0\r\n";
    r+="SECTION\r\n";
    r+="  2\r\n";
    r+="HEADER\r\n";
    r+="  9\r\n";
    r+="$ACADVER\r\n";
    r+="  1\r\n";
    r+="AC1009\r\n";
    r+="  9\r\n";
    r+="$INSBASE\r\n";
    r+=" 10\r\n";
    r+="0.0\r\n";
    r+=" 20\r\n";
    r+="0.0\r\n";
    r+=" 30\r\n";
    r+="0.0\r\n";
    r+="  9\r\n";
    r+="$EXTMIN\r\n";
    r+=" 10\r\n";
    r+="0\r\n";
    r+=" 20\r\n";
    r+="0\r\n";
    r+=" 30\r\n";
    r+="0.0\r\n";
    r+="  9\r\n";
    r+="$EXTMAX\r\n";
    r+=" 10\r\n";
    r+="100\r\n";
    r+=" 20\r\n";
    r+="100\r\n";
    r+=" 30\r\n";
    r+="0.0\r\n";
    r+="  9\r\n";
    r+="$LIMMIN\r\n";
    r+=" 10\r\n";
    r+="0.0\r\n";
    r+=" 20\r\n";
    r+="0.0\r\n";
    r+="  9\r\n";
    r+="$LIMMAX\r\n";
    r+=" 10\r\n";
    r+="0.0\r\n";
    r+=" 20\r\n";
    r+="0.0\r\n";
    r+="  9\r\n";
    r+="$LUNITS\r\n";
    r+=" 70\r\n";
    r+="     2\r\n";
    r+="  9\r\n";
    r+="$LUPREC\r\n";
    r+=" 70\r\n";
    r+="     4\r\n";
    r+=" 70\r\n";
    r+="0\r\n";
    r+="  9\r\n";
    r+=" 70\r\n";
    r+="2\r\n";
    r+="  0\r\n";
    r+="  0\r\n";
    r+="ENDSEC\r\n";
    r+="  0\r\n";
    r+="SECTION\r\n";
    r+="  2\r\n";
    r+="ENTITIES\r\n";
    r+="  0\r\n";
    return r;
  }

  public String SaveEnd()
  {
    String r="";
    r+="ENDSEC\r\n";
    r+="  0\r\n";
    r+="EOF\r\n";
    return r;
  }

  public String DXFColor(Paint c)
  {
    switch(c.getColor())
    {
      case Color.WHITE: return "7";
      case Color.RED: return "1";
      case Color.YELLOW: return "2";
      case Color.GREEN: return "3";
      case Color.CYAN: return "4";
      case Color.BLUE: return "5";
      case Color.MAGENTA: return "6";
      case Color.DKGRAY: return "8";
      case Color.LTGRAY: return "9";
    }
    return "0";
  }

  public String SaveObject(CadObject o)
  {
    String r="";
    if (o.Typ==CadObjectType.Point) {

      r+="POINT\r\n";
      r+="  8\r\n";
      r+="1\r\n";
      r+="  62\r\n";
      r+=DXFColor(o.Color)+"\r\n";
      r+="  10\r\n";
      r+=fx(o.X1)+"\r\n";
      r+="  20\r\n";
      r+=fx(o.Y1)+"\r\n";
      r+="  30\r\n";
      r += "0.0\r\n";
      r+="  0\r\n";
    }
    else if (o.Typ==CadObjectType.Line) {
      r+="LINE\r\n";
      r+="  8\r\n";
      r+="1\r\n";
      r+="  62\r\n";
      r+=DXFColor(o.Color)+"\r\n";
      r+="  10\r\n";
      r+=fx(o.X1)+"\r\n";
      r+="  20\r\n";
      r+=fx(o.Y1)+"\r\n";
      r+="  30\r\n";
      r += "0.0\r\n";
      r+="  11\r\n";
      r+=fx(o.X2)+"\r\n";
      r+="  21\r\n";
      r+=fx(o.Y2)+"\r\n";
      r+="  31\r\n";
      r+= "0.0\r\n";
      r+="  0\r\n";
    }
    else if (o.Typ==CadObjectType.Arc||o.Typ==CadObjectType.Circle) {
      r+=o.Typ==CadObjectType.Arc ? "ARC\r\n" : "CIRCLE\r\n";
      r+="  8\r\n";
      r+="1\r\n";
      r+="  62\r\n";
      r+=DXFColor(o.Color)+"\r\n";
      r+="  10\r\n";
      r+=fx(o.CX)+"\r\n";
      r+="  20\r\n";
      r+=fx(o.CY)+"\r\n";
      r+="  30\r\n";
      r+= "0.0\r\n";
      r+="  40\r\n";
      r+=fx(o.R)+"\r\n";
      if (o.Typ==CadObjectType.Arc) {
        // counterclockwise from start to end, as Draw runs it
        r+="  50\r\n"+fx(o.StartAngle())+"\r\n";
        r+="  51\r\n"+fx(o.EndAngle())+"\r\n";
      }
      r+="  0\r\n";
    }
    return r;
  }

  public String fx(double num) {
    Locale EN = new Locale("EN");
    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(EN);
    otherSymbols.setDecimalSeparator('.');
    DecimalFormat formatter = new DecimalFormat("0.##########", otherSymbols);

    return formatter.format(num);
  }

  private CadObject CheckPointHit(double ClickX, double ClickY) {
    double dHit = 9999;
    CadObject cHit = null;
    double derr = DpToPx(15) * canvasScale;
    double derr2 = DpToPx(15) * canvasScale;

    for (CadObject o : ObjectList) {
      if (o.Selected) continue;
      if (!o.Visible) continue;
      switch (o.Typ) {
        case Point: {
          double d = CadMath.LineLen(ClickX, ClickY, o.X1, o.Y1);
          if (d < derr && d < derr2 && d < dHit) {
            dHit = d;
            cHit = o;
          }
          break;
        }
      }
    }

    for (CadView.CadObject o : PointList) {
      if (o.Selected) continue;
      if (!o.Visible) continue;
      switch (o.Typ) {
        case Point: {
          double d = CadMath.LineLen(ClickX, ClickY, o.X1, o.Y1);
          if (d < derr && d < derr2 && d < dHit) {
            dHit = d;
            cHit = o;
          }
          break;
        }
      }
    }

    return cHit;
  }

  private CadObject CheckLineHit(double ClickX, double ClickY) {
    double dHit = 9999;
    CadObject cHit = null;
    double derr = DpToPx(5);
    double derr2 = DpToPx(1);

    for (CadObject o : ObjectList) {
      if (o.Selected) continue;
      if (!o.Visible) continue;
      switch (o.Typ) {
        case Line: {
          double sx1 = Coord2Screen(o.X1, panX, canvasScale);
          double sy1 = Coord2Screen(o.Y1, panY, canvasScale);
          double sx2 = Coord2Screen(o.X2, panX, canvasScale);
          double sy2 = Coord2Screen(o.Y2, panY, canvasScale);
          double clr = CadMath.LineLen(o.X1, o.Y1, o.X2, o.Y2);
          double clc1 = CadMath.LineLen(ClickX, ClickY, o.X1, o.Y1);
          double clc2 = CadMath.LineLen(ClickX, ClickY, o.X2, o.Y2);
          double d = clr - (clc1 + clc2);
          d = Math.abs(d);

          if (d < derr && d < derr2 && d < dHit) {
            dHit = d;
            cHit = o;
          }

        }
      }
    }
    return cHit;
  }

  private CadObject CheckArcHit(double ClickX, double ClickY) {
    double dHit = 9999;
    CadObject cHit = null;
    double derr = DpToPx(5);
    double derr2 = DpToPx(1);


    for (CadObject o : ObjectList) {
      if (o.Typ==CadObjectType.Circle) {
        double r1 = o.R;
        double r2 = CadMath.LineLen(ClickX, ClickY, o.CX, o.CY);
        double rerr = Math.abs(r1 - r2);
        if (rerr < derr && rerr < derr2 && rerr < dHit) {
          dHit = rerr;
          cHit = o;
        }
      }
      if (o.Typ==CadObjectType.Arc) {
        double r1 = o.R;
        double r2 = CadMath.LineLen(ClickX, ClickY, o.CX, o.CY);
        double rerr = Math.abs(r1 - r2);
        if (rerr < derr && rerr < derr2 && rerr < dHit) {
          double a1 = o.StartAngle();
          double a2 = o.EndAngle();


          double a3 = CadMath.LineAngle(o.CX, o.CY, ClickX, ClickY);
          // Draw runs every arc counterclockwise from its start to its end, whatever its Dir.
          if (a1 > a2) a2 += 360;
          if (a1 >= 360 && a2 > 360) {
            a1 -= 360;
            a2 -= 360;
          }
          if (a3 < a1) a3 += 360;
          if (a3 >= a1 && a3 < a2) {
            dHit = rerr;
            cHit = o;
          }

        }

      }
    }
    return cHit;
  }

  private CadObject CheckAnyHit(double ClickX, double ClickY) {
    double dHit = 9999;
    CadObject cHit = null;
    double derr = DpToPx(5);
    double derr2 = DpToPx(1);


    for (CadObject o : ObjectList) {
      if (o.Selected) continue;
      if (!o.Visible) continue;
      if (o.Typ == CadObjectType.Point) {
        double d = CadMath.LineLen(ClickX, ClickY, o.X1, o.Y1);
        if (d < derr && d < derr2 && d < dHit) {
          dHit = d;
          cHit = o;
        }
      }
      if (o.Typ == CadObjectType.Line || o.Typ == CadObjectType.Arrow || o.Typ == CadObjectType.DoubleArrow || o.Typ == CadObjectType.DimensionParallellLinear) {
        double sx1 = Coord2Screen(o.X1, panX, canvasScale);
        double sy1 = Coord2Screen(o.Y1, panY, canvasScale);
        double sx2 = Coord2Screen(o.X2, panX, canvasScale);
        double sy2 = Coord2Screen(o.Y2, panY, canvasScale);
        double clr = CadMath.LineLen(o.X1, o.Y1, o.X2, o.Y2);
        double clc1 = CadMath.LineLen(ClickX, ClickY, o.X1, o.Y1);
        double clc2 = CadMath.LineLen(ClickX, ClickY, o.X2, o.Y2);
        double d = clr - (clc1 + clc2);
        d = Math.abs(d);
        if (d < derr && d < derr2 && d < dHit) {
          dHit = d;
          cHit = o;
        }

      }
      if (o.Typ == CadObjectType.Circle) {
        double r1 = o.R;
        double r2 = CadMath.LineLen(ClickX, ClickY, o.CX, o.CY);
        double rerr = Math.abs(r1 - r2);
        if (rerr < derr && rerr < derr2 && rerr < dHit) {
          dHit = rerr;
          cHit = o;
        }
      }
      if (o.Typ == CadObjectType.Arc) {
        double r1 = o.R;
        double r2 = CadMath.LineLen(ClickX, ClickY, o.CX, o.CY);
        double rerr = Math.abs(r1 - r2);
        if (rerr < derr && rerr < derr2 && rerr < dHit) {
          double a1 = o.StartAngle();
          double a2 = o.EndAngle();


          double a3 = CadMath.LineAngle(o.CX, o.CY, ClickX, ClickY);
          // Draw runs every arc counterclockwise from its start to its end, whatever its Dir.
          if (a1 > a2) a2 += 360;
          if (a1 >= 360 && a2 > 360) {
            a1 -= 360;
            a2 -= 360;
          }
          if (a3 < a1) a3 += 360;
          if (a3 >= a1 && a3 < a2) {
            dHit = rerr;
            cHit = o;
          }

        }
      }
    }
    return cHit;
  }

  public void ShowAll() {
    for (CadView.CadObject o : ObjectList) o.Visible = true;
  }

  public void HideAllType(CadObjectType t) {
    for (CadView.CadObject o : ObjectList) {
      if (o.Typ == t) o.Visible = false;
    }
  }

  public void GetPoints() {
    hitType = HitType.point;
  }

  public void GetLines() {
    hitType = HitType.line;
  }

  public void GetAny() {
    hitType = HitType.any;
  }

  public void GetNone() {
    hitType = HitType.none;
  }

  public void GetArcs() {
    hitType = HitType.arc;
  }


  public void AddAutoPoint(float X, float Y, PointType PT,CadObject P1,CadObject P2)
  {
      Paint pe = null;
      switch(PT)
      {
          case EndPoint: { pe = pRed(); break;}
          case CentrePoint: { pe = pRed(); break;}
          case MidPoint: { pe = pMagenta(); break;}
          case QuadrantPoint: { pe = pGreen(); break;}

          case LinLinIntersectionPoint: { pe = pOrange();break;}
          case LinArcIntersectionPoint: { pe = pOrange();break;}
          case ArcArcIntersectionPoint: { pe = pOrange();break;}
      }
      CadObject o = new CadObject(X,Y,pe);
      PointList.add(o);
  }


public void ClearAutoPoints() {
      PointList.clear();
}

public void GenIntersections()
{
    ClearAutoPoints();
    GenObjectPoints();
    GenLLIntersections(2);
    GenAAIntersections();
    GenALIntersections(1);

}

private void GenObjectPoints() {
  for (CadObject co :ObjectList) {
    switch (co.Typ) {
    case Line:
      PointF p1=CadMath.MidPoint(co.X1,co.Y1,co.X2,co.Y2);
      AddAutoPoint(co.X1,co.Y1,PointType.EndPoint, co,null);
      AddAutoPoint(co.X2,co.Y2,PointType.EndPoint, co,null);
      AddAutoPoint(p1.x,p1.y,PointType.MidPoint, co,null);
      break;
    case Circle:
      AddAutoPoint(co.CX,co.CY,PointType.CentrePoint, co,null);
      AddAutoPoint(co.CX-co.R,co.CY,PointType.QuadrantPoint, co,null);
      AddAutoPoint(co.CX+co.R,co.CY,PointType.QuadrantPoint, co,null);
      AddAutoPoint(co.CX,co.CY-co.R,PointType.QuadrantPoint, co,null);
      AddAutoPoint(co.CX,co.CY+co.R,PointType.QuadrantPoint, co,null);
      break;
      }
  }
}


public void GenAutoPoints(CadObject co){

  switch (co.Typ) {
    case Line:
      AddAutoPoint(co.X1,co.Y1,PointType.EndPoint, co,null);
      AddAutoPoint(co.X2,co.Y2,PointType.EndPoint, co,null);
      PointF p1=CadMath.MidPoint(co.X1,co.Y1,co.X2,co.Y2);
      AddAutoPoint(p1.x,p1.y,PointType.MidPoint, co,null);
      break;
    case Circle:
      AddAutoPoint(co.CX,co.CY,PointType.CentrePoint, co,null);
      AddAutoPoint(co.CX-co.R,co.CY,PointType.QuadrantPoint, co,null);
      AddAutoPoint(co.CX+co.R,co.CY,PointType.QuadrantPoint, co,null);
      AddAutoPoint(co.CX,co.CY-co.R,PointType.QuadrantPoint, co,null);
      AddAutoPoint(co.CX,co.CY+co.R,PointType.QuadrantPoint, co,null);
      break;

  }
}

public static PointF Lin2LinIntersec(CadView.CadObject o1,CadView.CadObject o2)
{
    return CadMath.Lin2LinIntersec(o1.X1,o1.Y1,o1.X2,o1.Y2,o2.X1,o2.Y1,o2.X2,o2.Y2);
}

private void GenAAIntersections()
{
  for (CadObject co:ObjectList) {
    if (co.Typ==CadObjectType.Circle) {
      for (CadObject co1: ObjectList) {
        if (co1.Typ==CadObjectType.Circle&&co!=co1) {
          PointF[] p=CadMath.Arc2ArcIntersect(co.CX,co.CY,co.R,co1.CX,co1.CY,co1.R);
          if (p!=null) {
            for (PointF p1:p) { AddAutoPoint(p1.x,p1.y,PointType.ArcArcIntersectionPoint,co,co1); }
          }
        }
      }
    }
  }
}
private void GenALIntersections(int Mode)
{
  double c = Screen2Coord(5,0,canvasScale);
  double o = Screen2Coord(0.20, 0, canvasScale);
  for (CadObject co:ObjectList) {
    if (co.Typ == CadObjectType.Circle||co.Typ==CadObjectType.Line) {
      for (CadObject co1: ObjectList) {
        if (co1.Typ==CadObjectType.Circle||co1.Typ==CadObjectType.Line) {
          if (co.Typ==CadObjectType.Line) {
            if (co1.Typ==CadObjectType.Circle) {
              PointF[] p=CadMath.Lin2ArcIntersect(co.X1,co.Y1,co.X2,co.Y2,co1.CX,co1.CY,co1.R);
              if (p!=null) {
                for (PointF p1:p) {
                  if (CadMath.InSide(p1.x,p1.y,co.X1,co.Y1,co.X2,co.Y2,o)||Mode==1) AddAutoPoint(p1.x,p1.y,PointType.LinArcIntersectionPoint,co,co1);
                }
              }
            }
          } else {
            if (co.Typ==CadObjectType.Circle) {
              if (co1.Typ==CadObjectType.Line) {
                PointF[] p=CadMath.Lin2ArcIntersect(co1.X1,co1.Y1,co1.X2,co1.Y2,co.CX,co.CY,co.R);
                if (p!=null) {
                  for (PointF p1:p) {
                    if (CadMath.InSide(p1.x,p1.y,co1.X1,co1.Y1,co1.X2,co1.Y2,o)||Mode==1) AddAutoPoint(p1.x,p1.y,PointType.LinArcIntersectionPoint,co,co1);
                  }
                }
              }

            }

          }
        }
      }
    }
  }
}
private void GenLLIntersections(int Mode)
{
  double c = Screen2Coord(5,0,canvasScale);
  double o = Screen2Coord(0.20, 0, canvasScale);
  for (CadObject co:ObjectList) {
    if (co.Typ==CadObjectType.Line) {
      for (CadObject co1: ObjectList) {
        if (co1.Typ==CadObjectType.Line) {
          PointF p=CadMath.Lin2LinIntersec(co.X1,co.Y1,co.X2,co.Y2,co1.X1,co1.Y1,co1.X2,co1.Y2);
          if (p!=null) {
            boolean i1=CadMath.InSide(p.x,p.y,co.X1,co.Y1,co.X2,co.Y2,o);
            boolean i2=CadMath.InSide(p.x,p.y,co1.X1,co1.Y1,co1.X2,co1.Y2,o);
            switch(Mode)
            {
              // Mode=0 -> (Mindkét vonal metszi a másikat)
              case 0: {if ((i1&&i2)) AddAutoPoint(p.x,p.y,PointType.LinLinIntersectionPoint,co,co1); break; }
              // Mode=1 -> (Bármaelyik vonal metszi a másikat)
              case 1: {if ((i1||i2)) AddAutoPoint(p.x,p.y,PointType.LinLinIntersectionPoint,co,co1); break; }
              // Mode=2 -> (Minden)
              case 2: {AddAutoPoint(p.x,p.y,PointType.LinLinIntersectionPoint,co,co1); break; }
            }

          }
        }
      }
    }
  }
}

  // Loads the stroke definition of a character from the asset "TXT_<char code>"
  public List<CadObject> ReadChar(char c) {
    String code = String.valueOf((int) c);
    List<CadObject> r = new ArrayList<>();
    InputStreamReader isr;
    try {
      isr = new InputStreamReader(context.getAssets().open("TXT_" + code), "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
      isr = null;
    }
    String data = "";
    int ch = 0;
    while (isr != null && ch != -1) {
      try {
        ch = isr.read();
      } catch (IOException e) {
        e.printStackTrace();
      }
      data += (char) ch;
    }
    if (isr != null) {
      try {
        isr.close();
      } catch (IOException e) {
      }
    }
    // Each record is framed by \u0002 ... \u0003, its fields are separated by \u0006
    if (data.startsWith("\u0001")) {
      String rest = data.substring(1);
      boolean more = true;
      while (more) {
        int end = rest.indexOf("\u0003");
        int start = rest.indexOf("\u0002");
        if (start != -1) {
          List<String> fields = Arrays.asList(rest.substring(start + 1, end).split("\u0006"));
          r.add(new CadObject(fields));
          rest = rest.substring(end + 1);
        } else {
          more = false;
        }
      }
    }
    return r;
  }

  public double Coord2Screen(double c, double pan, double scale) {
    return c / scale + pan;
  }

  public double Screen2Coord(double s, double pan, double scale) {
    return s * scale - pan * scale;
  }

    public static class CadObject implements Parcelable, Serializable {
    public CadObjectType Typ;
    public float CX;
    public float CY;
    public float R;
    public float R2;
    public Paint.Align Align = Paint.Align.LEFT;
    //Arc , Start Angle X1, Y1, End Angle X2,Y2
    public float X1;
    public float Y1;
    public float X2;
    public float Y2;
    public int Dir;
    public float X3;
    public float Y3;
    public float X4;
    public float Y4;
    public float X5;
    public float Y5;
    public float Len1;
    public boolean[] LineStyle;
    public float Angle;
    public float Offset;
    public double TextSize = 1.0;
    public float TextAngle;
    public String Text="";
    public String Block;
    public String Layer;
    public Paint Color;
    public Boolean Visible=true;
    public List<PointD> cp = new ArrayList<>();
    public List<Double> knots = new ArrayList<>();
    public int Flags;

    public CadObject() {
        LineStyle=SolidLineStyle;
    }

    public CadObject(List<String> s)
    {
      LineStyle=SolidLineStyle;
        for (String S : s) {
            String[] r = S.split("=",2);
            String var = r[0];
            String val = r[1];
            if (var.equals("Typ")) {
            if (val.equals(CadObjectType.Line.toString())) this.Typ = CadObjectType.Line;
            if (val.equals(CadObjectType.Point.toString())) this.Typ = CadObjectType.Point;
            if (val.equals(CadObjectType.Arc.toString())) this.Typ = CadObjectType.Arc;
            if (val.equals(CadObjectType.Circle.toString())) this.Typ = CadObjectType.Circle;
            if (val.equals(CadObjectType.Text.toString())) this.Typ = CadObjectType.Text;
            }
            if (var.equals("CX"))  this.CX=Float.parseFloat(val);
            if (var.equals("CY"))  this.CY=Float.parseFloat(val);
            if (var.equals("X1"))  this.X1=Float.parseFloat(val);
            if (var.equals("Y1"))  this.Y1=Float.parseFloat(val);
            if (var.equals("X2"))  this.X2=Float.parseFloat(val);
            if (var.equals("Y2"))  this.Y2=Float.parseFloat(val);
            if (var.equals("X3"))  this.X3=Float.parseFloat(val);
            if (var.equals("Y3"))  this.Y3=Float.parseFloat(val);
            if (var.equals("X4"))  this.X4=Float.parseFloat(val);
            if (var.equals("Y4"))  this.Y4=Float.parseFloat(val);
            if (var.equals("X5"))  this.X5=Float.parseFloat(val);
            if (var.equals("Y5"))  this.Y5=Float.parseFloat(val);
            if (var.equals("R"))  this.R =Float.parseFloat(val);
            if (var.equals("R2"))  this.R2 =Float.parseFloat(val);
            if (var.equals("Len1"))  this.Len1 =Float.parseFloat(val);
            if (var.equals("Angle"))  this.Angle =Float.parseFloat(val);
            if (var.equals("TextAngle"))  this.TextAngle =Float.parseFloat(val);
            if (var.equals("Text"))  this.Text =val;

        }
    }

    public CadObject(float CX, float CY, float R, int Dir, float X1, float Y1, float X2, float Y2, Paint P) {
        // Arc objektum
        LineStyle=SolidLineStyle;
        this.Typ = CadObjectType.Arc;
        this.CX = CX;
        this.CY = CY;
        this.R = R;
        this.X1 = X1;
        this.Y1 = Y1;
        this.X2 = X2;
        this.Y2 = Y2;
        this.Dir = Dir;
        this.Color = P;
        this.Selected = false;
    }
    public CadObject(float X1, float Y1, Paint P) {
        // Pont objektum
        LineStyle=SolidLineStyle;
        this.Typ = CadObjectType.Point;
        this.X1 = X1;
        this.Y1 = Y1;
        this.Color = P;
        this.Selected = false;
        }

    public CadObject(PointF p, Paint P) {
        // Pont objektum
        LineStyle=SolidLineStyle;
        this.Typ = CadObjectType.Point;
        this.X1 = p.x;
        this.Y1 = p.y;
        this.Color = P;
        this.Selected = false;
        }

    public CadObject(float X1, float Y1, float X2,float Y2) {
        LineStyle=SolidLineStyle;
        this.Typ = CadObjectType.Line;
        this.X1 = X1;
        this.Y1 = Y1;
        this.X2 = X2;
        this.Y2 = Y2;
        this.Color = pBlack();
        this.Selected = false;
    }

    public CadObject(Parcel in) {
        LineStyle=SolidLineStyle;
        Typ=CadObjectType.values()[in.readInt()];
        CX = (float)in.readDouble();
        CY = (float)in.readDouble();
        X1 = (float)in.readDouble();
        Y1 = (float)in.readDouble();
        X2 = (float)in.readDouble();
        Y2 = (float)in.readDouble();
        R = (float)in.readDouble();
        Dir = in.readInt();
        Selected = in.readByte() != 0;
        Color = pBlack();
    }
      public List<KeyValue> toKeyValueString(){
          List<KeyValue> r =new ArrayList<>();

          r.add(new KeyValue("Typ",this.Typ.toString()));
          r.add(new KeyValue("CX",Float.toString(this.CX)));
          r.add(new KeyValue("CY",Float.toString(this.CY)));
          r.add(new KeyValue("X1",Float.toString(this.X1)));
          r.add(new KeyValue("Y1",Float.toString(this.Y1)));
          r.add(new KeyValue("X2",Float.toString(this.X2)));
          r.add(new KeyValue("Y2",Float.toString(this.Y2)));
          r.add(new KeyValue("X3",Float.toString(this.X3)));
          r.add(new KeyValue("Y3",Float.toString(this.Y3)));
          r.add(new KeyValue("X4",Float.toString(this.X4)));
          r.add(new KeyValue("Y4",Float.toString(this.Y4)));
          r.add(new KeyValue("X5",Float.toString(this.X5)));
          r.add(new KeyValue("Y5",Float.toString(this.Y5)));
          r.add(new KeyValue("R",Float.toString(this.R )));
          r.add(new KeyValue("R2",Float.toString(this.R2 )));
          r.add(new KeyValue("Len1",Float.toString(this.Len1 )));
          r.add(new KeyValue("Angle",Float.toString(this.Angle )));
          r.add(new KeyValue("TextAngle",Float.toString(this.TextAngle )));
          r.add(new KeyValue("Text",this.Text ));
          return r;
    }
 public List<String> toStringList(){
          List<String> r =new ArrayList<>();

          r.add("Typ="+this.Typ.toString());
          r.add("CX="+Float.toString(this.CX));
          r.add("CY="+Float.toString(this.CY));
          r.add("X1="+Float.toString(this.X1));
          r.add("Y1="+Float.toString(this.Y1));
          r.add("X2="+Float.toString(this.X2));
          r.add("Y2="+Float.toString(this.Y2));
          r.add("X3="+Float.toString(this.X3));
          r.add("Y3="+Float.toString(this.Y3));
          r.add("X4="+Float.toString(this.X4));
          r.add("Y4="+Float.toString(this.Y4));
          r.add("X5="+Float.toString(this.X5));
          r.add("Y5="+Float.toString(this.Y5));
          r.add("R="+Float.toString(this.R ));
          r.add("R2="+Float.toString(this.R2 ));
          r.add("Len1="+Float.toString(this.Len1 ));
          r.add("Angle="+Float.toString(this.Angle ));
          r.add("TextAngle="+Float.toString(this.TextAngle ));
          r.add("Text="+this.Text );
          return r;
        }
    public float StartAngle() {
      return (float) CadMath.LineAngle(this.CX, this.CY, this.X1, this.Y1);
    }

    public float EndAngle() {
      float r = (float) CadMath.LineAngle(this.CX, this.CY, this.X2, this.Y2);
      if (this.Dir==0&&r==0) r=360;
      return r;
    }

    public boolean Selected;

    public static final Creator<CadView.CadObject> CREATOR = new Creator<CadView.CadObject>() {
      @Override
      public CadView.CadObject createFromParcel(Parcel in) {
        return new CadView.CadObject(in);
      }

      @Override
      public CadView.CadObject[] newArray(int size) {
        return new CadView.CadObject[size];
      }
    };


    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(Typ.ordinal());
      dest.writeDouble(CX);
      dest.writeDouble(CY);
      dest.writeDouble(X1);
      dest.writeDouble(Y1);
      dest.writeDouble(X2);
      dest.writeDouble(Y2);
      dest.writeDouble(R);
      dest.writeInt(Dir);

      dest.writeByte((byte) (Selected ? 1 : 0));
    }
    private String fx(double num) {
      Locale EN = new Locale("EN");
      DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(EN);
      otherSymbols.setDecimalSeparator('.');
      DecimalFormat formatter = new DecimalFormat("0.##########", otherSymbols);
      return formatter.format(num);
    }
      private String fx(double num,int dec) {
      Locale EN = new Locale("EN");
      DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(EN);
      otherSymbols.setDecimalSeparator('.');
      String f="0.";
      for (int i=0;i<dec;i++) f+="#";
      DecimalFormat formatter = new DecimalFormat(f, otherSymbols);
      return formatter.format(num);
    }

    @Override
    public String toString() {
      String s="";
      switch (Typ) {
        case Point:
          s="Point\n"+
              "X: "+fx(X1)+"\n"+
              "Y: "+fx(Y1)+"\n";
          break;
        case Line:
          s="Line\n"+
              "Start X: "+fx(X1)+"\n"+
              "Start Y: "+fx(Y1)+"\n"+
              "End X: "+fx(X2)+"\n"+
              "End Y: "+fx(Y2)+"\n";
          break;
        case Circle:
          s="Circle\n"+
              "Center X: "+fx(CX)+"\n"+
              "Center Y: "+fx(CY)+"\n"+
              "Radius: "+fx(R)+"\n";
          break;
        case Arc:
          s="Arc\n"+
              "Center X: "+fx(CX)+"\n"+
              "Center Y: "+fx(CY)+"\n"+
              "Radius: "+fx(R)+"\n"+
              "Start X: "+fx(X1)+"\n"+
              "Start Y: "+fx(Y1)+"\n"+
              "End X: "+fx(X2)+"\n"+
              "End Y: "+fx(Y2)+"\n";
          break;
      }
      return s;
    }


    public String toString1() {
      String s="";
      switch (Typ) {
        case Point:
          s="Point\n"+
              "X: "+fx(X1)+"\n"+
              "Y: "+fx(Y1)+"\n";
          break;
        case Line:
        case Arrow:
        case DoubleArrow:
        case DimensionParallellLinear:
          s="Line\n"+
              "Start X: "+fx(X1)+"\n"+
              "Start Y: "+fx(Y1)+"\n"+
              "End X: "+fx(X2)+"\n"+
              "End Y: "+fx(Y2)+"\n";
          break;
        case Circle:
          s="Circle\n"+
              "Center X: "+fx(CX)+"\n"+
              "Center Y: "+fx(CY)+"\n"+
              "Radius: "+fx(R)+"\n";
          break;
        case Arc:
          s="Arc\n"+
              "Center X: "+fx(CX)+"\n"+
              "Center Y: "+fx(CY)+"\n"+
              "Radius: "+fx(R);
          break;
      }
      return s;
    }
    public String toString2() {
      String s="";
      switch (Typ) {
        case Point:
          s="";
          break;
        case Line:
        case Arrow:
        case DoubleArrow:
        case DimensionParallellLinear:

          Double l = CadMath.LineLen(X1,Y1,X2,Y2);
          Double a1 = CadMath.LineAngle(X1,Y1,X2,Y2);
          Double a2 = CadMath.LineAngle(X2,Y2,X1,Y1);
          s="Length: "+fx(l,5)+"\n"+
              "Angle: "+fx(a1,3)+"° "+"("+fx(a2,3)+"°)";
          break;
          case Circle: {
          double cc = CadMath.CirCircumference(R);
          double ca = CadMath.CirArea(R);
          s="Circum.: "+fx(cc,5)+"\n"+
              "Area: "+fx(ca,5);
          break;
          }
        case Arc:
          s="Start X: "+fx(X1)+"\n"+
              "Start Y: "+fx(Y1)+"\n"+
              "End X: "+fx(X2)+"\n"+
              "End Y: "+fx(Y2)+"\n";
          break;
      }
      return s;
    }

  }

  public static class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key,String value)
    {
        this.key=key;
        this.value=value;
    }
  }
}
