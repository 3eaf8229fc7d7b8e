package com.jalberen.ellipse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View byText(String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private void enter(String x, String y, String a, String b, String arcs) {
        ((EditText) activity.findViewById(R.id.editCenterX)).setText(x);
        ((EditText) activity.findViewById(R.id.editCenterY)).setText(y);
        ((EditText) activity.findViewById(R.id.editDiameterA)).setText(a);
        ((EditText) activity.findViewById(R.id.editDiameterB)).setText(b);
        ((EditText) activity.findViewById(R.id.editNumArcs)).setText(arcs);
    }

    private void click(String text) {
        byText(text).performClick();
        idle();
    }

    private void tab(int position) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(position).select();
        idle();
    }

    private List<String> gcode() {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listviewResult)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add((String) adapter.getItem(i));
        return rows;
    }

    @Test
    public void createThenGcodeTabListsTheProgram() {
        enter("10", "5", "40", "20", "4");
        click("Create");
        tab(2);
        List<String> rows = gcode();
        assertEquals("G1 X10 Y15", rows.get(0));
        String last = rows.get(rows.size() - 1);
        assertEquals("G2 X30 Y5", last.substring(0, last.indexOf(" I")));
        System.out.println(rows);
    }
}
