/*
 * Runs once at app start. With no network it shows a dialog and starts nothing; otherwise it shows
 * a progress dialog and runs a background task, then opens MainActivityNew and finishes. The task
 * loads the config and reads two flags from shared preferences. It clears old cached images and
 * moves old starred ids into a category only when the matching flag is false, then writes both
 * flags back. The result is posted as a message through LoaderHandler, whose activity reference is
 * cleared in onDestroy and set again in onResume, so a load finishing after a rotation reaches the
 * new instance.
 */
package com.galdelix.s3photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.galdelix.s3photo.cache.CacheManager;
import com.galdelix.s3photo.cache.SDUtil;
import com.galdelix.s3photo.config.ConfigUpdateAlarmReceiver;
import com.galdelix.s3photo.config.bean.Category;
import com.galdelix.s3photo.dialogs.NotificationDialogFragment;
import com.galdelix.s3photo.dialogs.ProgressDialogFragment;
import com.galdelix.s3photo.prop.PropUtil;
import com.galdelix.s3photo.starring.Star;
import com.galdelix.s3photo.starring.StarList;
import com.galdelix.s3photo.starring.StarPreferences;
import com.galdelix.s3photo.tools.LeakTool;
import com.galdelix.s3photo.tools.NetworkTool;
import com.galdelix.s3photo.tools.PauseHandler;

import java.io.File;
import java.util.List;

public class LoaderActivity extends AppCompatActivity {
    private static final String TAG = LoaderActivity.class.getSimpleName();

    /**
     * Message.what value the handler switches on; MSG_CONFIG_LOADED travels in arg1, not in what.
     */
    public static final int MSG_WHAT = 0;

    public static final int MSG_CONFIG_LOADED = 1;

    /**
     * Fragment tags; configureFragments looks the dialogs up by these after the activity is
     * recreated.
     */
    private static final String TAG_NOCONNECTION_DIALOG = "noconn_dlg";
    private static final String TAG_PROGRESS_DIALOG = "progress_dlg";

    /**
     * Keys of boolean flags in DEFAULT_PREFS; a missing key reads as false, so on the first start
     * both one-time steps run.
     */
    private static final String CACHE_CLEARED_PREF = "cacheCleared";
    private static final String STARS_MOVED_TO_CATS = "starsMoved";
    private static final String DEFAULT_PREFS = "defaultPrefs";

    private NotificationDialogFragment noConnectionDialog;
    private ProgressDialogFragment progressDialog;

    private LoaderHandler uiHandler;
    private InitTask backgroundTask;

