/*
 * Hosts the drawing tab, whose CadView shows the drawing objects. The view's object list is
 * written into the saved state under the key "cadview" and read back when the view is recreated,
 * so the drawing survives rotation. When the user selects an object, its description appears in
 * one inspector text view, or is split across two when the layout has a second one.
 */
package com.jalberen.ellipse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jalberen.cnccadview.CadView;

public class TabFragment2 extends Fragment {
    CadView.OnSelectedListener onSelectedHandler;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.tab_fragment_2, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Found through the activity; if no drawing view is present, nothing is saved for it.
        final CadView cadView = getActivity().findViewById(R.id.cadView);
        if (cadView != null){
            outState.putParcelableArrayList("cadview", cadView.ObjectList);
        }
    }

    @Override
    public void onViewCreated(final  View view, final Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        final CadView cadView = view.findViewById(R.id.cadView);
        // Only a non-null saved list replaces the view's list, so the view otherwise keeps its own
        // objects.
        if (savedInstanceState != null && cadView != null){
            if (savedInstanceState.getParcelableArrayList("cadview") != null) {
                cadView.ObjectList = savedInstanceState.getParcelableArrayList("cadview");
            }
        }
        // The layout must contain cadView; this call has no null check like the restore above.
        cadView.setOnSelectedListener(new CadView.OnSelectedListener(){
            public void onSelectedClick(CadView.CadObject newObj){
                //inspector text boxes
                TextView t = getActivity().findViewById(R.id.textInspect);
                TextView t2 = getActivity().findViewById(R.id.textInspect2);

                // check inspector window size - if null, only one window, if not, two windows
                if (t2==null){
                    t.setVisibility(View.VISIBLE);
                    t.setText(newObj.toString());
                }
                else {
                    // With two views, the description comes in two parts, toString1 and toString2,
                    // one per view.
                    t.setVisibility(View.VISIBLE);
                    t.setText(newObj.toString1());
                    t2.setVisibility(View.VISIBLE);
                    t2.setText(newObj.toString2());
                }
            }
        });
    }




    @Override
    public void onStart() {
        super.onStart();

    }
    protected void onSelectedClick(CadView.CadObject newObj) {

    }


}
