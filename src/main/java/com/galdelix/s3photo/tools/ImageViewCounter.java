/*
 * Counts image views in a private SharedPreferences file and decides when an interstitial is due.
 * Callers increment the count per view and ask shouldShowInterstitial. That method resets the
 * count whenever it answers yes.
 */
package com.galdelix.s3photo.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class ImageViewCounter {
    private static final String IMAGE_COUNT_PREFS = "com.example.s3photos.imagecount";
    private static final String IMAGE_COUNT = "imageViewCount";
    /**
     * The count must exceed this value, so the sixth view since the last reset is the first to
     * qualify.
     */
    private static final int IMAGE_VIEW_COUNT_TO_SHOW_INTERSTITIAL = 5;

    /**
     * Reading the answer has a side effect: a true result clears the count, so the next true needs
     * another six increments.
     */
    public static final boolean shouldShowInterstitial(Context context) {
        int imageViewCount = getImageViewCount(context);
        boolean shouldShowInterstitial = (imageViewCount > IMAGE_VIEW_COUNT_TO_SHOW_INTERSTITIAL);
        if (shouldShowInterstitial) {
            clearViewCount(context);
        }
        return shouldShowInterstitial;
    }

    /**
     * The count is read, incremented and written back in separate steps.
     */
    public static final void incViewCount(Context context) {
        int imageViewCount = getImageViewCount(context);
        imageViewCount++;
        setImageViewCount(context, imageViewCount);
    }

    public static final void clearViewCount(Context context) {
        setImageViewCount(context, 0);
    }

    private static final int getImageViewCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(IMAGE_COUNT_PREFS, Context.MODE_PRIVATE);
        return settings.getInt(IMAGE_COUNT, 0);
    }

    private static final void setImageViewCount(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(IMAGE_COUNT_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(IMAGE_COUNT, value);
        // commit writes synchronously, so the next read sees the new value.
        editor.commit();
    }
}
