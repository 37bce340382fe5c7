/*
 * Supplies a ViewPager with one or two pages. There is either the image grid alone, or a category
 * list at position 0 followed by the grid, depending on whether a CategoryFragment has been set.
 * Titles are read from resources in the constructor, and setGridFragmentName can rename the grid
 * page later.
 */
package com.galdelix.s3photo.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.TextView;

import com.galdelix.s3photo.R;

public class S3PagerAdapter extends FragmentStatePagerAdapter
{
	private String[] TITLES = new String[2];
	private MainFragment mainFragment;
	private CategoryFragment categoryFragment;
	TextView gridTextView;
	
	public S3PagerAdapter(Context context, FragmentManager fm)
	{
		super(fm);
		TITLES[0] = context.getString(R.string.view_pager_categories);
		TITLES[1] = context.getString(R.string.secondary_browse);
	}

	@Override
	public Fragment getItem(int position)
	{
		// With two pages, position 0 gets a new CategoryFragment on each call rather than the
		// stored one. Every other case returns the stored mainFragment, which is null until
		// setMainFragment runs.
		if (position == 0 && getCount() == 1)
		{
		    return mainFragment;
		}
		else if (position == 0 && getCount() == 2)
		{
			return new CategoryFragment();
		}
		return mainFragment;
	}

	@Override
	public int getCount() 
	{
		// Only whether categoryFragment is set matters here; getItem never returns the stored
		// instance.
		if (categoryFragment == null)
		    return 1;
		else
			return 2;
	}
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		// With one page, position 0 is the grid. Positions of 2 or more get "unknown". A negative
		// position throws ArrayIndexOutOfBoundsException.
		if (position == 0 && getCount() == 1)
			return TITLES[1];
		else if (position < 2)
			return TITLES[position];
		else
			return "unknown";
	}

	public final void setMainFragment(MainFragment mainFragment)
	{
		this.mainFragment = mainFragment;
	}

	public final void setCategoryFragment(CategoryFragment categoryFragment)
	{
		this.categoryFragment = categoryFragment;
	}

    public void setGridFragmentName(String name)
    {
        TITLES[1] = name;
        if (gridTextView != null)
        {
            gridTextView.setText(name);
        }
    }
}
