/*
 * Shows one category's images in a grid backed by an ImageAdapter, which also receives the grid's
 * scroll events, and opens ImageViewActivity when a cell is tapped. The four-argument constructor,
 * or a call to InitFragment, must set the category and sizes before the view is created, because
 * initImageGrid reads customImageSize and currentCategory. The adapter is created once and reused
 * whenever the view is rebuilt. startMode, showStarred and reinitIterator switch what the grid
 * shows, and stopDownloads ends the adapter's threads.
 */
package com.galdelix.s3photo.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galdelix.s3photo.ImageViewActivity;
import com.galdelix.s3photo.MainActivityNew;
import com.galdelix.s3photo.R;
import com.galdelix.s3photo.config.bean.Category;
import com.galdelix.s3photo.s3.BrowseMode;
import com.galdelix.s3photo.s3.ImageIterator;
import com.galdelix.s3photo.s3.ImageSize;
import com.galdelix.s3photo.views.grid.ImageAdapter;

public class MainFragment extends Fragment
{
	private static final String TAG = MainFragment.class.getSimpleName();
    private GridView gridview;
    private ImageIterator imageIterator;
    private Category currentCategory;
    private BrowseMode mode;
    private ImageSize imageSize;
    private Point customImageSize;

    private ImageAdapter imageAdapter = null;

	/**
	 * Leaves every field null, so InitFragment must run before onCreateView or initImageGrid fails
	 * on customImageSize.x.
	 */
	public MainFragment()
	{
		Log.d(TAG, "public MainFragment()");
	}

    public MainFragment(final Category category, final BrowseMode mode, final ImageSize imageSize, final Point customImageSize)
    {
        setRetainInstance(true);
        InitFragment(category, mode, imageSize, customImageSize);
		Log.d(TAG, "public MainFragment(Category category, BrowseMode mode)");
    }

    public void InitFragment(final Category category, final BrowseMode mode, final ImageSize imageSize, final Point customImageSize)
    {
    	this.currentCategory = category;
    	this.mode = mode;
    	this.imageSize = imageSize;
    	this.customImageSize = customImageSize;
    	// The iterator is built from the category's image count and new-image start; startMode
    	// applies the browse mode later.
    	this.imageIterator = ImageIterator.init(currentCategory.getImageCount(), currentCategory.getNewImageStart());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        final View gridView = inflater.inflate(R.layout.main, container, false);
        initImageGrid(gridView);
        return gridView;
    }

    private void initImageGrid(final View gridView)
    {
        gridview = (GridView) gridView.findViewById(R.id.gridview);
        // GridView.setColumnWidth takes pixels, so a custom width of 200 gives 200-pixel columns.
        gridview.setColumnWidth(customImageSize.x);

        // An existing adapter is kept, so its state survives view rebuilds. It is built with the
        // application context.
        if (imageAdapter == null)
        {
            imageAdapter = new ImageAdapter(getActivity().getApplicationContext(), currentCategory, imageSize, customImageSize);
        }
        gridview.setAdapter(imageAdapter);

        gridview.setOnScrollListener(imageAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("s3PhotoIndex", position);
                // The viewer receives the tapped position, whether star mode is on, and the
                // category id.
                bundle.putBoolean("isStarred", mode == BrowseMode.STAR);
                bundle.putInt("categoryId", currentCategory.getId());

                // On Lollipop and later the tapped cell gets the shared transition name and the
                // viewer is told transitions are on; older versions skip both.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    v.setTransitionName(getString(R.string.activity_transition_imageview));
                    bundle.putBoolean("activityTransitions", true);
                }

                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v,
                        getString(R.string.activity_transition_imageview));

                Bundle bundleWithOptions = options.toBundle();
                // toBundle may return null, so its entries are merged only when it exists.
                if (bundleWithOptions != null)
                {
                    bundle.putAll(bundleWithOptions);
                }

                Intent imageViewIntent = new Intent(getActivity(), ImageViewActivity.class);
                imageViewIntent.putExtras(bundle);
                // The same bundle goes both as extras and as the launch options.
                ActivityCompat.startActivityForResult(getActivity(), imageViewIntent, MainActivityNew.ACTIVITY_IMAGE_VIEW, bundle);
            }
        });
    }

    public void startMode(final BrowseMode mode, final Category currentCategory)
    {
        this.mode = mode;
        this.currentCategory = currentCategory;
        // Both imageIterator and imageAdapter must already exist, so InitFragment and onCreateView
        // have to run before this.
        imageIterator.setBrowseMode(mode);
        imageAdapter.reset(currentCategory);
    }

    public void refresh()
    {
        // Only refresh and stopDownloads check for a missing adapter; startMode, showStarred and
        // reinitIterator do not.
        if (imageAdapter != null)
        {
            imageAdapter.refresh();
        }
    }

    public void showStarred()
    {
        // Unlike startMode, this changes only the mode field and the adapter; the iterator keeps
        // its previous browse mode.
        mode = BrowseMode.STAR;
        imageAdapter.showStarred();
    }

    /**
     * Ends the adapter's download threads, once nothing will show this fragment again.
     */
    public void stopDownloads()
    {
        if (imageAdapter != null)
        {
            imageAdapter.stopWorkingThreads();
        }
    }

    public void reinitIterator(Category category)
    {
        // Replaces the iterator without setting its browse mode and without changing
        // currentCategory, then clears the adapter's queued runnables.
        imageIterator = ImageIterator.init(category.getImageCount(), category.getNewImageStart());
        imageAdapter.removeAllRunnables();
    }
}
