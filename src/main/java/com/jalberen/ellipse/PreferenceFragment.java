/*
 * Fills the platform's older preference fragment with the entries from the preferences XML
 * resource for the settings screen.
 */
package com.jalberen.ellipse;

import android.os.Bundle;

@SuppressWarnings("deprecation")
public class PreferenceFragment extends android.preference.PreferenceFragment {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

}
