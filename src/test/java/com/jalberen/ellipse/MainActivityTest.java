/*
 * Robolectric tests of the ellipse app's main screen. Each test builds a fresh MainActivity, types
 * the centre, both diameters and the arc count into the Define tab, then presses Create or
 * switches tabs. It checks the preview's CadView objects, the G-code rows, input warnings, the
 * share intent, the settings and about screens, back-press exit, and that rotation keeps the
 * state. Helpers run the main looper after each click or tab change so posted work finishes before
 * the checks.
 */
package com.jalberen.ellipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.FileProvider;

import com.google.android.material.tabs.TabLayout;
import com.jalberen.cnccadview.CadView;
import com.jalberen.cnccadview.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // FileProvider caches its roots statically, while every test gets a new data folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // setup drives the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void idle() {
        // Runs every task now queued on the main looper, so work posted by a click or tab switch
        // is done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View byText(String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text matches; the call throws if none does.
        return found.get(0);
    }

    private void click(String text) {
        byText(text).performClick();
        idle();
    }

    private EditText edit(int id) {
        return activity.findViewById(id);
    }

    /**
     * Only sets the fields. The warning checks right after enter show that validation runs as the
     * text changes.
     */
    private void enter(String x, String y, String a, String b, String arcs) {
        edit(R.id.editCenterX).setText(x);
        edit(R.id.editCenterY).setText(y);
        edit(R.id.editDiameterA).setText(a);
        edit(R.id.editDiameterB).setText(b);
        edit(R.id.editNumArcs).setText(arcs);
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.tab_layout);
    }

    private void tab(int position) {
        tabs().getTabAt(position).select();
        idle();
    }

    private CadView cadView() {
        return activity.findViewById(R.id.cadView);
    }

    private List<String> gcode() {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listviewResult)).getAdapter();
        List<String> rows = new ArrayList<>();
        // Rows are read through the adapter, so they are what the list would show.
        for (int i = 0; i < adapter.getCount(); i++) rows.add((String) adapter.getItem(i));
        return rows;
    }

    private boolean warningShown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The intent that the toolbar's share action now carries. */
    private Intent shared() throws Exception {
        Class<?> model = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method intent = model.getDeclaredMethod("getIntent");
        intent.setAccessible(true);
        // The share provider's history model, looked up by the default history file name, holds
        // the intent last set on the share action.
        return (Intent) intent.invoke(get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
    }

    @Test
    public void createThenGcodeTabListsTheProgram() {
        enter("10", "5", "40", "20", "4");
        click("Create");
        tab(2);
        List<String> rows = gcode();
        // Centre (10, 5) with diameters 40 and 20: the program starts at the top, y 5 + 10 = 15,
        // and its last arc ends at the right end, x 10 + 20 = 30.
        assertEquals("G1 X10 Y15", rows.get(0));
        assertTrue(rows.get(rows.size() - 1).startsWith("G2 X30 Y5 "));
    }

    @Test
    public void createFillsThePreviewWithArcsOnTheEllipse() {
        enter("-3", "7", "50", "30", "5");
        click("Create");
        // Create switches to the Preview tab at position 1.
        assertEquals(1, tabs().getSelectedTabPosition());
        List<CadView.CadObject> objects = cadView().ObjectList;
        // First come the centre point and the ellipse, then, for each of the 5 arcs, the arc and a
        // red marker at its start.
        assertEquals(2 + 2 * 5, objects.size());
        CadView.CadObject centre = objects.get(0);
        assertEquals(CadView.CadObjectType.Point, centre.Typ);
        assertEquals(Color.RED, centre.Color.getColor());
        assertEquals(-3f, centre.X1, 0f);
        assertEquals(CadView.CadObjectType.Ellipse, objects.get(1).Typ);
        assertEquals(CadView.pOrange().getColor(), objects.get(1).Color.getColor());
        for (int i = 2; i < objects.size(); i += 2) {
            CadView.CadObject arc = objects.get(i), marker = objects.get(i + 1);
            assertEquals(CadView.CadObjectType.Arc, arc.Typ);
            assertEquals(Color.BLACK, arc.Color.getColor());
            assertEquals(CadView.CadObjectType.Point, marker.Typ);
            assertEquals(Color.RED, marker.Color.getColor());
            assertEquals(arc.X1, marker.X1, 0f);
            assertEquals(arc.Y1, marker.Y1, 0f);
            for (float[] p : new float[][] {{arc.X1, arc.Y1}, {arc.X2, arc.Y2}}) {
                // Diameters 50 and 30 give semi-axes 25 and 15, so both arc ends must lie on the
                // ellipse about (-3, 7).
                double u = (p[0] + 3) / 25, v = (p[1] - 7) / 15;
                assertEquals(1, u * u + v * v, 1e-5);
                assertEquals(arc.R, Math.hypot(p[0] - arc.CX, p[1] - arc.CY), 1e-3);
            }
        }
    }

    @Test
    public void invalidInputShowsWarningsAndKeepsThePreview() {
        enter("", "", "40", "20", "4");
        click("Create");
        // Blank centre fields still let Create build 2 + 2 * 4 = 10 objects.
        assertEquals(10, cadView().ObjectList.size());
        tab(0);
        // Before any Create, diameter A 0 and 101 arcs are already flagged.
        enter("x", "1", "0", "20", "101");
        assertTrue(warningShown(R.id.ivDiaAWarning));
        assertTrue(warningShown(R.id.ivNumWarning));
        click("Create");
        // With a bad centre X, Create stays on the Define tab and leaves the earlier preview of 10
        // objects.
        assertEquals(0, tabs().getSelectedTabPosition());
        assertEquals(10, cadView().ObjectList.size());
        assertTrue(warningShown(R.id.ivCenterXWarning));
        assertFalse(warningShown(R.id.ivCenterYWarning));
        assertFalse(warningShown(R.id.ivDiaBWarning));
        activity.findViewById(R.id.ivDiaAWarning).performClick();
        assertEquals(activity.getString(R.string.warning_text) + " " + activity.getString(R.string.warning_invalidvalues),
                ShadowToast.getTextOfLatestToast());

        // Diameters 20 and 20.000001 count as equal and flag both fields, with the same-diameter
        // message.
        enter("1", "1", "20", "20.000001", "2");
        assertTrue(warningShown(R.id.ivDiaAWarning));
        assertTrue(warningShown(R.id.ivDiaBWarning));
        assertFalse(warningShown(R.id.ivCenterXWarning));
        activity.findViewById(R.id.ivDiaBWarning).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(activity.getString(R.string.warning_samedia)));
        edit(R.id.editNumArcs).setText("1");
        // One arc is flagged as well.
        assertTrue(warningShown(R.id.ivNumWarning));
    }

    @Test
    public void togglesAndStraightToGcodeRebuildTheProgram() {
        enter("0", "0", "40", "20", "3");
        click("Create");
        tab(0);
        click("G2");
        tab(2);
        List<String> rows = gcode();
        assertEquals("G1 X20 Y0", rows.get(0));
        assertTrue(rows.get(1).startsWith("G3 X") && rows.get(1).contains(" I"));
        assertTrue(rows.get(3).startsWith("G3 X0 Y10 "));
        tab(0);
        // The IJ toggle switches rows to R radii. The changed centre X is then picked up on going
        // straight to the G-code tab, without Create.
        click("IJ");
        edit(R.id.editCenterX).setText("100");
        tab(2);
        assertEquals(2, tabs().getSelectedTabPosition());
        assertEquals(100f, cadView().ObjectList.get(0).X1, 0f);
        rows = gcode();
        assertEquals("G1 X120 Y0", rows.get(0));
        // The radius prints as a whole number or with up to three decimals.
        assertTrue(rows.get(3).matches("G3 X100 Y10 R\\d+(\\.\\d{1,3})?"));
    }

    @Test
    public void shareCarriesTheDxfOnPreviewAndTheProgramOnGcode() throws Exception {
        enter("0", "0", "40", "20", "2");
        click("Create");
        Intent dxf = shared();
        assertEquals("image/vnd.dxf", dxf.getType());
        // The receiver gets read access to the content Uri.
        assertTrue((dxf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = dxf.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jalberen.ellipse.fileprovider", uri.getAuthority());
        String file = new String(java.nio.file.Files.readAllBytes(
                new java.io.File(activity.getFilesDir(), "shared/ellipse.dxf").toPath()));
        // The shared file under files/shared holds exactly the view's DXF text.
        assertEquals(cadView().GetDXFString(), file);
        // the arcs as arcs, from start to end angle
        assertTrue(file.contains("\nARC\r\n") && file.contains("  51\r\n") && !file.contains("CIRCLE"));
        tab(2);
        Intent text = shared();
        assertEquals("text/plain", text.getType());
        assertEquals("ellipse.nc", text.getStringExtra(Intent.EXTRA_SUBJECT));
        // On the G-code tab the share carries the rows as plain text, each ended by a newline.
        assertEquals(String.join("\n", gcode()) + "\n", text.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Draws the preview, as the screen does, then taps it where the drawing point (x, y) is shown. */
    private void tapPreview(float x, float y) throws Exception {
        // Drawing at the view's laid-out size makes the tap land where the layout shows the point.
        new Screen(cadView(), cadView().getWidth(), cadView().getHeight()).tap(x, y);
        idle();
    }

    private void turn() {
        // Adds the landscape qualifier, then recreates the activity as a rotation does.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        activity = controller.get();
        idle();
    }

    @Test
    public void tapInPreviewInspectsTheObject() throws Exception {
        enter("0", "0", "40", "20", "2");
        click("Create");
        CadView.CadObject centre = cadView().ObjectList.get(0);
        tapPreview(0, 0);
        TextView text = activity.findViewById(R.id.textInspect);
        assertTrue(centre.Selected);
        assertEquals(View.VISIBLE, text.getVisibility());
        // Inspecting a point lists its type and coordinates, one per line.
        assertEquals("Point\nX: 0\nY: 0\n", text.getText().toString());

        turn();
        // Index 4 is the second arc, after the centre, the ellipse, the first arc and its marker.
        // The tap hits it at the middle of its angle range.
        CadView.CadObject arc = cadView().ObjectList.get(4);
        double angle = Math.toRadians((arc.StartAngle() + arc.EndAngle()) / 2);
        tapPreview((float) (arc.CX + arc.R * Math.cos(angle)), (float) (arc.CY + arc.R * Math.sin(angle)));
        assertTrue(arc.Selected);
        assertEquals(arc.toString1(), ((TextView) activity.findViewById(R.id.textInspect)).getText().toString());
        assertEquals(arc.toString2(), ((TextView) activity.findViewById(R.id.textInspect2)).getText().toString());
    }

    @Test
    public void settingsInchCheckboxGivesFourDecimals() {
        enter("0", "0", "40", "20", "3");
        click("Create");
        shadowOf(activity).clickMenuItem(R.id.menu_item_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), started.getComponent().getClassName());
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, started).setup().get();
        idle();
        ListView list = settings.findViewById(android.R.id.list);
        // The first preference is the inch checkbox; clicking its row toggles it.
        assertEquals("checkbox_inch", ((android.preference.Preference) list.getAdapter().getItem(0)).getKey());
        list.performItemClick(null, 0, 0);
        tab(2);
        // With inches, the second row prints coordinates with four decimals.
        assertEquals("G2 X17.1559 Y5.1399 I-0 J-32.7099", gcode().get(1));
    }

    @Test
    public void aboutShowsTheIconAndVisitOpensTheSite() {
        shadowOf(activity).clickMenuItem(R.id.menu_item_about);
        Intent started = shadowOf(activity).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertNotNull(((ImageView) about.findViewById(R.id.imageView)).getDrawable());
        ArrayList<View> visit = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(visit, "Visit", View.FIND_VIEWS_WITH_TEXT);
        visit.get(0).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Visit opens an http address in a viewer.
        assertEquals("http", view.getData().getScheme());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        // A first back press only shows the exit toast and does not finish.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // After 2.1 s the first press has lapsed, so this one counts as a new first press.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // This press comes 1.5 s after the last one, within two seconds, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningKeepsInputsPreviewAndGcode() {
        enter("1", "2", "30", "10", "3");
        click("Create");
        List<CadView.CadObject> before = new ArrayList<>(cadView().ObjectList);
        tab(2);
        List<String> rows = gcode();
        turn();
        // Rotation keeps the G-code tab selected, its rows, and every preview object's type and
        // position.
        assertEquals(2, tabs().getSelectedTabPosition());
        assertEquals(rows, gcode());
        assertEquals(before.size(), cadView().ObjectList.size());
        for (int i = 0; i < before.size(); i++) {
            assertEquals(before.get(i).Typ, cadView().ObjectList.get(i).Typ);
            assertEquals(before.get(i).X1, cadView().ObjectList.get(i).X1, 0f);
        }
        tab(0);
        assertEquals("30", edit(R.id.editDiameterA).getText().toString());
        assertEquals("3", edit(R.id.editNumArcs).getText().toString());
    }

    @Test
    public void afterTurningDefineThenStraightToGcodeShowsTheProgram() {
        enter("0", "0", "30", "10", "3");
        click("Create");
        tab(2);
        List<String> rows = gcode();
        turn();
        // Visits each tab after rotating and ends by jumping straight from Define to G-code.
        for (int position : new int[] {0, 1, 2, 0, 2}) tab(position);
        assertEquals(rows, gcode());
    }
}
