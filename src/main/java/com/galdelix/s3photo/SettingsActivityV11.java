package com.galdelix.s3photo;

import android.annotation.SuppressLint;
import android.os.Bundle;

/**
 * The {@link SettingsActivity} for API 11 and later, with the action bar's home-as-up turned on.
 */
public class SettingsActivityV11 extends SettingsActivity {

    /**
     * {@inheritDoc}
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
