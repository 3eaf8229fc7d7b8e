/*
 * Backs a list view with G-code lines. setPoints swaps in a new list and tells the view to
 * refresh. getView fills the platform's one-text-line row layout with the line at each position.
 */
package com.jalberen.ellipse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the G-code program, one line a row.
 */
public class GcodeResultAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Starts empty, so the list shows no rows before the first setPoints.
     */
    private ArrayList<String> points = new ArrayList<String>();

    public GcodeResultAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setPoints(ArrayList<String> points) {
        this.points = points;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public String getItem(int position) {
        return points.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so the same ids come back after every setPoints.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(points.get(position));
        return view;
    }
}
