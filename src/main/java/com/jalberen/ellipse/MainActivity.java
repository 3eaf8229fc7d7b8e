/*
 * Approximates the first quadrant of an ellipse with a chain of circular arcs and turns the result
 * into a preview, a DXF file and G-code. The Define tab's fields are checked by CheckErrors and
 * read by createNC, which draws the center, the exact ellipse and the arcs from ApproxEllipse into
 * the CadView. Selecting the Preview tab rebuilds when dirty and writes a DXF file for the share
 * button. Selecting the Output tab turns the CadView's arcs into G-code with GenerateResult and
 * shows it line by line. Result, dirty and adshown are shared between these paths, and share
 * intents only reach the action bar once onCreateOptionsMenu has stored the provider.
 */
package com.jalberen.ellipse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.jalberen.cnccadview.CadView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private ShareActionProvider mShareActionProvider;
    /**
     * Last G-code text from GenerateResult, shown by UpdateGCodeResult and sent by the text share
     * intent; it stays null until the Output tab has been selected once.
     */
    private String Result;
    InterstitialAd mInterstitialAd;
    private String DXFfilename = "ellipse.dxf";
    private String DXFstring = "";
    private String warningtext = "";
    /**
     * Saved under "points" in onSaveInstanceState and read back in onCreate, so it survives a
     * recreation of the activity.
     */
    private ArrayList<PointObject> points = new ArrayList<PointObject>();
    private boolean FullCircle = false;
    boolean doubleBackToExitPressedOnce = false;
    private boolean isTest = false;
    /**
     * Public flag that the tab listener checks to rebuild the preview, with no ad, before showing
     * the Preview or Output tab; it is cleared after each rebuild.
     */
    public boolean dirty = false;

    /**
     * Stores the field texts and the CadView objects so they can be restored after recreation. The
     * Define page's views may not exist while another page is shown, so each value is written only
     * when its view is found. The keys differ from the view ids, so a reader must use these exact
     * keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        //Save the data to the Bundle object
        super.onSaveInstanceState(savedInstanceState);
        //get the data to store
        EditText editNumArcs = findViewById(R.id.editNumArcs);
        EditText editCenterX = findViewById(R.id.editCenterX);
        EditText editCenterY = findViewById(R.id.editCenterY);
        EditText editDiameterA = findViewById(R.id.editDiameterA);
        EditText editDiameterB = findViewById(R.id.editDiameterB);
        CadView cadView = findViewById(R.id.cadView);

        if (editNumArcs != null)
            savedInstanceState.putString("editNumHoles", editNumArcs.getText().toString());
        if (editCenterX != null)
            savedInstanceState.putString("editCenterX", editCenterX.getText().toString());
        if (editCenterY != null)
            savedInstanceState.putString("editCenterY", editCenterY.getText().toString());
        if (editDiameterA != null)
            savedInstanceState.putString("editDiameter", editDiameterA.getText().toString());
        if (editDiameterB != null)
            savedInstanceState.putString("editHoleDiameter", editDiameterB.getText().toString());
        if (cadView != null)
            savedInstanceState.putParcelableArrayList("cadview", cadView.ObjectList);
        if (points != null)
            savedInstanceState.putParcelableArrayList("points", points);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_main);
    }

    /**
     * Exits only on a second back press within 2000 ms of the first; the first press shows a hint
     * and arms the flag.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.exit_message), Toast.LENGTH_SHORT).show();

        // Disarms the flag after 2000 ms, so a press after that counts as a first press again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * True once an interstitial has been shown for the current build; reset when the Define tab is
     * selected and after each successful createNC, so at most one ad appears per build.
     */
    private boolean adshown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the point list is restored here; the field texts and CadView objects saved in
        // onSaveInstanceState are not read back in this method.
        if (savedInstanceState != null) {
            points = savedInstanceState.getParcelableArrayList("points");
        }

        // The ad unit is chosen by isTest; an ad is requested right away and again after each
        // close, so one is normally loaded by the time createNC wants to show it.
        mInterstitialAd = new InterstitialAd(this);
        if (isTest) {
            mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        } else {
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        }

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Initializing the TabLayout
        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.define_tab))); // rename as needed
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.preview_tab)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.output_tab)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        //Initializing viewPager
        final ViewPager viewPager = findViewById(R.id.pager);

        //Creating our pager adapter
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        //Adding adapter to pager
        viewPager.setAdapter(adapter);

        //Adding onTabSelectedListener to swipe views
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Tab 0 is Define, 1 is Preview and 2 is Output; the positions follow the order the tabs
        // were added above.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Returning to Define lets the next Create press show an ad again.
                if (tab.getPosition() == 0)
                    adshown = false;
                //Preview Tab
                if (tab.getPosition() == 1) {
                    // Rebuilds with adshow false so a tab change never shows an ad, then refreshes
                    // the DXF share and hides the soft keyboard left from the input fields.
                    if (dirty) {
                        createNC(false);
                        dirty = false;
                    }
                    setShareIntent(createShareDXFIntent());
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewPager.getApplicationWindowToken(), 0);
                }
                //GCode Tab
                if (tab.getPosition() == 2) {
                    // The preview must be current before the G-code is built, because
                    // GenerateResult reads its arcs from the CadView's object list.
                    if (dirty) {
                        createNC(false);
                        dirty = false;
                    }
                    CadView cadView = findViewById(R.id.cadView);
                    // The G-code is rebuilt on every visit, so a change to the direction or radius
                    // preferences shows up here.
                    Result = GenerateResult(cadView.ObjectList);
                    UpdateGCodeResult();
                    setShareIntent(createSharePointsIntent());
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewPager.getApplicationWindowToken(), 0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Hides the soft keyboard using the focused view's window token; when nothing has focus, a new
     * View is made so the call has a non-null view to take the token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds and loads a new request; the listener in onCreate calls this after each close, so the
     * next ad is preloaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Arrays.asList is backed by the given array, so Collections.reverse also reverses ArrayIn in
     * place; the returned array is a separate copy in the reversed order.
     */
    public static Object[] reverse(Object[] ArrayIn) {
        List arraylist = Arrays.asList(ArrayIn);
        Collections.reverse(arraylist);
        return arraylist.toArray();
    }

    /**
     * Approximates the first quadrant of an ellipse with circular arcs.
     * Only the first quadrant is added to the path; the points of the other three
     * quadrants are computed as mirrored copies.
     *
     * @param x Center X of Ellipse
     * @param y Center Y of Ellipse
     * @param a ellipse diameter in X
     * @param b ellipse diameter in Y
     * @param nPoints  number of arcs for the quadrant
     * @return list of arcs and their start points
     */
    public List<CadView.CadObject> ApproxEllipse(double x, double y, double a, double b, int nPoints) {
        List<CadView.CadObject> path = new ArrayList<CadView.CadObject>();

        // hold the x,y coords for the first quadrant
        PointF[] pts_q1 = new PointF[nPoints + 1];  // +1 because will add the last point
        // hold for all the other three quadrants
        PointF[] pts_q2 = new PointF[nPoints + 1];
        PointF[] pts_q3 = new PointF[nPoints + 1];
        PointF[] pts_q4 = new PointF[nPoints + 1];


        // a and b are full diameters, so they are halved into semi-axes a2 and b2; a22 and b22 are
        // their squares.
        double a2 = a / 2;
        double b2 = b / 2;
        double a22 = a2 * a2;
        double b22 = b2 * b2;
        // Divides by zero when both diameters are equal; CheckErrors rejects that case before
        // createNC calls this method.
        double a22b22 = 1 / (b22 - a22);
        double ab2 = a2 * b2;
        // Index 0 is the X vertex and index nPoints is the Y vertex of each quadrant; the loop
        // below fills only the indices between them.
        pts_q1[0] = new PointF((float)a2,0);
        pts_q1[nPoints] = new PointF(0,(float)b2);
        pts_q2[0] = new PointF(-(float)a2, 0);
        pts_q2[nPoints] = new PointF(0,(float)b2);
        pts_q3[0] = new PointF(-(float)a2, 0);
        pts_q3[nPoints] = new PointF(0,-(float)b2);
        pts_q4[0] = new PointF((float)a2, 0);
        pts_q4[nPoints] = new PointF(0,-(float)b2);

        // k1 = a2/b2² is the curvature of the ellipse at the X vertex and k2 = b2/a2² is its
        // curvature at the Y vertex; the loop blends these linearly with t running from 0 to 1.
        double k1 = a2 /  b22;
        double k2 = b2 / a22;
        double dN = 1.0 / nPoints;
        // Example with a=4, b=2, nPoints=2: a2=2, b2=1, k1=2, k2=0.25; at t=0.5 the blend is
        // 1.125, q=2/1.125=1.778, p4=1.778^(2/3)=1.4675, giving xi=2*sqrt(2.5325/3)=1.838 and
        // yi=sqrt(0.4675/3)=0.395, which lies on the ellipse because 0.919²+0.395²=1.
        for (int i = 1; i < nPoints; i++) {
            double t = i * dN;
            // q is a2*b2 divided by the blended curvature; at t=0 p4 becomes b2², giving (a2,0),
            // and at t=1 p4 becomes a2², giving (0,b2), so the points run from the X vertex to the
            // Y vertex.
            double q = ab2 / ((1.0 - t) * k1 + t * k2);
            double p4 = Math.pow(q,(2.0 / 3.0));

            // x = a * sqrt( (P^(2/3) - a^2) / (b^2 - a^2) ),
            double xi = a2 * Math.sqrt(Math.abs((p4 - a22) * a22b22));
            // y = b * sqrt( (P^(2/3) - b^2) / (a^2 - b^2) )
            double yi = b2 * Math.sqrt(Math.abs((p4 - b22) * a22b22));

            // Points are stored as floats, so coordinates carry float precision from here on.
            pts_q1[i] = new PointF((float)xi, (float)yi);
            pts_q2[i] = new PointF(-(float)xi, (float)yi);
            pts_q3[i] = new PointF(-(float)xi, -(float)yi);
            pts_q4[i] = new PointF((float)xi, -(float)yi);
        }

        PointF pc,p1_new,p2_new;
        // create Arc from 1st point to 2nd point in list
        p1_new = new PointF(pts_q1[0+1].x,pts_q1[0+1].y);
        // The first point below is point 1 mirrored across the X axis, so the circle through the
        // three points has its center on the X axis and meets the X vertex without a corner.
        CadMath.ArcObject a1 = CadMath.Arc3pt(p1_new.x,-p1_new.y,pts_q1[0].x,pts_q1[0].y,pts_q1[0+1].x,pts_q1[0+1].y);
        // The arc's ends are set to the span it covers, and a red marker is added at each arc's
        // start point.
        a1.P1 = pts_q1[0];
        a1.P2 = pts_q1[0+1];
        path.add(new CadView.CadObject(a1.PC.x,a1.PC.y,(float)a1.R,1,a1.P1.x,a1.P1.y,a1.P2.x,a1.P2.y,CadView.pBlack()));
        path.add(new CadView.CadObject(a1.P1,CadView.pRed()));

        // create Arcs from 2nd to second to last point
        for (int i = 0; i < nPoints-2; i++) {
            // Each circle passes through three neighbouring points i, i+1 and i+2 but is used only
            // for the span from i+1 to i+2. With the first and last arcs this gives nPoints arcs
            // in all, e.g. 4 arcs for nPoints=4: 0 to 1, 1 to 2, 2 to 3 and 3 to 4.
            CadMath.ArcObject a3 =  CadMath.Arc3pt(pts_q1[i].x,pts_q1[i].y,pts_q1[i+1].x,pts_q1[i+1].y,pts_q1[i+2].x,pts_q1[i+2].y);
            a3.P1 = pts_q1[i+1];
            a3.P2 = pts_q1[i+2];
            path.add(new CadView.CadObject(a3.PC.x,a3.PC.y,(float)a3.R,1,a3.P1.x,a3.P1.y,a3.P2.x,a3.P2.y,CadView.pBlack()));
            path.add(new CadView.CadObject(a3.P1,CadView.pRed()));
        }
        // transform last point of quadrant
        pc= pts_q1[nPoints-1];
        // pc is the last point before the Y vertex; the span pc to p2_new closes the quadrant.
        p2_new = pts_q1[nPoints];
        // mirrored copy of pc on the other side
        p1_new = new PointF(-pc.x, pc.y);
        // pc mirrored across the Y axis puts the circle's center on the Y axis, so the last arc
        // meets the Y vertex without a corner.
        CadMath.ArcObject a4 = CadMath.Arc3pt(p1_new.x,p1_new.y,p2_new.x,p2_new.y,pc.x,pc.y);
        a4.P1 = pc;
        a4.P2 = p2_new;
        path.add(new CadView.CadObject(a4.PC.x,a4.PC.y,(float)a4.R,1,a4.P1.x,a4.P1.y,a4.P2.x,a4.P2.y,CadView.pBlack()));
        path.add(new CadView.CadObject(a4.P1,CadView.pRed()));

        // fix the center X and center Y because was working with ellipse centered at 0,0
        for (CadView.CadObject obj : path) {
            // Every object, arcs and point markers alike, is shifted by the center, so the list
            // holds the quadrant in drawing coordinates.
            obj.CX += x;
            obj.CY += y;
            obj.X1 += x;
            obj.Y1 += y;
            obj.X2 += x;
            obj.Y2 += y;
        }

        return path;
    }

    /**
     * Older approximation of the first quadrant of an ellipse.
     */
    public List<CadView.CadObject> ApproxEllipse_old(double x, double y, double a, double b, int nPoints) {
        // Here a and b are used directly as semi-axes, unlike ApproxEllipse, which halves them.
        // The points run from t = dn to t = 1, with the X vertex added first and a point one b
        // above the center added last.
        List<CadView.CadObject> path = new ArrayList<CadView.CadObject>();

        double a2 = a * a;
        double b2 = b * b;
        double ab2 = a * b;
        double a2b2 = 1 / (b2 - a2);
        double ka = a / b2;
        double kb = b / a2;
        double dn = 1.0 / nPoints;

        // lastX and lastY stay at the center; they only offset the first and last points, while
        // the computed points are added without the center offset.
        float lastX = (float)x, lastY = (float)y;
        path.add(new CadView.CadObject(lastX + (float)a, lastY, CadView.pBlack()));
        for (int i = 1; i <= nPoints; i++) {
            double t = i * dn;
            double n = ab2 / ((1.0 - t) * ka + t * kb);
            double m = Math.pow(n,0.66666667);
            //Get the x coord
            double x_new = Math.sqrt(Math.abs((m - a2) * a2b2))* a;
            //Get the y coord
            double y_new = Math.sqrt(Math.abs((m - b2) * a2b2)) * b;

            path.add(new CadView.CadObject((float) x_new, (float) y_new, CadView.pBlack()));
            // On the second step, an arc is built once through the points at t = -dn and t = dn
            // and the shifted X vertex, with its ends set to the X vertex and the t = dn point.
            if (i==2) {
                double t2 = -1.0 * dn;
                double n3 = ab2 / ((1.0 - t2) * ka + t2 * kb);
                double m3 = Math.pow(n3,0.66666667);
                double x_new_3 = Math.sqrt(Math.abs((m3 - a2) * a2b2))* a;
                double y_new_3 = Math.sqrt(Math.abs((m3 - b2) * a2b2)) * b;
                double t1 = dn * 1.0;
                double n1 = ab2 / ((1.0 - t1) * ka + t1 * kb);
                double m1 = Math.pow(n1,0.66666667);
                double x_new_1 = Math.sqrt(Math.abs((m1 - a2) * a2b2)) * a;
                double y_new_1 = Math.sqrt(Math.abs((m1 - b2) * a2b2)) * b;
                CadMath.ArcObject a3 = CadMath.Arc3pt(x_new_3, y_new_3, x + a, y, x_new_1, y_new_1);
                a3.P1.x = (float)(x + a);
                a3.P1.y = lastY;
                a3.P2.x = (float)x_new_1;
                a3.P2.y = (float)y_new_1;
                path.add(new CadView.CadObject(a3.PC.x,a3.PC.y,(float)a3.R,0,a3.P1.x,a3.P1.y,a3.P2.x,a3.P2.y,CadView.pBlack()));
            }
        }
        path.add(new CadView.CadObject(lastX, lastY + (float)b, CadView.pBlack()));

        return path;
    }

    /**
     * Builds the G-code program for the arcs in the list.
     */
    public String GenerateResult(List<CadView.CadObject> objectlist) {

        // The decimal separator is forced to '.' so the output does not follow a device locale
        // that writes commas.
        Locale loc1 = new Locale("EN");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(loc1);
        symbols.setDecimalSeparator('.');
        String pattern;

        // Preferences come from the default shared preferences, the same store that
        // toggleDirection and toggleIJR write to.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // app specific prefs
        boolean useinch = mPrefs.getBoolean("checkbox_inch", false);
        // dxf-app specific prefs
        boolean useClockwise = mPrefs.getBoolean("values_g3", false);
        boolean useRadius = mPrefs.getBoolean("values_r", false);

        // The patterns drop trailing zeros: with "#.###", 1.8376 becomes "1.838" and 2.0 becomes
        // "2"; the inch pattern keeps one more digit, giving "1.8376".
        if (useinch) {
            //leaving 4 for inch. 3 for mm
            pattern = "#.####";
        } else {
            pattern = "#.###";
        }

        DecimalFormat formatter = new DecimalFormat(pattern, symbols);

        String result_string = "";
        // Without values_g3 the arcs are walked in reverse, starting from the Y vertex end;
        // reversing a copy leaves the CadView's list in its order.
        if (!useClockwise) {
            // reverse a copy so the caller's list keeps its order
            objectlist = new ArrayList<CadView.CadObject>(objectlist);
            Collections.reverse(objectlist);
        }
        // Only the first arc emits a G1 move, to the start point of the chain; each following arc
        // starts where the previous one ended.
        boolean first = true;
        for (CadView.CadObject item : objectlist) {
            // Point markers and any other non-arc objects in the list are skipped.
            if (item.Typ == CadView.CadObjectType.Arc) {
                double x1 = item.X1;
                double y1 = item.Y1;
                double x2 = item.X2;
                double y2 = item.Y2;

                // needed for all items
                if (first) {
                    // In this mode the list is in its original order, so the G1 goes to X1/Y1, the
                    // X vertex end of the first arc; the swap then makes x1/y1 the arc's end and
                    // x2/y2 its start.
                    if (useClockwise) {
                        // only swap values how the pt is defined
                        result_string = result_string + "G1 X" + formatter.format(x1) + " Y" + formatter.format(y1) + "\n";
                        y1 = item.Y2;
                        y2 = item.Y1;
                        x1 = item.X2;
                        x2 = item.X1;
                    } else {
                        // In reverse order the chain starts at the first arc's X2/Y2, its end
                        // nearer the Y vertex.
                        result_string = result_string + "G1 X" + formatter.format(x2) + " Y" + formatter.format(y2) + "\n";
                    }
                    first = false;
                } else {
                    //swap if this is a move which creates a new point or arc
                    if (useClockwise) {
                        // only swap values how the pt is defined
                        y1 = item.Y2;
                        y2 = item.Y1;
                        x1 = item.X2;
                        x2 = item.X1;
                    }
                }

                if (useClockwise) {
                    // G3 is a counterclockwise arc, walking from the X vertex toward the Y vertex.
                    if (useRadius)
                        result_string = result_string + "G3 X" + formatter.format(x1) + " Y" + formatter.format(y1) + " R" + formatter.format(item.R) + "\n";
                    else
                        result_string = result_string + "G3 X" + formatter.format(x1) + " Y" + formatter.format(y1) + " I" + formatter.format(item.CX-x2) + " J" + formatter.format(item.CY-y2) + "\n";
                } else {
                    // G2 is a clockwise arc, walking the reversed list from the Y vertex back
                    // toward the X vertex.
                    if (useRadius)
                        result_string = result_string + "G2 X" + formatter.format(x1) + " Y" + formatter.format(y1) + " R" + formatter.format(item.R) + "\n";
                    else
                        result_string = result_string + "G2 X" + formatter.format(x1) + " Y" + formatter.format(y1) + " I" + formatter.format(item.CX-x2) + " J" + formatter.format(item.CY-y2) + "\n";
                }

            }
        }

        return result_string;
    }


    /**
     * Reads a double from a specified Edit control
     * @param Resource id of the edit control
     * @return the value, 0 for an empty field, NaN if it can't be read
     */
    private double GetValue(int Resource) {
        // An empty field reads as 0 and unreadable text as NaN. A missing view throws inside the
        // try and so also gives NaN.
        try {
            EditText et = findViewById(Resource);
            if (et.getText().length()>0) {
                return Double.parseDouble(et.getText().toString());
            } else {
                return 0;
            }
        } catch (Exception e) {
            return Double.NaN;
        }
    }


    /**
     * Returns true when any input is invalid. All warning icons are hidden first and then shown
     * for each failing field, while warningtext keeps the message of the last failing check. An
     * empty center field reads as 0 and passes, but an empty diameter or arc count reads as 0 and
     * fails.
     */
    public boolean CheckErrors() {
        Double EditX = GetValue(R.id.editCenterX);
        Double EditY = GetValue(R.id.editCenterY);
        Double DiameterA = GetValue(R.id.editDiameterA);
        Double DiameterB = GetValue(R.id.editDiameterB);
        Double Arcs = GetValue(R.id.editNumArcs);
        boolean error=false;
        ImageView warning = findViewById(R.id.ivDiaAWarning);
        ImageView warning2 = findViewById(R.id.ivDiaBWarning);
        ImageView warning3 = findViewById(R.id.ivNumWarning);
        ImageView warning4 = findViewById(R.id.ivCenterXWarning);
        ImageView warning5 = findViewById(R.id.ivCenterYWarning);
        // The Define page's views are gone while the pager shows another page.
        if (warning != null) warning.setVisibility(View.INVISIBLE);
        if (warning2 != null) warning2.setVisibility(View.INVISIBLE);
        if (warning3 != null) warning3.setVisibility(View.INVISIBLE);
        if (warning4 != null) warning4.setVisibility(View.INVISIBLE);
        if (warning5 != null) warning5.setVisibility(View.INVISIBLE);

        // Each NaN check marks the field whose text could not be parsed.
        if (EditX.isNaN()) {
            error = true;
            warningtext = getString(R.string.warning_invalidvalues);
            if (warning4 != null)
                warning4.setVisibility(View.VISIBLE);
        }
        if (EditY.isNaN()) {
            error = true;
            warningtext = getString(R.string.warning_invalidvalues);
            if (warning5 != null)
                warning5.setVisibility(View.VISIBLE);
        }
        if (DiameterA.isNaN()) {
            error = true;
            warningtext = getString(R.string.warning_invalidvalues);
            if (warning != null)
                warning.setVisibility(View.VISIBLE);
        }
        if (DiameterB.isNaN()) {
            error = true;
            warningtext = getString(R.string.warning_invalidvalues);
            if (warning2 != null)
                warning2.setVisibility(View.VISIBLE);
        }
        if (Arcs.isNaN()) {
            error = true;
            warningtext = getString(R.string.warning_invalidvalues);
            if (warning3!=null) warning3.setVisibility(View.VISIBLE);
        }
        // NaN compares false both ways here, so an unreadable count is flagged only by the NaN
        // check above; 1.6 is rejected, while 100.4 passes and createNC later rounds it to 100.
        if ((Arcs < 2) || (Arcs > 100)) {
            error = true;
            warningtext = getString(R.string.warning_outofrange);
            if (warning3!=null) warning3.setVisibility(View.VISIBLE);
        }

        if (DiameterA<=0) {
            error = true;
            warningtext = getString(R.string.warning_invalidvalues);
            if (warning!=null) warning.setVisibility(View.VISIBLE);
        }
        if (DiameterB<=0) {
            error = true;
            warningtext = getString(R.string.warning_invalidvalues);
            if (warning2!=null) warning2.setVisibility(View.VISIBLE);
        }
        // Equal diameters are rejected because ApproxEllipse divides by the difference of the
        // squared semi-axes.
        if (CadMath.CompFloat(DiameterA,DiameterB)){
            error = true;
            warningtext = getString(R.string.warning_samedia);
            if (warning!=null) warning.setVisibility(View.VISIBLE);
            if (warning2!= null) warning2.setVisibility(View.VISIBLE);
        }
        return error;
    }

    /**
     * Builds the preview and switches to the preview tab on success.
     */
    public void CreateNCbutton_click(View v) {
        if (createNC(true)) {
            TabLayout tabLayout = findViewById(R.id.tab_layout);
            tabLayout.getTabAt(1).select();
        }
    }

    /**
     * Reads the data on screen and builds the cad view to render the resulting NC program.
     * @param adshow whether an interstitial ad may be shown instead
     * @return true on success, false on input errors or when the ad was shown
     */
    public boolean createNC (boolean adshow) {
        // The fields are read before CheckErrors; they are used only after it passes, so the
        // values drawn are the ones that were checked.
        Double EditX = GetValue(R.id.editCenterX);
        Double EditY = GetValue(R.id.editCenterY);
        Double DiameterA = GetValue(R.id.editDiameterA);
        Double DiameterB = GetValue(R.id.editDiameterB);
        Double Arcs = GetValue(R.id.editNumArcs);

        // Nothing in the CadView changes when the input has errors.
        if (CheckErrors()) {
            return false;
        }
        // When adshow is true and an ad is loaded but not yet shown for this build, the ad
        // replaces the build and false is returned, so the user has to press Create again, and
        // that press builds because adshown is now true.
        if (!adshown && adshow && mInterstitialAd.isLoaded()) {
            adshown=true;
            mInterstitialAd.show();
            return false;
        }
        // Clearing first means each build replaces the previous drawing instead of adding to it.
        CadView cv = findViewById(R.id.cadView);
        cv.Clear();
        cv.AddPoint((float)(double)EditX,(float)(double)EditY,CadView.pRed());
        // AddEllipse gets the half diameters, drawing the exact ellipse in orange under the arc
        // approximation.
        cv.AddEllipse((float)(double)EditX,(float)(double)EditY,(float)(double)DiameterA/2f,(float)(double)DiameterB/2f,CadView.pOrange());
        // The arc count is rounded to the nearest integer, e.g. 2.4 gives 2 arcs.
        cv.AddObjects(ApproxEllipse(EditX, EditY, DiameterA, DiameterB, (int) Math.round(Arcs)));
        cv.invalidate();

        // Built from the Create button (adshow), the preview tab is selected, which fires
        // onTabSelected and so refreshes the DXF share intent. A tab change builds without
        // switching, so the tab the user chose stays.
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        if (tabLayout != null && adshow) {
            tabLayout.getTabAt(1).select();
        }
        // Resetting here lets the next Create press show an ad again.
        adshown = false;
        return true;
    }

    /**
     * Splits the stored G-code into lines for the list adapter and points the share button at the
     * text; it does nothing while Result is still null.
     */
    public void UpdateGCodeResult() {
        ListView lv = findViewById(R.id.listviewResult);
        if (Result == null) return;
        ArrayList<String> resultLines = new ArrayList<String>(Arrays.asList(Result.split("\n")));
        GcodeResultAdapter adapter = new GcodeResultAdapter(this);
        adapter.setPoints(resultLines);
        lv.setAdapter(adapter);
        setShareIntent(createSharePointsIntent());
    }

    /**
     * Shows the message of the last failed check in CheckErrors.
     */
    public void WarningIcon_click(View v) {
        Toast.makeText(this,getString(R.string.warning_text) + " " + warningtext, Toast.LENGTH_LONG).show();
    }

    /**
     * The share provider is kept so the tab listener can swap its intent between the DXF file and
     * the G-code text.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share_text);
        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        return true;
    }

    /**
     * Settings starts its activity by class name; every item, handled or not, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent launchNewIntent;
        switch (item.getItemId()) {
            case R.id.menu_item_about:
                launchNewIntent = new Intent(this, AboutActivity.class);
                startActivityForResult(launchNewIntent, 0);
                break;
            case R.id.menu_item_settings:
                Intent i = new Intent();
                i.setClassName(this, "com.jalberen.ellipse.PreferenceActivity");
                startActivity(i);
                return true;
        }
        return true;
    }

    /**
     * Call to update the share intent
     */
    private void setShareIntent(Intent shareIntent) {
        // Before the menu exists the provider is null and the intent is dropped. A null intent
        // from createShareDXFIntent is passed on as is.
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * Generates a DXF String and saves the file to the private app folder for sharing.
     */
    private Intent createShareDXFIntent() {
        // Returns null when the preview view is not present, so the share intent is not built.
        CadView cv = findViewById(R.id.cadView);
        if (cv == null) return null;
        DXFstring = cv.GetDXFString();

        // create the directory
        File picDir = new File( getFilesDir() + File.separator + "shared");
        // The "shared" folder under the app's private files is created if missing; if something
        // that is not a directory sits at that path and can be written, it is deleted and the
        // folder is made in its place.
        if (! picDir.exists()) {
            picDir.mkdirs();
        }
        else if (! picDir.isDirectory() && picDir.canWrite()){
            // remove and create the dir; j/c file is in there
            picDir.delete();
            picDir.mkdirs();
        }

        // The same file name is reused, so each share overwrites the previous DXF.
        File dxfFile = new File(getFilesDir() + File.separator + "shared" + File.separator + "ellipse.dxf");

        //Write the file
        try (FileOutputStream fos = new FileOutputStream(dxfFile)) {
            // try-with-resources closes the stream on success and on failure; the string is
            // written with the platform's default charset.
            fos.write(DXFstring.getBytes());
        } catch (Exception e) {
                // A failed write shares nothing rather than a stale or partial file.
                e.printStackTrace();
                return null;
        }

        //Change permission so other apps can read
        dxfFile.setReadable(true, false);

        // Generate a Uri, for sharing swap
        Uri uri = FileProvider.getUriForFile(this, "com.jalberen.ellipse.fileprovider",dxfFile);

        // The content URI comes from FileProvider, whose authority string must match a provider
        // declared for the app; the read-grant flag lets the receiving app open that URI.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/vnd.dxf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }

    /**
     * Generates a NC intent to relay the file to another app
     */
    private Intent createSharePointsIntent() {
        // Sends the G-code as plain text rather than a file; the subject carries the name
        // ellipse.nc, and the text is null before the Output tab has built a result.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "ellipse.nc");
        shareIntent.putExtra(Intent.EXTRA_TEXT, Result);
        return shareIntent;
	}

    /**
     * Stores the button state as values_g3, which GenerateResult reads to choose G3 in list order
     * or G2 in reverse order; commit writes synchronously, so the next generation sees the value.
     */
    public void toggleDirection(View view) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("values_g3", ((ToggleButton) view).isChecked());
        editor.commit();
    }

    /**
     * Stores the button state as values_r, which makes GenerateResult emit R radius words instead
     * of I/J center offsets.
     */
    public void toggleIJR(View view) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("values_r", ((ToggleButton) view).isChecked());
        editor.commit();
    }

    /**
     * A point with an index, parcelable so that lists of it can be stored in a Bundle; index stays
     * -1 unless set.
     */
    public static class PointObject implements Parcelable {
        private int index = -1;  // tracks which item it is

        public PointF P1 = new PointF();

        /**
         * Preference screen built from R.xml.preferences; it only loads that resource and uses
         * nothing from the enclosing point class.
         */
        public static class PrefsFragment extends PreferenceFragment {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                addPreferencesFromResource(R.xml.preferences);
            }
        }

        public double getX1() { return P1.x; }
        public void setX1(double value) { P1.x = (float)value; }
        public double getY1() { return P1.y; }
        public void setY1(double value) { P1.y = (float)value; }
        public Integer getIndex() { return index; }
        public void setIndex(int value) { index = value; }

        public PointObject() {
            P1 = new PointF(0, 0);
        }
        public PointObject(double xin, double yin) {
            P1 = new PointF((float) xin, (float) yin);
        }
        public PointObject(int int_index, double xin, double yin) {
            this.index = int_index;
            P1 = new PointF((float) xin, (float) yin);
        }
        /**
         * Reads index, x and y in the same order writeToParcel writes them; changing one order
         * without the other corrupts restored points.
         */
        public PointObject(Parcel parcel) {
            index = parcel.readInt();
            P1 = new PointF((float)parcel.readDouble(),(float)parcel.readDouble());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Coordinates are written as doubles but held as floats, so a round trip keeps float
         * precision.
         */
        @Override
        public void writeToParcel(Parcel outParcel, int arg1) {
            outParcel.writeInt(index);
            outParcel.writeDouble(P1.x);
            outParcel.writeDouble(P1.y);
        }

        public static final Parcelable.Creator<PointObject> CREATOR
                = new Parcelable.Creator<PointObject>() {
            public PointObject createFromParcel(Parcel in) {
                return new PointObject(in);
            }

            public PointObject[] newArray(int size) {
                return new PointObject[size];
            }
        };
    }

    /**
     * Plain holder for form values with getter and setter pairs; none of the methods here read or
     * write it.
     */
    public static class ResultClass {
        private double _editCenterX;
        private double _editCenterY;
        private double _editDiameter;
        private double _edit1stAngle;
        private double _editSubAngle;
        private double _editHoleDiameter;
        private ArrayList<PointObject> points = new ArrayList<PointObject>();
        private int _editNumHoles;
        private boolean _fullCircle;
        private boolean _dirty;

        public int get_editNumHoles(){ return  _editNumHoles;}
        public double get_editCenterX(){return _editCenterX;}
        public double get_editCenterY(){return _editCenterY;}
        public double get_editDiameter(){return _editDiameter;}
        public double get_edit1stAngle(){return _edit1stAngle;}
        public double get_editSubAngle(){return _editSubAngle;}
        public double get_editHoleDiameter(){return _editHoleDiameter;}
        public void set_editNumHoles(int value){_editNumHoles = value;}
        public void set_editCenterX(double value){_editCenterX= value;}
        public void set_editCenterY(double value){_editCenterY= value;}
        public void set_editDiameter(double value){_editDiameter= value;}
        public void set_edit1stAngle(double value){_edit1stAngle= value;}
        public void set_editSubAngle(double value){_editSubAngle= value;}
        public void set_editHoleDiameter(double value){_editHoleDiameter= value;}
        public void set_fullCircle(boolean value){_fullCircle= value;}
        public boolean is_dirty() {return _dirty;}
        public boolean is_fullCircle() {return _fullCircle;}
    }
}
