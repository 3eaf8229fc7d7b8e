/*
 * Inflates the third tab and, once its view exists, calls the host activity's UpdateGCodeResult to
 * fill in the result. Because this happens in onViewCreated, it reruns each time the tab's view is
 * recreated.
 */
package com.jalberen.ellipse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class TabFragment3 extends Fragment {
    public TextView textResult;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.tab_fragment_3, container, false);
        return view;
    }
    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        MainActivity activity = (MainActivity)getActivity();
        activity.UpdateGCodeResult();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

}
