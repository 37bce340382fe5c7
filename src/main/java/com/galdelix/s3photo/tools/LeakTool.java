package com.galdelix.s3photo.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Helps views and their drawables be collected after an activity is destroyed.
 */
public abstract class LeakTool {

    /**
     * Drops the background drawable callbacks of the view and its children and empties every view
     * group except AdapterViews, which do not support removeAllViews. A null view does nothing.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}
