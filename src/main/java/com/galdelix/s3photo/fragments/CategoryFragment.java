/*
 * Shows the category list. Categories are taken from the loaded config, the one named
 * "_oldstarred" is dropped, the rest are sorted by name, and a generated starred category is put
 * first. Tapping a row records a page view and passes the category to
 * MainActivityNew.startCategoryMode. The fragment is retained across configuration changes, so
 * currentlySelectedIndex survives and restores the list position when the view is rebuilt. Each
 * new view gets a fresh CategoryAdapter, whose worker thread is stopped in onDestroyView.
 */
package com.galdelix.s3photo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galdelix.s3photo.MainActivityNew;
import com.galdelix.s3photo.R;
import com.galdelix.s3photo.config.bean.Category;
import com.galdelix.s3photo.config.bean.CategoryConfig;
import com.galdelix.s3photo.prop.PropUtil;
import com.galdelix.s3photo.starring.StarList;
import com.galdelix.s3photo.starring.StarPreferences;
import com.galdelix.s3photo.tools.GATool;
import com.galdelix.s3photo.views.category.CategoryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryFragment extends Fragment
{
    public final static String CATEGORY_NAME = "categoryName";
    public final static String CATEGORY_ID = "categoryId";

    public static final int OK_CODE = 1;

    /**
     * Position of the last tapped row, counting the starred row as position 0; it lives on the
     * retained instance, so it outlasts view rebuilds.
     */
    private int currentlySelectedIndex = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setting this to make Fragment persistent
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View categoryView = inflater.inflate(R.layout.category, container, false);
        initCategoryView(categoryView);
        return categoryView;
    }

    @Override
    public void onDestroyView()
    {
        // Each view gets a new adapter, so the old one's download thread ends with its view.
        ListView categoryList = (ListView) getView().findViewById(R.id.category_list);
        ((CategoryAdapter) categoryList.getAdapter()).stopWorkingThread();
        super.onDestroyView();
    }

    private void initCategoryView(final View categoryView)
    {
        final ListView categoryList = (ListView) categoryView.findViewById(R.id.category_list);
        // The category list is built once per view, so a new star count or a changed config only
        // appears when the view is recreated.
        final CategoryAdapter adapter = new CategoryAdapter(getActivity().getApplicationContext(), R.layout.category_item, getCategories());
        categoryList.setAdapter(adapter);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                currentlySelectedIndex = pos;
                Category category = adapter.getItem(pos);
                GATool.trackPageView("/category/" + category.getName(), getActivity().getApplicationContext());

                MainActivityNew activity = (MainActivityNew) getActivity();
                activity.startCategoryMode(category);
            }
        });

        // Runs after the adapter is set; on first creation the index is 0, the starred row.
        categoryList.setSelection(currentlySelectedIndex);
    }

    private List<Category> getCategories()
    {
        CategoryConfig categoryConfig = PropUtil.getConfig().getCategoryConfig();

        List<Category> categories = new ArrayList<Category>();
        // Copying into a new list means the removal and sort below leave the config's own list in
        // its original order.
        categories.addAll(categoryConfig.getCategories());

        Category oldStarred = null;

        for (Category cat : categories)
        {
            // Only the first category with this exact name is removed, because the loop stops
            // there. The removal happens after the loop, which avoids a
            // ConcurrentModificationException from removing while iterating.
            if ("_oldstarred".equals(cat.getName()))
            {
                oldStarred = cat;
                break;
            }
        }

        if (oldStarred != null)
        {
            categories.remove(oldStarred);
        }

        // Sorting happens before the starred category is added, so that category stays at index 0
        // whatever its name.
        Collections.sort(categories);
        addCustomCategories(categories);
        return categories;
    }

    private void addCustomCategories(List<Category> categoryList)
    {
        StarList starList = StarPreferences.loadStars(getActivity());
        int starCount = 0;
        if (starList != null && starList.getStars() != null)
        {
            starCount = starList.getStars().size();
        }
        // The image count is the number of stars, or 0 when no star list or star set is stored.
        Category starredCategory = new Category(Category.CUSTOM_CAT_STARRED_ID, getString(R.string.mainmenuStarString), "", starCount, 1);
        // It is marked custom with id -2 and new-image start 1, which separates it from config
        // categories.
        starredCategory.setCustom(true);
        starredCategory.setCustomIconResource(R.drawable.star_category_icon);
        categoryList.add(0, starredCategory);
    }
}
