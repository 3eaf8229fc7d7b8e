/*
 * Hosts the settings screen with the platform's older preference activity, its content taken from
 * the activity_preferences layout.
 */
package com.jalberen.ellipse;

import android.os.Bundle;

@SuppressWarnings("deprecation")
public class PreferenceActivity extends android.preference.PreferenceActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
    }

}
