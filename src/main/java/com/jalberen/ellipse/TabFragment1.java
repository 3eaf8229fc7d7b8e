/*
 * Inflates the first tab, which holds the ellipse input fields, and attaches text watchers that
 * mark the host MainActivity as dirty. Edits to the arc count and both diameters also make the
 * activity rerun its error check, while edits to the center coordinates only set the flag. The
 * fields are found through the activity, so they must be in its view tree when onViewCreated runs.
 */
package com.jalberen.ellipse;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

public class TabFragment1 extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes such as rotation instead of
        // recreating it with the activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.tab_fragment_1, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up via getActivity() rather than the passed view; if a field is not there yet, it
        // is null and adding its listener below throws.
        final EditText editNumArcs = getActivity().findViewById(R.id.editNumArcs);
        final EditText editCenterX = getActivity().findViewById(R.id.editCenterX);
        final EditText editCenterY = getActivity().findViewById(R.id.editCenterY);
        final EditText editDiameterA = getActivity().findViewById(R.id.editDiameterA);
        final EditText editDiameterB = getActivity().findViewById(R.id.editDiameterB);
        // For the fields that change the ellipse's shape: flags unsaved changes and asks the
        // activity to validate the inputs again.
        final TextWatcher RedrawWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                ((MainActivity) getActivity()).dirty = true;
                ((MainActivity) getActivity()).CheckErrors();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        };
        // For the center fields, which only set the dirty flag without the error check.
        final TextWatcher NoRedrawWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                ((MainActivity) getActivity()).dirty = true;
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }


        };
        editNumArcs.addTextChangedListener(RedrawWatcher);
        editDiameterA.addTextChangedListener(RedrawWatcher);
        editDiameterB.addTextChangedListener(RedrawWatcher);
        editCenterX.addTextChangedListener(NoRedrawWatcher);
        editCenterY.addTextChangedListener(NoRedrawWatcher);

    }
}
