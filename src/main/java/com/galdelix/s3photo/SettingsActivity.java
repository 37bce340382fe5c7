/*
 * Shows the app's preference screen, displays the shared file cache's current size, and offers a
 * preference that clears that cache. It also reacts to changes of the "notifications_enabled"
 * preference. Turning it on schedules the recurring config update alarm and enables the boot
 * receiver; turning it off cancels both. The change listener is registered in onResume and removed
 * in onPause, so changes are handled only while the screen is in the foreground.
 */
package com.galdelix.s3photo;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.galdelix.s3photo.cache.CacheManager;
import com.galdelix.s3photo.cache.FileCacheImpl;
import com.galdelix.s3photo.config.BootReceiver;
import com.galdelix.s3photo.config.ConfigUpdateAlarmReceiver;
import com.galdelix.s3photo.tools.GeneralTool;

/**
 * The {@link PreferenceActivity} class
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The cache instance.
     */
    private FileCacheImpl fileCache;

    /**
     * {@inheritDoc}
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setCustomClickListeners and updateCacheUsage, because both look up
        // preferences by key and would get null if the XML were not loaded yet.
        addPreferencesFromResource(R.xml.preferences);
        // The file cache comes from the CacheManager singleton, so clearing here empties the same
        // folder that other cache users read. It must be set before updateCacheUsage runs.
        this.fileCache = CacheManager.getCacheManager(getString(R.string.app_pname)).getFileCache();
        setCustomClickListeners();
        this.updateCacheUsage();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the activity is not left as a listener after
        // it stops being visible.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home button just finishes this screen; returning true marks the
            // item as handled.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only this key matters; every other preference change is ignored here.
        if (key.equals("notifications_enabled")) {
            boolean isUpdateEnabled = sharedPreferences.getBoolean(key, false);
            if (isUpdateEnabled) {
                // Enabling sets the alarm and the boot receiver together, and disabling below
                // undoes both, so the two stay in step.
                ConfigUpdateAlarmReceiver.setRecurringAlarm(this);
                BootReceiver.enableBootReceiver(this);
            } else {
                ConfigUpdateAlarmReceiver.cancelReccuringAlarm(this);
                BootReceiver.disableBootReceiver(this);
            }
        }
    }

    /**
     * Update "cache usage" preference.
     */
    private void updateCacheUsage() {
        // Counts only files directly in the cache folder, as getCacheFolderSize does;
        // subdirectories add nothing.
        long cacheSizeBytes = this.fileCache.getCacheFolderSize();
        EditTextPreference pref = (EditTextPreference) findPreference("cache_usage");
        // The summary is used as a read-only display of the size, not as an editable value.
        pref.setSummary(GeneralTool.humanReadableByteCount(cacheSizeBytes, true));
    }

    /**
     * Set custom {@link Preference.OnPreferenceClickListener}s.
     */
    private void setCustomClickListeners() {
        Preference pref = findPreference("cache_clear");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The size is recomputed right after clearing, so the summary shows what is left,
                // normally zero.
                SettingsActivity.this.fileCache.clear();
                SettingsActivity.this.updateCacheUsage();
                Toast.makeText(SettingsActivity.this, getString(R.string.settings_cache_cleared), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }
}
