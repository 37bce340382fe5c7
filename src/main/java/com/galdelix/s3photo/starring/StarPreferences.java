/*
 * Stores starred images in a private SharedPreferences file in two formats side by side. The
 * current format keeps a whole StarList as Gson JSON under one key. The deprecated format keeps a
 * ";"-joined list of ints under another key in the same file. Each method opens the file itself
 * and writes with commit, so no setup or call order is needed.
 */
package com.galdelix.s3photo.starring;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class StarPreferences {
    private static final String STAR_PREF_NAME = "star_prefs";
    private static final String STARRED_ITEMS = "starred";
    /**
     * The key for the JSON StarList, kept separate from the old delimited key so both can coexist.
     */
    private static final String STARRED_ITEMS_NEW = "starredNew";
    private static final String DELIMITER = ";";

    public static final StarList loadStars(Context context) {
        SharedPreferences settings = context.getSharedPreferences(STAR_PREF_NAME, Context.MODE_PRIVATE);
        String jsonString = settings.getString(STARRED_ITEMS_NEW, "");
        Gson gson = new Gson();
        // When nothing is stored, the lookup falls back to an empty string, and that or any JSON
        // parsing to null leads to an empty StarList below, so callers never receive null.
        StarList convertedList = gson.fromJson(jsonString, StarList.class);
        if(convertedList == null) {
            convertedList = new StarList();
        }
        return convertedList;
    }

    public static final void saveStars(Context context, StarList starList) {
        SharedPreferences settings = context.getSharedPreferences(STAR_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String jsonString = gson.toJson(starList);
        editor.putString(STARRED_ITEMS_NEW,jsonString);
        // commit writes synchronously, and its result is ignored.
        editor.commit();
    }

    /**
     * Removes only the old delimited key, so the JSON StarList stays intact.
     */
    @Deprecated
    public static final void deleteStarPrefs(Context context) {
        SharedPreferences settings = context.getSharedPreferences(STAR_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(STARRED_ITEMS);
        editor.commit();
    }

    @Deprecated
    public static final void saveStars(Context context,List<Integer> indexArray) {
        SharedPreferences settings = context.getSharedPreferences(STAR_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // For example, [3, 7, 12] is stored as "3;7;12".
        String arrayString = TextUtils.join(DELIMITER, indexArray);
        editor.putString(STARRED_ITEMS, arrayString);
        editor.commit();
    }

    @Deprecated
    public static final List<Integer> loadStarsOld(Context context) {
        SharedPreferences settings = context.getSharedPreferences(STAR_PREF_NAME, Context.MODE_PRIVATE);
        String starredString = settings.getString(STARRED_ITEMS, "");
        // An empty stored string splits into no items, which yields an empty list, and "3;7;12"
        // becomes [3, 7, 12].
        String[] starItemsArray = TextUtils.split(starredString, DELIMITER);
        List<Integer> itemsSet = Collections.synchronizedList(new ArrayList<Integer>());

        for (String itemString:starItemsArray) {
            // A non-numeric piece makes Integer.valueOf throw a NumberFormatException, which ends
            // the whole load.
            Integer val = Integer.valueOf(itemString);
            itemsSet.add(val);
        }

        return itemsSet;
    }
}
