/*
 * Holds the starred entries as one list, which is also the shape StarPreferences serialises to
 * JSON.
 */
package com.galdelix.s3photo.starring;

import java.util.ArrayList;
import java.util.List;

public class StarList {
    private List<Star> stars = new ArrayList<Star>();

    /**
     * This returns the live list, so changes made through it change this StarList.
     */
    public final List<Star> getStars() {
        return stars;
    }

    public final void setStars(List<Star> stars) {
        this.stars = stars;
    }

    /**
     * A linear scan that returns the first Star matching both the index and the category, or null
     * when none matches.
     */
    public final Star listContains(int s3Index, int categoryId) {
        Star thisStar = null;
        for (Star s : stars) {
            if ((s.getS3Index() == s3Index) && (s.getCategoryId() == categoryId)) {
                thisStar = s;
                break;
            }
        }
        return thisStar;
    }

}