    /**
     * Copies of the stored flags, loaded and written back by InitTask on its background thread.
     */
    private boolean isCacheCleared = false;
    private boolean isStarMoved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loader);

        configureFragments();

        // Null on a fresh start; after a rotation it holds the object built by
        // onRetainCustomNonConfigurationInstance, and neither the connection check nor the task
        // runs again.
        if (getLastCustomNonConfigurationInstance() == null) {
            uiHandler = new LoaderHandler();
            uiHandler.setActivity(this);
            // Without a connection only the dialog is shown; no task runs and nothing navigates
            // on.
            if (!NetworkTool.checkConnection(this)) {
                showNoConnectionDialog();
            } else {
                showProgressDialog();
                backgroundTask = new InitTask();
                backgroundTask.execute();
                ConfigUpdateAlarmReceiver.checkAndSetReccuringAlarm(this);
            }
        } else {
            LoaderActivityRotationData rotationData = (LoaderActivityRotationData) getLastCustomNonConfigurationInstance();
            // The restored handler has no activity at this point (its old one was cleared in
            // onDestroy); onResume attaches this instance.
            this.uiHandler = (LoaderHandler) rotationData.uiHandler;
            this.backgroundTask = (InitTask) rotationData.backgroundTask;
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        LoaderActivityRotationData rotationData = new LoaderActivityRotationData();
        rotationData.backgroundTask = backgroundTask;
        rotationData.uiHandler = uiHandler;
        return rotationData;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Cleared so processMessage ignores a message that arrives before the next instance
        // attaches itself.
        uiHandler.setActivity(null);
        LeakTool.unbindDrawables(findViewById(R.id.loaderRoot));
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here as well as in onCreate so an instance restored after rotation receives the
        // pending result.
        uiHandler.setActivity(this);
        uiHandler.resume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        uiHandler.pause();
        View root = findViewById(R.id.loaderRoot);
        LeakTool.unbindDrawables(root);
        root.setBackgroundDrawable(null);
        System.gc();
    }

    @SuppressLint("HandlerLeak")
    public class LoaderHandler extends PauseHandler {
        protected LoaderActivity activity;

        final void setActivity(LoaderActivity activity) {
            this.activity = activity;
        }

        @Override
        protected final void processMessage(Message msg) {
            if (this.activity != null) {
                switch (msg.what) {
                    case MSG_WHAT:
                        switch (msg.arg1) {
                            case MSG_CONFIG_LOADED:
                                activity.handleConfigLoaded();
                                break;
                        }
                        break;
                }
            }
        }
    }

    private class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // The config is loaded first because migrateStarsToCategories reads the categories
            // from PropUtil.
            PropUtil.initPropUtil(LoaderActivity.this);
            LoaderActivity.this.loadPrefs();
            // Each step runs only while its stored flag is false. The flag is set even when the
            // step returned early, so neither step is retried on a later start.
            if (!isCacheCleared) {
                clearCache();
                isCacheCleared = true;
            }
            if (!isStarMoved) {
                migrateStarsToCategories();
                isStarMoved = true;
            }
            // commit writes synchronously, which is acceptable here since this runs off the main
            // thread.
            LoaderActivity.this.storePrefs();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread; the result goes through the handler rather
            // than calling handleConfigLoaded directly, so it reaches whichever activity instance
            // is attached.
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_WHAT, MSG_CONFIG_LOADED, 0));
        }
    }

    private void configureFragments() {
        // Null on a fresh start; after recreation these are the dialogs the fragment manager
        // restored, so handleConfigLoaded can dismiss a restored progress dialog.
        noConnectionDialog = (NotificationDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_NOCONNECTION_DIALOG);
        progressDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_PROGRESS_DIALOG);
    }

    private void showNoConnectionDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        noConnectionDialog = NotificationDialogFragment.newInstance(getString(R.string.loaderInternetConnectionMessage), getString(R.string.loaderExit));
        noConnectionDialog.show(ft, TAG_NOCONNECTION_DIALOG);
    }

    private void showProgressDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        progressDialog = ProgressDialogFragment.newInstance(getString(R.string.loaderLoading));
        progressDialog.show(ft, TAG_PROGRESS_DIALOG);
    }

    private void handleConfigLoaded() {
        // Null when the no-connection path ran or no dialog was restored.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(this, MainActivityNew.class);
        startActivity(intent);
        // finish removes the loader, so Back from the main screen does not return here.
        finish();
        Log.d(TAG, "finishing");
    }

    private void loadPrefs() {
        SharedPreferences prefs = this.getSharedPreferences(DEFAULT_PREFS, Context.MODE_PRIVATE);
        isCacheCleared = prefs.getBoolean(CACHE_CLEARED_PREF, false);
        isStarMoved = prefs.getBoolean(STARS_MOVED_TO_CATS, false);
    }

    private void storePrefs() {
        SharedPreferences prefs = this.getSharedPreferences(DEFAULT_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(CACHE_CLEARED_PREF, isCacheCleared);
        editor.putBoolean(STARS_MOVED_TO_CATS, isStarMoved);
        editor.commit();
    }

    private void clearCache() {
        if (SDUtil.isWritable()) {
            Log.d(TAG, "Clearing cache from old '.jpg' files...");
            CacheManager cacheManager = CacheManager.getCacheManager(getString(R.string.app_pname));
            File cacheFolder = cacheManager.getFileCache().getCacheFolder();
            // listFiles returns null if the folder is missing or unreadable. Only top-level names
            // ending in lowercase ".jpg" are removed, and a failed delete is ignored.
            File[] cacheFiles = cacheFolder.listFiles();
            if (cacheFiles != null) {
                for (File file : cacheFiles) {
                    if (file.getName().endsWith(".jpg")) {
                        Log.d(TAG, "Deleting file: " + file.getPath());
                        file.delete();
                    }
                }
            }
        }
    }

    private void migrateStarsToCategories() {
        // With no category data it returns without touching the old stars, yet the caller still
        // records the migration as done.
        if (PropUtil.getConfig() == null || PropUtil.getConfig().getCategoryConfig() == null
                || PropUtil.getConfig().getCategoryConfig().getCategories() == null) return; // sanity check
        Category oldImagesCategory = null;
        for (Category c : PropUtil.getConfig().getCategoryConfig().getCategories()) {
            // The first category with this exact name receives all the old starred ids.
            if (c.getName().equals("_oldstarred")) {
                oldImagesCategory = c;
                break;
            }
        }
        if (oldImagesCategory != null) {
            int categoryId = oldImagesCategory.getId();
            List<Integer> stars = StarPreferences.loadStarsOld(this);
            StarList starList = new StarList();
            List<Star> list = starList.getStars();
            // Each old id becomes a star in that category; e.g. old ids [5, 9] with category id 3
            // give Star(3, 5) and Star(3, 9).
            for (Integer i : stars) {
                list.add(new Star(categoryId, i));
            }
            // The new list is saved before deleteStarPrefs is called.
            StarPreferences.saveStars(this, starList);
            StarPreferences.deleteStarPrefs(this);
        } else {
            StarPreferences.deleteStarPrefs(this); // no category found - just remove all
        }

        isStarMoved = true;
    }
}
